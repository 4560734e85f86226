/*
 * Drives the full comment list for a news item. It pages comments from the server ten at a time,
 * posts new comments typed in a reply dialog, and tracks like toggles locally. Loaded pages go to
 * the reply callback, while a posted comment becomes a local NewsDetailComment handed to the
 * action listener so it shows without a reload. Like changes gather in praiseTypes and reach the
 * server only when release() runs. Every network callback casts the context to Activity to check
 * whether the screen is finishing.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.application.PiAccountManager;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.IReplyCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentObj;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.models.StateData;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;
import com.module.news.R;
import com.module.news.setting.UserMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtlasAllCommPresenter {
	/**当前页码*/
	public int page = 1;

	private Context context;
	private Activity activity;
	private FlowNewsinfo newsInfo;
	private ArrayList<NewsDetailComment> comments = new ArrayList<>();
	/**
	 * Object owned by the caller, in which loadComments sets noMore and clears loading.
	 */
	private StateData stateData;

	private IReplyCallback replyCallback;

	private CommentReplyDialog replyDialog = null;
	private CommentReplyDialog.Builder replyDialogBuilder;
	private CommentPresenter.ICommentActionListener actionListener;


	/**还未发出的评论*/
	private String pendingContent;
	/**评论是否已提交成功*/
	private boolean commentSent;
	/**父评论*/
	private NewsDetailComment parentComment;

	public AtlasAllCommPresenter(Activity pActivity, Context pContext, IReplyCallback pReplyCallback,
			CommentPresenter.ICommentActionListener pActionListener, FlowNewsinfo pNewsInfo, StateData pStateData) {
		this.activity = pActivity;
		this.context = pContext;
		this.newsInfo = pNewsInfo;
		this.replyCallback = pReplyCallback;
		this.actionListener = pActionListener;
		this.stateData = pStateData;
		// praiseTypes is declared further down but must exist before updatePraise runs, so it is
		// created here.
		praiseTypes = new HashMap<>();
	}

	/**
	 * 首次进入评论，及上拉加载评论
	 */
	public void loadComments(){
		// With no news item, nothing is requested and no callback fires.
		if (newsInfo != null)
		XZDataAgent.loadCommentsByPage(newsInfo.content_id, newsInfo.content_type + "", "", page, 10, new IRequestCallback() {
			@Override
			public void onResult(Result result) {
				// Results that arrive while the screen is closing are dropped, and the cast
				// assumes the context is an Activity.
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}

				NewsDetailCommentObj obj = (NewsDetailCommentObj) result.getData();
				ArrayList<NewsDetailComment> newComments = obj.commentList;
				if(obj == null || obj.commentList == null || obj.commentList.size() <= 0){
					return;
				}
				// page starts at 1 and only advances after a non-empty page, so an empty response
				// leaves the next request on the same page.
				page++;
				// A full page of 10 means more may follow. For example, 7 comments set noMore to
				// true, which also triggers onLoadFinished below.
				stateData.noMore = obj.commentList.size() >= 10 ? false : true;
				stateData.loading = false;

				replyCallback.onRepliesLoaded(newComments);

				if (stateData.noMore) {
					replyCallback.onLoadFinished();
				}
			}

			@Override
			public void onError(int errorCode, JSONObject headers, String stringResult) {

			}

			@Override
			public Object parseResponse(JSONObject rawData) {
				// parseResponse builds the object that onResult casts, and a null body yields an
				// object whose comment list is never parsed.
				NewsDetailCommentObj obj = new NewsDetailCommentObj();
				if(rawData != null){
					obj.commentList = NewsDetailCommentTools.parseCommentList(rawData);
					obj.totalCount = rawData.optInt("code");
					obj.pageNum = rawData.optInt(NewsDetailCommentTools.totalCntKey);
				}
				return obj;
			}
		});
	}



	/**
	 * 显示评论输入框
	 */
	public void showReplyDialog() {
		// Clearing parentComment makes the next post a top-level comment, so addLocalComment takes
		// its article branch.
		parentComment = null;
		replyDialogBuilder = new CommentReplyDialog.Builder(context,new CommentReplyDialog.Builder.OnReplyListener(){
			@Override
			public void onSure(
					String content) {
					sendComment(content);
					replyDialogBuilder.closeKeyboard();
			}});

		// Seeds the input with text kept from a cancelled dialog or a failed post.
		replyDialog = replyDialogBuilder.createEditDialog(pendingContent);
		if (replyDialog != null) {
			replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Saving the typed text on cancel lets the next showReplyDialog restore it.
					pendingContent = replyDialogBuilder.getInputText(replyDialog);
					replyDialogBuilder.closeKeyboard();
					commentSent = false;
				}
			});
			replyDialog.show();
			replyDialogBuilder.openKeyboard();
		}


	}

	/**
	 * 提交评论
	 */
	private void sendComment(final String content) {
		final long startTime = System.nanoTime();
		if (newsInfo != null)
			XZDataAgent.postComment(newsInfo.content_id, newsInfo.content_type + "", content,
								MustParam.getInstance(context).getLocalToken(), new IRequestCallback() {
				@Override
				public Object parseResponse(JSONObject rawData) {
					return rawData;
				}

				@Override
				public void onResult(Result result) {
					if(context == null || ((Activity) context).isFinishing()){
						return;
					}
					JSONObject resultObj = (JSONObject) result.getData();

					long endTime = System.nanoTime();
					// The nanoTime difference divided by 1,000,000, so 250,000,000 ns is reported
					// as 250 ms.
					long timedelay = (endTime - startTime)/1000000L;//转化为毫秒

					//统计评论的等待时间
					NetTimeConsumeStatistics.countDetailTime(context.getApplicationContext(), "request_add_comment", timedelay);

					try {
						JSONObject dataObj = resultObj.optJSONObject("data");
						// When the context is UserMessageActivity, the local echo is skipped, and
						// pendingContent and commentSent keep their values.
						if (dataObj != null && !(context instanceof UserMessageActivity)) {
							addLocalComment(content, dataObj.optString("commId", ""),dataObj.optString("userName",""),dataObj.optString("userSimpleName",""),dataObj.optString("userAddress",""));//评论提交后，立即显示效果
							pendingContent = null;
							commentSent = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errorCode, JSONObject headers, String stringResult) {
					if(context == null || ((Activity) context).isFinishing()){
						return;
					}
					try {
						JSONObject errorJson = headers;
						// Without headers, the error body string is parsed as JSON to read msg. A
						// body that is not JSON lands in the catch and shows the timeout text, and
						// both paths keep the content for the next dialog.
						if(null == errorJson) {
							errorJson = new JSONObject(stringResult);
						}

						String message = errorJson.optString("msg");
						ToastUtils.showShort(context.getApplicationContext(), message);
						pendingContent = content;
						commentSent = false;
						LogFactory.createLog().i("评论失败msg : " + message);
					} catch(JSONException je) {
						je.printStackTrace();
						ToastUtils.showShort(context.getApplicationContext(), context.getResources().getString(R.string.timeout));
						pendingContent = content;
						commentSent = false;
					}

				}
			});
	}

	/**
	 * 提交评论  后  添加 数据 到页面中
	 * @param commContent
	 * @param commId
	 * @param userName
	 * @param userSimpleName
	 * @param userAddress
	 */
	public void addLocalComment(final String commContent, final String commId,String userName,String userSimpleName,String userAddress) {
		// Fills the comment from the logged-in user, or the default nickname when there is none,
		// then applies the address and name passed in from the server response.
		final NewsDetailComment newComment = new NewsDetailComment();
		// Storing the account manager here lets release() unregister the same tag.
		this.accountManager = PiAccountManager.getInstance(this.context.getApplicationContext(), tag);
		final User user = this.accountManager.getUser();
		if (user != null) {
			newComment.userName = user.userName;
			newComment.userSimpleName = user.userName;
			newComment.userPhoto = user.headPic;
			newComment.userId = user.userId;
		}else{
			newComment.userName = this.context.getString(R.string.news_detail_nick_name);//默认昵称
			newComment.userSimpleName = this.context.getString(R.string.news_detail_nick_name);
		}
		newComment.userAddress = userAddress;
		if(!TextUtils.isEmpty(userName)){
			newComment.userName = userName;
		}
		newComment.userName = userName;

		newComment.commId = commId;//增加commid,以完成一次评论的评论
		newComment.commContent = commContent;
		newComment.commInsertTime = System.currentTimeMillis();
		newComment.commLike = 0;
		newComment.isUserPointLikeComment = false;

		// With no parent, the new comment goes straight to the listener. Otherwise it becomes the
		// only sub-comment of a copy of the parent that carries the new comment's id.
		if (parentComment == null) {//评论文章
			this.actionListener.onCommentSubmitted(newComment);
		} else {//评论回复
			NewsDetailComment subComment = new NewsDetailComment();
			subComment.commId = commId;//增加commid,以完成一次评论的评论
			subComment.userName = parentComment.userName;
			subComment.userSimpleName = parentComment.userSimpleName;
			subComment.userAddress = parentComment.userAddress;
			subComment.userPhoto = parentComment.userPhoto;
			subComment.userId = parentComment.userId;
			subComment.commContent = parentComment.commContent;
			subComment.commInsertTime = System.currentTimeMillis();
			subComment.commLike = 0;
			subComment.isUserPointLikeComment = false;

			ArrayList<NewsDetailComment> subCommentList = new ArrayList<>();
			subCommentList.add(newComment);
			subComment.subCommentList = subCommentList;
			this.actionListener.onCommentSubmitted(subComment);
		}
	}

	/**登录相关*/
	private PiAccountManager accountManager = null;
	private String tag = "AtlasCommDialogPresenter";

	/**评论列表需要对状态进行维护，在此进行更新*/
	public void updatePraise(NewsDetailComment comment,boolean isUserPointLikeComment) {
		// An originalPraiseType of -1 means nothing has been recorded yet, so the first call
		// captures whether the user had already liked the comment, as 1 or 0.
		if (comment.originalPraiseType == -1) {
			comment.originalPraiseType = comment.isUserPointLikeComment ? 1 : 0;
		}

		comment.isUserPointLikeComment = isUserPointLikeComment;
		if (isUserPointLikeComment) {
			// Only a like on a comment not originally liked is queued and counted. For example,
			// type 0 with 5 likes becomes 6 and is queued, while type 1 stays at 5.
			if (comment.originalPraiseType!=1) {
				praiseTypes.put(comment.commId, comment.originalPraiseType);
				comment.commLike++;
			}

		} else {
			// Unliking drops any queued entry, lowers the count without going below 0, and resets
			// the original type to 0 so a later like counts again.
			praiseTypes.remove(comment.commId);
			comment.commLike--;
			comment.commLike =comment.commLike>=0 ? comment.commLike:0;
			comment.originalPraiseType = 0;
		}
	}

	/**点赞缓存，离开界面后才发送*/
	private HashMap<String,Integer> praiseTypes;
	/**
	 * Turns each queued comment id into an object with optType 1 and sends them all in one request
	 * whose response is ignored, even when the array is empty.
	 */
	private void uploadPraises(){
		JSONArray commentArr = new JSONArray();

		if (praiseTypes.size() > 0) {
			Set<String> set = praiseTypes.keySet();
				JSONObject obj ;
				try {
					for (String key : set) {
						obj = new JSONObject();
						obj.put("commId", key);
						obj.put("optType", "1");
						commentArr.put(obj);
					}
				} catch (Exception e) {
					LogFactory.createLog().w(e);
				}
		}

		XZDataAgent.updateComments(commentArr, MustParam.getInstance(activity).getLocalToken(),
					new IRequestCallback() {

						@Override
						public Object parseResponse(
								JSONObject rawData) {
							return rawData;
						}

						@Override
						public void onResult(Result result) {
						}

						@Override
						public void onError(int errorCode,
											JSONObject headers,
											String stringResult) {
						}
					});
	}

	/**
	 * Unregisters the account tag, uploads queued likes, then closes any open reply dialog.
	 */
	public void release(){
		if(accountManager != null){
			accountManager.unRegister(tag);
		}
		uploadPraises();
		dismissReplyDialog();
	}

	/**
	 * dismiss现在的评论输入框
	 */
	private void dismissReplyDialog() {
		if (replyDialog != null)
			replyDialog.dismiss();
	}
}

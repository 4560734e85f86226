/*
 * Runs the reply screen for one head comment. It loads that comment's replies ten per page, posts
 * new replies or comments, and keeps likes locally until release uploads them. Results go back
 * through IReplyCallback, and the loading flags are written into StateData. Reply text that fails
 * or is cancelled stays in failedReplyContent and prefills the next dialog. release saves it to
 * SharedPreferences under the comment id, and a later instance for the same comment restores it in
 * its constructor. Callers move pageIndex before each further loadReplies call and call release
 * when the screen closes.
 */
package com.module.base.models;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPresenter {
    private Activity activity;
    private List<NewsDetailComment> comments;
    private StateData state;
    private IReplyCallback callback;
    private FlowNewsinfo newsInfo;
    private HashMap<String,Integer> pendingLikes;//被点赞的评论。在页面退出接口的时候统一提交给server
    /**
     * The page that loadReplies requests. Page 1 triggers the progress display and first-page
     * handling, and a failed later page is rolled back by one.
     */
    public int  pageIndex = 1;
    private CommentReplyDialog replyDialog;
    private CommentReplyDialog.Builder dialogBuilder;
    /**
     * The head comment; its commId keys page loads, posted replies and the saved draft.
     */
    private NewsDetailComment comment;
    private PiAccountManager accountManager = null;

    private String tag = "ReplyPresenter";
    /**
     * The row comment from the last showReplyDialog call; sendReply uses its id for posts in
     * comment mode.
     */
    private NewsDetailComment targetComment;
    /**
     * Set after a successful reply. Either this flag or a non-empty failedReplyContent makes
     * release write the draft keys.
     */
    private boolean hasPendingReply;
    public String failedReplyContent = null;



    public ReplyPresenter(Activity activity, NewsDetailComment comment,List<NewsDetailComment> comments,IReplyCallback callback,StateData state,FlowNewsinfo newsInfo){
        this.activity = activity;
        this.comments = comments;
        this.comment = comment;
        this.callback = callback;
        this.state = state;
        this.newsInfo = newsInfo;
        pendingLikes = new HashMap<>();
        hasPendingReply = false;

        // A draft is restored only when the saved id equals this head comment's id; comment must
        // be non-null here.
        if (!StringUtils.isEmpty(SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT_ID")) &&
                SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT_ID").equals(comment.commId)) {
            failedReplyContent = SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT");
        }
    }
    /**
     * Each call builds a fresh builder and dialog, prefilled with failedReplyContent.
     */
    public void showReplyDialog(final NewsDetailComment holderComment, final boolean isReply){

        this.targetComment = holderComment;
        dialogBuilder = new CommentReplyDialog.Builder(activity, new   CommentReplyDialog.Builder.OnReplyListenerNewVersion() {

            @Override
            public void onReply(String commContent, boolean asReply) {
                sendReply(commContent,asReply);
                // The keyboard closes once the request is issued, not when the request completes.
                dialogBuilder.closeKeyboard();

            }
        });

        replyDialog = dialogBuilder.createPrefilledDialog(holderComment,failedReplyContent,isReply);
        if (replyDialog != null) {
            replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    //关闭reply对话框保存回复的内容
                    if(isReply){
                        // Only reply mode keeps the typed text on cancel; comment mode drops it.
                        failedReplyContent = dialogBuilder.getInputText(replyDialog);
                    }

                    dialogBuilder.closeKeyboard();

                }
            });
            replyDialog.show();
            dialogBuilder.openKeyboard();
        }
    }
    private void sendReply(final String commContent, final boolean isReply) {


        final long startTime = System.nanoTime();
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                JSONObject object = (JSONObject) result.getData();
                //统计评论回复的总耗时
                final long endTime = System.nanoTime();
                // Converts nanoseconds to milliseconds, so 250,000,000 ns gives 250 ms, which is
                // reported as request_replay_comment.
                final long diffTime = (endTime - startTime) / 1000000L;
                NetTimeConsumeStatistics.countDetailTime(activity.getApplicationContext(), "request_replay_comment", diffTime);
                try {
                    JSONObject data = object.optJSONObject("data");
                    // Only a response with a data object counts as success; without one, no local
                    // row, toast or draft change happens.
                    if(data !=null){
                        String commId = data.optString("commId", "");
                        String userName = data.optString("userName", "");
                        String userAddress = data.optString("userAddress", "");
                        //添加到本地显示
                        addLocalReply(commContent, commId, userName, userAddress);
                        ToastUtils.showShort(activity.getApplicationContext(), object.optString("msg"));
                        if(isReply) {
                            // Clearing the draft while setting hasPendingReply makes release
                            // overwrite any saved text for this comment with null.
                            failedReplyContent = null;
                            hasPendingReply = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorType, JSONObject data, String errorMsg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                try {

                    JSONObject jsonObject = data;
                    if (jsonObject == null) {
                        // With no data object, errorMsg itself is parsed as JSON; if parsing
                        // throws, the timeout toast is shown instead.
                        jsonObject = new JSONObject(errorMsg);
                    }
                    String msg = jsonObject.optString("msg");
                    ToastUtils.showShort( activity.getApplicationContext(), msg);
                    if(isReply) {
                        // The failed text is kept so the next dialog and release can restore it.
                        failedReplyContent = commContent;
                        hasPendingReply = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort( activity.getApplicationContext(), activity.getResources().getString(R.string.timeout));
                    if(isReply) {
                        failedReplyContent = commContent;
                        hasPendingReply = false;
                    }
                }
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }
        };
        // Without newsInfo no request is sent, and neither callback method runs.
        if(newsInfo != null){

            if (isReply) {
                // Reply mode posts against the head comment with the local token. Comment mode
                // also passes the tapped row's id, so showReplyDialog must have run first.
                XZDataAgent.postReply(newsInfo.content_id, newsInfo.content_type + "", commContent,
                        comment.commId, MustParam.getInstance(activity).getLocalToken(), callback);
            } else {
                XZDataAgent.postCommentFull(null, newsInfo.content_id, newsInfo.content_type + "", commContent,
                        comment.commId, targetComment.commId, callback);
            }
        }

    }
    private void addLocalReply(String commContent, String commId, String userName, String userAddress) {
        NewsDetailComment comment = new NewsDetailComment();
        // Registers under tag; release unregisters it.
        accountManager = PiAccountManager.getInstance(activity.getApplicationContext(), tag);
        User user = accountManager.getUser();
        if (user != null) {
            comment.userName = user.userName;
            comment.userSimpleName = user.userName;
            comment.userPhoto = user.headPic;
            comment.userId = user.userId;
        } else {
            comment.userName = activity.getString(R.string.news_detail_nick_name);
            comment.userSimpleName = activity.getString(R.string.news_detail_nick_name);
        }

        comment.userAddress = userAddress;
        if (!TextUtils.isEmpty(userName)) {
            // A server userName replaces the local name, while userSimpleName, which the adapter
            // displays, keeps the account name.
            comment.userName = userName;
        }
        comment.commId = commId;

        comment.commContent = commContent;
        // The new row starts with the device time and zero likes.
        comment.commInsertTime = System.currentTimeMillis();
        comment.commLike = 0;
        comment.isUserPointLikeComment = false;
        if(callback != null){
            callback.onReplyAdded(comment);
        }

    }
    public void loadReplies(final String tag){
        // Set before the request; the result handlers clear it.
        state.loading = true;
        // This local callback shadows the callback field, so inside it the field is reached
        // through ReplyPresenter.this.
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                if(!isActivityAlive()) return;

                JSONObject data = (JSONObject) result.getData();
                List<NewsDetailComment> mNewsDetailComments = NewsDetailCommentTools.parseCommentList(data);
                if (pageIndex == 1) {
                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.hideProgress();
                        final int totalCnt = data.optInt("totalCnt");
                        if(ReplyPresenter.this.callback != null){
                            ReplyPresenter.this.callback.onReplyCountChanged(totalCnt);
                        }
                        // Fewer than 10 results marks the last page. On a short first page,
                        // refreshListState runs only if the list is non-empty and does not already
                        // end in a load-more entry (item_type 26); on a full page it always runs.
                        if (mNewsDetailComments.size() < 10){
                            ReplyPresenter.this.state.noMore = true;
                            if ( ReplyPresenter.this.comments.size()>0 && ReplyPresenter.this.comments.get(ReplyPresenter.this.comments.size()-1).item_type != 26 ) {
                                refreshListState(mNewsDetailComments);
                            }
                        } else {
                            refreshListState(mNewsDetailComments);
                        }
                        //请求处理完成
                        ReplyPresenter.this.state.loading = false;
                        ReplyPresenter.this.callback.onRepliesLoaded(mNewsDetailComments);
                    }

                } else {
                    if (mNewsDetailComments.size() < 10) {
                        ReplyPresenter.this.state.noMore = true;
                    }
                    //请求处理完成
                    ReplyPresenter.this.state.loading = false;
                    if ( ReplyPresenter.this.callback != null  ) {
                        ReplyPresenter.this.callback.onRepliesLoaded(mNewsDetailComments);
                    }

                }
                // A subclass hook, called after the state and callbacks have been updated.
                onLoadSuccess(tag, data);

            }

            @Override
            public void onError(int errorType, JSONObject data, String errorMsg) {
                if (!isActivityAlive()) return;

                // A failed first page only hides the progress; no onReplyFailed is sent.
                if (pageIndex == 1) {

                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.hideProgress();
                    }

                } else {
                    // The rollback makes the next call request the same page again: a failed page
                    // 3 leaves pageIndex at 2.
                    pageIndex--;
                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.onReplyFailed(errorMsg);
                    }

                }
                ReplyPresenter.this.state.loading = false;

                onReplyError(errorType, data, errorMsg);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }
        };
        XZDataAgent.loadCommentPage(tag, comment.commId, pageIndex, 10, callback);
        // Progress is shown after the request is issued, and on page 1 only.
        if(pageIndex == 1){
            if(ReplyPresenter.this.callback != null){
                ReplyPresenter.this.callback.showProgress();
            }

        }
    }

    /**
     * Calls onLoadMore only when results came back, then always calls onLoadFinished; the callback
     * field must be non-null here.
     */
    private void refreshListState(List<NewsDetailComment> mNewsDetailComments) {

        if ( mNewsDetailComments.size() > 0 ) {
            ReplyPresenter.this.callback.onLoadMore();
        }
        ReplyPresenter.this.callback.onLoadFinished();

    }


    protected void onLoadSuccess(String tag, JSONObject result){

    }
    /**
     * A subclass hook, run after the error handling above.
     */
    protected void onReplyError(int errorType, JSONObject data, String errorMsg){

    }
    /**
     * Guards against callbacks that arrive after the activity is finishing or destroyed.
     */
    private boolean isActivityAlive() {
        return (!activity.isFinishing() && !activity.isDestroyed());
    }
    /**
     * Unregisters the account listener, uploads pending likes and dismisses the dialog, then saves
     * the draft keyed by the head comment's id.
     */
    public void release(){
        if(accountManager != null) {
            accountManager.unRegister(tag);
        }
        uploadPendingLikes();
        dismissDialog();

        if (hasPendingReply || !StringUtils.isEmpty(failedReplyContent)) {
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT_ID",
                    comment.commId);
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT",
                    failedReplyContent);
        }


    }

    private void uploadPendingLikes() {
        // Sends one entry per liked comment id with optType 1; the stored original types are not
        // sent. The request goes out even with an empty array, and its response is ignored.
        JSONArray params = new JSONArray();
        if(pendingLikes.size() > 0) {
            Set<String> keys = pendingLikes.keySet();
            try {
                for (String key : keys) {
                    JSONObject obj = new JSONObject();
                    obj.put("commId", key);
                    obj.put("optType", "1");
                    params.put(obj);
                }
            } catch (Exception e) {
                LogFactory.createLog().w(e);
            }
        }
        XZDataAgent.updateComments(params, MustParam.getInstance(activity).getLocalToken(),
                new IRequestCallback() {
                    @Override
                    public void onResult(Result result) {

                    }

                    @Override
                    public void onError(int i, JSONObject jsonObject, String s) {

                    }

                    @Override
                    public Object parseResponse(JSONObject jsonObject) {
                        return jsonObject;
                    }
                });

    }
    /**
     * Only closes the keyboard; the dialog stays open.
     */
    public void dismissBuilder(){
        if (dialogBuilder != null) {
            dialogBuilder.closeKeyboard();
        }
    }
    public void dismissDialog(){
        if (replyDialog != null) {
            replyDialog.dismiss();
        }

    }
    public void setPraise(NewsDetailComment targetComment, boolean iWikiLiked) {

        // -1 means the state before any toggle has not been captured yet; the first call records
        // it as 1 (liked) or 0.
        if (targetComment.originalPraiseType == -1) {
            targetComment.originalPraiseType = targetComment.isUserPointLikeComment ? 1 : 0;
        }

        targetComment.isUserPointLikeComment = iWikiLiked;

        // A like counts only if the comment was not liked at first: a count of 5 becomes 6 and the
        // id enters pendingLikes. An unlike removes the id, lowers the count no further than 0,
        // and resets originalPraiseType to 0, so a later like counts again.
        if (iWikiLiked) {
            if (targetComment.originalPraiseType != 1) {
                // 原来为踩/没
                pendingLikes.put(targetComment.commId, targetComment.originalPraiseType);
                targetComment.commLike++;
            }

        } else {
            pendingLikes.remove(targetComment.commId);
            targetComment.commLike = Math.max(0, targetComment.commLike - 1);
            targetComment.originalPraiseType = 0;
        }
    }
    /**
     * Must be set before sendReply; while it is null, posts are skipped.
     */
    public void setNewsInfo(FlowNewsinfo flowNewsinfo){
        this.newsInfo = flowNewsinfo;
    }
}

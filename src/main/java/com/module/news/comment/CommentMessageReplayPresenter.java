/*
 * Extends ReplyPresenter so that "commCard_push" responses also deliver the parent comment and
 * article data. After the base class handles a successful load, a response whose trimmed cmd
 * matches and which has both "parentComment" and "content" is parsed through
 * NewsDetailCommentTools. The results are passed to subCallback.onSubReplyAdded.
 */
package com.module.news.comment;

import android.app.Activity;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.IReplyCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.models.ReplyPresenter;
import com.module.base.models.StateData;

import java.util.List;

import org.json.JSONObject;

public class CommentMessageReplayPresenter extends ReplyPresenter {

	private IReplyCallback.SubIReplyCallback subCallback;

	public CommentMessageReplayPresenter(Activity activity, NewsDetailComment parent, List<NewsDetailComment> replyList, IReplyCallback callback,
			IReplyCallback.SubIReplyCallback subCallback, StateData stateData) {
		super(activity, parent, replyList, callback, stateData,null);
		this.subCallback = subCallback;
	}

	@Override
	public void onLoadSuccess(String cmd, JSONObject jsonObject) {
		// The base handling runs first, so the sub-callback fires after it has processed the
		// response.
		super.onLoadSuccess(cmd, jsonObject);

		if ("commCard_push".equals(cmd.trim()) &&
				jsonObject.has("parentComment") &&
				jsonObject.has("content") ) {
			NewsDetailComment newsDetailComment = NewsDetailCommentTools.parseComment(jsonObject
					.optJSONObject("parentComment"));

			FlowNewsinfo data = NewsDetailCommentTools.parseFlowNewsinfo(jsonObject.optJSONObject("content"));
			if(null!=subCallback){
				subCallback.onSubReplyAdded(newsDetailComment,data);
			}
		}
	}

	@Override
	protected void onReplyError(int action, JSONObject jsonObject, String cmd) {
		super.onReplyError(action,jsonObject,cmd);
	}


}

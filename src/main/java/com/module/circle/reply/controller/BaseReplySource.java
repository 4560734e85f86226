/*
 * Turns server responses for a comment's child replies and for a posted reply into calls on a
 * Listener. The child-comment callback parses the JSON into a QueryChildCommentModel, forwards it,
 * signals the end of the list when a page is shorter than pageSize, and advances currentPage only
 * when the page held at least one comment. Subclasses read pageSize and currentPage when they
 * issue requests, so the page counter is state shared between the request side and these
 * callbacks. The reply callback reports the server-assigned fields of a new comment, or a failure.
 */
package com.module.circle.reply.controller;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.circle.post.bean.QueryChildCommentModel;

import org.json.JSONObject;

public abstract class BaseReplySource {

    public interface Listener {

            void onNoMoreData();

            void onChildCommentsLoaded(QueryChildCommentModel model, String error);

            void onReplyInfoLoaded(String commContent, String commId, String userSimpleName,
                                   String userAddress, boolean success);

        }

    /**
     * Package-private so ReplySource can pass both values to the page request; currentPage starts
     * at 1 and only the child-comment callback changes it.
     */
    int pageSize = 10;
    int currentPage = 1;

    private Listener listener;

    public BaseReplySource(Listener listener) {
        this.listener = listener;
    }

    public IRequestCallback createChildCommentCallback() {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return QueryChildCommentModel.fromJson(json);
            }

            @Override
            public void onResult(Result result) {
                if (listener != null) {
                    QueryChildCommentModel model = (QueryChildCommentModel) result.getData();
                    if (model != null && model.getComments() != null) {
                        listener.onChildCommentsLoaded(model, null);
                        // Example: with pageSize 10, a page of 7 comments triggers onNoMoreData
                        // after delivery, but a page of exactly 10 does not, so one more request
                        // is made, which may return 0 comments.
                        if (model.getComments().size() < pageSize) {
                            listener.onNoMoreData();
                        }
                        // An empty page leaves currentPage unchanged, so the next request asks for
                        // the same page again.
                        if (model.getComments().size() > 0) {
                            currentPage++;
                        }
                    } else {
                        // The model may still be non-null here when only its comment list is null,
                        // so the listener gets both the model and the error text.
                        listener.onChildCommentsLoaded(model, "Load data empty");
                    }
                }
            }

            @Override
            public void onError(int code, JSONObject jsonObject, String message) {
                if (listener != null) {
                    // A failure reaches the listener as a null model with the server message, and
                    // currentPage is not advanced.
                    listener.onChildCommentsLoaded(null, message);
                }
            }
        };
    }

    public IRequestCallback createReplyCallback(final String content) {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // Only the "data" object is kept, so result.getData() in onResult is that object,
                // or null when the key is absent.
                return json.optJSONObject("data");
            }

            @Override
            public void onResult(Result result) {
                JSONObject data = (JSONObject) result.getData();
                if (listener != null) {
                    // A successful response without a data object produces no listener call at
                    // all.
                    if (data != null) {
                        // The comment text is the content captured when this callback was created,
                        // not a value read from the response.
                        listener.onReplyInfoLoaded(
                                content,
                                data.optString("commId"),
                                data.optString("userSimpleName"),
                                data.optString("userAddress"),
                                true);
                    }
                }
            }

            @Override
            public void onError(int code, JSONObject jsonObject, String message) {
                if (listener != null) {
                    // On error every string is null and success is false.
                    listener.onReplyInfoLoaded(null, null, null, null, false);
                }
            }
        };
    }

}

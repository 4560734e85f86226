/*
 * Drives the reply page for a comment on a circle post. It reads the scenario, circle, post,
 * content type and head comment from the arguments, creates a ReplySource and loads pages of
 * replies for the head comment's commId. Tapping an item records it as selectedComment and opens
 * the reply dialog. Sending posts the reply under the head comment and passes the selected item's
 * commId as the reply target only when isReply is false.
 */
package com.module.circle.reply.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.core.log.LogFactory;
import com.module.base.models.NewsDetailComment;
import com.module.circle.post.controller.CirclePostItemClickHandler;
import com.module.circle.reply.controller.ReplySource;
import com.module.circle.reply.model.ReplyItemModel;

import java.util.ArrayList;
import java.util.List;

public class CircleReplyFragment extends BaseReplyFragment {
    public interface BundleKey {
    }

    private String scenario;
    private String scenarioName;
    private String circleId;
    private String postId;
    private int contentType;

    private ReplySource replySource;
    private NewsDetailComment selectedComment;

    @Override
    public void readArguments() {
        super.readArguments();

        // Without arguments the fields stay null or 0 and comment is left unchanged, yet a
        // ReplySource is still created; loadMoreReplies then returns false while comment is null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            scenario = bundle.getString("scenario");
            scenarioName = bundle.getString("scenarioName");
            circleId = bundle.getString("circleId");
            postId = bundle.getString("postId");
            contentType = bundle.getInt("contentType");

            comment = bundle.getParcelable("comment");
        }

        replySource = new ReplySource(scenario, scenarioName, this);
    }

    @Override
    public boolean loadMoreReplies() {
        if (replySource != null && comment != null) {
            replySource.loadReplies(comment.commId);
            // Returning true keeps loading set in the base class until the result callback clears
            // it.
            return true;
        }

        return false;
    }

    @Override
    public void sendReply(String content, boolean isReply) {
        if (recyclerView != null && adapter != null) {
            // With the head comment at index 0 and the footer at index 1, position 2 is the first
            // reply row; Math.min caps the target at the item count, so a list of 2 rows targets
            // 2.
            recyclerView.smoothScrollToPosition(Math.min(2, adapter.getItemCount()));
        }

        if (replySource != null && comment != null) {
            // selectedComment is the item tapped most recently, which may be the head comment
            // itself, and is null before any item tap.
            String replyContentId = selectedComment == null ? null : selectedComment.commId;
            replySource.submitReply(
                    circleId,
                    postId,
                    contentType,
                    content,
                    comment.commId,  // 主评论
                    isReply ? null : replyContentId
            );
        }
    }

    @Override
    public List<ReplyItemModel> buildInitialItems() {
        ReplyItemModel commentItemModel = wrapComment(comment);
        // The list starts with the head comment retyped to 1 and a footer row of type 2 that
        // carries no payload.
        commentItemModel.itemType = 1;

        ReplyItemModel footerItemModel = new ReplyItemModel(2, null);

        List<ReplyItemModel> items = new ArrayList<>(2);
        items.add(commentItemModel);
        items.add(footerItemModel);

        return items;
    }

    @Override
    public void onPraise(View view, NewsDetailComment comment) {
        CirclePostItemClickHandler.toggleCommentLike(view, comment);
    }

    @Override
    public void onItemClick(View view, NewsDetailComment comment) {
        // Assigned before the null and empty-id check, so tapping an item without an id still
        // replaces the reply target.
        selectedComment = comment;
        if (comment == null || TextUtils.isEmpty(comment.commId)) {
            return;
        }
        // True when the tapped item is the head comment, matched by id ignoring case; the result
        // is passed to the dialog as bReplyToComm.
        boolean isQuote = comment.commId.equalsIgnoreCase(this.comment.commId);

        footBarController.showReplyDialog(view.getContext(), comment, isQuote);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogFactory.createLog("#AppLog").i("CircleReplyFragment onPause");
    }


}

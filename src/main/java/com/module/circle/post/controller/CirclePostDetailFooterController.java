/*
 * Drives comment input from a post detail footer: footer clicks open a reply dialog, and a
 * confirmed reply is shown at once through the Listener and then committed to the server. Text
 * that was typed but not sent is kept in pendingText as a draft and restored when the dialog
 * reopens. The committing flag marks a commit that is still in flight. The controller registers
 * itself with the footer bar when constructed and holds the activity only weakly.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.ServiceDispatcher;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;
import com.module.circle.post.ui.CirclePostDetailFooterBar;
import com.module.circle.reply.utils.CommentUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CirclePostDetailFooterController implements CommentReplyDialog.Builder.OnReplyListener, CirclePostDetailFooterBar.OnClickCallBack {

    private String circleId;
    private String authorId;
    private String contentId;

    /**
     * This reference is weak, so getActivity may return null after the activity is collected, and
     * callers must allow for that.
     */
    private WeakReference<Activity> activityRef;
    private CirclePostDetailFooterBar footerBar;

    private String pendingText = null;
    private boolean committing = false;
    private CommentReplyDialog.Builder replyBuilder;
    private CommentReplyDialog replyDialog = null;
    private Listener listener;

    public CirclePostDetailFooterController(Activity activity, String circleId, String authorId, String contentId, CirclePostDetailFooterBar footerBar) {
        this.activityRef = new WeakReference<>(activity);
        this.circleId = circleId;
        this.authorId = authorId;
        this.contentId = contentId;
        this.footerBar = footerBar;
        this.footerBar.setListener(this);
    }

    public void showReplyDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // The builder and dialog fields are replaced on each call, and the cancel handler reads
        // both fields, so it always works on the latest dialog.
        replyBuilder = new CommentReplyDialog.Builder(activity, this);
        // The draft is not offered while a commit is in flight, so text already sent is not
        // offered again; a failed commit puts the sent text back as the draft.
        replyDialog = replyBuilder.createEditDialog(committing ? "" : pendingText);
        if (replyDialog != null) {
            replyDialog.setOnCancelListener(dialog -> onReplyDialogCancel(dialog));
            replyDialog.show();
            replyBuilder.openKeyboard();
        }
    }

    private void onReplyDialogCancel(DialogInterface dialog) {
        // Cancelling saves whatever was typed as the draft, so the next showReplyDialog starts
        // from it unless a commit is in flight.
        pendingText = replyBuilder.getInputText(replyDialog);
        replyBuilder.closeKeyboard();
    }

    /**
     * This only closes the keyboard; the dialog itself is closed by dismissReplyDialog.
     */
    public void dismissReplyBuilder() {
        if (replyBuilder != null) {
            replyBuilder.closeKeyboard();
        }
    }

    public void dismissReplyDialog() {
        if (replyDialog != null) {
            replyDialog.dismiss();
        }
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSure(String content) {
        pendingText = null;
        // The comment is handed to the listener before the request finishes, so it appears at
        // once. commId is filled in only after the server replies; on a failure the comment stays
        // shown without one, the user is told, and the text is kept as the draft.
        committing = true;

        // The same comment object goes to onCommentAdded now and to onCommentCommitted later, so
        // the listener receives one instance for both events.
        NewsDetailComment comment = CommentUtils.createComment(getActivity(), content);
        comment.contentId = contentId;
        comment.contentType = String.valueOf(131072);
        if (listener != null) {
            listener.onCommentAdded(comment);
        }
        ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "commitCircleComment", circleId, authorId, contentId, 131072, content, null, null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // Only the "data" object is kept. onResult reads commId from it when it is a
                // JSONObject, and otherwise the comment stays without one.
                return json == null ? null : json.optJSONObject("data");
            }

            @Override
            public void onResult(Result result) {
                committing = false;
                if (result.getData() instanceof JSONObject) {
                    JSONObject json = (JSONObject) result.getData();
                    comment.commId = json.optString("commId");
                }
                if (listener != null) {
                    listener.onCommentCommitted(comment);
                }
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                committing = false;
                pendingText = content;
                CircleUtil.showFailedToast(getActivity());
            }
        });
    }

    @Override
    public void onCommentClick() {
        // Logged-out users are sent to login instead. If the activity is already gone,
        // showReplyDialog receives null and returns without showing anything.
        if (activityRef.get() != null && !CircleUserUtil.isLoggedIn()) {
            LoginController.openThirdLogin(activityRef.get());
            return;
        }
        showReplyDialog(getActivity());
    }

    @Override
    public void onCommentCountClick() {
        // A count click reports onInputOpened and a share click reports onInputClosed; neither one
        // opens or closes anything here.
        if (listener != null) {
            listener.onInputOpened();
        }
    }

    @Override
    public void onShareClick(View view) {
        if (listener != null) {
            listener.onInputClosed();
        }
    }

    public interface Listener {

        void onInputOpened();

        void onCommentAdded(NewsDetailComment comment);

        void onInputClosed();

        void onCommentCommitted(NewsDetailComment comment);
    }
}

package com.module.circle.reply.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;

import java.lang.ref.WeakReference;

/**
 * Opens the reply dialog from the foot bar and keeps a cancelled draft so it can be restored for
 * the same comment.
 */
public class ReplyFootBarController implements View.OnClickListener {
    // for reply dialog
    private String lastCommId = null;
    private String savedContent = null;
    private boolean hasSavedContent = false;
    private CommentReplyDialog replyDialog = null;

    private WeakReference<Context> contextRef;
    private View footBarView;
    private NewsDetailComment comment;
    private CommentReplyDialog.Builder.OnReplyListenerNewVersion replyListener;
    private CommentReplyDialog.Builder replyDialogBuilder;

    public ReplyFootBarController(Context context, View v, NewsDetailComment comment, CommentReplyDialog.Builder.OnReplyListenerNewVersion replyListener) {
        // Held weakly so the controller does not keep the screen's Context alive; clicks after it
        // is gone do nothing.
        contextRef = new WeakReference<>(context);
        footBarView = v;
        footBarView.setOnClickListener(this);
        this.comment = comment;
        this.replyListener = replyListener;
    }

    public void showReplyDialog(Context context, NewsDetailComment comment, boolean bReplyToComm) {
        if (context == null || comment == null) {
            return;
        }

        // Defaults to an empty draft; the saved text is reused only when this comment matches the
        // last one opened and a draft is flagged as saved.
        String savedContent = "";
        // The match compares commId against lastCommId, which is set from commId below, so a
        // draft comes back only for the same comment. It comes back once; a new cancel saves it
        // again, so a sent draft is not offered later.
        if (!TextUtils.isEmpty(comment.commId) && comment.commId.equals(
                lastCommId) && hasSavedContent) {
            savedContent = this.savedContent;
            hasSavedContent = false;
        }

        // Recorded before the dialog is built, so even a dialog that fails to build changes which
        // comment the next draft check compares against.
        lastCommId = comment.commId;

        replyDialogBuilder = new CommentReplyDialog.Builder(context, replyListener);
        replyDialog = replyDialogBuilder.createPrefilledDialog(comment, savedContent, bReplyToComm);
        if (replyDialog != null) {
            replyDialog.setOnCancelListener(dialog -> onReplyDialogCancel(dialog));
            replyDialog.show();
            // The keyboard is opened only after show(), once the dialog is on screen.
            replyDialogBuilder.openKeyboard();
        }
    }

    private void onReplyDialogCancel(DialogInterface dialog) {
        // Only a cancel stores the draft and flags it as saved for the prefill branch above.
        savedContent = replyDialogBuilder.getInputText(replyDialog);
        hasSavedContent = true;
        replyDialogBuilder.closeKeyboard();
    }

    @Override
    public void onClick(View v) {
        if (v == footBarView) {
            if (contextRef.get() != null) {
                showReplyDialog(contextRef.get(), comment, true);
            }
        }
    }
}

package com.module.news.detail.ui.view;

import android.view.View;

class CommentDialog$Builder$2 implements View.OnClickListener {
    CommentDialog dialog;
    CommentDialog.Builder builder;

    @Override
    public void onClick(View v) {
        // The keyboard is closed before dismissing so it does not stay up once the dialog is gone.
        builder.closeKeyboard();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

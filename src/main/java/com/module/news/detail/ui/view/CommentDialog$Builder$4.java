package com.module.news.detail.ui.view;

import com.module.base.widget.KeyBackEditText;

class CommentDialog$Builder$4 implements KeyBackEditText.IKeyBackUpListener {
    CommentDialog dialog;
    CommentDialog.Builder builder;

    @Override
    public void onBackUp() {
        // The back key closes the keyboard and then dismisses the dialog; dialog must be set here,
        // since it is not null-checked.
        builder.closeKeyboard();
        dialog.dismiss();
    }
}

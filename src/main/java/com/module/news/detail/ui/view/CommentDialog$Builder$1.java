package com.module.news.detail.ui.view;

import android.app.Activity;

import com.alnedex.core.utils.KeyBoardUtils;

/**
 * 开启键盘
 */
class CommentDialog$Builder$1 implements Runnable {
    CommentDialog.Builder builder;

    @Override
    public void run() {
        // Same guards as closeKeyboard: a collected or finishing Activity, or a missing edit box,
        // means no keyboard is opened.
        if (builder.context == null || builder.context.get() == null
                || ((Activity) builder.context.get()).isFinishing() || builder.editText == null
                || builder.editText.get() == null) {
            return;
        }
        KeyBoardUtils.openKeybord(builder.editText.get(), builder.context.get());
    }
}

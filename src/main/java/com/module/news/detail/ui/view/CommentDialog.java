package com.module.news.detail.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alnedex.core.utils.KeyBoardUtils;
import com.module.base.widget.KeyBackEditText;

import java.lang.ref.WeakReference;

public class CommentDialog extends Dialog {

    protected CommentDialog() {
        super(null);
    }

    public static class Builder {

        /**
         * Context and input views are held weakly so the builder does not keep a finished Activity
         * or its views alive.
         */
        WeakReference<Context> context;
        WeakReference<KeyBackEditText> editText;
        OnSureListener sureListener;
        WeakReference<TextView> sendView;

        public interface OnSureListener {
            void onSure(String info);
        }

        /**
         * 收起键盘
         */
        public void closeKeyboard() {
            // The context is cast to Activity, so it must be an Activity; a dead reference, a
            // finishing Activity or a missing edit box skips the call.
            if (context == null || context.get() == null
                    || ((Activity) context.get()).isFinishing() || editText == null
                    || editText.get() == null) {
                return;
            }
            KeyBoardUtils.closeKeybord(editText.get(), context.get());
        }

    }
}

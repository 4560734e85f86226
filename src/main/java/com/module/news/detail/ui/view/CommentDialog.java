/*
 * Helpers for a comment-entry dialog. The Builder holds weak references to the context, the input
 * field and the send label, plus the callback that receives the finished text. Each small listener
 * class reads those Builder fields, and some also read the dialog they close. Typing recolours the
 * send label and caps the text at 2048 characters. Send checks the cleaned text, hides the
 * keyboard, dismisses the dialog, passes the text to OnSureListener, clears the field and logs an
 * event. The back key and the dismiss click both hide the keyboard and close the dialog.
 */
package com.module.news.detail.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.KeyBackEditText;
import com.module.news.R;

import java.lang.ref.WeakReference;

public class CommentDialog extends Dialog {

    protected CommentDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * get() on these weak references returns null once the referent is collected. The keyboard
         * helpers check for that before using them.
         */
        WeakReference<Context> context;
        WeakReference<KeyBackEditText> editText;
        /**
         * Receives the cleaned comment only after every check in SendClickListener passes.
         */
        OnSureListener sureListener;
        WeakReference<TextView> sendView;

        public interface OnSureListener {
            void onSure(String info);
        }

        /**
         * 收起键盘
         */
        public void closeKeyboard() {
            // The context is cast to Activity, so it must be one. The method does nothing if any
            // reference has been cleared or the activity is finishing.
            if (context == null || context.get() == null
                    || ((Activity) context.get()).isFinishing() || editText == null
                    || editText.get() == null) {
                return;
            }
            KeyBoardUtils.closeKeybord(editText.get(), context.get());
        }

        /**
         * 开启键盘
         */
        static class OpenKeyboardTask implements Runnable {
            CommentDialog.Builder builder;

            /**
             * Applies the same guard as closeKeyboard before showing the keyboard for the input
             * field.
             */
            @Override
            public void run() {
                if (builder.context == null || builder.context.get() == null
                        || ((Activity) builder.context.get()).isFinishing() || builder.editText == null
                        || builder.editText.get() == null) {
                    return;
                }
                KeyBoardUtils.openKeybord(builder.editText.get(), builder.context.get());
            }
        }

        static class DismissClickListener implements View.OnClickListener {
            CommentDialog dialog;
            CommentDialog.Builder builder;

            /**
             * Hides the keyboard before dismissing. The dismiss step is skipped if no dialog was
             * attached.
             */
            @Override
            public void onClick(View v) {
                builder.closeKeyboard();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        static class CommentLengthWatcher implements TextWatcher {
            CommentDialog.Builder builder;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two or more characters counts as sendable, the same minimum that the send click
                // enforces. At that length the label takes the active colour. In night mode it is
                // also dimmed to 0.5 alpha, against 0.4 when inactive.
                int len = s.length();
                if (len > 1) {
                    builder.sendView.get().setTextColor(builder.context.get().getResources().getColor(R.color.news_detail_comment));
                    if (SkinHelper.isNightMode()) {
                        builder.sendView.get().setAlpha(0.5f);
                    }
                } else {
                    builder.sendView.get().setTextColor(builder.context.get().getResources().getColor(R.color.text_disable_color));
                    if (SkinHelper.isNightMode()) {
                        builder.sendView.get().setAlpha(0.4f);
                    }
                }

                // Over-long input shows the limit toast and is cut to its first 2048 characters.
                // The cursor then moves to the end, so pasting 2100 characters leaves 2048. The
                // setText call fires this method again with length 2048, which is not over the
                // limit, so it does not loop.
                if (len > 2048) {
                    ToastUtils.show(builder.context.get(), String.format(builder.context.get().getResources().getString(R.string.size_beyond_limit), 2048), Toast.LENGTH_SHORT);
                    s = s.subSequence(0, 2048);
                    builder.editText.get().setText(s);
                    builder.editText.get().setSelection(s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        static class KeyBackDismissListener implements KeyBackEditText.IKeyBackUpListener {
            CommentDialog dialog;
            CommentDialog.Builder builder;

            @Override
            public void onBackUp() {
                builder.closeKeyboard();
                dialog.dismiss();
            }
        }

        static class SendClickListener implements View.OnClickListener {
            CommentDialog dialog;
            CommentDialog.Builder builder;

            @Override
            public void onClick(View v) {
                // The text is trimmed and then run through the two StringUtils helpers. The checks
                // below apply to this result, not to the raw input.
                final String comment = StringUtils.delLineFeed(StringUtils.getUpDataRules(builder.editText.get().getText()
                        .toString().trim()));
                // Nothing left after cleaning: a toast is shown and the dialog stays open.
                if (StringUtils.isEmpty(comment)) {
                    ToastUtils.showShort(builder.context.get(), builder.context.get().getString(R.string.comm_no_input));
                    return;
                }

                // A single character, for example "a", gets the length toast and is not sent.
                if (comment.length() < 2) {
                    ToastUtils.showShort(builder.context.get(), builder.context.get().getString(R.string.news_detail_comment_num_limit));
                    return;
                }
                // The keyboard is closed and the dialog dismissed before the callback runs. The
                // field is cleared afterwards, and the analytics event is logged only for a
                // comment that was accepted.
                builder.closeKeyboard();
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder.sureListener.onSure(comment);
                builder.editText.get().setText("");

                AnalysisProxy.onEvent(builder.context.get(), "article_postcomment");
            }
        }

    }
}

package com.module.news.detail.ui.view;

import android.view.View;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.news.R;

class CommentDialog$Builder$5 implements View.OnClickListener {
    CommentDialog dialog;
    CommentDialog.Builder builder;

    @Override
    public void onClick(View v) {
        // The trimmed text is passed through getUpDataRules and delLineFeed before any check, so
        // the length rules apply to the cleaned text.
        final String comment = StringUtils.delLineFeed(StringUtils.getUpDataRules(builder.editText.get().getText()
                .toString().trim()));
        if (StringUtils.isEmpty(comment)) {
            ToastUtils.showShort(builder.context.get(), builder.context.get().getString(R.string.comm_no_input));
            return;
        }

        // After cleaning, an empty comment and a one-character comment each show their own toast,
        // and the dialog stays open.
        if (comment.length() < 2) {
            ToastUtils.showShort(builder.context.get(), builder.context.get().getString(R.string.news_detail_comment_num_limit));
            return;
        }
        builder.closeKeyboard();
        if (dialog != null) {
            dialog.dismiss();
        }
        // The listener gets the comment after the dialog is dismissed, and the box is cleared only
        // after it returns.
        builder.sureListener.onSure(comment);
        builder.editText.get().setText("");

        AnalysisProxy.onEvent(builder.context.get(), "article_postcomment");
    }
}

package com.module.news.detail.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.alnedex.core.utils.ToastUtils;
import com.module.base.skin.SkinHelper;
import com.module.news.R;

class CommentDialog$Builder$3 implements TextWatcher {
    CommentDialog.Builder builder;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One character or less shows the send text in the disabled colour; two or more use the
        // active colour.
        int len = s.length();
        if (len > 1) {
            builder.sendView.get().setTextColor(builder.context.get().getResources().getColor(R.color.news_detail_comment));
            // In night mode the send text is also dimmed, 0.5 when active and 0.4 when disabled.
            if (SkinHelper.isNightMode()) {
                builder.sendView.get().setAlpha(0.5f);
            }
        } else {
            builder.sendView.get().setTextColor(builder.context.get().getResources().getColor(R.color.text_disable_color));
            if (SkinHelper.isNightMode()) {
                builder.sendView.get().setAlpha(0.4f);
            }
        }

        // Text over 2048 characters is cut to the first 2048, for example 2050 becomes 2048.
        // Setting it fires this watcher again, but the new length passes the check. The cursor
        // then moves to the end.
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

package com.module.news.detail.ui.view;

import android.view.View;
import android.widget.AdapterView;

class MoreBottomDialog$Builder$1 implements AdapterView.OnItemClickListener {
    MoreBottomDialog.OnWhichOneChoose listener;
    MoreBottomDialog.Builder builder;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the listener is told, so the listener may open another
        // dialog. The listener must not be null.
        if (builder.dialog != null) {
            builder.dialog.dismiss();
        }
        listener.onChoose(position);
    }
}

package com.module.base.setting.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reports the clicked item's string to the builder's listener, then dismisses the dialog.
 */
class UserFeedBackDialog$Builder$1 implements AdapterView.OnItemClickListener {
    UserFeedBackDialog val$dialog;
    UserFeedBackDialog.Builder val$builder;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Throws if the listener is null or the position is outside the items list.
        this.val$builder.listener.onItemChosen((String)this.val$builder.items.get(position));
        this.val$dialog.dismiss();
    }
}

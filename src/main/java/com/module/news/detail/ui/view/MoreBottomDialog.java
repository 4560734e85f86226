/*
 * A bottom dialog whose Builder keeps the dialog. Its grid click listener dismisses that dialog,
 * when one is set, and then reports the tapped position through OnWhichOneChoose.
 */
package com.module.news.detail.ui.view;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * 更多多维度弹框(底部划出)
 */
public class MoreBottomDialog extends Dialog {

    protected MoreBottomDialog() {
        super(null);
    }

    public static class Builder {

        MoreBottomDialog dialog;

        static class GridItemClickListener implements AdapterView.OnItemClickListener {
            MoreBottomDialog.OnWhichOneChoose listener;
            MoreBottomDialog.Builder builder;

            /**
             * Both fields must be assigned before a click. The position is the 0-based grid index.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.dialog != null) {
                    builder.dialog.dismiss();
                }
                listener.onChoose(position);
            }
        }
    }

    public interface OnWhichOneChoose {
        void onChoose(int position);
    }
}

/*
 * Builds a dialog anchored to the bottom of the screen that holds a three-item grid. create()
 * inflates the layout, attaches the click handler and sizes the window. setupAdapter() must come
 * after create(), because it fills the gridView found there. A tap dismisses the dialog and then
 * passes the item's grid position to OnWhichOneChoose.
 */
package com.module.news.detail.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.module.base.models.NewsMoreBottomGridAdapter;
import com.module.news.R;

/**
 * 更多多维度弹框(底部划出)
 * 只有“分享、刷新、字号”三个按钮
 */
public class MoreBottomDialogH5 extends Dialog {

    public MoreBottomDialogH5(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private String[] browserSettings;
        /**
         * Index-aligned with pressedIcons and with the news_detail_browser_setting string array.
         * Entry i of each describes grid item i.
         */
        private int[] icons = {R.drawable.news_detail_share, R.drawable.news_detail_refresh,
                R.drawable.news_detail_tv_size};
        private int[] pressedIcons = {R.drawable.news_detail_share_press, R.drawable.news_detail_refresh_press,
                R.drawable.news_detail_tv_size_press};
        private View contentView = null;
        private Context context = null;
        private GridView gridView = null;
        private NewsMoreBottomGridAdapter adapter = null;
        private MoreBottomDialogH5 dialog = null;
        private OnWhichOneChoose listener = null;

        public Builder(Context context, OnWhichOneChoose listener) {
            this.context = context;
            this.listener = listener;
        }

        public MoreBottomDialogH5 create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The DialogBottom style is applied when the dialog is constructed.
            dialog = new MoreBottomDialogH5(context, R.style.DialogBottom);
            contentView = inflater.inflate(R.layout.dialog_more_bottom_popup_h5, null);

            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(true);
            // setContentView leaves contentView as the dialog's content, so the grid can be looked
            // up inside it.
            dialog.setContentView(contentView);

            // Must follow inflation, because setupGrid looks up other_grid in contentView.
            setupGrid(listener);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height sized to the grid.
            dialogWindow.setLayout(-1, -2);
            return dialog;
        }

        private void setupGrid(final OnWhichOneChoose listener) {
            gridView = (GridView) contentView.findViewById(R.id.other_grid);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes before the choice is handed on.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.onChoose(position);
                }
            });
        }

        /**
         * Needs create() first, or gridView is still null. Icons and labels are matched by index.
         */
        public void setupAdapter() {
            Resources res = context.getResources();
            browserSettings = res.getStringArray(R.array.news_detail_browser_setting);
            adapter = new NewsMoreBottomGridAdapter(context, icons, pressedIcons, browserSettings);
            gridView.setAdapter(adapter);
        }

    }

    /**
     * Receives the 0-based index of the tapped grid item.
     */
    public interface OnWhichOneChoose {
        void onChoose(int position);
    }
}

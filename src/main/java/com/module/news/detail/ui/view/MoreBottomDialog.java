package com.module.news.detail.ui.view;

import android.app.Dialog;

/**
 * 更多多维度弹框(底部划出)
 */
public class MoreBottomDialog extends Dialog {

    protected MoreBottomDialog() {
        super(null);
    }

    public static class Builder {

        /**
         * The item click closes this dialog when it is set.
         */
        MoreBottomDialog dialog;
    }

    /**
     * Receives the grid position of the chosen item.
     */
    public interface OnWhichOneChoose {
        void onChoose(int position);
    }
}

/*
 * Shows the bottom "more" dialog and the font size dialog for an H5 article screen, and routes the
 * user's choices back to the view. Each show call first dismisses the dialog it created last time.
 * release dismisses both dialogs and drops the view.
 */
package com.module.news.detail.presenter;

import android.app.Dialog;
import android.content.Context;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.application.SettingManager;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.detail.IH5BottomPopView;
import com.module.news.detail.ui.view.MoreBottomDialogH5;

public class H5BottomPopPresenter {
    private CommonLog log = LogFactory.createLog();
    private Context context = null;
    private IH5BottomPopView view = null;

    private MoreBottomDialogH5 moreDialog = null;
    private MoreBottomDialogH5.Builder moreDialogBuilder = null;
    private Dialog textSizeDialog;

    public H5BottomPopPresenter(Context context, IH5BottomPopView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The previous dialog is dismissed and set to null first, so the condition below holds and a
     * new builder and dialog are built on every call.
     */
    public void showMoreDialog() {
        DialogFactory.dismissDialog(moreDialog);
        moreDialog = null;

        if (moreDialogBuilder == null || moreDialog == null) {
            moreDialogBuilder = new MoreBottomDialogH5.Builder(context, new MoreBottomDialogH5.OnWhichOneChoose() {
                @Override
                public void onChoose(int mode) {
                    // Choice 0 rebinds the H5 content, 1 reports the pop view closed, and 2 opens
                    // the font size dialog. Any other value does nothing.
                    switch (mode) {
                        case 0:
                            view.bindH5Content();
                            break;
                        case 1:
                            view.onPopViewClosed();
                            break;
                        case 2:
                            showTextSizeDialog();
                            break;
                    }
                }
            });
            moreDialog = moreDialogBuilder.create();
        }
        moreDialogBuilder.setupAdapter();
        moreDialog.show();
    }

    public void showTextSizeDialog() {
        DialogFactory.dismissDialog(textSizeDialog);
        textSizeDialog = null;

        // Only the font size callback is supplied, and the remaining three arguments are null.
        textSizeDialog = DialogFactory.createNewsDetailDialog(context, fontSize -> {
            applyTextSize(fontSize);
        },null, null, null);
    }

    /**
     * Records an analytics event and saves the chosen size through SettingManager. It then
     * dismisses the pop view, but only if the view has not been released.
     */
    private void applyTextSize(int fontSize) {
        AnalysisProxy.onEvent(context, "article_textsize");
        SettingManager.setFontSizeType(context,fontSize);
        if (view != null) {
            view.dismissPopView();
        }
    }


    /**
     * After release, a font size chosen in a dialog that is still open is saved but no longer
     * reaches the view.
     */
    public void release() {
        if (view != null) {
            view = null;
        }
        DialogFactory.dismissDialog(textSizeDialog);
        textSizeDialog = null;
        DialogFactory.dismissDialog(moreDialog);
        moreDialog = null;
    }
}

/*
 * Shows a floating image button on the news list and, when it is tapped, a guide dialog whose
 * button runs a configured action. bindConfig loads two images: the float image makes the button
 * visible once it loads, and the dialog image is only stored. The same onClick serves the float
 * button and the dialog's login and close buttons, telling them apart by view id. Tapping the
 * float hides it, counts the tap in shared preferences and opens the dialog, and after any click
 * later bindConfig calls are ignored.
 */
package com.module.news.list.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigFlv;
import com.module.base.consts.CommonConsts;
import com.module.base.controller.MainHomeController;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

public class FloatViewAttacher implements View.OnClickListener {

    private ImageView floatView;
    private Bitmap bitmap = null;
    private Context context;
    private Dialog dialog;
    private ConfigFlv config;
    /**
     * Set on the first click of any handled view and never reset, so an attacher that has been
     * clicked accepts no new config.
     */
    private Boolean clicked = false;

    public FloatViewAttacher(@NonNull ImageView floatView, Context context) {
        this.floatView = floatView;
        this.context = context;
        // The button stays hidden until the float image has loaded.
        this.floatView.setVisibility(View.GONE);
    }

    public void bindConfig(ConfigFlv config) {
        // A config without a dialog image is rejected, since the dialog cannot be built without
        // it.
        if (null == config || null == context || null == config.windows || null == config.windows.image || clicked) {
            return;
        }
        this.config = config;
        String floatUrl = config.suspendImgUrl;
        GlideImageLoader.getInstance().loadAdImage(context, ConfigFlv.getGuideFilePath(context, floatUrl), resource -> showFloatImage(resource));
        // The two loads run independently. If the float image arrives first and is tapped before
        // this one finishes, showDialog returns early because bitmap is still null.
        GlideImageLoader.getInstance().loadAdImage(context, ConfigFlv.getGuideFilePath(context, config.windows.image), resource -> onBitmapLoaded(resource));
    }

    private void showFloatImage(GlideImageLoader.GlideImg resource) {
        if (null == resource) {
            return;
        }
        floatView.setImageBitmap(resource.bitmap);
        floatView.setVisibility(View.VISIBLE);
        // The listener is attached only after an image is shown, so a button whose image has not
        // loaded cannot be tapped.
        floatView.setOnClickListener(this);

    }

    private void onBitmapLoaded(GlideImageLoader.GlideImg resource) {
        if (null == resource) {
            return;
        }
        bitmap = resource.bitmap;
    }

    @Override
    public void onClick(View v) {
        if (null == config || null == floatView) {
            return;
        }
        clicked = true;
        int viewId = v.getId();
        // floatView's own id is checked first, then the two ids from the guide dialog layout.
        if (floatView.getId() == viewId) {
            hideAndCount();
            showDialog();
        } else if (viewId == R.id.guide_float_login) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Reward_popup_button_click");
            dismissDialog();
            // 1 opens the link in the app's own web page, 2 hands it to the system as a VIEW
            // intent, and 3 starts third-party login unless the user is already logged in. Any
            // other value only closes the dialog.
            switch (config.actionType) {
                case 1:
                    openWebPage();
                    break;
                case 2:
                    openLink();
                    break;
                case 3:
                    if (MainHomeController.Utils.isLoggedIn()) {
                        return;
                    }
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Channel_login_reward_click");
                    NewsDetailController.openThirdLogin(context);
                    break;
                default:
                    break;
            }
        } else if (viewId == R.id.guide_float_close) {
            dismissDialog();
        }
    }

    private void openLink() {
        if (null == config || null == context) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(config.link);
        intent.setData(content_url);
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openWebPage() {
        if (null == context || null == config) {
            return;
        }
        int extra_from = 5;
        String title = "";
        ARouter.getInstance().build("/news/web_common").withInt("extra_from", extra_from)
                .withString("title", title)
                .withString("url", config.link)
                .navigation(context);
    }

    private void hideAndCount() {
        // Reads the stored tap count and writes it back plus one, so each float tap adds one.
        int i = SharedPreferenceStorage.getInt(context, CommonConsts.HomeConsts.floatClickCountKey);
        SharedPreferenceStorage.putInt(context, CommonConsts.HomeConsts.floatClickCountKey, i + 1);
        floatView.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        DialogFactory.dismissDialog(dialog);
        // Clearing the field makes the next showDialog build a new dialog instead of reusing the
        // dismissed one.
        dialog = null;

    }

    private void showDialog() {
        if (null == context || null == bitmap || null == config || null == config.windows) {
            return;
        }
        if (null == dialog) {
            // The dialog is created once, with this attacher as its click listener, and reused
            // while it stays assigned.
            dialog = DialogFactory.createGuideFloatDialog(context, bitmap, config.windows.buttonName, this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}

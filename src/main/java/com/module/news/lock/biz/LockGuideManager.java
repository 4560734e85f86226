/*
 * Handles the lock screen guide UI. One path shows a one-time dialog after the lock screen is
 * switched on, records the switch in preferences, and reports show and dismiss analytics events.
 * The other path checks and sets a persisted flag so the guide is shown only once. Also provides a
 * small fade-out helper.
 */
package com.module.news.lock.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;

public class LockGuideManager {

    /**
     * 显示开启锁屏后的引导弹窗
     */
    public static void showGuideDialog(Activity activity) {
        // Stored before the dialog is built, so the switch flag is saved even if no dialog can be
        // created.
        SharedPreferenceStorage.putBoolean(activity, "key_lock_news_switch", true);

        // The factory may return null, for example when no dialog can be made for this activity;
        // the method then stops silently.
        final Dialog dialog = DialogFactory.createActivityDialog(activity, R.style.DialogCustomBg);
        if (dialog == null) {
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.news_lock_dialog, null);
        View btnClose = contentView.findViewById(R.id.lock_guide_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Auto-closes the dialog 5 s after showing; closing by button, outside touch or back first
        // is also allowed, and any of these triggers the dismiss listener.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 5000);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogFactory.createLog().i("dismiss dialog");
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"lockscreen_guide_open_sucess_show_close");
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnim);
        // Multiplying before dividing keeps the integer math useful (22/25 alone would be 0); for
        // a 1080 px screen, 1080*22/25 gives 950 px.
        int screenWidth = ScreenUtils.getScreenWidth(activity) * 22 / 25;
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"lockscreen_guide_open_sucess_show");
    }

    /**
     * Set to true only by checkGuideShown, the first time the guide flag is found unset.
     */
    public static boolean dismissed;

    /**
     * 判断是否显示过锁屏引导，并设置显示标识
     */
    public static boolean checkGuideShown(Context context) {
        // Returns the old value: false on the very first call, which also persists true, so every
        // later call returns true.
        boolean shown = SharedPreferenceStorage.getBoolean(context, "key_guide_lock_setting");
        if (!shown) {
            dismissed = true;
            SharedPreferenceStorage.putBoolean(context, "key_guide_lock_setting", true);
        }
        return shown;
    }

    /**
     * Animates the view's alpha to 0 over 400 ms; the view stays in the layout with its visibility
     * unchanged.
     */
    public static void fadeOut(View view) {
        view.animate().alpha(0).setDuration(400).start();
    }

    public static void hideView(View view) {
    }
}

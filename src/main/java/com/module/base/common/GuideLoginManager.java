/*
 * Decides whether to show a login prompt dialog to a user who is not logged in, and shows it.
 * showGuideLoginIfNeeded stops if a user is present, if the persisted cancel count has reached
 * three, or if the persisted last-shown time is on the same day. It then applies a rule per scene:
 * scene 1 needs three calls in a row with the same tag, while scenes 2 and 3 show on every call.
 * The static fields are shared process-wide between that gate and the dialog's button handlers.
 * Showing the dialog stores the time and resets the count, a login click clears the cancel count,
 * and a cancel click raises it.
 */
package com.module.base.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.arouter.DispatcherUtils;
import com.module.base.R;
import com.module.base.application.PiAccountManager;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;

/**
 * 引导登陆的dialog管理类
 */
public class GuideLoginManager {

    /**
     * Read by the button handlers when they are clicked, not when the dialog is built, so
     * analytics report the scene of the latest call that passed the gates.
     */
    private static int guideScene;// 1-弹幕 2-评论 3-点赞

    private static String lastGuideTag;// 用来记录上次的页面标识
    /**
     * Only scene 1 uses this. It is reset when the tag changes and when the dialog is shown.
     */
    private static int sameSceneCount;// 同一个页面进入次数

    /**
     * 判断是否需要显示引导登陆页并显示
     */
    public static void showGuideLoginIfNeeded(Activity activity, String tag, int scene) {
        if (null == activity || PiAccountManager.getInstance(activity,"GuideLoginManager").getUser() != null) {
            //如果账户管理者还存着没退干净呢，这里把他给清了把。
            PiAccountManager.getInstance(activity,"GuideLoginManager").unRegister("GuideLoginManager");
            return;
        }

        // Runs before any gate, so every path releases the "GuideLoginManager" registration,
        // whether or not a dialog follows.
        PiAccountManager.getInstance(activity,"GuideLoginManager").unRegister("GuideLoginManager");
        // 引导登陆逻辑
        int canceledTimes = SharedPreferenceStorage.getInt(activity, "key_cancel_count");
        // Once three cancels are stored, every later call returns here until a login click removes
        // the key.
        if (3 <= canceledTimes) {
            return;// 超过取消次数限制返回
        }

        long lastShowGuideTime = SharedPreferenceStorage.getLong(activity, "key_have_show_guide_today");
        // The stored time is written only when the dialog is shown, so after one showing, later
        // calls on the same day stop here.
        if (DatesUtils.areSameDayMill(lastShowGuideTime, System.currentTimeMillis())) {
            return;//当日已经显示过引导页了
        }
        boolean showGuide = false;
        // Set before the switch, so even an unknown scene overwrites the value the open dialog's
        // buttons will report.
        guideScene = scene;
        switch (scene) {
            case 1:
                // tag must be non-null for scene 1. For example, tags A, A, A give counts 1, 2, 3
                // and show on the third call, while A, B, B give 1, 1, 2 and show nothing.
                if (!tag.equals(lastGuideTag)) {//切换页面时重新计数
                    lastGuideTag = tag;
                    sameSceneCount = 0;
                }
                sameSceneCount++;

                if (3 <= sameSceneCount) {//如果同一页面进入三次则弹框通知
                    showGuide = true;
                } else {
                    showGuide = false;
                }
                break;
            case 2://评论-每次都触发
            case 3://点赞-每次都触发
                showGuide = true;
                break;
            default:
                break;
        }
        // Skips showing a dialog on an activity that is already finishing. The count and time stay
        // unchanged in that case.
        if (showGuide && !activity.isFinishing()) {
            showGuideDialog(activity);
        }

    }


    private static void showGuideDialog(Activity activity) {
        final Dialog dialog = DialogFactory.createActivityDialog(activity, R.style.DialogCustomBg);
        // Returning here records neither the time nor the count reset, so a later call can try
        // again.
        if (dialog == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_guide_login, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        if (SkinHelper.isNightMode()) {
            // In night mode the drawable is darkened by multiplying it with gray.
            imageView.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        TextView login = (TextView) view.findViewById(R.id.guide_login_btn);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DispatcherUtils.callNewsService("third_login", activity, -1);
                // Logging in resets the cancel limit, so prompts can appear again later.
                SharedPreferenceStorage.removeAsync(activity, "key_cancel_count");
                switch (guideScene) {
                    case 1:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "danmu_click_yes");// 引导登录确定事件
                        break;
                    case 2:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "comment_click_yes");
                        break;
                    case 3:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "attitude_click_yes");
                        break;
                    default:
                        break;
                }
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.guide_login_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Read, increment and write back. The third cancel makes the gate in
                // showGuideLoginIfNeeded stop all later prompts.
                int canceledTimes = SharedPreferenceStorage.getInt(activity, "key_cancel_count");
                canceledTimes++;
                SharedPreferenceStorage.putIntAsync(activity, "key_cancel_count", canceledTimes);
                switch (guideScene) {
                    case 1:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "danmu_click_no");
                        break;
                    case 2:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "comment_click_no");
                        break;
                    case 3:
                        AnalysisProxy.onEvent(activity.getApplicationContext(), "attitude_click_no");
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setContentView(view);// 将布局设置给Dialog
        dialog.setCancelable(true);// 用户可以通过返回键取消
        dialog.setCanceledOnTouchOutside(false);// 用户不可以点击外部取消对话框
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setWindowAnimations(R.style.DialogAnim);
        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the window fills
        // the width and its height wraps the content.
        dialogWindow.setLayout(-1, -2);
        dialog.show();
        // 记录一下显示时间
        SharedPreferenceStorage.putLong(activity, "key_have_show_guide_today", System.currentTimeMillis());
        // Scene 1 needs three new same-tag calls before it can prompt again, and then only on a
        // later day.
        sameSceneCount = 0;//当前引导弹出，场景进入次数归零
    }

}

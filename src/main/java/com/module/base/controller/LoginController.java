/*
 * Starts screens through ARouter paths. Five methods open the third-party login page, and each
 * passes at most one kind of extra: a return URL, a circle ID, user details, or an action to run
 * after login. Home methods open "/app/home" with a target_radio_id that picks the tab: 1 for the
 * home tab, 5 for the offline view and 4 for the task tab. routeByType maps a short code string to
 * one of these routes.
 */
package com.module.base.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.core.event.EventEye;

/**
 * 第三方登录
 */
public class LoginController {

    public static void openThirdLogin(Context context) {
        ARouter.getInstance().build("/news/third_login")
                .navigation(context);
    }

    public static void openThirdLoginWithUrl(Context context, String url) {
        ARouter.getInstance().build("/news/third_login")
                .withString("url", url)
                .navigation(context);
    }

    public static void openThirdLoginWithCircleId(Context context, String circleId) {
        ARouter.getInstance().build("/news/third_login")
                .withString("key_circle_id", circleId)
                .navigation(context);
    }

    public static void openThirdLoginWithUser(Context context, String userId, String userName, String userIcon) {
        ARouter.getInstance().build("/news/third_login")
                .withString("key_user_id", userId)
                .withString("key_user_icon", userIcon)
                .withString("key_user_name", userName)
                .navigation(context);
    }

    public static void openThirdLoginWithFinishAction(Context context, String action) {
        ARouter.getInstance().build("/news/third_login")
                .withString("finish_login_action", action)
                .navigation(context);
    }

    /**
     * The codes are matched as exact strings. "1" opens the home tab with a fixed scenario, "2"
     * uses the default scenario, "3" opens the offline view, "4" opens login and "5" opens tasks.
     * Any other value, such as "01" or "6", does nothing, and so do null and empty values.
     */
    public static void routeByType(Context context, String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        switch (type) {
            case "1":
                openHomeWithScenario(context, "0x010100");
                break;

            case "2":
                openHomeWithDefaultScenario(context);
                break;

            case "3":
                openOfflineHome(context);
                break;

            case "4":
                openThirdLogin(context);
                break;

            case "5":
                openTaskTab(context);
                break;

            default:
                break;
        }
    }

    /**
     * 打开首页
     */
    public static void openHomeTab(Context context) {
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 1)
                .navigation(context);
    }

    /**
     * 指定打开场景
     */
    public static void openHomeWithScenario(Context context, String sobData) {
        // The scenario string goes into the "target_Scenario" extra unchanged.
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 1)
                .withString("target_Scenario", sobData)
                .navigation(context);
    }

    public static void openHomeWithDefaultScenario(Context context) {
        openHomeWithScenario(context, "0x01010b");
    }

    /**
     * 查看离在线资讯
     */
    public static void openOfflineHome(Context context) {
        // Along with tab 5, this sets a "target_offline" extra whose value is its own name.
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 5)
                .withString("target_offline", "target_offline")
                .navigation(context);
    }

    /**
     * 打开任务页
     */
    public static void openTaskTab(Context context) {
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 4)
                .navigation(context);
        // After navigating, it also posts an event with key_postion set to "fragment_task". This
        // lets observers already on the home screen switch to the task fragment.
        Bundle bundle = new Bundle();
        bundle.putString("key_postion", "fragment_task");
        EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
    }

}

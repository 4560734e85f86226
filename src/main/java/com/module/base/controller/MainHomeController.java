/*
 * Opens the home route as a new task, with a caller-given intent action and key_enter_from set to
 * 2. A news item passes its content ID as that action. Utils forwards the login check to
 * CircleUserUtil.
 */
package com.module.base.controller;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.circle.util.CircleUserUtil;

/**
 * 打开首页
 */
public final class MainHomeController {

    public static void openHomeWithNews(Context context, FlowNewsinfo newsinfo) {
        openHomeWithAction(context, newsinfo.content_id);
    }

    public static void openHomeWithAction(Context context, String action) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as a service.
        ARouter.getInstance().build("/app/home")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .withAction(action)
                .withInt("key_enter_from", 2)
                .navigation(context);
    }

    public static class Utils {
        public static boolean isLoggedIn() {
            return CircleUserUtil.isLoggedIn();
        }

    }
}

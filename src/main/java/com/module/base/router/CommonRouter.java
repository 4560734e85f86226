/*
 * Offers ARouter helpers shared across modules: opening the home screen, resolving a route path to
 * its target class or service object, and sending a command to the keep-alive service.
 */
package com.module.base.router;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 主要存放各个模块之间公共请求
 */

public class CommonRouter {

    public static void openHome(Context context) {
        ARouter.getInstance().build("/app/home").navigation(context);
    }

    public static void openHomeWithFlags(Context context, int flags) {
        Postcard postcard = ARouter.getInstance().build("/app/home");
        postcard.withFlags(flags).navigation(context);
    }

    /**
     * LogisticsCenter.completion fills the postcard from the route table without navigating, so
     * getDestination returns the class mapped to the path.
     */
    public static Class getDestinationClass(String action) {
        Postcard postcard = ARouter.getInstance().build(action);
        LogisticsCenter.completion(postcard);
        return postcard.getDestination();
    }

    /**
     * navigation() without a context returns the routed object, which is how provider services are
     * obtained.
     */
    public static Object resolveService(String action) {
        return ARouter.getInstance().build(action).navigation();
    }

    public static class RtrKeepAliveService {

        public static void setKeepAlive(Context context, boolean enable) {
            // Resolves the service class by route, then starts it with cmd 8 to enable or cmd 16
            // to disable.
            Intent intent = new Intent(context, CommonRouter.getDestinationClass("/news/service_keep_alive"));
            intent.putExtra("cmd", enable ? 8 : 16);
            context.startService(intent);
        }
    }
}

/*
 * Opens the account page at route /circle/account through ARouter, passing the user id, name and
 * icon as string extras.
 */
package com.module.base.router;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由账户相关动作到相关映射页面
 */
public class AccountRouter {
    //-------------------------------------账户页面相关路由-------------------------------------
    public static void navigateToAccount(Context context, String userId, String name, String icon) {
        // A null userId is sent as "", while name and icon pass through unchanged. The numeric
        // intent flags are applied as given.
        ARouter.getInstance()
                .build("/circle/account")
                .withString("user_id", userId != null ? userId : "")
                .withString("user_name", name)
                .withString("user_icon", icon)
                .withFlags(276824064)
                .navigation(context);
    }
}

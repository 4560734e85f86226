/*
 * Opens the shared web page route with a URL, an optional title and a flag to hide the top bar. It
 * does nothing when the context is null or the URL is empty.
 */
package com.module.base.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * web
 */

public class CommonWebViewController {
    public static void openWebPage(Context context, @NonNull String url, @Nullable String title, boolean hideTopBar) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        ARouter.getInstance().build("/news/web_common")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .navigation(context);
    }
}

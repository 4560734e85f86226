package com.misadex.api.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.core.log.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers of the RTB ad api: open a click url, check on-screen visibility, url-encode values.
 */
public class AdUtil {

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogFactory.createLog().e("AdUtil - openUrl() no app for " + url);
        }
    }

    /**
     * True when the view is shown and at least part of it is on screen.
     */
    public static boolean isViewVisible(View view) {
        if (view == null || !view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

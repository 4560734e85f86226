package com.open.appwall.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens a Play link in the Play Store app, or in any app that takes the link when the store is absent.
 */
public class GooglePlayUtil {
    private static final String PLAY_PACKAGE = "com.android.vending";

    public static void openGooglePlay(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(PLAY_PACKAGE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Log.w("GooglePlayUtil", "no app for " + url);
            }
        }
    }
}

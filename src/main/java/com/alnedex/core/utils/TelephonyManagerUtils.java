package com.alnedex.core.utils;

import android.content.Context;
import android.provider.Settings;

public class TelephonyManagerUtils {

    /**
     * The device's ANDROID_ID, or "" when it is not available.
     */
    public static String getAndroidAppId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

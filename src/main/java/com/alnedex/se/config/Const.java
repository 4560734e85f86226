package com.alnedex.se.config;

import android.content.Context;

import com.alnedex.core.config.AppConfig;

/**
 * Constants of the request parameters.
 */
public class Const {
    /**
     * The app's version name, sent as "ver" with every request.
     */
    public static final String VERSION = readVersion();

    private static String readVersion() {
        Context context = AppConfig.context;
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // falls back below
            }
        }
        return AppConfig.VERSION_NAME;
    }
}

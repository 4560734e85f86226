/*
 * Holds a static screenOn flag that starts false, and a check of whether the device screen is
 * interactive.
 */
package com.module.news.lock.view;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class LockCommonValue {
    public static boolean screenOn = false;

    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // On API 20 and later it uses isInteractive; older versions only have isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }
}

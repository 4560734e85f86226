package com.alnedex.core.utils;

import android.os.SystemClock;

public class CommonUtils {
    /**
     * Clicks closer together than this (ms) on the same view count as one.
     */
    private static final long QUICK_CLICK_INTERVAL = 500;

    private static long sLastClickTime;
    private static int sLastClickId;

    /**
     * True when any click came less than the interval ago.
     */
    public static synchronized boolean isQuickClick() {
        return isQuickClick(sLastClickId);
    }

    /**
     * True when the view with this id was clicked less than the interval ago.
     */
    public static synchronized boolean isQuickClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean quick = viewId == sLastClickId && now - sLastClickTime < QUICK_CLICK_INTERVAL;
        sLastClickId = viewId;
        sLastClickTime = now;
        return quick;
    }
}

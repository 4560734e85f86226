// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): finds the running Application.
package com.norlanex.mdt.sdk.util;

import android.app.Application;

public final class ApplicationUtil {
    private static Application application;

    private ApplicationUtil() {
    }

    public static Application getApplication() {
        if (application == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                application = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                AdLogger.d("getApplication error", e);
            }
        }
        return application;
    }
}

// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): SDK logging to android.util.Log.
package com.huawei.hianalytics.log;

import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String format, String arg) {
        Log.d(tag, format + " " + arg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}

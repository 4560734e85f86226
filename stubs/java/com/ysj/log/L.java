// Stand-in for the com.ysj.log logger, which no registry serves: static logging to android.util.Log.
package com.ysj.log;

import android.util.Log;

/**
 * Static logger over android.util.Log; messages without a tag go under TAG.
 */
public final class L {

    public static final String TAG = "L";

    private L() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}

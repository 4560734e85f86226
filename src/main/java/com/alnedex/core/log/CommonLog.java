package com.alnedex.core.log;

import android.util.Log;

/**
 * Logger writing to android.util.Log under one tag.
 */
public class CommonLog {
    /**
     * Debug switch of the whole app; it enables the SDK's debug tools.
     */
    public static boolean isDebug = false;

    private final String tag;

    public CommonLog(String tag) {
        this.tag = tag;
    }

    public void v(Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void i(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Formats with String.format, e.g. i("pos:%s", 3) logs "pos:3".
     */
    public void i(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void w(Object msg) {
        if (msg instanceof Throwable) {
            Log.w(tag, ((Throwable) msg).toString(), (Throwable) msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, ((Throwable) msg).toString(), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}

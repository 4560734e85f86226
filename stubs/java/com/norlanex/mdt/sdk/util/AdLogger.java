// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): debug logging to android.util.Log.
package com.norlanex.mdt.sdk.util;

import android.util.Log;

public final class AdLogger {
    private static final String TAG = "AdtAds";

    private AdLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }
}

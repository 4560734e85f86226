// Stand-in for com.luck.picture.lib.tools.DebugUtil (picture picker, not served): debug logging.
package com.luck.picture.lib.tools;

import android.util.Log;

public final class DebugUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): posts the "no fill" answer that every ad request gets.
package com.norlanex.mdt.sdk.util;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    /** Error code the SDK reports when no ad is available. */
    public static final int CODE = 204;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}

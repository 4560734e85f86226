// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): keeps whether it was given an app key; it reaches no ad server.
package com.norlanex.mdt.sdk;

import android.content.Context;

public final class AdtAds {
    private static boolean initialized;

    private AdtAds() {
    }

    public static void init(Context context, String key) {
        initialized = key != null && key.length() > 0;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

// Stand-in for the DU Ad Platform SDK (com.duapps.ad, not served): keeps the placement config, contacts no server.
package com.duapps.ad.base;

import android.content.Context;

public final class DuAdNetwork {
    private static String config;

    private DuAdNetwork() {
    }

    public static void init(Context context, String configJson) {
        config = configJson;
    }

    public static String getConfig() {
        return config;
    }
}

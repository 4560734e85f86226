// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): the event stores are private SharedPreferences files.
package com.huawei.hianalytics.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class StorageHelper {
    public static final String STAT = "stat_v2_1";
    public static final String CACHED = "cached_v2_1";

    private StorageHelper() {
    }

    /** True when the stores can be used (a context is given). */
    public static boolean checkState(Context context) {
        return context != null;
    }

    public static SharedPreferences open(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Empties both event stores. */
    public static void reset(Context context) {
        open(context, STAT).edit().clear().apply();
        open(context, CACHED).edit().clear().apply();
    }
}

// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): remembers the last report's channel and storage state.
package com.huawei.hianalytics.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class StatusManager {
    private static StatusManager instance;
    private final SharedPreferences prefs;

    private StatusManager(Context context) {
        prefs = context.getSharedPreferences("hianalytics_status", Context.MODE_PRIVATE);
    }

    public static synchronized StatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatusManager(context.getApplicationContext());
        }
        return instance;
    }

    public void update(String channel, boolean storageOk) {
        prefs.edit().putString("channel", channel).putBoolean("storage_ok", storageOk)
                .putLong("last_report", System.currentTimeMillis()).apply();
    }
}

// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): the facade: events go to EventManager, which stores them.
package com.huawei.hianalytics.v2;

import com.huawei.hianalytics.core.event.EventManager;

import java.util.LinkedHashMap;

public final class HiAnalytics {
    /** Tag of the store that preinstall events are kept under. */
    static final String PREINS_TAG = "_preins_config";
    static volatile boolean initialized;

    private HiAnalytics() {
    }

    public static boolean getInitFlag() {
        return initialized;
    }

    public static void onEvent(int type, String eventId, LinkedHashMap<String, String> values) {
        if (initialized) {
            EventManager.getInstance().onEvent(PREINS_TAG, type, eventId, values);
        }
    }

    public static void onReport() {
        if (initialized) {
            EventManager.getInstance().autoReport();
        }
    }
}

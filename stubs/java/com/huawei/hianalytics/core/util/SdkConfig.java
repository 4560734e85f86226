// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): the settings given by HiAnalyticsConf (the channel).
package com.huawei.hianalytics.core.util;

public final class SdkConfig {
    private static String channel = "";

    private SdkConfig() {
    }

    public static void setChannel(String value) {
        channel = value == null ? "" : value;
    }

    /** The configured channel. */
    public static String getValue() {
        return channel;
    }
}

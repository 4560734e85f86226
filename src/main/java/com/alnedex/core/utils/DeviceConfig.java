package com.alnedex.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.alnedex.core.config.AppConfig;

/**
 * Device facts sent with requests. The fields are filled from AppConfig.context when the class is
 * first used; resetNetStatus refreshes the network ones.
 */
public class DeviceConfig {
    /**
     * ANDROID_ID of the device.
     */
    public static String deviceId;
    /**
     * Network operator name, e.g. "Vodafone"; empty without a SIM.
     */
    public static String operator;
    /**
     * Network type: "wifi", "2g", "3g", "4g", "5g", "mobile", "other" or "none".
     */
    public static String net;

    static {
        if (AppConfig.context != null) {
            resetNetStatus(AppConfig.context);
        }
    }

    /**
     * Reads the network facts again (and the device id, when it is not known yet).
     */
    public static void resetNetStatus(Context context) {
        if (context == null) {
            return;
        }
        if (deviceId == null) {
            deviceId = TelephonyManagerUtils.getAndroidAppId(context);
        }
        net = NetworkUtil.getNetworkTypeString(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operator = tm == null ? null : tm.getNetworkOperatorName();
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

/*
 * Reads a per-package channel string from the system property "ro.channel.<package name>" and uses
 * it to set up HiAnalytics reporting. The property is read through reflection on
 * android.os.SystemProperties, and every lookup failure yields an empty string. initAnalytics
 * configures HiAnalytics only when that string is non-empty. reportActiveEvent then sends one
 * event and calls onReport, and does not itself check whether initialization succeeded.
 */
package com.module.base.application;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 华为预装渠道数据统计
 */
public class HuaweiPreloadUtils {
    private static final String TAG = "HuaweiPreloadUtils";

    /**
     * 获取渠道信息
     */
    private static String getChannel(String property) {
        String channel = "";
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");

            @SuppressWarnings("unchecked")
            Method method = c.getDeclaredMethod("get", new Class[] { String.class });
            // get is a static method, so the Class object passed as the receiver is ignored by
            // invoke.
            channel = (String) method.invoke(c, new Object[] { property });
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "get huawei channel meets ClassNotFoundException" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "get huawei channel meets NoSuchMethodException" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "get huawei channel meets IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "get huawei channel meets InvocationTargetException" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "get huawei channel meets Exception" + e.getMessage());
        }
        // channel stays "" when any of the catches above ran.
        Log.i(TAG, "get huawei channel is: " + channel);
        return channel;
    }

    public static String getChannelProperty(String packageName) {
        // Example: package "com.example.app" reads "ro.channel.com.example.app"; a null or empty
        // package name skips the lookup and returns "".
        String property = "ro.channel." + packageName;
        if (TextUtils.isEmpty(packageName)) {
            property = "";
        } else {
            property = getChannel(property);
        }
        return property;
    }

    public static boolean initAnalytics(Context context) {
        Log.i(TAG, "init");
        boolean initValue = false;
        if (context == null) {
            Log.i(TAG, "init context is null");
            return initValue;
        }
        String property = "ro.channel." + context.getPackageName();
        String channel = getChannel(property);
        if (!TextUtils.isEmpty(channel)) {
            HiAnalyticsConf.Builder builder = new HiAnalyticsConf.Builder(context);
            builder.setChannel(channel);
            builder.create();
            // The result comes from HiAnalytics' own init flag after create(), not from the
            // builder.
            initValue = HiAnalytics.getInitFlag();
        }
        Log.i(TAG, "init result: " + initValue);
        return initValue;
    }

    public static void reportActiveEvent() {
        Log.i(TAG, "reportActiveEvent");
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // An empty map is sent as the event's attributes, and onReport follows immediately.
        HiAnalytics.onEvent(2, "1", map);
        HiAnalytics.onReport();
    }
}

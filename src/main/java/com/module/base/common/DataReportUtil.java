/*
 * Builds a background-alive report as a JSON string. It holds process Dalvik memory, traffic since
 * the previous report, push and lock-screen switches, and a 16-slot history of network types.
 * Traffic is a delta against a snapshot in shared preferences that each read replaces.
 * recordNetworkType fills the static network-type array once a minute, and collectNetworkTypes,
 * called by buildBgAliveReport, drains it, so each report clears that history.
 */
package com.module.base.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Debug;

import androidx.core.app.NotificationManagerCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.SettingManager;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报工具类
 */
public class DataReportUtil {
    private static final CommonLog LOG = new CommonLog("DataReportUtil");
    /** 联网状态码缓存 每15分钟上报一次 */
    private static int[] networkTypes = new int[16];

    /**
     * A null newsId makes JSONObject.put remove the key, which leaves an empty object.
     */
    public static JSONObject createContentObject(String newsId){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("content_id", newsId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 构建后台存活数据
     */
    public static String buildBgAliveReport(Context context) {
        // getTrafficUsage replaces the stored snapshot, so each call moves the traffic baseline
        // forward even if the report is never sent.
        double memory = getMemoryUsage(context);
        double traffic = getTrafficUsage(context);
        boolean isPush = SettingManager.isPush(context);
        boolean isPushComment = SettingManager.isPushComment(context);
        JSONObject bgAliveJSONValue = new JSONObject();
        try {
            bgAliveJSONValue.put("memory", String.valueOf(memory));
            bgAliveJSONValue.put("traffic", String.valueOf(traffic));
            bgAliveJSONValue.put("is_push_enable", String.valueOf(isPush ? 1 : 0));
            bgAliveJSONValue.put("is_comment_push_enable", String.valueOf(isPushComment ? 1 : 0));
            // The array is cleared while read, so a second report built right away carries only
            // zeros.
            bgAliveJSONValue.put("net_status", collectNetworkTypes());
            // A missing lock-screen key is reported as "0", the same as a switched-off setting.
            if (SharedPreferenceStorage.contains(context.getApplicationContext(),
                    "key_lock_news_switch")) {
                boolean isLockNewsPush =
                        SharedPreferenceStorage.getBoolean(context.getApplicationContext(),
                                "key_lock_news_switch");
                bgAliveJSONValue.put("is_lockscreen_enable", isLockNewsPush ? "1" : "0");
            } else {
                bgAliveJSONValue.put("is_lockscreen_enable", "0");
            }

            // This is the system-level notification setting, separate from the app's own push
            // switches.
            boolean systemPushSwitch = NotificationManagerCompat.from(context).areNotificationsEnabled();
            bgAliveJSONValue.put("is_system_push_enable", systemPushSwitch ? "1" : "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LOG.i("bgAliveJSONValue: " + bgAliveJSONValue);
        return bgAliveJSONValue.toString();
    }

    public static long getLastAliveReportTime(Context context){
        return SharedPreferenceStorage.getLong(context, "BackgroundAliveReportTime");
    }

    public static void setLastAliveReportTime(Context context, long time) {
        SharedPreferenceStorage.putLong(context, "BackgroundAliveReportTime", time);
    }

    /**
     * Queries only this process. dalvikPrivateDirty is in KB, so 20480 becomes 20.0 MB.
     */
    public static double getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // 取当前进程的 Dalvik 私有脏页内存
        Debug.MemoryInfo[] process = activityManager.getProcessMemoryInfo(new int[]{
                android.os.Process.myPid()});
        if (null == process) {
            return 0;
        }
        Debug.MemoryInfo myMemoryInfo = process[0];
        float memMB = myMemoryInfo.dalvikPrivateDirty / 1024f;
        return roundTwoDecimals(memMB);//四舍五入，保留2位小数
    }

    /**
     * Example: a last snapshot of 10,485,760 bytes and a current 15,728,640 give a span of
     * 5,242,880, or 5.0 MB. A first report with no snapshot gives 0. If the counter went down, the
     * whole current total counts as the span.
     */
    public static double getTrafficUsage(Context context) {
        long lastTraffic = getLastTrafficSnapshot(context);
        long thisTraffic = getUidTraffic();
        setLastTrafficSnapshot(context, thisTraffic);

        long trafficSpan;
        if (lastTraffic <= 0) {//第一次上报
            trafficSpan = 0;
        } else if (thisTraffic >= lastTraffic) {//两次流量差
            trafficSpan = thisTraffic - lastTraffic;
        } else {
            trafficSpan = thisTraffic;
        }
        // Bytes are divided twice by 1024, so this value is in MB.
        double trafficMB = trafficSpan / 1024.0 / 1024.0;
        return roundTwoDecimals(trafficMB);//四舍五入，保留2位小数
    }

    /**
     * 累计流量
     */
    private static long getUidTraffic() {
        int uid = android.os.Process.myUid();
        long traffic = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        // A negative total is clamped to 0. A stored 0 makes the next report count as a first one,
        // with span 0.
        return Math.max(traffic, 0);
    }

    private static long getLastTrafficSnapshot(Context context){
        return SharedPreferenceStorage.getLong(context, "BackgroundAliveReportTraffic");
    }

    private static void setLastTrafficSnapshot(Context context, long snapshot) {
        SharedPreferenceStorage.putLong(context, "BackgroundAliveReportTraffic", snapshot);
    }

    /**
     * BigDecimal takes the double's exact binary value before rounding half-up to two places. For
     * example, 5.125 becomes 5.13.
     */
    private static double roundTwoDecimals(double d) {
        BigDecimal bigDecimal = new BigDecimal(d);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 记录联网状态
     *
     * @param alivePingTime 上次回到后台的时间
     */
    public static void recordNetworkType(Context context, long alivePingTime) {
        //每分钟记录一次 每15分钟归档上报一次
        //记录15个状态
        int index = 0;
        // The slot is whole minutes since alivePingTime, modulo 15. For example, 7 minutes gives
        // slot 7, and 20 minutes gives slot 5, overwriting the earlier value. A non-positive
        // alivePingTime uses slot 0.
        if (alivePingTime > 0) {
            index = (int) (((System.currentTimeMillis() - alivePingTime) / 60000) % 15);
        }

        // A clock behind alivePingTime gives a negative index, which this range check skips.
        if (index >= 0 && index < networkTypes.length) {
            networkTypes[index] = NetworkUtil.getNetworkType(context);
        }

    }

    /**
     * 汇总联网数据 并清空数据
     */
    public static String collectNetworkTypes() {
        // Joins all 16 slots with "|", for example "1|1|0|...|0", and resets each to 0 after
        // reading. Slot 15 is never written by recordNetworkType, so the last field is always 0.
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < networkTypes.length; index++) {
            stringBuffer.append(networkTypes[index]);
            if (index != networkTypes.length - 1) {
                stringBuffer.append("|");
            }

            networkTypes[index] = 0;
        }

        return stringBuffer.toString();
    }



}

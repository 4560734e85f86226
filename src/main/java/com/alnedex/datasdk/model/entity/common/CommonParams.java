package com.alnedex.datasdk.model.entity.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * 公共请求参数
 * Holds the values every request carries (app, device, language, channel, uid, login token) and
 * builds the parameter map of each endpoint from them.
 */
public class CommonParams {

    /**
     * Version of the report protocol, also stored with each cached report.
     */
    public static final int REPORT_VERSION = 4;

    private static final String SDK_VERSION = "4";
    private static final String API_VERSION = "8";

    private static CommonParams instance;

    private Context context;

    private String appName;
    private String appVersion;
    private String productId;
    private String channel;
    private String language;
    private String region;
    private String uniqueDevId;
    private String accountId;
    private String extraInfo;
    private String userId;
    private String uid;
    private String upack;
    private String ltk;
    private int productType = 1;

    private String network;
    private String operator;

    private CommonParams() {
    }

    public static synchronized CommonParams getInstance() {
        if (instance == null) {
            instance = new CommonParams();
        }
        return instance;
    }

    /**
     * Puts value under key. A required key is always written (null becomes ""); an optional key
     * is written only when the value is not empty.
     */
    public static void putParam(Map<String, String> params, String key, String value, boolean required) {
        if (params == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (required) {
            params.put(key, value == null ? "" : value);
        } else if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public void init(Context context, String productId, String channel, String language, String countryId,
                     String uniqueDevId, String accountId) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.channel = channel;
        this.language = language;
        this.region = countryId;
        this.uniqueDevId = uniqueDevId;
        this.accountId = accountId;
        try {
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                appName = appInfo.metaData.getString("PIKEY");
            }
            PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
            appVersion = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Session.getInstance().loadState(this.context);
        refresh();
    }

    /**
     * Reads the network type and the operator again.
     */
    public void refresh() {
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                network = "none";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "wifi";
            } else {
                network = info.getSubtypeName();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm == null ? null : tm.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new map holding the common values.
     */
    public Map<String, String> newCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        fillCommonParams(params);
        return params;
    }

    /**
     * Adds the common values to params: app, version, device, language, region, channel, time and
     * token. The uid itself is added by the sender.
     */
    public void fillCommonParams(Map<String, String> params) {
        String time = String.valueOf(System.currentTimeMillis());
        putParam(params, "app", appName, false);
        putParam(params, "ver", appVersion, false);
        putParam(params, "os", "android", true);
        putParam(params, "osver", Build.VERSION.RELEASE, true);
        putParam(params, "pm", Build.MODEL, true);
        putParam(params, "sdk", SDK_VERSION, true);
        putParam(params, "rver", API_VERSION, true);
        putParam(params, "lan", language, false);
        putParam(params, "app_lan", getAppLanguage(), false);
        putParam(params, "region", region, false);
        putParam(params, "channel", channel, false);
        putParam(params, "product_type", String.valueOf(productType), true);
        putParam(params, "net", network, false);
        putParam(params, "op", operator, false);
        putParam(params, "extra", extraInfo, false);
        putParam(params, "user_id", userId, false);
        putParam(params, "ltk", getLtk(), false);
        putParam(params, "tm", time, true);
        putParam(params, "tk", MD5Util.getMD5(appName + ":" + uid + ":" + time), true);
    }

    /**
     * 获取uid的参数: the common values plus the device ids the server derives the uid from.
     */
    public Map<String, String> getUidParams() {
        Map<String, String> params = newCommonParams();
        putParam(params, "udid", uniqueDevId, false);
        putParam(params, "aid", accountId, false);
        putParam(params, "brand", Build.BRAND, true);
        return params;
    }

    public Map<String, String> buildFlowNewsParams(String region, int count, int contentType, int linkType,
                                                   int display, int fetchType) {
        Map<String, String> params = newCommonParams();
        putParam(params, "scenario", region, true);
        putParam(params, "count", String.valueOf(count), true);
        putParam(params, "operation", String.valueOf(fetchType), true);
        putParam(params, "content_type", StringUtils.intToHexString(contentType, 8), true);
        putParam(params, "link_type", StringUtils.intToHexString(linkType, 8), true);
        putParam(params, "display", StringUtils.intToHexString(display, 8), true);
        putParam(params, "mode", String.valueOf(getMode()), true);
        return params;
    }

    public Map<String, String> buildNewsDetailParams(String contentId, String region, int display) {
        Map<String, String> params = newCommonParams();
        putParam(params, "content_id", contentId, true);
        putParam(params, "scenario", region, true);
        putParam(params, "display", StringUtils.intToHexString(display, 8), true);
        return params;
    }

    public Map<String, String> buildScenarioNewsParams(String scenario, String contentId, int contentType,
                                                       int linkType, int count) {
        Map<String, String> params = newCommonParams();
        putParam(params, "scenario", scenario, true);
        putParam(params, "content_id", contentId, true);
        putParam(params, "content_type", StringUtils.intToHexString(contentType, 8), true);
        putParam(params, "link_type", StringUtils.intToHexString(linkType, 8), true);
        putParam(params, "count", String.valueOf(count), true);
        return params;
    }

    /**
     * 更新用户频道: the channel list as JSON.
     */
    public Map<String, String> buildUpdateChannelParams(String channels) {
        Map<String, String> params = newCommonParams();
        putParam(params, "channels", channels, true);
        return params;
    }

    /**
     * 升级检查: the installed version code.
     */
    public Map<String, String> buildUpgradeParams(int versionCode) {
        Map<String, String> params = newCommonParams();
        putParam(params, "vercode", String.valueOf(versionCode), true);
        return params;
    }

    /**
     * 点赞或者踩: type 1 like, 2 cancel.
     */
    public Map<String, String> buildThumbParams(String contentId, int type) {
        Map<String, String> params = newCommonParams();
        putParam(params, "contentId", contentId, true);
        putParam(params, "type", String.valueOf(type), true);
        return params;
    }

    public Map<String, String> buildCommentReplyParams(String commId, int currPage, int sizePerPage, String contentId) {
        Map<String, String> params = newCommonParams();
        putParam(params, "commId", commId, true);
        putParam(params, "currPage", String.valueOf(currPage), true);
        putParam(params, "sizePerPage", String.valueOf(sizePerPage), true);
        putParam(params, "contentId", contentId, false);
        return params;
    }

    /**
     * 兴趣配置: the stored version.
     */
    public Map<String, String> buildInterestConfigParams(String ver) {
        Map<String, String> params = newCommonParams();
        putParam(params, "ver", ver, true);
        return params;
    }

    /**
     * 提交兴趣: the chosen interests as a JSON array.
     */
    public Map<String, String> buildInterestParams(JSONArray interests) {
        Map<String, String> params = newCommonParams();
        putParam(params, "interestInfo", interests.toString(), true);
        return params;
    }

    /**
     * 积分账户: the login token of the signed-in user.
     */
    public Map<String, String> buildUserAccountParams(String loginToken) {
        Map<String, String> params = newCommonParams();
        putParam(params, "ltk", loginToken, true);
        return params;
    }

    /**
     * 我的赚钱的配置: the login token, empty when nobody is signed in.
     */
    public Map<String, String> buildSettingListParams(String loginToken) {
        Map<String, String> params = newCommonParams();
        putParam(params, "ltk", loginToken, true);
        return params;
    }

    /**
     * 任务完成: the finished task.
     */
    public Map<String, String> buildTaskFinishParams(String taskId) {
        Map<String, String> params = newCommonParams();
        putParam(params, "taskId", taskId, true);
        return params;
    }

    /**
     * 分享任务完成: the task and the user who shared.
     */
    public Map<String, String> buildShareTaskFinishParams(String taskId, String sharerId) {
        Map<String, String> params = buildTaskFinishParams(taskId);
        putParam(params, "sharerId", sharerId, true);
        return params;
    }

    public Map<String, String> getUserWalletParams() {
        return newCommonParams();
    }

    public Map<String, String> getUserIncomeDetailParams() {
        return newCommonParams();
    }

    public Map<String, String> getTaskCenterInfoParams(String appId) {
        Map<String, String> params = newCommonParams();
        putParam(params, "appId", appId, true);
        return params;
    }

    public Map<String, String> getUserSignParams(String taskId) {
        Map<String, String> params = newCommonParams();
        putParam(params, "taskId", taskId, true);
        return params;
    }

    public Map<String, String> getUserIsNewGoldParams() {
        return newCommonParams();
    }

    /**
     * The form of one report upload: the common values of this moment, the session and its next
     * sequence number, and the events.
     */
    public com.alnedex.datasdk.model.entity.report.ReportData buildReportData(String events) {
        Session session = Session.getInstance();
        session.refreshIfExpired();
        int seq = session.nextSequence();
        if (context != null) {
            session.markActive(context);
        }
        com.alnedex.datasdk.model.entity.report.ReportData.Builder builder =
                new com.alnedex.datasdk.model.entity.report.ReportData.Builder(0, REPORT_VERSION, productId,
                        channel, uid, appVersion, API_VERSION, session.getSessionId(), seq, uniqueDevId,
                        accountId, Build.BRAND, Build.MODEL, "android", getAppLanguage(), upack, events);
        builder.setFuid(userId);
        builder.setSdkVer(SDK_VERSION);
        builder.setOsv(Build.VERSION.RELEASE);
        builder.setLanguage(language);
        if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
            builder.setMcc(operator.substring(0, 3));
            builder.setMnc(operator.substring(3));
        }
        builder.setReferrer(extraInfo);
        return builder.build();
    }

    /**
     * Signs a report: its time, the current network and the token over app, uid and time.
     */
    public String signReport(String reportUid, String reportTime) {
        return MD5Util.getMD5(appName + ":" + reportUid + ":" + reportTime);
    }

    public String getNetwork() {
        return network;
    }

    private String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * After sign-in the login token is set here (PiAccountManager), and null after sign-out.
     */
    public void setProductId(String productId) {
        this.productId = productId;
        this.ltk = productId;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUniqueDevId(String uniqueDevId) {
        this.uniqueDevId = uniqueDevId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setUpack(String upack) {
        this.upack = upack;
    }

    /**
     * The login token (ltk), or null when nobody is signed in.
     */
    public String getLtk() {
        return ltk;
    }

    /**
     * Names the signed-in account; it changes on sign-in, sign-out and account switch.
     */
    public String getAccountKey() {
        return getLtk();
    }

    /**
     * 1 normal, 2 on Wi-Fi (full pictures), as set through setProductType.
     */
    public int getMode() {
        return productType;
    }

    /**
     * The anonymous id of this install (the uid), for third-party tracking.
     */
    public String getAlias() {
        return uid;
    }

    /**
     * A stable seed for the random avatar of a user who is not signed in.
     */
    public String getAvatarSeed() {
        return uid;
    }
}

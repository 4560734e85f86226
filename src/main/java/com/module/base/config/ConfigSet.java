/*
 * Gathers the cloud-control response into one object: the top-level code, msg and ver strings,
 * plus one typed section for each known entry in the data array. Parser.parse walks data, picks a
 * section by each entry's switchName, and hands the whole entry to that section's own parser.
 * Unknown names are skipped. Both feedback and detailPageFeedback go through ConfigFeedBack's
 * parser into separate fields.
 */
package com.module.base.config;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云控开关信息
 */
public class ConfigSet {
    public String code;
    public String msg;
    public String ver;
    public ConfigFlag flagMapping;
    public ConfigFeedBack feedBack;
    public ConfigFeedBack detailPageFeedBack;
    public ConfigReportAlive reportAlive;
    public ConfigIcon icon;
    public ConfigSplash splash;
    public ConfigReportListTime reportListTime;
    public ConfigNotificationBar notificationBar;
    public ConfigOfflineNews offlineNews; // 离线新闻

    public static final class Parser {
        public static ConfigSet parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigSet configSet = new ConfigSet();
            try {
                // Header fields become an empty string rather than null when their key is absent.
                configSet.code = json.optString("code", "");
                configSet.msg = json.optString("msg", "");
                configSet.ver = json.optString("ver", "");
                JSONArray data = json.optJSONArray("data");
                if (null != data) {
                    final int length = data.length();
                    // An empty data array returns early, with only the header fields filled.
                    if (length <= 0) {
                        return configSet;
                    }
                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws when an element is not an object. The catch below
                        // then ends the loop, and the sections parsed before it are kept.
                        JSONObject object = data.getJSONObject(i);
                        String switchName = object.optString("switchName", "");
                        // Names match ignoring case, so REPORTALIVE and reportAlive pick the same
                        // section. If two entries share a name, the later one overwrites the
                        // earlier.
                        if ("feedback".equalsIgnoreCase(switchName)) {
                            configSet.feedBack = ConfigFeedBack.Parser.parse(object);
                        } else if ("reportalive".equalsIgnoreCase(switchName)) {
                            configSet.reportAlive = ConfigReportAlive.Parser.parse(object);
                        } else if ("indexPic".equalsIgnoreCase(switchName)) {
                            configSet.splash = ConfigSplash.Parser.parse(object);
                        } else if ("icon".equalsIgnoreCase(switchName)) {
                            configSet.icon = ConfigIcon.Parser.parse(object);
                        } else if ("detailPageFeedback".equalsIgnoreCase(switchName)) {
                            configSet.detailPageFeedBack = ConfigFeedBack.Parser.parse(object);
                        } else if ("refreshtime".equalsIgnoreCase(switchName)) {
                            configSet.reportListTime = ConfigReportListTime.Parser.parse(object);
                        } else if ("notificationBar".equalsIgnoreCase(switchName)) {
                            configSet.notificationBar = ConfigNotificationBar.Parser.parse(object);
                        } else if ("flagMapping".equalsIgnoreCase(switchName)) {
                            configSet.flagMapping = ConfigFlag.Parser.parse(object);
                        } else if ("offlineNews".equalsIgnoreCase(switchName)) {
                            configSet.offlineNews = ConfigOfflineNews.Parser.parse(object);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configSet;
        }
    }
}

/*
 * Holds one flag read from configData's updateUID key. parse returns null only for null input, and
 * leaves updateUid at 0 when configData or the key is missing.
 */
package com.module.base.config;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 刷新重置uid配置信息
 */
public class ConfigRefreshUid {

    /**
     * Raw integer from the server; no range is checked.
     */
    public int updateUid;

    public static final class Parser {
        public static ConfigRefreshUid parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigRefreshUid configRefreshUid = new ConfigRefreshUid();
            try {
                JSONObject configData = json.optJSONObject("configData");
                if (null != configData) {
                    configRefreshUid.updateUid = configData.optInt("updateUID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configRefreshUid;
        }
    }
}

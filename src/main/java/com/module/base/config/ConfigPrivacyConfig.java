/*
 * Reads the privacy terms switch and its link from a configData object, and returns an object only
 * when the switch is on.
 */
package com.module.base.config;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 隐私条款开关
 */
public class ConfigPrivacyConfig {
    public int isOpen;
    public String url;

    public static final class Parser {
        public static ConfigPrivacyConfig parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            try {
                JSONObject result = json.optJSONObject("configData");
                if (null != result) {
                    int isopen = result.optInt("isopen");
                    String url = result.optString("url");
                    // Any isopen other than 1, such as 0 or a missing key, returns null, so a null
                    // result means off. On a returned object isOpen is always 1.
                    if (isopen == 1) {
                        ConfigPrivacyConfig configPrivacyConfig = new ConfigPrivacyConfig();
                        configPrivacyConfig.isOpen = isopen;
                        configPrivacyConfig.url = url;
                        return configPrivacyConfig;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

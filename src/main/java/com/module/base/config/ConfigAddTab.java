/*
 * Reads the settings for one tab (an offline flag, an image, a click action name, a link and a tab
 * name) from a "configData" object, all as strings.
 */
package com.module.base.config;

import org.json.JSONObject;

public class ConfigAddTab {
    public String forcedOffline;
    public String imgUrl;
    public String actionNameClick;
    public String link;
    public String tabName;


    public static final class Parser {
        public static ConfigAddTab parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            ConfigAddTab configAddTab = null;
            try {
                configAddTab = new ConfigAddTab();
                // getJSONObject and getString throw on a missing key, so the first absent key
                // stops reading. Fields after it stay null, and the object itself is still
                // returned, non-null.
                JSONObject configDataJson = json.getJSONObject("configData");


                configAddTab.forcedOffline = configDataJson.getString("isForcedOffline");
                configAddTab.imgUrl = configDataJson.getString("imgUrl");

                configAddTab.actionNameClick = configDataJson.getString("actionNameClick");

                configAddTab.link = configDataJson.getString("link");
                configAddTab.tabName = configDataJson.getString("tabName");


            } catch (Exception e) {
                e.printStackTrace();
            }
            return configAddTab;
        }

    }
}

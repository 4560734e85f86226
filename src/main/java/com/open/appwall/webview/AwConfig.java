/*
 * Holds the parsed app-wall configuration: an integer switch, an optional zip module description
 * and a raw data string, plus the on-device folder for app-wall files. Parser.parse fills it from
 * the "configData" object of one JSON config entry, and SingletonConfig calls it both for freshly
 * received entries and for the copy stored in preferences.
 */
package com.open.appwall.webview;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class AwConfig {
    /**
     * Stays 0 when "switch" is absent or not a number.
     */
    public int switchValue;
    public static class AppWallModule {
        public String style;
        public String fileName;
        public String md5;
        public String url;
    }

    /**
     * Null unless "configData.zip" is a JSON object.
     */
    public AppWallModule zipModule;
    public String data;

    /**
     * Returns a path inside the app's private files dir that ends in a separator, so callers
     * append file names directly.
     */
    public static String getAppWallDir(Context context) {
        return context.getFilesDir() + File.separator + "appWall" + File.separator;
    }

    public static final class Parser {
        public static AwConfig parse(JSONObject jo) {
            // Only null input gives null; any other object yields a config, with all fields at
            // their defaults when "configData" is missing.
            if (jo == null) return null;
            AwConfig config = new AwConfig();

            try {
                JSONObject propData = jo.optJSONObject("configData");
                if (propData != null) {
                    if (propData.has("switch")) config.switchValue = propData.optInt("switch", 0);
                    if (propData.has("zip")) {
                        JSONObject joZip = propData.optJSONObject("zip");
                        if (joZip != null) {
                            AppWallModule zipModule = new AppWallModule();
                            // optString gives "" for missing keys, so once the module exists its
                            // fields are never null.
                            zipModule.style = joZip.optString("style");
                            zipModule.fileName = joZip.optString("fileName");
                            zipModule.md5 = joZip.optString("md5");
                            zipModule.url = joZip.optString("url");
                            config.zipModule = zipModule;
                        }
                    }
                    if (propData.has("data")) {
                        config.data = propData.optString("data");
                    }
                }
            } catch (Exception ex) {
                // Errors are only printed, and the partly filled config is still returned.
                ex.printStackTrace();
            }
            return config;
        }
    }
}

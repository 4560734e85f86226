/*
 * Parses the "switchData" array into the images list inherited from ConfigSplash. Each entry
 * becomes a ConfigImageInfo with an effective time, an invalid time and a picture URL.
 * getIconCachePath locates the downloaded file for a picture URL.
 */
package com.module.base.config;

import android.content.Context;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigIcon extends ConfigSplash {

    /**
     * Produces the same path as ConfigFlag.getConfigFilePath, since both use files/config plus the
     * MD5 of the URL.
     */
    public static String getIconCachePath(Context context, String url) {
        return context.getFilesDir().getPath() + "/" + "config" + "/" + MD5Util.getMD5(url);
    }

    public static final class Parser {
        /**
         * Returns null only for null input. A missing or empty "switchData" returns a config whose
         * images list is still null.
         */
        public static ConfigIcon parse(JSONObject out) {
            if (null == out) {
                return null;
            }
            ConfigIcon config = new ConfigIcon();

            try {
                JSONArray dataArray = out.optJSONArray("switchData");
                if (null != dataArray) {
                    int len = dataArray.length();
                    if (len > 0) {
                        config.images = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            // A non-object entry throws, and the catch returns the images parsed
                            // before it.
                            JSONObject element = dataArray.getJSONObject(i);
                            ConfigImageInfo switchData = new ConfigImageInfo();
                            // Missing times become 0, and a missing "picurl" becomes "".
                            switchData.effectiveTime = element.optLong("effectiveTime");
                            switchData.invalidTime = element.optLong("invalidTime");
                            switchData.picUrl = element.optString("picurl", "");

                            config.images.add(switchData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return config;
            }

            return config;
        }
    }
}

/*
 * Turns a config JSON object into two lock-screen flags, each true only when its configData field
 * is the integer 1; a null argument gives null.
 */
package com.module.base.config;

import org.json.JSONObject;

public class ConfigLockScreen {

    public boolean screenSaver;
    public boolean settingSwitchDefault;

    public static final class Parser {

        public static ConfigLockScreen parse(final JSONObject obj) {
            if (obj == null) {
                return null;
            }
            final ConfigLockScreen result = new ConfigLockScreen();
            try {
                final JSONObject configObj = obj.optJSONObject("configData");
                if (configObj != null) {

                    // Missing fields, or values optInt cannot read as a number, become 0 and so
                    // false.
                    result.screenSaver = configObj.optInt("screenSaver", 0) == 1;
                    result.settingSwitchDefault = configObj.optInt("settingSwtichDefault", 0) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}

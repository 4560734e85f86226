/*
 * Reads one integer, duplicateCount, from the "configData" object, and falls back to 0 when either
 * the object or the key is missing.
 */
package com.module.base.config;

import org.json.JSONObject;

public class ConfigDuplicateRemoval {
    public int duplicateCount = 0;


    public static final class Parser{
        public static ConfigDuplicateRemoval parse(JSONObject json){
            ConfigDuplicateRemoval result = new ConfigDuplicateRemoval();
            JSONObject configDataJson = json.optJSONObject("configData");
            if(configDataJson != null){
                result.duplicateCount = configDataJson.optInt("duplicateCount", 0);
            }

            return result;
        }
    }
}

/*
 * Parses the push configuration JSON into up to three optional settings blocks, one per known
 * pushName entry of the "config" array. Each block is a PushConfigData, but each case fills just
 * one of its fields: operation for the open-screen ad, delayRequestTime for the lock screen and
 * interval for the source card. A block stays null unless a matching entry with a pushData object
 * appears, so each one must be null-checked before use.
 */
package com.module.base.push.gcm.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 推送配置信息Model
 * PackageName: com.module.base.push.gcm.model
 */

public class PushConfig {

    public PushConfigData openScreenData;
    public PushConfigData lockScreenData;
    public PushConfigData sourceCardConfig;

    /**
     * 推送配置信息model
     */
    public static class PushConfigData{
        public int operation; //operation开关
        public int delayRequestTime; //延迟Request时间
        public int interval; // longest delay, in seconds, before the lock-screen source card request
    }

    /**
     * push配置信息model解析器
     */
    public static final class Parser{
        /**
         * Returns null for null input or for text that is not a JSON object; the exception is
         * printed, not rethrown.
         */
        public static PushConfig parseString(String json) {
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    return parse(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        public static PushConfig parse(JSONObject jsonObject){

            if(jsonObject == null) return null;
            PushConfig pushConfig = new PushConfig();
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("config");
                JSONObject obj;
                // If "config" is missing, optJSONArray gives null and length() throws. The catch
                // swallows this, so an empty PushConfig with all three blocks null is returned. An
                // element that is not an object likewise ends the loop, keeping the blocks built
                // before it.
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    obj = jsonArray.getJSONObject(i);

                    String pushName = obj.optString("pushName", "");
                    JSONObject pushDataObj = obj.optJSONObject("pushData");
                    if(pushDataObj != null){
                        // Unknown pushName values, including the "" fallback, reach default and
                        // are skipped. A repeated name replaces the earlier block, so the last
                        // entry wins.
                        switch (pushName) {
                            case "lockScreenConfig":
                                pushConfig.lockScreenData = new PushConfigData();
                                pushConfig.lockScreenData.delayRequestTime = pushDataObj.optInt("delayRequestTime", 0);
                                break;
                            case "sourceCardConfig":
                                pushConfig.sourceCardConfig = new PushConfigData();
                                pushConfig.sourceCardConfig.interval = pushDataObj.optInt("interval", 0);
                                break;
                            case "openScreenAd":
                                pushConfig.openScreenData = new PushConfigData();
                                pushConfig.openScreenData.operation = pushDataObj.optInt("operation");
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return pushConfig;
        }
    }
}

/*
 * Holds the cpack and upack report strings of a push and reads them from JSON; a null object gives
 * null.
 */
package com.module.base.push.gcm.model;

import org.json.JSONObject;

public class PushReport {
    public String cpack;
    public String upack;

    public static final class Parser{
        /**
         * Missing keys yield empty strings rather than null.
         */
        public static PushReport parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            PushReport pushReport = new PushReport();
            try {
                pushReport.cpack = jsonObject.optString("cpack");
                pushReport.upack = jsonObject.optString("upack");
            } catch (Exception e) {
            }

            return pushReport;
        }
    }
}

/*
 * Holds display switches and counts read from a config entry's "configData" object; ConfigMgr
 * builds it from the "newUI" incremental entry through the nested Parser.
 */
package com.module.base.config;

import org.json.JSONObject;

public class ConfigNewUI {
    public boolean detailFold;
    public boolean commentFold;
    public boolean moodPollDisplay;
    public boolean relatedRecommendDisplay;
    public boolean commentDisplay;
    public boolean moreRecommendDisplay;

    public int commentNum;
    /**
     * Private, so only the nested Parser sets it.
     */
    private int relatedRecommendNum;
    public int moreRecommendNum;
    public int infoListRequestNum;

    public static final class Parser {
        /**
         * Returns null only for null input. A missing configData, or an exception, still gives an
         * object with every switch false and every count 0. A switch is true only when its value
         * is exactly 1, so 2 or a missing key gives false, and a missing count reads as 0.
         */
        public static ConfigNewUI parse(JSONObject data) {
            if (data == null) {
                return null;
            }
            ConfigNewUI newUI = new ConfigNewUI();
            try {
                JSONObject configData;
                configData = data.optJSONObject("configData");
                if (configData != null) {
                    newUI.detailFold = configData.optInt("isDetailFold") == 1;
                    newUI.commentFold = configData.optInt("isCommentFold") == 1;
                    newUI.moodPollDisplay = configData.optInt("isMoodPollDisplay") == 1;
                    newUI.relatedRecommendDisplay = configData.optInt("isRelatedRecommendDisplay") == 1;
                    newUI.commentDisplay = configData.optInt("isCommentDisplay") == 1;
                    newUI.moreRecommendDisplay = configData.optInt("isMoreRecommendDisplay") == 1;
                    newUI.commentNum = configData.optInt("commentNum");
                    newUI.relatedRecommendNum = configData.optInt("relatedRecommendNum");
                    newUI.moreRecommendNum = configData.optInt("moreRecommendNum");
                    newUI.infoListRequestNum = configData.optInt("infoListRequestNum");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newUI;
        }
    }
}

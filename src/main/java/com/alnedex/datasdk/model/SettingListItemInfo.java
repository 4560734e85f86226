/*
 * Holds one settings entry read from a JSON object, mapping keys such as "img" and "h5url" onto
 * public fields.
 */
package com.alnedex.datasdk.model;

import org.json.JSONObject;

public class SettingListItemInfo {

    public String imageUrl;
    public int linkType;
    public String h5Url;
    public String title;
    public String actionName;
    public String rightIconUrl;
    public String state;

    public static final class Parser {

        /**
         * Returns null for null input. Missing keys take defaults: imageUrl "", linkType -1 and
         * state "0". The other strings come from optString without a default, which yields an
         * empty string for an absent key.
         */
        public static SettingListItemInfo parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            SettingListItemInfo itemInfo = new SettingListItemInfo();

            try {
                itemInfo.imageUrl = jsonObject.optString("img", "");
                itemInfo.linkType = jsonObject.optInt("linkType", -1);
                itemInfo.h5Url = jsonObject.optString("h5url");
                itemInfo.title = jsonObject.optString("title");
                itemInfo.actionName = jsonObject.optString("actionName");
                itemInfo.rightIconUrl = jsonObject.optString("rightIconUrl");
                itemInfo.state = jsonObject.optString("state", "0");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemInfo;
        }
    }


}

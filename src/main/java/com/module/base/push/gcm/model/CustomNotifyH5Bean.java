/*
 * Holds the fields of a custom H5 push notification and builds one from a JSON object through the
 * nested Parser. A null object gives null, and any absent key becomes an empty string, except
 * linkType.
 */
package com.module.base.push.gcm.model;

import org.json.JSONObject;

/**
 * Description : 自定义h5推送通知model
 * PackageName : com.module.base.push.gcm.model
 */

public class CustomNotifyH5Bean {
    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;
    /**
     * 图标
     */
    public String icon;
    /**
     * 跳转链接
     */
    public String link;
    /**
     * 跳转类型，默认 "0"
     */
    public String linkType;

    public static final class Parser {
        /**
         * Returns null only for a null input; otherwise a new bean. For example, {"title":"a"}
         * gives title "a", content "", icon "", link "" and linkType "0".
         */
        public static CustomNotifyH5Bean parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            CustomNotifyH5Bean bean = new CustomNotifyH5Bean();
            try {
                bean.title = jsonObject.optString("title");
                bean.content = jsonObject.optString("content");
                bean.icon = jsonObject.optString("icon");
                bean.link = jsonObject.optString("link");
                bean.linkType = jsonObject.optString("linkType", "0");
            } catch (Exception e) {
            }

            return bean;
        }
    }
}

/*
 * Holds the title, content and click action of a custom notification. The nested Parser copies the
 * three same-named JSON keys in through the setters.
 */
package com.module.base.push.gcm.model;

import org.json.JSONObject;

/**
 * Description :自定义通知消息参数Bean
 */

public class ZdyNotifyBean {
    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;

    /**
     * 点击action
     */
    public String action;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public static final class Parser {
        /**
         * Null input returns null; otherwise each absent key becomes an empty string. title is
         * read only through its public field, since no getter for it exists.
         */
        public static ZdyNotifyBean parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            ZdyNotifyBean bean = new ZdyNotifyBean();
            bean.setContent(jsonObject.optString("content"));
            bean.setAction(jsonObject.optString("action"));
            bean.setTitle(jsonObject.optString("title"));
            return bean;
        }

    }
}

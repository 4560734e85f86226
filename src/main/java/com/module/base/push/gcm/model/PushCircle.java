/*
 * Models a circle push message as a BaseMessageObj whose item_type the constructor fixes at 203,
 * filled from JSON by the nested Parser.
 */
package com.module.base.push.gcm.model;

import com.module.base.message2.model.BaseMessageObj;

import org.json.JSONObject;

public class PushCircle extends BaseMessageObj {
    public String circleId;
    public String userName;
    public String userIcon;
    public int isSystem;
    public int isApp;


    public PushCircle() {
        this.item_type = 203;
    }

    public static final class Parser{
        /**
         * Missing string keys become empty strings and missing int keys become 0. The message time
         * is read from the pushTime key, so it is 0 when that key is absent.
         */
        public static PushCircle parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            PushCircle pushCircle = new PushCircle();
            try {
                pushCircle.circleId = jsonObject.optString("circleId");
                pushCircle.userName = jsonObject.optString("userName");
                pushCircle.userIcon = jsonObject.optString("userIcon");
                pushCircle.isSystem = jsonObject.optInt("isSystem");
                pushCircle.isApp = jsonObject.optInt("isApp");
                pushCircle.messageTime = jsonObject.optLong("pushTime");
            } catch (Exception e) {
            }

            return pushCircle;
        }
    }
}

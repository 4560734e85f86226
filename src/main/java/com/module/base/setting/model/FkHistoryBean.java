/*
 * Holds one feedback history entry with id, type, message and send time, and builds a list of them
 * from a JSON array. parseList reads each field with the opt getters, so a missing key yields 0 or
 * an empty string. The send time comes from the lowercase key sendtime. extra and highlight are
 * not filled by parsing.
 */
package com.module.base.setting.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FkHistoryBean {
   public long id,type;
    public String message;
    public long sendTime;
    public int extra;
    public int highlight;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }


    public static ArrayList<FkHistoryBean> parseList(JSONArray data) {
        // A null or empty array returns null rather than an empty list, so callers must check for
        // null.
        if(data!= null&&data.length() > 0){
            ArrayList<FkHistoryBean>list = new ArrayList<>();
            // The length is read once and reused as the loop bound.
            for(int i = 0 ,size = data.length(); i < size; i ++){
                FkHistoryBean bean = new FkHistoryBean();
                JSONObject object = data.optJSONObject(i);
                bean.setId(object.optLong("id"));
                bean.setMessage(object.optString("message"));
                bean.setSendTime(object.optLong("sendtime"));
                bean.setType(object.optLong("type"));
                list.add(bean);
            }
            return list;
        }
        return  null;
    }
}

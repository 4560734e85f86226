/*
 * Holds one network response: an integer code, a parsed payload object, and the raw JSON it came
 * from, each set and read through plain accessors.
 */
package com.misadex.malacca.net;

import org.json.JSONObject;

public class BaseRsp {

    private int code;
    private Object data;

    private JSONObject json;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}

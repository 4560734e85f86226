/*
 * Turns a server response JSONObject into a code, message and id, reading each key only when it is
 * present.
 */
package com.alnedex.se.config;

import com.alnedex.core.log.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果 JSON：{"code":200, "msg":"OK"}
 */
public class Result {
    public static final int OK = 200;
    // 敏感词异常
    public static final int SENSITIVE_WORD_ERROR = 207;

    public int code;
    public String msg;
    public long id;

    /**
     * A null input returns null, and missing keys keep the defaults 0, null and 0. A JSONException
     * stops the remaining reads. For example, {"code":"x","msg":"OK"} yields code 0 and msg null,
     * and the error is only logged.
     */
    public static Result parse(JSONObject response) {
        if (response == null) return null;
        Result result = new Result();
        try {
            if (response.has(KeyString.CODE)) result.code = response.getInt(KeyString.CODE);
            if (response.has(KeyString.MSG_KEY)) result.msg = response.getString(KeyString.MSG_KEY);
            if (response.has(KeyString.ID_KEY)) result.id = response.getLong(KeyString.ID_KEY);
        } catch (JSONException e) {
            LogFactory.createLog().e("解析result json exception：" + e);
        }
        return result;
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", msg=" + msg + ", id=" + id + "]";
    }

}

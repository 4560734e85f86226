/*
 * Static helpers around one shared Gson instance for turning objects into JSON and parsing it
 * back, plus a JSON-object check using org.json. Every parse method logs any exception through
 * LogUtils and returns null, so null means either a failure or a JSON null.
 */
package com.alnedex.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * JSON工具类
 */
@SuppressWarnings("ALL")
public class JsonUtil {

    /**
     * 不允许实例化
     */
    private JsonUtil() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("JsonUtil cannot be instantiated");
    }

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Takes a full Type, so generic targets such as a parameterized List can be parsed.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static <T> List<T> fromJsons(String json, Type typeOfT) {
        try {
            // The List result is unchecked; typeOfT must describe a List.
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static boolean isJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only a non-empty JSON object counts: "{}" and arrays such as "[1]" both return
            // false.
            return jsonObject.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}

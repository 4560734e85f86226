/*
 * Thin static wrappers around one shared Gson instance for object-to-JSON, JSON-to-object and
 * JSON-array-to-list conversion.
 */
package com.module.base.circle.repository.datasource;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    private static Gson gson = null;

    static {
        // Runs once when the class loads, so `gson` is non-null for every method below.
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将对象转成json格式
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将json转成特定的cls的对象
     */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 将json数组转成特定的cls的对象列表
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // Null or empty input gives null, while a non-empty array string always gives a list,
        // possibly an empty one.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<T> list = new ArrayList<T>();
        if(gson != null){
            // A parse failure is printed and swallowed. Elements converted before the failure stay
            // in the returned list, so a bad third element yields a list of two.
            try {
                for (JsonElement jsonElement : new JsonParser().parse(json).getAsJsonArray()) {
                    list.add(gson.fromJson(jsonElement, cls));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    static final class EmptyTypeToken extends TypeToken {
    }

}

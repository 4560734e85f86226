/*
 * Converts update version data between JSON and VersionData. parseVersionData copies only the keys
 * present, leaving the other fields at whatever new VersionData() sets. versionDataToJson writes
 * every field back under the same keys, so a parse of its output restores the stored fields.
 */
package com.module.base.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责解析和序列化版本更新数据的类
 */
public class AccountDao
{

    /**
     * 从JSONObject解析VersionData实体数据
     */
    public static VersionData parseVersionData(JSONObject jo)
            throws JSONException
    {
        // Null input yields null rather than an empty VersionData.
        if (jo == null)
        {
            return null;
        }

        VersionData versionData = new VersionData();

        if (jo.has("target_version"))
        {
            versionData.upVersion = jo.getString("target_version");
        }
        if (jo.has("desc"))
        {
            versionData.desc = jo.getString("desc");
        }
        if (jo.has("action"))
        {
            // A key that is present with a non-numeric value makes getInt throw JSONException,
            // which propagates to the caller.
            versionData.action = jo.getInt("action");
        }
        if (jo.has("md5"))
        {
            versionData.md5 = jo.getString("md5");
        }
        if (jo.has("size"))
        {
            versionData.size = jo.getString("size");
        }
        if (jo.has("url"))
        {
            versionData.url = jo.getString("url");
        }
        if (jo.has("target_vercode"))
        {
            versionData.versionCode = jo.getInt("target_vercode");
        }
        if (jo.has("thru_store")){
            versionData.store = jo.getInt("thru_store");
        }
        // optString yields an empty string when "title" is absent, unlike the other keys, which
        // leave the field untouched.
        versionData.title = jo.optString("title");
        return versionData;

    }

    public static String versionDataToJson(VersionData vd) {
        JSONObject jo = new JSONObject();
        // A JSONException is swallowed and the keys written so far are kept. org.json's put with a
        // null value removes the key, so null string fields are left out of the output.
        try {
            jo.put("target_version",vd.upVersion);

            jo.put("desc",vd.desc);

            jo.put("action",vd.action);

            jo.put("md5",vd.md5);

            jo.put("size",vd.size);

            jo.put("url",vd.url);

            jo.put("target_vercode",vd.versionCode);

            jo.put("thru_store",vd.store);

            jo.put("title",vd.title);
        } catch (JSONException e) {
        }
        return jo.toString();
    }
}

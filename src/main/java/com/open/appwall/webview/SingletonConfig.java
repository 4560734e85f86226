/*
 * Keeps one process-wide AwConfig and an incremental-config version string, both backed by the
 * "common_data" preferences under keys "appFamily" and "ver_incrConfig". getInstance reads the
 * stored values on its first call. updateConfig merges an incoming "appFamily" entry into the
 * stored JSON, parses the result and saves both it and the version, while saveVersion stores a
 * version alone. Nothing here is synchronized, so calls should come from one thread.
 */
package com.open.appwall.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingletonConfig {
    /**
     * Created on first getInstance call; without locking, that first call should happen on one
     * thread.
     */
    private static SingletonConfig instance = null;
    private AwConfig config;
    /**
     * "0" when no version has been stored.
     */
    private String compareVersion;

    private SingletonConfig() {
    }

    /**
     * The context is used only on the first call, to read preferences.
     */
    public static SingletonConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonConfig();
            instance.loadFromPrefs(context);
        }
        return instance;
    }

    /**
     * Null until a stored or received "appFamily" entry has been parsed.
     */
    public AwConfig getConfig() {
        return config;
    }


    public String getVersion() {
        return compareVersion;
    }


    /**
     * @param context     系统Context对象
     * @param configsJson 配置信息
     * @return 更新了appFamily配置时返回512，否则返回0
     */
    public int updateConfig(Context context, JSONObject configsJson) {
        // 512 once any "appFamily" entry is processed, 0 otherwise.
        int ret = 0;
        String saveConfigData = "";
        String version = "";
        try {
            saveConfigData = "";
            version = configsJson.optString("ver", "");
            JSONArray jsonArr = configsJson.optJSONArray("data");
            JSONObject jsonObj = null;
            String key = null;
            // Without a "data" array only the version is saved.
            if (jsonArr != null) {
                int size = jsonArr.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        jsonObj = jsonArr.getJSONObject(i);
                        key = jsonObj.optString("configName");

                        // Matched case-insensitively; with several such entries each one is parsed
                        // in turn and the last wins.
                        if ("appFamily".equalsIgnoreCase(key)) {
                            JSONObject jo = jsonObj;
                            // Merging happens only when a config is already in memory. The stored
                            // JSON is the base and only "switch", "zip" and "data" present in the
                            // new entry replace it: stored {switch:1, data:"a"} plus incoming
                            // {data:"b"} gives {switch:1, data:"b"}. If the stored copy cannot be
                            // read or has no "configData", the incoming entry is used whole.
                            if (config != null) {
                                try {
                                    String oldJsonStr = context.getSharedPreferences("common_data", Context.MODE_PRIVATE)
                                            .getString("appFamily", "");
                                    JSONObject oldJo = new JSONObject(oldJsonStr);
                                    JSONObject oldJoConfigData = oldJo.optJSONObject("configData");
                                    if (oldJoConfigData != null) {
                                        JSONObject joConfigData = jo.optJSONObject("configData");
                                        if (joConfigData != null) {
                                            // optInt turns the incoming switch into an int before
                                            // it is stored.
                                            if (joConfigData.has("switch"))
                                                oldJoConfigData.put("switch", joConfigData.optInt("switch"));
                                            if (joConfigData.has("zip"))
                                                oldJoConfigData.put("zip", joConfigData.opt("zip"));
                                            if (joConfigData.has("data"))
                                                oldJoConfigData.put("data", joConfigData.opt("data"));
                                        }
                                        jo = oldJo;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                            saveConfigData = jo.toString();
                            // The in-memory config is replaced before anything is written, so
                            // memory and storage differ until apply runs.
                            config = AwConfig.Parser.parse(jo);
                            ret = 512;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while walking the array returns early and saves neither config nor
            // version, though the in-memory config may already hold an earlier entry.
            e.printStackTrace();
            return ret;
        }
        try {
            // apply writes in the background; the saved text is the merged JSON, not the raw
            // entry.
            if (!TextUtils.isEmpty(saveConfigData)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("common_data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putString("appFamily", saveConfigData);
                prefEditor.apply();
            }
            // An empty or missing "ver" leaves both the stored and in-memory version unchanged.
            if (!TextUtils.isEmpty(version)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("common_data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putString("ver_incrConfig", version);
                prefEditor.apply();
                compareVersion = version;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Called by getInstance and also usable to reload; unreadable stored JSON leaves the current
     * config untouched.
     */
    public void loadFromPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("common_data", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("appFamily", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                config = AwConfig.Parser.parse(jo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        compareVersion = sharedPreferences.getString("ver_incrConfig", "0");
    }

    /**
     * 保存增量配置的版本号
     *
     * @param context
     * @param version
     */
    public void saveVersion(Context context, String version) {
        // Empty or null versions are ignored, so the stored value never becomes empty this way.
        if (!TextUtils.isEmpty(version)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("common_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString("ver_incrConfig", version);
            prefEditor.apply();
            compareVersion = version;
        }
    }
}

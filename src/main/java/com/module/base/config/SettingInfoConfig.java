/*
 * Keeps one process-wide SettingInfo in memory and mirrors it to shared preferences under the key
 * setting_info_list. getInstance creates the instance once and loads any stored JSON into it.
 * setSettingInfo updates memory and storage together.
 */
package com.module.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.SettingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性化设置
 */
public class SettingInfoConfig {

    public static SettingInfoConfig instance;
    public static boolean initialized;

    private SettingInfoConfig() {
    }

    /**
     * Only the first call's Context is used for loading; later calls return the existing instance
     * and ignore their argument.
     */
    public static SettingInfoConfig getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SettingInfoConfig.class) {
                if (instance == null) {
                    instance = new SettingInfoConfig();
                    instance.loadSettingInfo(ctx);
                }
            }
        }
        return instance;
    }

    private SettingInfo settingInfo = null;

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(Context context, SettingInfo info) {
        this.settingInfo = info;
        if (info != null) {
            saveSettingInfoJson(context, info.toJsonString());
        } else {
            // A null value stores an empty string, which loadSettingInfo treats as nothing stored.
            saveSettingInfoJson(context, "");
        }
    }

    private void loadSettingInfo(Context ctx) {
        try {
            String json = SharedPreferenceStorage.getString(ctx, "setting_info_list");
            if (!TextUtils.isEmpty(json)) {
                // Goes through setSettingInfo, so the parsed value is also written back to storage
                // as it is loaded.
                setSettingInfo(ctx, SettingInfo.Parser.parse(new JSONObject(json)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSettingInfoJson(Context context, String setting_info_list) {
        SharedPreferenceStorage.putString(context, "setting_info_list", setting_info_list);
    }
}

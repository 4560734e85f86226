/*
 * Decides which tabs to show. There is a static default list chosen by CommonUtil.isNoticias, and
 * there is a parsed list taken from configData's tabbarData array, which keeps only the names
 * isValidTab accepts, in the order they appear.
 */
package com.module.base.config;

import androidx.annotation.Nullable;

import com.module.base.common.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云控界面Tab信息
 */
public class ConfigTab {
    /**
     * The two default lists differ only in :app_integration, which only debugTabNames holds.
     */
    private static ArrayList<String> debugTabNames = new ArrayList<>();
    private static ArrayList<String> releaseTabNames;

    static {
        debugTabNames.add(":app_news");
        debugTabNames.add(":app_im");
        debugTabNames.add(":app_circle");
        debugTabNames.add(":app_integration");
        debugTabNames.add(":app_user");
        releaseTabNames = new ArrayList<>();
        releaseTabNames.add(":app_news");
        releaseTabNames.add(":app_im");
        releaseTabNames.add(":app_circle");
        releaseTabNames.add(":app_user");
    }

    public static ArrayList<String> getTabNames() {
        // Returns the shared static list itself, so a caller that changes it changes the defaults
        // for every later caller.
        return CommonUtil.isNoticias() ? debugTabNames : releaseTabNames;
    }

    /**
     * Null when tabbarData is absent or empty; otherwise a list, which can still end up empty if
     * no name passes the check.
     */
    public ArrayList<String> tabs;

    public static final class Parser {
        public static ConfigTab parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigTab configTab = new ConfigTab();
            try {
                JSONObject configData = json.optJSONObject("configData");
                JSONArray tabbarData = null != configData ? configData.optJSONArray("tabbarData") : null;
                final int length = null != tabbarData ? tabbarData.length() : 0;
                if (length <= 0) {
                    return configTab;
                }
                configTab.tabs = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for an element that is not an object, and that
                    // element is skipped instead of ending the loop.
                    JSONObject object = tabbarData.optJSONObject(i);
                    if (null == object) {
                        continue;
                    }
                    String name = object.optString("name");
                    if (isValidTab(name)) {
                        configTab.tabs.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configTab;
        }

        /**
         * Exact, case-sensitive match against six names. :app_video is accepted here, though
         * neither default list contains it.
         */
        private static boolean isValidTab(String name) {
            return ":app_news".equals(name) ||
                    ":app_video".equals(name) ||
                    ":app_im".equals(name) ||
                    ":app_circle".equals(name) ||
                    ":app_integration".equals(name) ||
                    ":app_user".equals(name);
        }
    }
}

/*
 * Describes a downloadable theme file and the time window in which it may be used. parse copies
 * the keys present in configData into a ThemeModule, and stamps the pull time when none is given.
 * ThemeModule then counts the seconds elapsed since that stamp to decide whether the theme is
 * inside the online window or past the offline limit. isFileValid adds a check that the file in
 * the theme directory exists and its MD5 matches.
 */
package com.module.base.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;

import java.io.File;

import org.json.JSONObject;

/**
 * 主题信息
 */
public class ConfigTheme {

    private ThemeModule module;

    public ThemeModule getModule() {
        return module;
    }

    public static String getThemeDir(@NonNull Context context) {
        // Ends with a separator, so getFilePath can append fileName directly.
        return context.getFilesDir() + File.separator + "theme" + File.separator;
    }

    public static ConfigTheme parse(@Nullable JSONObject json) {
        if (null == json) {
            return null;
        }
        ConfigTheme configTheme = new ConfigTheme();
        try {
            // The module is attached before configData is read, so a non-null result always has a
            // non-null module, even when configData is missing.
            ThemeModule module = new ThemeModule();
            configTheme.module = module;
            JSONObject configData = json.optJSONObject("configData");
            if (null != configData) {
                // Each key is copied only when present, so absent keys leave the Java defaults of
                // 0 or null.
                if (configData.has("isForcedOffline")) {
                    module.forcedOffline = configData.optInt("isForcedOffline", 0);
                }
                if (configData.has("md5")) {
                    module.md5 = configData.optString("md5");
                }
                if (configData.has("apk")) {
                    module.apk = configData.optString("apk");
                }
                if (configData.has("onlineSecondLeft")) {
                    module.onlineSecondLeft = configData.optLong("onlineSecondLeft", 0);
                }
                if (configData.has("offlineSecondLeft")) {
                    module.offlineSecondLeft = configData.optLong("offlineSecondLeft", 0);
                }
                if (configData.has("fileName")) {
                    module.fileName = configData.optString("fileName");
                }
                if (configData.has("pkgName")) {
                    module.pkgName = configData.optString("pkgName");
                }
                if (configData.has("pullTimeStamp")) {
                    module.pullTimeStamp = configData.optLong("pullTimeStamp");
                } else {
                    // With no stamp in the data, the current time is used and also written into
                    // the caller's configData. Parsing that same object again then reads back the
                    // first time instead of restarting the window.
                    module.pullTimeStamp = System.currentTimeMillis();
                    configData.put("pullTimeStamp", module.pullTimeStamp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configTheme;
    }

    public static class ThemeModule {
        private int forcedOffline;
        private String md5;
        private String apk;
        private long onlineSecondLeft;
        private long offlineSecondLeft;
        private String fileName;
        private String pkgName;
        private long pullTimeStamp;

        public boolean isForcedOffline() {
            return forcedOffline == 1;
        }

        public String getMd5() {
            return md5;
        }

        public String getApk() {
            return apk;
        }

        public String getFileName() {
            return fileName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getDir(Context context) {
            return getThemeDir(context);
        }

        public String getFilePath(Context context) {
            return getDir(context) + fileName;
        }

        public boolean isInOnlineWindow() {
            if (isForcedOffline()) {
                return false;
            }
            // Counts whole seconds since the pull. Pulled at 1,000,000 ms and checked at 1,030,500
            // ms gives 30, since integer division drops the half second. With onlineSecondLeft 10
            // and offlineSecondLeft 60 that is inside the window. At 60 seconds the theme leaves
            // the window and isOfflineExpired turns true.
            long currentSeconds = (System.currentTimeMillis() - pullTimeStamp) / 1000;
            return currentSeconds >= onlineSecondLeft && offlineSecondLeft > currentSeconds;
        }

        /**
         * Unlike isInOnlineWindow, this ignores forcedOffline.
         */
        public boolean isOfflineExpired() {
            long currentSeconds = (System.currentTimeMillis() - pullTimeStamp) / 1000;
            return offlineSecondLeft <= currentSeconds;
        }

        public boolean isFileValid(Context context) {
            File file = new File(getFilePath(context));
            // && short-circuits, so the file is hashed only after the window check and the
            // existence check both pass.
            return isInOnlineWindow() && FileUtil.fileIsExist(file) && TextUtils.equals(md5, MD5Util.getMD5(file));
        }
    }
}

/*
 * Chooses between the built-in skin and a downloaded theme module, in a day or night variant, and
 * applies the choice through SkinManager. initSkin registers the custom skin attributes and then
 * calls changeSkin, so the attributes are in place before the first skin is applied. changeSkin
 * reads the night flag from preferences, uses isDefaultSkin to pick a branch, applies the skin,
 * and then prunes the theme directory on a background thread. The status string "lukewarm" makes
 * the apply steps skip work when the wanted skin already seems active. Any other status forces a
 * reapply.
 */
package com.module.base.skin;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.skin.SkinManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigTheme;

public class SkinHelper {
    /**
     * Cached copy of the "mode theme" preference. It is refreshed only inside changeSkin, so it
     * can lag behind the stored value until the next changeSkin call.
     */
    public static boolean nightMode;

    public static void initSkin(Context context) {
        registerSkinAttrs();
        // "cold" is not "lukewarm", so the skin is applied unconditionally here.
        SkinHelper.changeSkin("cold", context);
    }

    public static void changeSkin(String status, Context context) {
        boolean isDefaultSkin = isDefaultSkin(context);

        nightMode = SharedPreferenceStorage.getBoolean(context, "mode theme");
        // Night mode passes "night" as the skin mode, and day mode passes an empty mode string.
        String skinMode = nightMode ? "night" : "";
        // Only the exact string "lukewarm" turns on the skip checks. Any other value, including
        // null, leads to an unconditional apply.
        boolean lukewarm = TextUtils.equals(status, "lukewarm");
        if (isDefaultSkin) {
            applySkin(context, skinMode, lukewarm);
        } else {
            applyThemeModule(context, skinMode, lukewarm);
        }
        // Cleanup follows either branch and runs asynchronously, so it may finish after changeSkin
        // returns.
        deleteThemeFiles(context, isDefaultSkin);
    }

    private static void applySkin(Context context, String skinMode, boolean lukewarm) {
        // In lukewarm mode the default skin is reapplied only when an external skin is currently
        // loaded. If the default skin is already active, nothing is applied, even when the day or
        // night mode has changed.
        if (lukewarm) {
            if (SkinManager.getInstance().isExternalSkin()) {
                SkinManager.getInstance().applyDefaultSkin(context, skinMode);
            }
        } else {
            SkinManager.getInstance().applyDefaultSkin(context, skinMode);
        }
    }

    private static void applyThemeModule(Context context, String skinMode, boolean lukewarm) {
        SkinManager skinManager = SkinManager.getInstance();
        ConfigTheme.ThemeModule module = ConfigMgr.getInstance(context).getTheme().getModule();
        if (lukewarm) {
            // Reload when no external skin is active, or when the active skin's name differs from
            // the module's file name. A matching name counts as already loaded and is skipped.
            if (!skinManager.isExternalSkin() || !TextUtils.equals(module.getFileName(), skinManager.getSkinName())) {
                skinManager.loadSkin(
                        context, module.getFilePath(context), module.getPkgName(), skinMode, module.getFileName());
            }
        } else {
            SkinManager.getInstance().loadSkin(context, module.getFilePath(context), module.getPkgName(), skinMode, module.getFileName());
        }
    }

    private static void deleteThemeFiles(Context context, boolean isDefaultSkin) {
        // Deletion runs on a fresh thread so file I/O does not block the caller. Each call starts
        // a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigTheme configTheme = ConfigMgr.getInstance(context).getTheme();
                // Config can be missing here, for example when isDefaultSkin found no theme
                // config. In that case nothing is deleted.
                if (configTheme == null || configTheme.getModule() == null) {
                    return;
                }
                ConfigTheme.ThemeModule module = configTheme.getModule();
                if (isDefaultSkin) {
                    // While the default skin is in use, the whole theme directory is removed only
                    // if the module is expired or forced offline. Otherwise the files are kept.
                    if (module.isOfflineExpired() || module.isForcedOffline()) {
                        FileUtil.deleteWithPath(ConfigTheme.getThemeDir(context));
                    }
                } else {
                    // A module skin is in use, so the theme directory is cleaned through
                    // FileUtil.deleteWithOut, given the active module's file name.
                    FileUtil.deleteWithOut(ConfigTheme.getThemeDir(context), module.getFileName());
                }

            }
        }).start();
    }

    private static boolean isDefaultSkin(Context context) {
        ConfigMgr configMgr = ConfigMgr.getInstance(context);
        ConfigTheme configTheme = configMgr.getTheme();
        if (configTheme == null) {
            // With no theme config loaded, the incremental config is loaded through the
            // application instance and the theme is read again. If it is still null, the default
            // skin is used.
            ConfigMgr.getInstance(BaseMainApplication.getInstance()).loadIncrConfig(BaseMainApplication.getInstance());
            configTheme = ConfigMgr.getInstance(context).getTheme();
        }
        boolean isDefaultSkin = true;
        if (null != configTheme) {
            ConfigTheme.ThemeModule module = configTheme.getModule();
            // The module is chosen only when it exists and isFileValid passes. A missing config, a
            // missing module or an invalid file all fall back to the default skin.
            if (null != module && module.isFileValid(context)) {
                isDefaultSkin = false;
            }
        }
        return isDefaultSkin;
    }

    private static void registerSkinAttrs() {
        SkinManager.getInstance().addSupportAttr(new SkinAttrsTagBackground());
        SkinManager.getInstance().addSupportAttr(new SkinAttrsTagTextColor());
        SkinManager.getInstance().addSupportAttr(new SkinAttrsPstsIndicatorColor());
        SkinManager.getInstance().addSupportAttr(new SkinAttrsSelectedTabTextColor());//热门Tab选项卡文字颜色
        SkinManager.getInstance().addSupportAttr(new SkinAttrsSelectedTabBgColor());//热门Tab选项卡背景颜色
        SkinManager.getInstance().addSupportAttr(new SkinAttrsBgShadowColor());//列表模块阴影
        SkinManager.getInstance().addSupportAttr(new SkinAttrsTabTextColor());//导航栏未选中字体
        SkinManager.getInstance().addSupportAttr(new SkinAttrsOuterBorderColor());//频道选择外边框
        SkinManager.getInstance().addSupportAttr(new SkinAttrsListSelector());//列表item背景
        SkinManager.getInstance().addSupportAttr(new SkinAttrsLoadBackground());//loading条背景
        SkinManager.getInstance().addSupportAttr(new SkinAttrsLoadForeground());//loading条前景
        SkinManager.getInstance().addSupportAttr(new SkinAttrsScrollbarThumbVertical());//竖直滚动条滑块
        SkinManager.getInstance().addSupportAttr(new SkinAttrsTvTimeBg());//加载更多时间更新提示框背景
        SkinManager.getInstance().addSupportAttr(new SkinAttrsloadingSrc());
        SkinManager.getInstance().addSupportAttr(new SkinAttrsMenuSrc());
        SkinManager.getInstance().addSupportAttr(new SkinAttrsRedPointSrc());
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /**
     * Stores the wanted mode and reapplies the current skin in it.
     */
    public static void onSkinChanged(Context context, boolean toNight) {
        // The preference must be written first because changeSkin reads it back to set nightMode.
        // "hot" forces the skin to be reapplied in the new mode.
        SharedPreferenceStorage.putBoolean(context, "mode theme", toNight);
        changeSkin("hot", context);
    }
}

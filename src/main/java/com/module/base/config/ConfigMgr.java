/*
 * Keeps one process-wide manager for two configuration sets: a full set stored as one JSON string
 * per language, and an incremental set that arrives as a list of named entries. getInstance
 * creates the manager and restores the full set for the current language. parseIncrConfig fills
 * the incremental set from a server response, stores each entry's raw JSON in a per-language
 * preferences file, and returns a bitmask of what changed. loadIncrConfig rebuilds that set from
 * the file once. The getters read only memory. removePrivacyConfig and getGuide(true) use the
 * context kept by saveConfigs or restoreConfigs.
 */
package com.module.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.ysj.log.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMgr {

    /**
     * Full configuration built by restoreConfigs. It stays null until a non-empty, parsable
     * "_cfgs" entry exists for the language, so every getter that reads it checks for null first.
     */
    public ConfigSet configSet;
    /**
     * Created lazily by parseIncrConfig or loadIncrConfig. Each field is set per entry, so fields
     * for entries that were never received keep their previous value, or null.
     */
    public IncrConfigSet incrConfigSet;
    /**
     * Set only at the end of loadIncrConfig, which makes later calls on the same instance do
     * nothing. A manager built after reset starts with false again.
     */
    public boolean incrLoaded = false;

    private static ConfigMgr instance;
    /**
     * Kept from the last saveConfigs or restoreConfigs call. getInstance always runs
     * restoreConfigs on creation, so it is set for any instance obtained that way.
     */
    private Context context;

    private ConfigMgr() {
    }

    /**
     * Double-checked locking builds the single instance and restores the full config for the
     * language code read at that moment. The context argument matters only on the call that
     * creates the instance; later calls return the existing one unchanged.
     */
    public static ConfigMgr getInstance(Context context) {

        if (instance == null) {
            synchronized (ConfigMgr.class) {
                if (instance == null) {
                    instance = new ConfigMgr();
                    String langCode = LanguageSetting.getLanguageCode(context);
                    instance.restoreConfigs(context, langCode);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton and clears ConfigFlag's drawable cache. The next getInstance builds a
     * new manager that re-reads the stored full config for the language current at that time.
     * Because the new instance starts with incrLoaded false, it needs loadIncrConfig or
     * parseIncrConfig again to have incremental data.
     */
    public static void reset() {
        instance = null;
        ConfigFlag.clearDrawableCache();
    }

    /**
     * Writes the raw JSON under langCode + "_cfgs", so each language keeps its own copy. configSet
     * in memory is not touched here; it changes only when restoreConfigs runs.
     */
    public void saveConfigs(Context context, String langCode, String json) {
        this.context = context;
        SharedPreferenceStorage.putString(context, langCode + "_cfgs", json);
        LogFactory.createLog("Seiya").i("store cfgs : " + json);
    }

    public void restoreConfigs(Context context, String langCode) {
        this.context = context;
        // Reads the key that saveConfigs writes. A language that has never been saved gives an
        // empty result and leaves configSet as it was.
        String json = SharedPreferenceStorage.getString(context, langCode + "_cfgs");

        LogFactory.createLog("Seiya").i("restore cfgs : " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                // A malformed string is logged and swallowed, so configSet keeps its earlier
                // value, which is null on a fresh instance.
                configSet = ConfigSet.Parser.parse(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This getter and the others that read configSet return null until a full config has been
     * restored, so callers must handle null.
     */
    public ConfigFeedBack getFeedBack() {
        if (null != configSet) {
            return configSet.feedBack;
        }
        return null;
    }

    /**
     * Reads detailPageFeedBack, a separate field of the same set from the one getFeedBack returns.
     */
    public ConfigFeedBack getFeedBackExtra() {
        if (null != configSet) {
            return configSet.detailPageFeedBack;
        }
        return null;
    }

    public ConfigReportAlive getReportAlive() {
        if (null != configSet) {
            return configSet.reportAlive;
        }
        return null;
    }

    public ConfigSplash getSplash() {
        if (null != configSet) {
            return configSet.splash;
        }
        return null;
    }

    public ConfigIcon getIcon() {
        if (null != configSet) {
            return configSet.icon;
        }
        return null;
    }

    public ConfigReportListTime getReportListTime() {
        if (null != configSet) {
            return configSet.reportListTime;
        }
        return null;
    }

    public ConfigNotificationBar getNotificationBar() {
        if (null != configSet) {
            return configSet.notificationBar;
        }
        return null;
    }
    /**
     * Returns the flagMapping field of the full set.
     */
    public ConfigFlag getFlag() {
        if (null != configSet) {
            return configSet.flagMapping;
        }
        return null;
    }

    /**
     * Merges each recognised entry of the response's "data" array into incrConfigSet and returns
     * one bit per updated config, e.g. a response holding only "gcm" and "themesConfig" entries
     * returns 0x01 | 0x800 = 0x801. Any exception inside is printed and swallowed; the bits set
     * before it are still returned.
     */
    public int parseIncrConfig(Context context, JSONObject object) {
        LogFactory.createLog().i("IncrConfigSet response : " + object.toString());
        // Bit layout: gcm 0x01, updateUID 0x02, screenSaver 0x04, screenSaverSourceCard 0x08,
        // labelSwitch 0x10, adAnimation 0x20, H5NativeStyle 0x40, duplicateRemoval 0x80,
        // offlineNews 0x100, settingPage 0x400, themesConfig 0x800, featuresGuide 0x1000,
        // tabConfig 0x2000, newUI 0x4000, circleConfig 0x8000, cardConfig 0x10000,
        // suspendButtonConfig 0x20000, tabbarConfig 0x40000, privacyConfig 0x80000.
        int flags = 0;
        try {
            if (incrConfigSet == null) {
                incrConfigSet = new IncrConfigSet();
            }

            // Saved below when non-empty. Only loadIncrConfig copies it into
            // incrConfigSet.version, so the in-memory version does not change here.
            String ver = object.optString("ver", "");
            // Each string keeps its entry's raw JSON for the save step. One left empty means the
            // entry was absent, and its stored value is left alone.
            String theme = "";
            String newUI = "";
            String card = "";
            String tabbar = "";
            String labelSwitch = "";
            String cirCle = "";
            String suspendButton = "";
            String tab = "";
            String settingPage = "";
            String lockScreenSourceCard = "";
            String lockScreen = "";
            String adAnimation = "";
            String h5NativeStyle = "";
            String gcm = "";
            String guide = "";
            String privacy = "";
            String dedup = "";
            String offlineNews = "";
            // Without a "data" array no entry is parsed and 0 is returned, though a non-empty
            // "ver" is still saved.
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null) {
                int dataLen = dataArray.length();
                if (dataLen > 0) {
                    for (int i = 0; i < dataLen; i++) {
                        // getJSONObject throws when an element is not an object. The outer catch
                        // then skips the remaining entries and every save below, so nothing from
                        // this response is persisted.
                        JSONObject data = dataArray.getJSONObject(i);
                        // An entry with no configName gets "default", which matches no branch, so
                        // it is ignored.
                        String configName = data.optString("configName", "default");

                        // Names are compared without regard to case, except H5NativeStyle,
                        // tabConfig, newUI, circleConfig, cardConfig, suspendButtonConfig,
                        // tabbarConfig and privacyConfig, which must match exactly. If a name
                        // repeats in the array, the later entry overwrites both the field and the
                        // saved string.
                        if ("gcm".equalsIgnoreCase(configName)) {
                            gcm = data.toString();
                            incrConfigSet.gcm = ConfigGcm.Parser.parse(data);
                            flags |= 0x01;
                        } else if ("updateUID".equalsIgnoreCase(configName)) {
                            // updateUID is parsed into memory but its JSON is never saved. Its bit
                            // is set only when updateUid equals 1; for example, 0 updates the
                            // field but leaves flags unchanged.
                            incrConfigSet.refreshUid = ConfigRefreshUid.Parser.parse(data);
                            if (incrConfigSet.refreshUid != null && incrConfigSet.refreshUid.updateUid == 1) {
                                flags |= 0x02;
                            }
                        } else if ("screenSaver".equalsIgnoreCase(configName)) {
                            lockScreen = data.toString();
                            incrConfigSet.lockScreen = ConfigLockScreen.Parser.parse(data);
                            flags |= 0x04;
                        } else if ("screenSaverSourceCard".equalsIgnoreCase(configName)) {
                            lockScreenSourceCard = data.toString();
                            incrConfigSet.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(data);
                            flags |= 0x08;
                        } else if ("labelSwitch".equalsIgnoreCase(configName)) {
                            labelSwitch = data.toString();
                            incrConfigSet.labelSwitch = ConfigLabelSwitch.Parser.parse(data);
                            flags |= 0x10;
                        } else if ("adAnimation".equalsIgnoreCase(configName)) {
                            adAnimation = data.toString();
                            incrConfigSet.adAnimations = ConfigAdAnimation.Parser.parse(data);
                            flags |= 0x20;
                        } else if ("H5NativeStyle".equals(configName)) {
                            h5NativeStyle = data.toString();
                            incrConfigSet.h5NativeStyles = ConfigH5NativeStyle.Parser.parse(data);
                            flags |= 0x40;
                        } else if ("duplicateRemoval".equalsIgnoreCase(configName)) {
                            dedup = data.toString();
                            incrConfigSet.duplicateRemoval = ConfigDuplicateRemoval.Parser.parse(data);
                            flags |= 0x80;
                        } else if ("offlineNews".equalsIgnoreCase(configName)) {
                            offlineNews = data.toString();
                            incrConfigSet.offlineNews = ConfigOfflineNews.Parser.parse(data);
                            flags |= 0x100;
                        }
                        // 引导页流量配置
                        else if ("settingPage".equalsIgnoreCase(configName)) {
                            settingPage = data.toString();
                            incrConfigSet.guideTraffic = ConfigGuideTraffic.Parser.parse(data);
                            flags |= 0x400;
                        } else if("themesConfig".equalsIgnoreCase(configName)) {
                            theme = data.toString();
                            incrConfigSet.theme = ConfigTheme.parse(data);
                            flags |= 0x800;
                        } else if ("featuresGuide".equalsIgnoreCase(configName)) {
                            guide = data.toString();
                            incrConfigSet.guide = ConfigGuide.Parser.parse(data);
                            flags |= 0x1000;
                            // Each received guide entry also clears the separately stored
                            // "guide_invalid_ids" value.
                            SharedPreferenceStorage.remove(context,"guide_invalid_ids");
                        }
                        else if ("tabConfig".equals(configName)) {
                            tab = data.toString();
                            incrConfigSet.addTab = ConfigAddTab.Parser.parse(data);
                            flags |= 0x2000;
                        } else if ("newUI".equals(configName)) {
                            newUI = data.toString();
                            incrConfigSet.newUI = ConfigNewUI.Parser.parse(data);
                            flags |= 0x4000;
                        } else if ("circleConfig".equals(configName)) {
                            cirCle = data.toString();
                            incrConfigSet.circle = ConfigCircle.Parser.parse(data);
                            flags |= 0x8000;
                        } else if ("cardConfig".equals(configName)) {
                            card = data.toString();
                            incrConfigSet.card = ConfigCard.Parser.parse(data);
                            flags |= 0x10000;
                        } else if ("suspendButtonConfig".equals(configName)) {
                            suspendButton = data.toString();
                            incrConfigSet.flv = ConfigFlv.Parser.parse(data);
                            flags |= 0x20000;
                        } else if ("tabbarConfig".equals(configName)) {
                            tabbar = data.toString();
                            incrConfigSet.tab = ConfigTab.Parser.parse(data);
                            flags |= 0x40000;
                        } else if ("privacyConfig".equals(configName)) {
                            incrConfigSet.privacyConfig = ConfigPrivacyConfig.Parser.parse(data);
                            // A null parse result deletes the stored privacy entry. privacy stays
                            // empty, so nothing is saved below, and the bit stays clear.
                            if (incrConfigSet.privacyConfig == null) {
                                removePrivacyConfig();
                            } else {
                                privacy = data.toString();
                                flags |= 0x80000;
                            }
                        }
                    }
                }
            }
            // Preferences file named from the current language, e.g. code "en" gives
            // "en_incrConfig". loadIncrConfig, removePrivacyConfig and getGuide build the same
            // name, so a key renamed here must be renamed there too.
            String sp = LanguageSetting.getLanguageCode(context) + "_" + "incrConfig";
            // Only non-empty values are written. An entry missing from this response keeps
            // whatever an earlier response stored, and nothing here deletes keys except the
            // privacy removal above.
            if (!TextUtils.isEmpty(ver)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "ver", ver);
            }
            if (!TextUtils.isEmpty(gcm)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "gcm", gcm);
            }
            // Some keys differ from the config names: screenSaver is stored as "lockScreen",
            // screenSaverSourceCard as "lockScreenSourceCard" and themesConfig as "theme". The
            // rest use their config name.
            if (!TextUtils.isEmpty(lockScreen)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "lockScreen", lockScreen);
            }
            if (!TextUtils.isEmpty(lockScreenSourceCard)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "lockScreenSourceCard", lockScreenSourceCard);
            }
            if (!TextUtils.isEmpty(labelSwitch)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "labelSwitch", labelSwitch);
            }
            if (!TextUtils.isEmpty(adAnimation)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "adAnimation", adAnimation);
            }
            if (!TextUtils.isEmpty(h5NativeStyle)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "H5NativeStyle", h5NativeStyle);
            }
            if (!TextUtils.isEmpty(dedup)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "duplicateRemoval", dedup);
            }
            if (!TextUtils.isEmpty(offlineNews)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "offlineNews", offlineNews);
            }
            if (!TextUtils.isEmpty(settingPage)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "settingPage", settingPage);
            }
            if (!TextUtils.isEmpty(theme)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "theme", theme);
            }
            if (!TextUtils.isEmpty(guide)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "featuresGuide", guide);
            }
            if (!TextUtils.isEmpty(tab)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "tabConfig", tab);
            }
            if (!TextUtils.isEmpty(newUI)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "newUI", newUI);
            }
            if (!TextUtils.isEmpty(cirCle)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "circleConfig", cirCle);
            }
            if (!TextUtils.isEmpty(card)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "cardConfig", card);
            }
            if (!TextUtils.isEmpty(suspendButton)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "suspendButtonConfig", suspendButton);
            }
            if (!TextUtils.isEmpty(tabbar)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "tabbarConfig", tabbar);
            }
            if (!TextUtils.isEmpty(privacy)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, sp, "privacyConfig", privacy);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Zero means no recognised entry was applied, or the failure happened before any bit was
        // set.
        return flags;
    }

    /**
     * Rebuilds incrConfigSet from the language's preferences file. It runs once per instance, and
     * each stored string is parsed on its own, so one corrupt entry is logged and skipped without
     * affecting the others.
     */
    public void loadIncrConfig(Context context) {
        if(!incrLoaded) {
            if (incrConfigSet == null) {
                incrConfigSet = new IncrConfigSet();
            }

            String sp = LanguageSetting.getLanguageCode(context) + "_" + "incrConfig";
            // The only place the in-memory version is filled. It is read from the same "ver" key
            // that parseIncrConfig writes.
            incrConfigSet.version = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "ver");
            String gcm = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "gcm");
            String lockScreen = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "lockScreen");
            String lockScreenSourceCard = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "lockScreenSourceCard");
            String labelSwitch = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "labelSwitch");
            String adAnimation = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "adAnimation");
            String H5NativeStyle = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "H5NativeStyle");
            String duplicateRemoval = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "duplicateRemoval");
            String offlineNews = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "offlineNews");
            String settingPage = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "settingPage");
            String theme = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "theme");
            String addTab = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "tabConfig");
            String newUI = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "newUI");
            String cirCle = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "circleConfig");
            String card = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "cardConfig");
            String flv = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "suspendButtonConfig");
            String tab = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "tabbarConfig");
            String privacyConfig = SharedPreferenceHelp.getStringFromSharedPreference(context, sp, "privacyConfig");

            // An empty stored value leaves the field untouched, so data already merged by an
            // earlier parseIncrConfig on this instance survives the load.
            if (!TextUtils.isEmpty(gcm)) {
                try {
                    incrConfigSet.gcm = ConfigGcm.Parser.parse(new JSONObject(gcm));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(lockScreen)) {
                try {
                    incrConfigSet.lockScreen = ConfigLockScreen.Parser.parse(new JSONObject(lockScreen));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(lockScreenSourceCard)) {
                try {
                    incrConfigSet.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(new JSONObject(lockScreenSourceCard));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(labelSwitch)) {
                try {
                    incrConfigSet.labelSwitch = ConfigLabelSwitch.Parser.parse(new JSONObject(labelSwitch));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(adAnimation)) {
                try {
                    incrConfigSet.adAnimations = ConfigAdAnimation.Parser.parse(new JSONObject(adAnimation));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(H5NativeStyle)) {
                try {
                    incrConfigSet.h5NativeStyles = ConfigH5NativeStyle.Parser.parse(new JSONObject(H5NativeStyle));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(duplicateRemoval)) {
                try {
                    incrConfigSet.duplicateRemoval = ConfigDuplicateRemoval.Parser.parse(new JSONObject(duplicateRemoval));
                } catch (Exception e) {
                    L.logException(e);
                }
            }

            if (!TextUtils.isEmpty(offlineNews)) {
                try {
                    incrConfigSet.offlineNews = ConfigOfflineNews.Parser.parse(new JSONObject(offlineNews));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            // 引导页流量配置
            if (!TextUtils.isEmpty(settingPage)) {
                try {
                    incrConfigSet.guideTraffic = ConfigGuideTraffic.Parser.parse(new JSONObject(settingPage));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            // ConfigTheme is parsed through a static parse method and not a nested Parser, the
            // same call used in parseIncrConfig.
            if (!TextUtils.isEmpty(theme)) {
                try {
                    incrConfigSet.theme = ConfigTheme.parse(new JSONObject(theme));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(addTab)) {
                try {
                    incrConfigSet.addTab = ConfigAddTab.Parser.parse(new JSONObject(addTab));
                } catch (Exception e) {
                    L.logException(e);
                }

            } else {
                // tabConfig is the one entry whose absence clears the in-memory value to null,
                // even if parseIncrConfig had set it before the load.
                incrConfigSet.addTab = null;
            }
            if (!TextUtils.isEmpty(newUI)) {
                try {
                    incrConfigSet.newUI = ConfigNewUI.Parser.parse(new JSONObject(newUI));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(cirCle)) {
                try {
                    incrConfigSet.circle = ConfigCircle.Parser.parse(new JSONObject(cirCle));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(card)) {
                try {
                    incrConfigSet.card = ConfigCard.Parser.parse(new JSONObject(card));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(flv)) {
                try {
                    incrConfigSet.flv = ConfigFlv.Parser.parse(new JSONObject(flv));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(tab)) {
                try {
                    incrConfigSet.tab = ConfigTab.Parser.parse(new JSONObject(tab));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            if (!TextUtils.isEmpty(privacyConfig)) {
                try {
                    incrConfigSet.privacyConfig = ConfigPrivacyConfig.Parser.parse(new JSONObject(privacyConfig));
                } catch (Exception e) {
                    L.logException(e);
                }
            }
            // Set even when some entries failed to parse, so failed entries are not retried on
            // this instance.
            incrLoaded = true;
        }
    }

    /**
     * Uses the context field and the current language code, so it only affects the file for the
     * language active when it is called.
     */
    public void removePrivacyConfig() {
        String sp = LanguageSetting.getLanguageCode(context) + "_" + "incrConfig";
        SharedPreferenceHelp.removeValueToSharedPreferenceApply(context, sp, "privacyConfig");
    }

    /**
     * This getter and the others that read incrConfigSet return null until parseIncrConfig or
     * loadIncrConfig has created the set.
     */
    public ConfigLockScreen getLockScreen() {
        if (incrConfigSet != null) {
            return incrConfigSet.lockScreen;
        }

        return null;
    }
    public ConfigLockScreenSourceCard getLockScreenSourceCard() {
        if (incrConfigSet != null) {
            return incrConfigSet.lockScreenSourceCard;
        }

        return null;
    }


    public ConfigLabelSwitch getLabelSwitch() {
        if (incrConfigSet != null) {
            return incrConfigSet.labelSwitch;
        }

        return null;
    }

    public List<ConfigAdAnimation> getAdAnimations() {
        if (incrConfigSet != null) {
            return incrConfigSet.adAnimations;
        }

        return null;
    }

    public List<ConfigH5NativeStyle> getH5NativeStyles() {
        if (incrConfigSet != null) {
            return incrConfigSet.h5NativeStyles;
        }
        return null;
    }

    public ConfigOfflineNews getOfflineNews() {
        if (null != incrConfigSet) {
            return incrConfigSet.offlineNews;
        }
        return null;
    }

    // 引导页流量配置
    public ConfigGuideTraffic getGuideTraffic() {
        if (null != incrConfigSet) {
            return incrConfigSet.guideTraffic;
        }
        return null;
    }

    public ConfigTheme getTheme() {
        if (null != incrConfigSet) {
            return incrConfigSet.theme;
        }
        return null;
    }

    /**
     * Returns the in-memory guide when present. Otherwise, when load is true, it parses the stored
     * "featuresGuide" string using the kept context.
     */
    public ConfigGuide getGuide(boolean load) {
        ConfigGuide guide = null;
        if (null != incrConfigSet) {
            guide = incrConfigSet.guide;
        }

        if (guide == null && load) {
            String sp = LanguageSetting.getLanguageCode(context) + "_" + "incrConfig";
            String guideStr = SharedPreferenceHelp.getStringFromSharedPreference(this.context, sp, "featuresGuide");
            if (TextUtils.isEmpty(guideStr)) {
                return null;
            }
            try {
                // The parsed guide is returned but not put into incrConfigSet, so every call with
                // load true and no in-memory guide reads preferences again. A JSON error leaves
                // guide null.
                guide = ConfigGuide.Parser.parse(new JSONObject(guideStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return guide;
    }

    public ConfigNewUI getNewUI() {
        if (null != incrConfigSet) {
            return incrConfigSet.newUI;
        }
        return null;
    }

    /**
     * Never returns null or an empty list: a missing circle config, or one with no tags, falls
     * back to ConfigCircle's default list.
     */
    public ArrayList<ConfigCircle.Tag> getCircleTags() {
        ArrayList<ConfigCircle.Tag> tagList = null;
        if (null != incrConfigSet && null != incrConfigSet.circle) {
            tagList = incrConfigSet.circle.tagsList;
        }

        if (null == tagList || 0 == tagList.size()) {
            tagList = ConfigCircle.getDefaultTagList();
        }

        return tagList;
    }

    /**
     * Same fallback rule as getCircleTags, using ConfigCircle's default cover list.
     */
    public ArrayList<ConfigCircle.Cover> getCircleCovers() {
        ArrayList<ConfigCircle.Cover> coverList = null;
        if (null != incrConfigSet && null != incrConfigSet.circle) {
            coverList = incrConfigSet.circle.coverList;
        }

        if (null == coverList || 0 == coverList.size()) {
            coverList = ConfigCircle.getDefaultCoverList();
        }

        return coverList;
    }

    public ConfigFlv getFlv() {
        if (null != incrConfigSet) {
            return incrConfigSet.flv;
        }

        return null;
    }

    /**
     * Scans cardList in order and returns the first card whose cardType is 1. It returns null when
     * the set, the card config or the list is missing, or when no card matches.
     */
    public ConfigCard.Card getCardType1() {
        if (null != incrConfigSet && null != incrConfigSet.card && null != incrConfigSet.card.cardList) {

            for (int i = 0; i < incrConfigSet.card.cardList.size(); i++) {

                if (incrConfigSet.card.cardList.get(i).cardType == 1) {

                    return incrConfigSet.card.cardList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Same scan with cardType 2. When several cards share a type, only the earliest in list order
     * is ever returned, which holds for types 3 and 4 as well.
     */
    public ConfigCard.Card getCardType2() {
        if (null != incrConfigSet && null != incrConfigSet.card && null != incrConfigSet.card.cardList) {

            for (int i = 0; i < incrConfigSet.card.cardList.size(); i++) {

                if (incrConfigSet.card.cardList.get(i).cardType == 2) {

                    return incrConfigSet.card.cardList.get(i);
                }
            }
        }

        return null;
    }

    public ConfigCard.Card getCardType3() {
        if (null != incrConfigSet && null != incrConfigSet.card && null != incrConfigSet.card.cardList) {

            for (int i = 0; i < incrConfigSet.card.cardList.size(); i++) {

                if (incrConfigSet.card.cardList.get(i).cardType == 3) {

                    return incrConfigSet.card.cardList.get(i);
                }
            }
        }

        return null;
    }

    public ConfigCard.Card getCardType4() {
        if (null != incrConfigSet && null != incrConfigSet.card && null != incrConfigSet.card.cardList) {

            for (int i = 0; i < incrConfigSet.card.cardList.size(); i++) {

                if (incrConfigSet.card.cardList.get(i).cardType == 4) {

                    return incrConfigSet.card.cardList.get(i);
                }
            }
        }

        return null;
    }


    /**
     * Never returns null. When no tab config exists, a new ConfigTab is built on each call and not
     * kept. When one exists but its tabs are null or empty, the default names from
     * ConfigTab.getTabNames are written into that stored object, so later calls see them.
     */
    public ConfigTab getTab() {
        ConfigTab tab = null;
        if (null != incrConfigSet) {
            tab = incrConfigSet.tab;
        }

        if (tab == null) {
            tab = new ConfigTab();
        }

        if (null == tab.tabs || 0 == tab.tabs.size()) {
            tab.tabs = ConfigTab.getTabNames();
        }

        return tab;

    }
}

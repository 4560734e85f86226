/*
 * Groups one field per config section with a version string. It has no parsing of its own, so
 * every field stays null until it is set from outside.
 */
package com.module.base.config;

import java.util.List;

public class IncrConfigSet {
    public String version;

    public ConfigTab tab;
    public ConfigGcm gcm;
    public ConfigLockScreenSourceCard lockScreenSourceCard;
    public ConfigFlv flv;
    public ConfigAddTab addTab;
    public ConfigGuide guide;
    public ConfigTheme theme;
    public ConfigLockScreen lockScreen;
    public ConfigLabelSwitch labelSwitch;
    public ConfigNewUI newUI;
    public ConfigCircle circle;
    public ConfigRefreshUid refreshUid;
    public ConfigDuplicateRemoval duplicateRemoval;
    public ConfigGuideTraffic guideTraffic;
    public List<ConfigAdAnimation> adAnimations;
    public List<ConfigH5NativeStyle> h5NativeStyles;
    public ConfigOfflineNews offlineNews; // 离线新闻
    public ConfigCard card;
    public ConfigPrivacyConfig privacyConfig;

}

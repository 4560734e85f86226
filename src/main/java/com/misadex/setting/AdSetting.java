/*
 * Holds the process-wide ad configuration and answers per-position lookups from it. The single
 * instance is created lazily in getInstance, which loads at once the JSON string stored through
 * SPUtils in file "sdk_ad_cfg" under key "cfg" and parses it with AdConfigInfo.Parser into
 * configInfo. The per-position getters resolve the key through getAdPosition and fall back to a
 * fixed default when the position, the config or the field is missing. saveConfig only stores the
 * string; the in-memory config changes only when loadConfig or setConfigInfo runs.
 */
package com.misadex.setting;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdExtra;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AdSetting {

    private static AdSetting instance;
    private AdConfigInfo configInfo;

    /**
     * Must be set before the first getInstance call, which reads its Context to load the stored
     * config.
     */
    public static WeakReference<Context> contextRef;

    public static boolean testMode = false;
    public String testConfig = "";

    public boolean useTestConfig() {
        if (!testMode) {
            return false;
        }
        return false;
    }

    private AdSetting() {
        if (useTestConfig()) {
            testConfig = "{\n" +
                    "    \"code\": \"200\",\n" +
                    "    \"msg\": \"ok\",\n" +
                    "    \"ver\": \"26\",\n" +
                    "    \"adPositionList\": [\n" +
                    "        {\n" +
                    "            \"position\": \"8\",\n" +
                    "            \"freq\": 0,\n" +
                    "            \"offset\": 0,\n" +
                    "            \"adBufferSize\": \"0\",\n" +
                    "            \"adProviderList\": [\n" +
                    "               {\n" +
                    "                   \"adProviderName\": \"Google\",\n" +
                    "                   \"adUnitId\": \"YOUR_AD_UNIT_ID\",\n" +
                    "                   \"adType\": \"1\",\n" +
                    "                   \"display\": \"1\"\n" +
                    "               }\n" +
                    "            ]\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
        }
    }

    /**
     * Double-checked under the class lock so the config is loaded once, on creation; later calls
     * return the same instance without reloading.
     */
    public static AdSetting getInstance() {

        if (instance == null) {
            synchronized (AdSetting.class) {
                if (instance == null) {
                    instance = new AdSetting();
                    instance.loadConfig(contextRef.get());
                }
            }
        }

        return instance;
    }

    public boolean hasProviders(String position) {
        ArrayList<AdProvider> providers = getProviders(position);
        return providers != null && providers.size() > 0;
    }

    private AdPosition getAdPosition(String position) {

        // A null or empty key logs and returns null, so every caller takes its default path.
        if (TextUtils.isEmpty(position)) {
            LogFactory.createLog().i("getAdPosition() - adPlaceholder is null");
            return null;
        }

        if (configInfo == null || configInfo.adPositionMap == null) {
            return null;
        }

        return configInfo.adPositionMap.get(position);
    }

    private AdExtra getAdExtra(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? null : adPosition.extra;
    }

    public int getFrequency(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? 0 : adPosition.frequency;
    }

    public int getOffset(String position) {
        AdPosition adPosition = getAdPosition(position);
        final int offset = adPosition == null ? 0 : adPosition.offset;
        return offset;
    }

    public int getBufferSize(String position) {
        AdPosition adPosition = getAdPosition(position);
        final int bufferSize = adPosition == null ? -1 : adPosition.bufferSize;
        // A missing position and an unset adBufferSize both end as -1 and are reported as 1; any
        // other value, including 0, is returned unchanged.
        return bufferSize == -1 ? 1 : bufferSize; // 配置为-1时取1
    }

    public int getArrangement(String position) {
        AdPosition adPosition = getAdPosition(position);
        final int arrangement = adPosition == null ? 1 : adPosition.arrangement;
        return arrangement;
    }

    public long getProviderTtl(String position, String adName) {
        // The provider is matched by name ignoring case; a missing provider or a non-positive ttl
        // falls back to 3600000 ms.
        AdProvider adProvider = findProvider(position, adName);
        long ret = adProvider != null ? adProvider.ttl : 0L;

        if (ret <= 0L) {
            ret = 3600000L; // 1小时
        }

        return ret;
    }

    public int[] parseRatio(AdProvider adProvider) {
        int[] ret = null;
        if (adProvider != null && !TextUtils.isEmpty(adProvider.widthRatioHeight)) {
            // "320:50" gives [320, 50] and "16:9:1" gives [16, 9], since extra parts are ignored;
            // "0:50" gives null, and a non-numeric part such as "a:5" gives null after logging the
            // parse error.
            String[] spt = adProvider.widthRatioHeight.split(":");
            if (spt != null && spt.length >= 2) {
                try {
                    int w = Integer.valueOf(spt[0]);
                    int h = Integer.valueOf(spt[1]);
                    if (w > 0 && h > 0) {
                        ret = new int[]{w, h};
                    }
                } catch (Exception e) {
                    LogFactory.createLog().w(e);
                }
            }
        }

        return ret;
    }

    public static String getMopubUnitId() {
        // Static and shared by every config parsed in the process; null until a matching provider
        // has been parsed.
        return AdPosition.mopubUnitId;
    }

    public int getExtraLimit(String position) {
        AdExtra extra = getAdExtra(position);
        return extra == null ? 0 : extra.adAge;
    }

    public int getExtraInterval(String position) {
        AdExtra extra = getAdExtra(position);
        return extra == null ? 0 : extra.loadingTime;
    }

    public long getExtraTimeout(String position) {
        AdExtra extra = getAdExtra(position);
        // Integer.MAX_VALUE is multiplied as a long, so the default is 2147483647000 with no
        // overflow.
        return extra == null ? Integer.MAX_VALUE * 1000L : extra.hotStartInterval;
    }

    public AdDetailCenterConfig getDetailCenterConfig() {
        // Uses the fixed position key "14" and returns a config only when its extra has a positive
        // normalLineCount, otherwise null.
        AdPosition adPosition = getAdPosition("14");
        if (adPosition != null && adPosition.extra != null
                && adPosition.extra.normalLineCount > 0) {
            return new AdDetailCenterConfig(adPosition.extra.beginLineCount, adPosition.extra.normalLineCount,
                    adPosition.extra.endLineCount, adPosition.extra.defImgLineCount);
        }

        return null;
    }

    private AdProvider findProvider(String position, String adName) {
        AdProvider ret = null;
        AdPosition adPosition = getAdPosition(position);
        if (adPosition != null) {
            ArrayList<AdProvider> providers = adPosition.providers;
            if (providers == null || providers.size() <= 0) {
                return null;
            }

            for (AdProvider item : providers) {
                // adName must be non-null because it is the receiver here; the first provider
                // whose name matches ignoring case wins, and platform is not consulted.
                if (adName.equalsIgnoreCase(item.name)) {
                    ret = item;
                    break;
                }
            }
        }

        return ret;
    }

    public ArrayList<AdProvider> getProviders(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? null : adPosition.providers;
    }

    public int getProviderCount(String position) {
        final ArrayList<AdProvider> provs = getProviders(position);
        return provs != null ? provs.size() : 0;
    }

    public AdProvider getProvider(String position, int index) {
        final ArrayList<AdProvider> provs = getProviders(position);
        // A negative or out-of-range index returns null instead of throwing.
        if (provs == null || provs.size() <= index || index < 0) {
            return null;
        }
        return provs.get(index);
    }

    public boolean hasProviderName(String adName) {
        // Exact, case-sensitive lookup among display names from every parsed position, unlike
        // findProvider, which ignores case.
        return AdPosition.providerNames.contains(adName);
    }

    public String getExtraString(String position) {
        AdPosition adPosition = getAdPosition(position);
        if (adPosition == null) {
            return "";
        }
        if (adPosition.extra != null && !TextUtils.isEmpty(adPosition.extra.dialogContent)) {
            return adPosition.extra.dialogContent;
        }

        return "";
    }

    public void saveConfig(Context context, String configString) {
        // Stores the string only; configInfo keeps its old value until loadConfig parses it again.
        SPUtils.put(context, "sdk_ad_cfg", "cfg", useTestConfig() ? testConfig : configString);
    }

    public void loadConfig(Context context) {
        AdConfigInfo adConfigInfo = null;
        try {
            String adConfig = (String) SPUtils.get(context, "sdk_ad_cfg", "cfg", "");
            if (useTestConfig()) adConfig = testConfig;

            // An empty stored string leaves configInfo untouched, so an earlier config survives.
            if (!TextUtils.isEmpty(adConfig)) {

                // Malformed JSON throws here and is caught below, which also leaves configInfo
                // untouched; if AdConfigInfo.Parser fails on valid JSON it returns null, which is
                // stored and clears the config.
                JSONObject adConfigJSONObject = new JSONObject(adConfig);
                adConfigInfo = AdConfigInfo.Parser.parse(adConfigJSONObject);
                setConfigInfo(context, adConfigInfo);

            }

            LogFactory.createLog().i("AD config ret : " + getConfigInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(Context context, AdConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public boolean isWithinLimit(int averageShowCount, int limit, String position) {
        boolean res = false;
        // Only position "15" is checked and any other position returns false. A caller limit above
        // 1 is used as given, otherwise getShowLimit supplies it; for example averageShowCount 2
        // with limit 3 gives true.
        if ("15".equals(position)) {
            if (limit > 1) {
                res = averageShowCount < limit;
            } else {
                res = averageShowCount < getShowLimit(position);
            }
        }
        return res;
    }

    public int getShowLimit(String position) {
        int frequency = getFrequency(position);
        int offset = getOffset(position);
        int bufferSize = getBufferSize(position);
        int limit = 0;
        // A bufferSize above 1 is the limit. Otherwise, with frequency 2 and offset 1, the limit
        // is (5 - 1) / 2 + 1 = 3 by integer division; an offset of 0 or above 5, or a frequency of
        // 0, gives 0.
        if (bufferSize > 1) {
            limit = bufferSize;
        } else if (frequency > 0 && offset > 0 && 5 >= offset) {
            limit = ((5 - offset) / frequency) + 1;
        }
        return limit;
    }

}

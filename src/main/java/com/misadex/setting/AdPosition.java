/*
 * Parses one ad position JSON object into an AdPosition. It reads the counters with defaults,
 * builds the ordered provider list through AdProvider.Parser, and parses the extra block through
 * AdExtra.fromJson. While walking the providers it also fills this position's baiduUnitIds,
 * grouped by ad type name, which AdConfigInfo.Parser later merges across positions. It also
 * updates two static fields shared by every parse in the process: the set of provider display
 * names and the first mopubUnitId seen. Any exception makes the whole position null.
 */
package com.misadex.setting;

import com.misadex.AdExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPosition {

    public String position;
    public int frequency;
    public int offset;

    /**
     * Is -1 when the config omits adBufferSize; AdSetting.getBufferSize reports -1 as 1.
     */
    public int bufferSize;

    /**
     * 广告排列规则
     */
    public int arrangement;

    public int useHighEcpmSwitch;

    public ArrayList<AdProvider> providers;
    public AdExtra extra;

    // Baidu unit ids keyed by ad type name
    public Map<String, List<String>> baiduUnitIds;

    /**
     * Each parse adds to this static set rather than replacing it, so it holds display names
     * gathered from every position parsed in the process; AdSetting.hasProviderName reads it.
     */
    static HashSet<String> providerNames = new HashSet<>();

    /**
     * Assigned only while null, so the unit id of the first matching provider in the first parsed
     * position wins and later parses leave it as it is.
     */
    static String mopubUnitId = null;

    @Override
    public String toString() {
        return "AdPosition{" +
                "position='" + position + '\'' +
                ", freq=" + frequency +
                ", offset=" + offset +
                ", adBufferSize=" + bufferSize +
                ", adArrangement=" + arrangement +
                ", adProviderList=" + providers +
                ", adExtra=" + extra +
                '}';
    }

    /**
     * Maps adType codes 1 to 4 to type names; any other code gives null, and such providers stay
     * in providers but are left out of baiduUnitIds.
     */
    private static String typeName(int adType) {
        switch (adType) {
            case 1:
                return "native";
            case 2:
                return "banner";
            case 3:
                return "interstitial";
            case 4:
                return "video";
        }

        return null;
    }

    public static final class Parser {
        public static AdPosition parse(JSONObject paramsJSONObject) {

            AdPosition adPosition = null;

            if (paramsJSONObject != null) {
                try {

                    adPosition = new AdPosition();

                    adPosition.position = paramsJSONObject.optString("position", "");
                    adPosition.frequency = paramsJSONObject.optInt("freq");
                    adPosition.offset = paramsJSONObject.optInt("offset");
                    // adBufferSize defaults to -1 and adArrangement to 1 when absent; optInt also
                    // accepts numeric strings such as "0", as the values may arrive quoted.
                    adPosition.bufferSize = paramsJSONObject.optInt("adBufferSize",-1);
                    adPosition.arrangement = paramsJSONObject.optInt("adArrangement", 1);
                    adPosition.useHighEcpmSwitch = paramsJSONObject.optInt("useHighEcpmSwitch", 0);

                    if (paramsJSONObject.has("adProviderList")) {

                        JSONArray adProviderListJSONArray = paramsJSONObject.getJSONArray("adProviderList");

                        int adProviderListSize = adProviderListJSONArray.length();
                        // A present but empty list gives an empty providers list, while an absent
                        // list leaves providers null.
                        adPosition.providers = new ArrayList<>(adProviderListSize);
                        if (adProviderListSize > 0) {
                            for (int i = 0; i < adProviderListSize; i++) {
                                // Config order is kept, so AdSetting.getProvider indexes follow
                                // it; a null from AdProvider.Parser is skipped, which shifts later
                                // indexes down by one.
                                AdProvider adProvider = AdProvider.Parser.parse(adProviderListJSONArray.getJSONObject(i));
                                if (adProvider != null) {
                                    adPosition.providers.add(adProvider);
                                    String displayName = adProvider.getDisplayName();
                                    if (displayName != null) {
                                        providerNames.add(displayName);
                                    }

                                    // The name match ignores case. The map is created before the
                                    // type check, so a position whose only matching providers have
                                    // an unknown type ends with an empty map, which
                                    // AdConfigInfo.Parser skips by its size check.
                                    if ("Baidu".equalsIgnoreCase(adProvider.name)) {
                                        if (adPosition.baiduUnitIds == null) {
                                            adPosition.baiduUnitIds = new HashMap<>();
                                        }
                                        String typeName = typeName(adProvider.type);
                                        if (typeName != null) {
                                            List<String> unitIds = adPosition.baiduUnitIds.get(typeName);
                                            if (unitIds == null) {
                                                unitIds = new ArrayList<>();
                                                adPosition.baiduUnitIds.put(typeName, unitIds);
                                            }
                                            // Duplicate ids within one position are kept here;
                                            // they are removed only when merged into
                                            // AdConfigInfo.unitIdsByType.
                                            unitIds.add(adProvider.unitId);
                                        }
                                    } else if (mopubUnitId == null && "Mopub".equalsIgnoreCase(adProvider.name)) {
                                        mopubUnitId = adProvider.unitId;
                                    }
                                }
                            }
                        }
                    }

                    if (paramsJSONObject.has("extra")) {
                        // extra stays null when the key is absent.
                        adPosition.extra = AdExtra.fromJson(paramsJSONObject.optJSONObject("extra"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Discarding the partial object makes AdConfigInfo.Parser skip this position
                    // entirely, though static updates already made for earlier providers remain.
                    adPosition = null;
                }
            }

            return adPosition;
        }
    }
}

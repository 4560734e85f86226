/*
 * Turns the top-level ad configuration JSON into an AdConfigInfo. Scalar fields are read with
 * defaults, each entry of adPositionList goes to AdPosition.Parser, and positions with a non-empty
 * key are stored under that key. While walking the positions, the per-type unit id lists each
 * position collected in baiduUnitIds are merged into unitIdsByType, so one type name maps to the
 * ids of every position. The result comes back whole, or null if the input is null or any step
 * throws.
 */
package com.misadex.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告配置
 */
public class AdConfigInfo {

    public int code;
    public String msg;

    public String ver;
    public String appName;  // app的名字
    public String appBundleId; // app包名

    /**
     * Keyed by AdPosition.position, so a later entry with the same key replaces the earlier one.
     * Stays null when adPositionList is absent, but is an empty map when the list is present and
     * empty.
     */
    public Map<String, AdPosition> adPositionMap;

    // map with typeName(eg: interstitial/banner/video) as key
    // and baidu unitId list as value
    public Map<String, List<String>> unitIdsByType;

    @Override
    public String toString() {
        return "AdConfigInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ver='" + ver + '\'' +
                ", adPositionList=" + adPositionMap +
                '}';
    }

    public static final class Parser {
        public static AdConfigInfo parse(JSONObject paramsJSONObject) {

            AdConfigInfo adConfigInfo = null;
            if (paramsJSONObject!=null){

                try{
                    adConfigInfo = new AdConfigInfo();
                    // A missing or non-numeric code gives 0, and ver, appName and appBundleId
                    // become empty strings when absent.
                    adConfigInfo.code = paramsJSONObject.optInt("code");
                    adConfigInfo.msg = paramsJSONObject.optString("msg", "");;
                    adConfigInfo.ver = paramsJSONObject.optString("ver");
                    adConfigInfo.appName = paramsJSONObject.optString("appName");
                    adConfigInfo.appBundleId = paramsJSONObject.optString("appBundleId");

                    if (paramsJSONObject.has("adPositionList")){

                        // getJSONArray throws if adPositionList is not an array, and the catch
                        // below turns that into a null result for the whole config.
                        JSONArray adPositionListJSONArray = paramsJSONObject.getJSONArray("adPositionList");

                        int adPositionListSize = adPositionListJSONArray.length();
                        adConfigInfo.adPositionMap = new HashMap<>();
                        if (adPositionListSize > 0){
                            for (int i = 0; i < adPositionListSize; i++) {
                                // getJSONObject throws for a non-object element, which fails the
                                // whole parse; a position that fails its own parse comes back null
                                // and is only skipped.
                                AdPosition adPosition = AdPosition.Parser.parse(adPositionListJSONArray.getJSONObject(i));
                                if (adPosition != null && !TextUtils.isEmpty(adPosition.position)) {
                                    adConfigInfo.adPositionMap.put(adPosition.position, adPosition);
                                    if (adPosition.baiduUnitIds != null && adPosition.baiduUnitIds.size() > 0) {
                                        // Created lazily, so unitIdsByType stays null when no
                                        // position carries a non-empty baiduUnitIds map; readers
                                        // must check for null.
                                        if (adConfigInfo.unitIdsByType == null) {
                                            adConfigInfo.unitIdsByType = new HashMap<>();
                                        }
                                        for (String typeName : adPosition.baiduUnitIds.keySet()) {
                                            // Merging through a set drops duplicates across
                                            // positions: banner ids [a, b] from one position and
                                            // [b, c] from another end as the three ids a, b, c, in
                                            // HashSet order rather than config order.
                                            Set<String> newUnitIds = new HashSet<>();
                                            List<String> oldUnitIds = adConfigInfo.unitIdsByType.get(typeName);
                                            if (oldUnitIds != null) {
                                                newUnitIds.addAll(oldUnitIds);
                                            }
                                            newUnitIds.addAll(adPosition.baiduUnitIds.get(typeName));
                                            adConfigInfo.unitIdsByType.put(typeName, new ArrayList<>(newUnitIds));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // Discarding the partly filled object means callers get either a fully parsed
                    // config or null.
                    adConfigInfo = null;
                }
            }

            return adConfigInfo;
        }
    }
}

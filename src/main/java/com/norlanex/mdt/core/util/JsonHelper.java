/*
 * Turns org.json objects into the SDK's beans: a Config with its hosts, mediations, placements and
 * instances, a Campaign, and ordered, grouped Instance arrays for a placement. Fields are read
 * with opt getters, so missing keys give defaults (0, empty string, false, NaN for optDouble)
 * instead of exceptions. jsonToIns looks up instances through AdConfigHelper.getInstance, so it
 * depends on a config already built by jsonToConfig. A test map keyed by placement id can replace
 * that lookup entirely.
 */
package com.norlanex.mdt.core.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norlanex.mdt.core.bean.Campaign;
import com.norlanex.mdt.core.bean.Config;
import com.norlanex.mdt.core.bean.HostKey;
import com.norlanex.mdt.core.bean.Instance;
import com.norlanex.mdt.core.bean.Placement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * While an entry is present for a placement id, jsonToIns returns these instances instead of
     * resolving ids; cleanTestInstance removes every override.
     */
    private static Map<String, Instance[]> testInstances = new HashMap<>();
    public static void setTestInstance(String pId, Instance[] ins) {
        testInstances.put(pId, ins);
    }
    public static void cleanTestInstance() {
        testInstances.clear();
    }

    private JsonHelper() {

    }


    /**
     * The placement id and type come from the parent placement, not from the instance JSON. The
     * frequency id is prefixed, so instance 7 gets "Instance-7" and stays distinct from
     * "Placement-7".
     */
    private static Instance jsonToInstance(JSONObject jsonObject, String placementId, int placementType) {

        Instance instance = new Instance();
        instance.setId(jsonObject.optString(""));
        instance.setmId(jsonObject.optInt(""));
        instance.setPlacementId(placementId);
        instance.setPlacementType(placementType);
        instance.setFrequencryId("Instance-" + instance.getId());
        instance.setmPlacementId(jsonObject.optString(""));
        instance.setFrequencryCap(jsonObject.optInt(""));
        instance.setFrequencryUnit(jsonObject.optInt(""));
        instance.setFrequencryInterval(jsonObject.optInt(""));
        return instance;
    }

    private static Placement jsonToPlacement(JSONObject jsonObject) {

        Placement placement = new Placement();
        placement.setId(jsonObject.optString(""));
        placement.setType(jsonObject.optInt(""));
        placement.setAdmuing(jsonObject.optInt(""));
        placement.setVideoSkip(jsonObject.optInt(""));
        placement.setVideoDuration(jsonObject.optInt(""));
        placement.setMaxImpr(jsonObject.optInt(""));
        // The impression interval is read from the key "ii".
        placement.setImprInterval(jsonObject.optInt("ii"));
        placement.setAdMark(jsonObject.optInt(""));
        placement.setVpId(jsonObject.optString(""));
        placement.setFrequencryId("Placement-" + placement.getId());
        placement.setFrequencryCap(jsonObject.optInt(""));
        placement.setFrequencryUnit(jsonObject.optInt(""));
        placement.setFrequencryInterval(jsonObject.optInt(""));
        return placement;
    }

    /**
     * Keeps the whole source JSON as oriData. The tracker and resource lists are always set, even
     * when empty, and skip empty entries.
     */
    public static Campaign jsonToCampaign(JSONObject jsonObject) {

        Campaign campaign = new Campaign();

        campaign.setOriData(jsonObject.toString());

        campaign.setCampaignId(jsonObject.optString("campaign_id"));

        campaign.setAdId(jsonObject.optString(""));
        campaign.setApkUrl(jsonObject.optString("apk_url"));
        campaign.setTitle(jsonObject.optString("title"));
        campaign.setDescription(jsonObject.optString("description"));
        campaign.setAdUrl(jsonObject.optString("ad_url"));
        campaign.setCacheVideo(jsonObject.optBoolean("cache_video"));
        campaign.setIconUrl(jsonObject.optString("icon_url"));
        campaign.setCid(jsonObject.optString(""));
        campaign.setSc(jsonObject.optInt(""));
        campaign.setVideoUrl(jsonObject.optString("video_url"));
        campaign.setPlayUrl(jsonObject.optString("play_url"));
        campaign.setPackageName(jsonObject.optString("app_id"));
        campaign.setWebview(jsonObject.optBoolean(""));
        campaign.setMainimgUrl(jsonObject.optString("mainimg_url"));

        campaign.setResourceMd5(jsonObject.optString("resource_md5"));
        campaign.setGooglePlayId(jsonObject.optString("google_store_id"));
        // optDouble yields NaN when rating is absent, and optLong gives 0 for a missing expire_at.
        campaign.setRating(jsonObject.optDouble("rating"));
        campaign.setAdType(jsonObject.optString("ad_type"));
        campaign.setAction(jsonObject.optInt("action"));
        campaign.setExpireAt(jsonObject.optLong("expire_at"));

        campaign.setVpc(jsonObject.optInt(""));
        ArrayList<String> imptrackers = new ArrayList<>();

        // A missing array leaves the list empty rather than null.
        JSONArray imptrackersArray = jsonObject.optJSONArray("imptrackers");
        if (null != imptrackersArray) {

            int size = imptrackersArray.length();
            for (int i = 0; i < size; i++) {
                String url = imptrackersArray.optString(i);
                if (TextUtils.isEmpty(url)) continue;
                imptrackers.add(url);

            }
        }
        campaign.setImptrackers(imptrackers);
        ArrayList<String> clktrackers = new ArrayList<>();

        JSONArray clktrackersArray = jsonObject.optJSONArray("");
        if (null != clktrackersArray) {
            int size = clktrackersArray.length();
            for (int i = 0; i < size; i++) {
                String url = clktrackersArray.optString(i);
                if (TextUtils.isEmpty(url)) continue;
                clktrackers.add(url);
            }
        }
        campaign.setClktrackers(clktrackers);

        ArrayList<String> resources = new ArrayList<>();
        JSONArray resourcesArray = jsonObject.optJSONArray("resources");

        if (null != resourcesArray) {
            int size = resourcesArray.length();
            for (int i = 0; i < size; i++) {
                String url = resourcesArray.optString(i);
                if (TextUtils.isEmpty(url)) continue;
                resources.add(url);
            }
        }

        campaign.setResources(resources);

        return campaign;
    }

    /**
     * Returns null when groupCount is 0, which also keeps the modulo below from dividing by zero.
     * Positions are split into groups of groupCount; for groupCount 2 and positions 0 to 4, the
     * group indexes are 0,0,1,1,2 and positions 0, 2 and 4 are marked first.
     */
    public static Instance[] jsonToIns(JSONArray insArray, String placement_id, int groupCount) {
        if (groupCount == 0) {
            return null;
        }
        Instance[] testInses = testInstances.get(placement_id);
        if (testInses != null && testInses.length > 0) {
            // Arrays.copyOf copies only the array, so the setters below change the registered test
            // instance objects themselves.
            Instance[] result = Arrays.copyOf(testInses, testInses.length);
            int groupIndex = 0;
            for (int i = 0; i < result.length; i++) {
                Instance instance = result[i];
                instance.setIndex(i);
                // This works because i rises by one each step, so the group index never needs to
                // jump by more than one.
                if (i >= (groupIndex + 1) * groupCount) {
                    groupIndex ++;
                }
                instance.setGroupIndex(groupIndex);
                if (i % groupCount == 0) {
                    instance.setFirst(true);
                }
                // The key is the placement id followed by the calling thread's running time in
                // milliseconds.
                instance.setIndexKey(instance.getPlacementId() + SystemClock.currentThreadTimeMillis());
            }
            return result;
        }
        if (insArray == null) return null;
        int size = insArray.length();
        List<Instance> instances = new ArrayList<>();
        int groupIndex = 0;
        for (int i = 0; i < size; i++) {
            // Ids are read as ints and turned into strings to match the instance map keys. A
            // non-numeric entry becomes "0".
            String id = String.valueOf(insArray.optInt(i));
            Instance instance = AdConfigHelper.getInstance(id);
            if (instance == null) {
                continue;
            }
            // The index, group and first flag follow the array position, not the count of
            // instances found, so if the id at position 1 is unknown, the rest keep positions 0, 2
            // and 3.
            instance.setIndex(i);
            if (i >= (groupIndex + 1) * groupCount) {
                groupIndex ++;
            }
            instance.setGroupIndex(groupIndex);
            if (i % groupCount == 0) {
                instance.setFirst(true);
            }
            instance.setIndexKey(instance.getPlacementId() + SystemClock.currentThreadTimeMillis());
            instances.add(instance);
        }
        return instances.toArray(new Instance[instances.size()]);
    }


    public static Config jsonToConfig(JSONObject responseJson) {

        Config config = new Config();
        config.setTg(responseJson.optInt(""));
        config.setPreloadTimeout(responseJson.optInt(""));
        config.setVideoTimeout(responseJson.optInt(""));
        config.setStRate(responseJson.optInt(""));
        config.setAt(responseJson.optInt(""));
        config.setAtj(responseJson.optString(""));
        config.setD(responseJson.optInt(""));
        JSONObject jsonObject = responseJson.optJSONObject("");
        if (null != jsonObject) {
            // Keys are upper-cased with Locale.US so names like "some_host" become "SOME_HOST" no
            // matter what the device locale is. Only the unmatched entry is dropped.
            Map<HostKey, String> map = new EnumMap<>(HostKey.class);
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String host = iterator.next();
                try {
                    map.put(HostKey.valueOf(host.toUpperCase(Locale.US)), jsonObject.optString(host));
                } catch (IllegalArgumentException e) {
                    // a host key this build does not know: skip only that entry
                }
            }
            config.setHosts(map);
        }
        JSONArray mediations = responseJson.optJSONArray("");
        if (null != mediations) {
            int size = mediations.length();
            // Duplicate int keys keep the last value.
            SparseArray<String> sparseArray = new SparseArray<>(size);

            for (int i = 0; i < size; i++)
            {
                JSONObject json = mediations.optJSONObject(i);
                if (null != json) {
                    sparseArray.put(json.optInt(""), json.optString(""));
                }
            }

            config.setMediations(sparseArray);
        }

        JSONArray placements = responseJson.optJSONArray("");
        if (null != placements) {

            int size = placements.length();
            Map<String, Placement> placementMap = new HashMap<>(size);
            Map<String, Instance> instanceMap = new HashMap<>();

            for (int i = 0; i < size; i++) {

                JSONObject json = placements.optJSONObject(i);
                if (null != json) {
                    Placement  placement = jsonToPlacement(json);
                    // This is set from the first placement while it is still empty, so in effect
                    // it holds the first non-empty placement id.
                    if (TextUtils.isEmpty(config.getGtPlacementId())){
                        config.setGtPlacementId(placement.getId());
                    }
                    // A later placement with the same id replaces an earlier one.
                    placementMap.put(placement.getId(), placement);

                    JSONArray instanceArray = json.optJSONArray("");
                    if (null != instanceArray){
                        int instanceSize = instanceArray.length();
                        for (int j = 0; j < instanceSize; j++) {

                            JSONObject instanceJson = instanceArray.optJSONObject(j);
                            if (instanceJson != null) {
                                Instance instance = jsonToInstance(instanceJson, placement.getId(), placement.getType());
                                // Instances from every placement share one map keyed by instance
                                // id, so a duplicate id keeps the one parsed last.
                                instanceMap.put(instance.getId(), instance);
                            }

                        }
                    }

                }
            }
            // Instances and placements are set only when the placement array is present, just as
            // hosts and mediations are set only when their JSON is present.
            config.setInstances(instanceMap);
            config.setPlacements(placementMap);
        }

        return config;
    }
}

/*
 * Holds one ad space's preload instructions parsed from a push JSON object: space ID, retry count,
 * retry interval, remaining TTL and provider list. parseList builds one model per array element
 * and keeps only those with a non-empty space ID. Interval and TTL arrive in seconds and are
 * stored in milliseconds.
 */
package com.misadex.ad.push.preload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.misadex.setting.AdProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送下发的预加载广告模型
 * <p>
 * <p>
 */

public class AdPreloadModel {
    private final String adSpaceId;
    private final int retryTimes;
    private final long retryInterval;
    private final long ttlLeft;
    private final ArrayList<AdProvider> adProviders;

    /**
     * Never returns null. Null elements and entries without "adspace_id" become invalid models and
     * are dropped.
     */
    public static List<AdPreloadModel> parseList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) return new ArrayList<>();
        List<AdPreloadModel> list = new ArrayList<>();
        for (int i = 0, count = jsonArray.length(); i < count; ++i) {
            AdPreloadModel model = new AdPreloadModel(jsonArray.optJSONObject(i));
            if (model.isValid()) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * A null object fills every field with an empty or zero value, so the model fails isValid.
     */
    private AdPreloadModel(JSONObject json) {
        if (json == null) {
            adSpaceId = "";
            retryTimes = 0;
            retryInterval = 0;
            ttlLeft = 0;
            adProviders = new ArrayList<>();
        } else {
            adSpaceId = json.optString("adspace_id");
            // Missing keys read as 0, which means no retries and no TTL window.
            retryTimes = json.optInt("retry_times");
            // Converts seconds to milliseconds, for example 30 becomes 30000 for the handler
            // delay.
            retryInterval = json.optLong("retry_interval") * 1000;
            ttlLeft = json.optLong("ttl_left") * 1000;
            adProviders = parseProviders(json);
        }
    }

    @NonNull
    private ArrayList<AdProvider> parseProviders(@NonNull JSONObject json) {
        // Both a missing key and a non-array value give an empty list. The result is never null,
        // so callers can loop over it directly.
        if (!json.has("adProviderList")) return new ArrayList<>();
        JSONArray adProviderList = json.optJSONArray("adProviderList");
        if (adProviderList == null) {
            return new ArrayList<>();
        }
        final int length = adProviderList.length();
        ArrayList<AdProvider> providers = new ArrayList<>(length);
        AdProvider item = null;
        for (int i = 0; i < length; i++) {
            item = AdProvider.Parser.parse(adProviderList.optJSONObject(i));
            // Entries the provider parser rejects are skipped, so the list can be shorter than the
            // JSON array.
            if (item != null) {
                providers.add(item);
            }
        }
        return providers;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(adSpaceId);
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * Returns a boxed value of the primitive field, so it is never null.
     */
    public Long getRetryInterval() {
        return retryInterval;
    }

    public long getTtlLeft() {
        return ttlLeft;
    }

    public ArrayList<AdProvider> getAdProviders() {
        return adProviders;
    }

    @Override
    public String toString() {
        // Leaves out the provider list, so the log line stays short.
        return "AdPreloadModel{" +
                "adSpaceId='" + adSpaceId + '\'' +
                ", retryTimes=" + retryTimes +
                ", retryInterval=" + retryInterval +
                ", ttlLeft=" + ttlLeft +
                '}';
    }
}

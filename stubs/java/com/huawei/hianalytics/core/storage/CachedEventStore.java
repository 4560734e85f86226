// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): reads the events a store keeps under one tag.
package com.huawei.hianalytics.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CachedEventStore {
    private CachedEventStore() {
    }

    public static EventRecord[] load(SharedPreferences store, String tag, Context context) {
        List<EventRecord> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(store.getString(tag, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    records.add(EventRecord.fromJson(json));
                }
            }
        } catch (Exception e) {
            // a damaged store reads as empty
        }
        return records.toArray(new EventRecord[0]);
    }
}

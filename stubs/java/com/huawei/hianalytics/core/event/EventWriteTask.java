// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): appends one event to the stat store under its tag.
package com.huawei.hianalytics.core.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hianalytics.core.storage.EventRecord;
import com.huawei.hianalytics.core.util.StorageHelper;
import com.huawei.hianalytics.log.SdkLogger;
import com.huawei.hianalytics.task.BaseTask;

import org.json.JSONArray;

public class EventWriteTask implements BaseTask {
    private final Context context;
    private final String tag;
    private final String eventId;
    private final String content;
    private final long time;

    public EventWriteTask(Context context, String tag, String eventId, String content, long time) {
        this.context = context;
        this.tag = tag;
        this.eventId = eventId;
        this.content = content;
        this.time = time;
    }

    /** The record type is named by the tag: "_preins_config" stores "preins" events. */
    static String typeOf(String tag) {
        String t = tag == null ? "" : tag;
        if (t.startsWith("_")) {
            t = t.substring(1);
        }
        int end = t.indexOf('_');
        return end > 0 ? t.substring(0, end) : t;
    }

    @Override
    public void run() {
        if (context == null) {
            SdkLogger.warn("HianalyticsSDK", "event dropped: SDK was not init");
            return;
        }
        synchronized (EventWriteTask.class) {
            SharedPreferences store = StorageHelper.open(context, StorageHelper.STAT);
            try {
                JSONArray array = new JSONArray(store.getString(tag, "[]"));
                array.put(new EventRecord(typeOf(tag), eventId, content, time).toJson());
                store.edit().putString(tag, array.toString()).apply();
            } catch (Exception e) {
                SdkLogger.warn("HianalyticsSDK", "event write failed: " + e);
            }
        }
    }
}

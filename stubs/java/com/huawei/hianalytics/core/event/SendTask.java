// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): the upload step; this stand-in sends nothing and keeps the batch in the cached store.
package com.huawei.hianalytics.core.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hianalytics.core.storage.Event;
import com.huawei.hianalytics.core.storage.EventRecord;
import com.huawei.hianalytics.core.util.StorageHelper;
import com.huawei.hianalytics.log.SdkLogger;
import com.huawei.hianalytics.task.BaseTask;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SendTask implements BaseTask {
    private final Context context;
    private final List<Event> events;
    private final String tag;

    public SendTask(Context context, List<Event> events, String tag) {
        this.context = context;
        this.events = new ArrayList<>(events);
        this.tag = tag;
    }

    @Override
    public void run() {
        SdkLogger.info("HianalyticsSDK", "no collector server here: " + events.size() + " events kept, none sent");
        synchronized (EventWriteTask.class) {
            SharedPreferences store = StorageHelper.open(context, StorageHelper.CACHED);
            try {
                JSONArray array = new JSONArray(store.getString(tag, "[]"));
                for (Event e : events) {
                    array.put(new EventRecord(EventWriteTask.typeOf(tag), e.getEventId(), e.getContent(), e.getTime()).toJson());
                }
                store.edit().putString(tag, array.toString()).apply();
            } catch (Exception e) {
                SdkLogger.warn("HianalyticsSDK", "keeping events failed: " + e);
            }
        }
    }
}

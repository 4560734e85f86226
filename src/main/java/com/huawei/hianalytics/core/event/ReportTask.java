/*
 * Runs on the executor to read stored records for its tag from the "stat_v2_1" and "cached_v2_1"
 * stores and merge them with stat records first. It keeps only records of type "preins", converts
 * them with EventConverter, and queues uploads through TaskExecutor.executeUpload. Control passes
 * from run to sendEvents, collectPreinstall, convertEvents and sendInChunks, and submitBatch then
 * creates one SendTask per batch of at most 500 events.
 */
package com.huawei.hianalytics.core.event;

import android.content.Context;

import com.huawei.hianalytics.core.storage.CachedEventStore;
import com.huawei.hianalytics.core.storage.Event;
import com.huawei.hianalytics.core.storage.EventRecord;
import com.huawei.hianalytics.core.storage.StatEventStore;
import com.huawei.hianalytics.core.util.SdkConfig;
import com.huawei.hianalytics.core.util.StatusManager;
import com.huawei.hianalytics.core.util.StorageHelper;
import com.huawei.hianalytics.core.util.TaskExecutor;
import com.huawei.hianalytics.log.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public final class ReportTask implements ReportJob {
    private Context context;
    private String tag;

    ReportTask(Context context, String tag) {
        // Keeps the application context so a queued task does not hold on to a shorter-lived
        // caller context.
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    private void sendInChunks(List<Event> list) {
        int end;
        int size = list.size();
        if (size > 0) {
            int start = 0;
            // Full 500-event batches are sent first, then any remainder. 1203 events give [0,500),
            // [500,1000) and a tail of [1000,1203), while exactly 1000 give two batches and no
            // tail.
            while (start < size && (end = start + 500) <= size) {
                submitBatch(list.subList(start, end));
                start = end;
            }
            if (start < size) {
                submitBatch(list.subList(start, size));
                return;
            }
            return;
        }
        SdkLogger.info("HianalyticsSDK", "no events to send");
    }

    private void sendEvents(EventRecord[] eventRecordArr) {
        ArrayList arrayList = new ArrayList();
        collectPreinstall(eventRecordArr, arrayList);
        // When no "preins" record remains, conversion and upload are skipped entirely.
        if (arrayList.size() > 0) {
            convertEvents((EventRecord[]) arrayList.toArray(new EventRecord[arrayList.size()]));
        }
    }

    private void collectPreinstall(EventRecord[] eventRecordArr, List<EventRecord> list) {
        for (EventRecord eventRecord : eventRecordArr) {
            String type = eventRecord.getType();
            if ("preins".equals(type)) {
                // Records of any other type are logged and dropped, not sent.
                list.add(eventRecord);
            } else {
                SdkLogger.debug("EventReportTask", "No data type! TYPE: s%", type);
            }
        }
    }

    private void submitBatch(List<Event> list) {
        if (list.size() > 0) {
            TaskExecutor.executeUpload(new SendTask(this.context, list, this.tag));
        } else {
            SdkLogger.info("HianalyticsSDK", "empty event data, no need to send");
        }
    }

    private void convertEvents(EventRecord[] eventRecordArr) {
        sendInChunks(EventConverter.convert(eventRecordArr));
    }

    @Override
    public void run() {
        SdkLogger.info("HianalyticsSDK", "run report!");
        // The state is read before StorageHelper.reset runs, and this earlier value is what
        // StatusManager receives.
        boolean state = StorageHelper.checkState(this.context);
        EventRecord[] statRecords = StatEventStore.load(StorageHelper.open(this.context, "stat_v2_1"), this.tag, this.context);
        EventRecord[] cachedRecords = CachedEventStore.load(StorageHelper.open(this.context, "cached_v2_1"), this.tag, this.context);
        // If both stores are empty, the method returns before reset or the status update, so those
        // side effects occur only when records exist.
        if (statRecords.length == 0 && cachedRecords.length == 0) {
            SdkLogger.warn("EventReportTask", "Unknown anomaly,No data send!");
            return;
        }
        StorageHelper.reset(this.context);
        StatusManager.getInstance(this.context).update(SdkConfig.getValue(), state);
        // Stat records fill the front of the merged array and cached records follow, which fixes
        // the order of events across batches.
        EventRecord[] eventRecordArr = new EventRecord[(statRecords.length + cachedRecords.length)];
        System.arraycopy(statRecords, 0, eventRecordArr, 0, statRecords.length);
        System.arraycopy(cachedRecords, 0, eventRecordArr, statRecords.length, cachedRecords.length);
        sendEvents(eventRecordArr);
    }
}

/*
 * Process-wide singleton that accepts analytics events and starts reporting, passing all disk and
 * network work to TaskExecutor tasks instead of doing it on the caller's thread. init must run
 * first because it stores the context that onEvent and reportNow hand to their tasks. reportNow
 * logs and returns while that context is null. autoReport limits reportNow to one call per 30
 * seconds through lastReportTime.
 */
package com.huawei.hianalytics.core.event;

import android.content.Context;

import com.huawei.hianalytics.core.model.RecordInfo;
import com.huawei.hianalytics.core.util.CommonUtil2;
import com.huawei.hianalytics.core.util.TaskExecutor;
import com.huawei.hianalytics.log.SdkLogger;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class EventManager {
    private static EventManager instance;
    private RecordInfo cache = new RecordInfo();
    private Context context;
    private long lastReportTime = 0L;

    /**
     * The synchronized method and the inner block both lock EventManager.class, so concurrent
     * first calls create only one instance.
     */
    private static synchronized EventManager createInstance() {
        EventManager eventManager;
        synchronized (EventManager.class) {
            if (instance == null) {
                instance = new EventManager();
            }
            eventManager = instance;
        }
        return eventManager;
    }

    public static EventManager getInstance() {
        return createInstance();
    }

    public void init(Context context) {
        this.context = context;
        TaskExecutor.execute(new InitTask(context));
    }

    /**
     * A null values map becomes an empty JSON object, so the write task always receives a JSON
     * string, "{}" in that case.
     */
    public void onEvent(String tag, int type, String eventId, LinkedHashMap<String, String> values) {
        JSONObject jSONObject;
        long eventTime;
        if (values == null) {
            jSONObject = new JSONObject();
        } else {
            jSONObject = TaskExecutor.toJson(values);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Type 2 events get their time from CommonUtil2.truncateTime with the "yyyy-MM-dd"
        // pattern. Every other type keeps the exact current milliseconds.
        if (2 == type) {
            eventTime = CommonUtil2.truncateTime("yyyy-MM-dd", currentTimeMillis);
        } else {
            eventTime = currentTimeMillis;
        }
        TaskExecutor.execute(new EventWriteTask(this.context, tag, eventId, jSONObject.toString(), eventTime));
    }

    public RecordInfo getCache() {
        return this.cache;
    }

    public void autoReport() {
        long currentTimeMillis = System.currentTimeMillis();
        // The check is strictly greater than 30000 ms, so with the last report at t, a call at
        // t+30000 is skipped and one at t+30001 runs. The first call passes because lastReportTime
        // starts at 0.
        if (currentTimeMillis - this.lastReportTime > 30000) {
            SdkLogger.debug("HiAnalyticsEventServer", "begin to call onReport!");
            // The timestamp is recorded before reportNow, so a run that returns early for a null
            // context still starts a new 30-second window.
            this.lastReportTime = currentTimeMillis;
            reportNow();
            return;
        }
        SdkLogger.warn("HiAnalyticsEventServer", "autoReport timeout. interval >30s ");
    }

    public void reportNow() {
        if (this.context == null) {
            SdkLogger.warn("HiAnalyticsEventServer", "onReport() null context or SDK was not init.");
            return;
        }
        SdkLogger.info("HianalyticsSDK", "onReport: Before calling runtaskhandler()");
        // Without INTERNET permission nothing is queued. The report task always uses the
        // "_preins_config" tag.
        if (!CommonUtil2.checkPermission(this.context, "android.permission.INTERNET")) {
            SdkLogger.warn("HiAnalyticsEventServer", "No have internet permission!");
        } else {
            TaskExecutor.execute(new ReportTask(this.context, "_preins_config"));
        }
    }
}

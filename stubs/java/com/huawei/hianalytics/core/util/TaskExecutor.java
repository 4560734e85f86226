// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): runs the SDK's tasks on one background thread.
package com.huawei.hianalytics.core.util;

import com.huawei.hianalytics.task.BaseTask;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final ExecutorService UPLOADER = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void execute(BaseTask task) {
        WORKER.execute(task);
    }

    public static void executeUpload(BaseTask task) {
        UPLOADER.execute(task);
    }

    public static JSONObject toJson(LinkedHashMap<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            // keys are never null in a LinkedHashMap<String, String> built by the caller
        }
        return json;
    }
}

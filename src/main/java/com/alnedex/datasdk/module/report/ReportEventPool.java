/*
 * Buffers report events in memory and asks ReportTriggerManager to report once 30 or more are
 * held. drainAsJson turns every buffered event into one JSON array string and empties the buffer.
 */
package com.alnedex.datasdk.module.report;

import com.alnedex.datasdk.module.debug.XZDebug;
import com.ysj.log.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportEventPool {

    private static ReportEventPool instance;
    private List<JSONObject> events = new ArrayList<>();

    private ReportEventPool() {}

    static synchronized ReportEventPool getInstance() {
        if (instance == null) {
            instance = new ReportEventPool();
        }
        return instance;
    }

    /**
     * Null events are ignored. Every add made while 30 or more are held fires the trigger again
     * until the pool is drained.
     */
    void add(JSONObject event) {
        if (event == null) {
            return;
        }
        events.add(event);
        L.debug("DataSDK", "加入事件池：" + event.toString());
        XZDebug.logDebug(event);
        int size = events.size();
        if (size >= 30) {
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_POOL_FULL);
        }
    }

    boolean isEmpty() {
        return events.isEmpty();
    }

    /**
     * Returns null, not "[]", when nothing is buffered; otherwise it clears the list after copying
     * it.
     */
    String drainAsJson() {
        if (isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            array.put(event);
        }
        events.clear();
        L.debug("DataSDK", array);
        return array.toString();
    }

}

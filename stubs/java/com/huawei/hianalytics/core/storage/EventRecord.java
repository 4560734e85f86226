// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): one stored event as it lies in a store.
package com.huawei.hianalytics.core.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    private final String type;
    private final String eventId;
    private final String content;
    private final long time;

    public EventRecord(String type, String eventId, String content, long time) {
        this.type = type;
        this.eventId = eventId;
        this.content = content;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("event", eventId).put("content", content).put("time", time);
    }

    public static EventRecord fromJson(JSONObject json) {
        return new EventRecord(json.optString("type"), json.optString("event"), json.optString("content"), json.optLong("time"));
    }
}

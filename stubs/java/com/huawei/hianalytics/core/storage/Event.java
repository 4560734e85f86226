// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): one event in the form an upload batch carries it.
package com.huawei.hianalytics.core.storage;

public class Event {
    private final String eventId;
    private final String content;
    private final long time;

    public Event(String eventId, String content, long time) {
        this.eventId = eventId;
        this.content = content;
        this.time = time;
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
}

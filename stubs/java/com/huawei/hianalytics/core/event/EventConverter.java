// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): turns stored records into upload events.
package com.huawei.hianalytics.core.event;

import com.huawei.hianalytics.core.storage.Event;
import com.huawei.hianalytics.core.storage.EventRecord;

import java.util.ArrayList;
import java.util.List;

public final class EventConverter {
    private EventConverter() {
    }

    public static List<Event> convert(EventRecord[] records) {
        List<Event> events = new ArrayList<>(records.length);
        for (EventRecord r : records) {
            events.add(new Event(r.getEventId(), r.getContent(), r.getTime()));
        }
        return events;
    }
}

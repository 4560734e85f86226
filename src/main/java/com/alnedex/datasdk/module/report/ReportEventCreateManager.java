package com.alnedex.datasdk.module.report;

import androidx.annotation.Nullable;

import com.alnedex.datasdk.model.entity.report.ReportEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报事件创建：turns the calls of XZReportAgent into ReportEvents and puts their JSON into the
 * event pool. Enter and start calls keep a builder until the matching exit or end call; an exit
 * without its enter creates nothing.
 */
class ReportEventCreateManager {

    /** Open list visits, by scenario. */
    private static final Map<String, ReportEvent.ListEventBuilder> listBuilders = new HashMap<>();
    /** Open page visits, by page name. */
    private static final Map<String, ReportEvent.PageEventBuilder> pageBuilders = new HashMap<>();
    /** Open readings, by scenario and content id. */
    private static final Map<String, ReportEvent.ItemReadingBuilder> readingBuilders = new HashMap<>();

    private ReportEventCreateManager() {
    }

    static synchronized void createListEnterEvent(String scenario, long intoTime, long intoNanoTime,
                                                  @Nullable Map<String, String> extraInfoMap) {
        listBuilders.put(scenario, new ReportEvent.ListEventBuilder(scenario, intoTime, intoNanoTime, extraInfoMap));
    }

    static synchronized void createListExitEvent(String scenario, long outNanoTime) {
        ReportEvent.ListEventBuilder builder = listBuilders.remove(scenario);
        if (builder == null) {
            return;
        }
        addEvent(builder.setExitTime(outNanoTime).build(), false);
    }

    static void createListReportEvent(String scenario, long intoTime, long intoNanoTime, long outNanoTime,
                                      @Nullable Map<String, String> extraInfoMap) {
        addEvent(new ReportEvent.ListEventBuilder(scenario, intoTime, intoNanoTime, outNanoTime, extraInfoMap).build(), false);
    }

    /**
     * readMode carries the cpack, pos the server time, fpt and fpp the content id and type the
     * item was reached from.
     */
    static void createListShowEvent(String scenario, String contentId, String readMode, long pos,
                                    @Nullable String fpt, @Nullable String fpp, long showTime,
                                    @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {
        addEvent(new ReportEvent.ItemShowEvent(scenario, contentId, readMode, showTime, pos, fpt, fpp, extraInfoMap),
                reportImmediately);
    }

    /**
     * readMode carries the cpack, pos the click type.
     */
    static void createListClickEvent(String scenario, String contentId, String readMode, String pos,
                                     @Nullable String fpt, @Nullable String fpp, long clickTime,
                                     @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {
        addEvent(new ReportEvent.ItemClickEvent(scenario, contentId, readMode, clickTime, pos, fpt, fpp, extraInfoMap),
                reportImmediately);
    }

    static synchronized void createContentReadStartEvent(String scenario, String contentId, long startTime,
                                                         long startNanoTime, int netProvider,
                                                         @Nullable Map<String, String> extraInfoMap) {
        readingBuilders.put(readingKey(scenario, contentId),
                new ReportEvent.ItemReadingBuilder(scenario, contentId, startTime, startNanoTime, netProvider, extraInfoMap));
    }

    static synchronized void createPlayDurationEvent(String scenario, String contentId, int playDuration) {
        ReportEvent.ItemReadingBuilder builder = readingBuilders.get(readingKey(scenario, contentId));
        if (builder != null) {
            builder.setPlayDuration(playDuration);
        }
    }

    static synchronized void createReadProgressEvent(String scenario, String contentId, int proportion) {
        ReportEvent.ItemReadingBuilder builder = readingBuilders.get(readingKey(scenario, contentId));
        if (builder != null) {
            builder.setProportion(proportion);
        }
    }

    static void createContentReadEndEvent(String scenario, String contentId, String readMode,
                                          @Nullable String fpt, @Nullable String fpp, long endNanoTime) {
        endReading(scenario, contentId, readMode, fpt, fpp, endNanoTime, false);
    }

    static void createContentReadEndAndReportEvent(String scenario, String contentId, String readMode,
                                                   @Nullable String fpt, @Nullable String fpp, long endNanoTime) {
        endReading(scenario, contentId, readMode, fpt, fpp, endNanoTime, true);
    }

    static synchronized void createPageEnterEvent(String activityName, long intoTime, long intoNanoTime,
                                                  @Nullable Map<String, String> extraInfoMap) {
        pageBuilders.put(activityName, new ReportEvent.PageEventBuilder(activityName, intoTime, intoNanoTime, extraInfoMap));
    }

    static synchronized void createPageExitEvent(String activityName, long outNanoTime) {
        ReportEvent.PageEventBuilder builder = pageBuilders.remove(activityName);
        if (builder == null) {
            return;
        }
        addEvent(builder.setExitTime(outNanoTime).build(), false);
    }

    static void createCustomEvent(String actionName, @Nullable String actionValue, @Nullable JSONObject jsonActionValue,
                                  int actionType, long eventTime, @Nullable Map<String, String> extraInfoMap,
                                  boolean reportImmediately) {
        addEvent(new ReportEvent.CustomEvent(actionName, actionValue, jsonActionValue, actionType, eventTime, extraInfoMap),
                reportImmediately);
    }

    /**
     * A list event with its time only; with no exit time it reports the 1-second floor.
     */
    static void createScenarioEvent(String scenario, @Nullable Map<String, String> extraInfoMap) {
        addEvent(new ReportEvent.ListEventBuilder(scenario, System.currentTimeMillis(), 0, extraInfoMap).build(), false);
    }

    private static void endReading(String scenario, String contentId, String readMode, @Nullable String fpt,
                                   @Nullable String fpp, long endNanoTime, boolean reportImmediately) {
        ReportEvent.ItemReadingBuilder builder;
        synchronized (ReportEventCreateManager.class) {
            builder = readingBuilders.remove(readingKey(scenario, contentId));
        }
        if (builder == null) {
            return;
        }
        builder.setCpack(readMode).setFromContentId(fpt).setFromContentType(fpp).setExitTime(endNanoTime);
        addEvent(builder.buildDuration(), false);
        addEvent(builder.buildProportion(), reportImmediately);
    }

    private static String readingKey(String scenario, String contentId) {
        return scenario + "#" + contentId;
    }

    /**
     * Events whose JSON could not be built (toJson gave null) are dropped.
     */
    private static void addEvent(ReportEvent event, boolean reportImmediately) {
        JSONObject json = event.toJson();
        if (json == null) {
            return;
        }
        ReportEventPool pool = ReportEventPool.getInstance();
        synchronized (pool) {
            pool.add(json);
        }
        if (reportImmediately) {
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
        }
    }
}

package com.alnedex.analysis;

import android.content.Context;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One entry point for the app's analytics: every event is handed to the data SDK's reporting
 * (XZReportAgent): named events as custom events, news items as list show
 * and click events and as content reads.
 */
public class AnalysisProxy {
    public static void onEvent(Context context, String eventName) {
        XZReportAgent.reportCustomStringEvent(eventName, "", null);
    }

    /**
     * An event with a label or value.
     */
    public static void onEvent(Context context, String eventName, String value) {
        XZReportAgent.reportCustomStringEvent(eventName, value == null ? "" : value, null);
    }

    /**
     * An event with parameters.
     */
    public static void onEvent(Context context, String eventName, JSONObject params) {
        XZReportAgent.reportCustomJsonEvent(eventName, params == null ? new JSONObject() : params, null);
    }

    public static void onPageStart(String pageName) {
        XZReportAgent.enterPage(pageName, null);
    }

    public static void onPageEnd(String pageName) {
        XZReportAgent.exitPage(pageName);
    }

    /**
     * The news item was shown (in a list, a notification, a gallery ...).
     *
     * @param fromContentId   the item it was reached from, or null
     * @param fromContentType that item's type, or null
     */
    public static void reportNewsShow(FlowNewsinfo newsinfo, String fromContentId, String fromContentType) {
        if (newsinfo == null) {
            return;
        }
        reportExposureInModule(newsinfo, newsinfo.scenario, fromContentId, fromContentType);
    }

    /**
     * As reportNewsShow, for an item shown in the module of another scenario.
     */
    public static void reportExposureInModule(FlowNewsinfo newsinfo, String scenario, String fromContentId, String fromContentType) {
        if (newsinfo == null || scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.reportListShow(scenario, newsinfo.content_id, newsinfo.cpack == null ? "" : newsinfo.cpack,
                newsinfo.server_time, fromContentId, fromContentType, null);
    }

    /**
     * The news item was opened.
     *
     * @param pos where it was clicked, e.g. "2"
     */
    public static void reportNewsClick(FlowNewsinfo newsinfo, String pos, String fromContentId, String fromContentType) {
        if (newsinfo == null) {
            return;
        }
        reportClickInModule(newsinfo, newsinfo.scenario, pos, fromContentId, fromContentType);
    }

    /**
     * As reportNewsClick, for an item opened from the module of another scenario.
     */
    public static void reportClickInModule(FlowNewsinfo newsinfo, String scenario, String pos, String fromContentId, String fromContentType) {
        if (newsinfo == null || scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.reportListClick(scenario, newsinfo.content_id, newsinfo.cpack == null ? "" : newsinfo.cpack,
                pos, fromContentId, fromContentType, null);
    }

    /**
     * Reading (or playing) the news item starts.
     */
    public static void onReadStart(FlowNewsinfo newsinfo, int netProvider, HashMap<String, String> extras) {
        if (newsinfo == null || newsinfo.scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.startContentRead(newsinfo.scenario, newsinfo.content_id, netProvider, extras);
    }

    /**
     * Reading (or playing) the news item ends.
     */
    public static void onReadEnd(FlowNewsinfo newsinfo, String fromContentId, String fromContentType) {
        if (newsinfo == null || newsinfo.scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.endContentRead(newsinfo.scenario, newsinfo.content_id,
                newsinfo.cpack == null ? "" : newsinfo.cpack, fromContentId, fromContentType);
    }

    /**
     * How much of the item was read, in percent.
     */
    public static void onReadProgress(FlowNewsinfo newsinfo, int percent) {
        if (newsinfo == null || newsinfo.scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.reportReadProgress(newsinfo.scenario, newsinfo.content_id, percent);
    }

    /**
     * How much of the video (or GIF) was played, in percent.
     */
    public static void onVideoPlayRate(FlowNewsinfo newsinfo, int percent) {
        onReadProgress(newsinfo, percent);
    }

    /**
     * How long the video was played, in milliseconds.
     */
    public static void onVideoPlayTime(FlowNewsinfo newsinfo, int playMillis) {
        if (newsinfo == null || newsinfo.scenario == null || newsinfo.content_id == null) {
            return;
        }
        XZReportAgent.reportPlayDuration(newsinfo.scenario, newsinfo.content_id, playMillis);
    }

    /**
     * The app's background state (memory, traffic, switches), as built by DataReportUtil.
     */
    public static void reportAlive(String aliveData) {
        XZReportAgent.reportCustomStringEvent("bg_alive", aliveData == null ? "" : aliveData, null);
    }
}

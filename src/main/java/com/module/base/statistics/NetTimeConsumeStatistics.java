/*
 * Measures network and page timings and reports samples of them as "request_success_timeexpend"
 * analytics events. Flow-news loads are wrapped in ProxyIRequestListener, which times each request
 * from issue to success and hands the elapsed time to a per-direction sampler. The sampler reports
 * every Nth success, where N is ConfigReportListTime.refreshTime. List-display timing uses
 * per-action request counts from countRequest together with boot-stage flags. These label the
 * first display of an action as a push-back refresh, first boot, cold boot, hot boot or channel
 * change. All state is static and unsynchronized. resetStats clears the flags and counts but not
 * the sampling counters.
 */
package com.module.base.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigReportListTime;

import java.util.HashMap;

import org.json.JSONObject;

public class NetTimeConsumeStatistics {

    /**
     * Success counters for the sampling. They grow for the life of the process and resetStats does
     * not clear them.
     */
    private static int refreshUpCount;
    private static int refreshDownCount;
    private static boolean firstBootReported;
    private static boolean coldBootReported;
    private static boolean hotBootReported;
    /**
     * Request count per action since the last resetStats. countRequest fills it, isSingleRequest
     * reads one entry, and countRequests reads its size.
     */
    private static HashMap<String, Integer> requestCounts = new HashMap<>(5);
    /**
     * Set from outside through setRefreshPushBack. reportPushBackRefresh consumes it once.
     */
    private static boolean refreshPushBack = false;

    /**
     * Sends a one-key JSON object with the key mapped to the time. A failure is printed and the
     * event is dropped.
     */
    public static void reportTimeExpend(String key, long time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, time);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "request_success_timeexpend", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestFlowNewsDown(String action, int page, int fromFrom, int ctype, int cid, OnDataLoadCallBack<FlowNews> listener) {
        // The proxy is built as the loader call's argument, so its start time marks the moment the
        // request is issued.
        XZDataAgent.loadFlowNews(action, page, fromFrom, ctype, cid, false, new ProxyIRequestListener(listener, new INetStatistics() {
            @Override
            public void onTimeConsumed(long time) {
                // A missing config or a refreshTime of 0 or less disables sampling. With
                // refreshTime 5, the 5th, 10th, 15th and later multiples of successful
                // down-refreshes are reported, each under both "refresh_list_down" and
                // "timeexpend".
                int refreshStatisticTimes = 0;
                ConfigReportListTime bean = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getReportListTime();
                if (bean != null) {
                    refreshStatisticTimes = bean.refreshTime;
                }
                if (refreshStatisticTimes > 0) {
                    // The counter advances only while sampling is enabled, and only on successes.
                    refreshDownCount++;
                    if (refreshDownCount % refreshStatisticTimes == 0) {
                        reportTimeExpend("refresh_list_down", time);
                        reportTimeExpend("timeexpend", time);
                    }
                }
            }
        }));
    }

    public static void requestFlowNewsUp(String action, int page, int fromFrom, int ctype, int cid, OnDataLoadCallBack<FlowNews> listener) {
        // Mirror of requestFlowNewsDown for the secondary loader. It has its own counter and
        // reports under "refresh_list_up".
        XZDataAgent.loadFlowNewsSecondary(action, page, fromFrom, ctype, cid, false, new ProxyIRequestListener(listener, new INetStatistics() {
            @Override
            public void onTimeConsumed(long time) {
                int refreshStatisticTimes = 0;
                ConfigReportListTime bean = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getReportListTime();
                if (bean != null) {
                    refreshStatisticTimes = bean.refreshTime;
                }
                if (refreshStatisticTimes > 0) {
                    refreshUpCount++;
                    if (refreshUpCount % refreshStatisticTimes == 0) {
                        reportTimeExpend("refresh_list_up", time);
                        reportTimeExpend("timeexpend", time);
                    }
                }
            }
        }));
    }

    /**
     * Resets boot-stage reporting and action counts, so the next list display can again be
     * reported as a boot. The refresh and detail counters are untouched.
     */
    public static void resetStats() {
        firstBootReported = false;
        coldBootReported = false;
        hotBootReported = false;
        refreshPushBack = false;
        requestCounts.clear();
    }

    /**
     * Null or empty actions are ignored. For a display to be reported, this must be called for an
     * action before reportListDisplay.
     */
    public static void countRequest(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (requestCounts.containsKey(action)) {
                requestCounts.put(action, requestCounts.get(action) + 1);
            } else {
                requestCounts.put(action, 1);
            }
        }
    }

    // Reports the list display time only for the first request of an action
    public static void reportListDisplay(String action, long time) {
        // The gate passes only when the action has exactly one recorded request. An action that
        // was never counted, or counted twice, reports nothing.
        if (isSingleRequest(action)) {
            // Branches are tried in priority order, and one display yields at most one event. A
            // pending push-back always wins over the boot stages.
            if (refreshPushBack) {
                // refresh from push, report refresh list pushback
                reportPushBackRefresh(time);
            } else if (!firstBootReported && BaseMainApplication.getInstance().debugEnabled) {
                // first boot, report firstboot list display.
                reportFirstBoot(time);

            } else if (!coldBootReported && BaseMainApplication.getInstance().isOpenStyle()) {
                // cold boot, report coldboot list display.
                reportColdBoot(time);

            } else if (!hotBootReported) {
                // hot boot, report hotboot list display.
                reportHotBoot(time);

            } else if (countRequests() > 1) {
                // change channel, and list loaded already
                reportChannelChange(time);
            }
        }
    }

    private static boolean isSingleRequest(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (requestCounts.containsKey(action)) {
                // The stored Integer is unboxed for the comparison with 1.
                return requestCounts.get(action) == 1;
            }
        }
        return false;
    }

    private static int countRequests() {
        return requestCounts.size();
    }

    private static void reportFirstBoot(long requestListTime) {
        // Setting all three flags means later displays skip the cold and hot boot branches.
        firstBootReported = true;
        coldBootReported = true;
        hotBootReported = true;
        reportTimeExpend("firstboot_list_display", requestListTime);
    }

    private static void reportColdBoot(long requestListTime) {
        // Cold boot also marks hot boot as reported, so a single start yields one boot event.
        coldBootReported = true;
        hotBootReported = true;
        reportTimeExpend("coldboot_list_display", requestListTime);
    }

    private static void reportHotBoot(long requestListTime) {
        hotBootReported = true;
        reportTimeExpend("hotboot_list_display", requestListTime);
    }

    private static void reportChannelChange(long requestListTime) {
    reportTimeExpend("loaded_list_change_channel", requestListTime);
    }

    public static void setRefreshPushBack(boolean refreshPushBack) {
        NetTimeConsumeStatistics.refreshPushBack = refreshPushBack;
    }

    private static void reportPushBackRefresh(long requestListTime) {
        // Clearing the flag first ensures that only one display is reported as a push-back
        // refresh.
        refreshPushBack = false;
        reportTimeExpend("refresh_list_pushback", requestListTime);
    }

    /**
     * Per-key sample counters for detail-page timings. They are never reset.
     */
    private static int detailTextCount = 0;
    private static int firstImgCount = 0;
    private static int relevantCount = 0;
    private static int hotCommentCount = 0;
    private static int allCommentCount = 0;
    private static int mobileNetworkCount = 0;

    /**
     * Detail sampling reuses the same refreshTime as the list sampling. A value of 0 or less
     * disables it.
     */
    public static void countDetailTime(Context context, String key, long time) {
        ConfigReportListTime mConfigReportListTime = ConfigMgr.getInstance(context).getReportListTime();
        int detailTextTimes = 0;
        if (mConfigReportListTime != null) {
            detailTextTimes = mConfigReportListTime.refreshTime;
        }
        if (detailTextTimes > 0) {
            int type = -1;
            // A null key would make this String switch throw NullPointerException. The switch is
            // reached only while sampling is enabled.
            switch (key) {
                case "request_detailpage_text":
                    type = 0;
                    break;
                case "download_detailpage_firstimg":
                    type = 1;
                    break;
                case "request_relevant_recommendation":
                    type = 2;
                    break;
                case "request_hot_comment":
                    type = 3;
                    break;
                case "request_all_comment":
                    type = 4;
                    break;
                case "loaded_detailpage_mobilenetwork":
                    type = 5;
                    break;
                // Unknown keys map to -1, advance no counter and are never reported.
                default:
                    type = -1;
                    break;
            }
            switch (type) {
                // 详情正文
                case 0:
                    detailTextCount++;
                    // With refreshTime 3, the 3rd, 6th and 9th detail-text timings are reported,
                    // and the others are counted only.
                    if (detailTextCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                case 1:
                    // 首图
                    firstImgCount++;
                    if (firstImgCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                case 2:
                    // 相关推荐请求
                    relevantCount++;
                    if (relevantCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                case 3:
                    // 热门评论
                    hotCommentCount++;
                    if (hotCommentCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                case 4:
                    // 全部评论
                    allCommentCount++;
                    if (allCommentCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                case 5:
                    // 移动网络加载
                    mobileNetworkCount++;
                    if (mobileNetworkCount % detailTextTimes == 0) {
                        reportResponseTime(context, key, time);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上报详情页耗时接口
     */
    public static void reportResponseTime(Context context, String key, long time) {
        // Same event shape as reportTimeExpend, but it uses the caller's context and logs the
        // time.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, time);
            AnalysisProxy.onEvent(context, "request_success_timeexpend", jsonObject);
            LogFactory.createLog().i("news detail response time : " + time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the elapsed milliseconds of a successful flow-news request.
     */
    interface INetStatistics {

        void onTimeConsumed(long time);
    }

    private static class ProxyIRequestListener implements OnDataLoadCallBack<FlowNews> {

        INetStatistics statistics;
        OnDataLoadCallBack<FlowNews> callback;
        /**
         * The start is taken at construction, so the elapsed time includes everything up to the
         * success callback.
         */
        long startTime = System.currentTimeMillis();

        public ProxyIRequestListener(OnDataLoadCallBack<FlowNews> callback, INetStatistics statistics) {
            this.callback = callback;
            this.statistics = statistics;
            // Every proxy built sends one "index_request_all" event, so each issued request is
            // counted.
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_request_all");
        }

        @Override
        public void onSuccess(FlowNews flowNews) {
            // Timing is recorded before the wrapped callback runs, so the callback's own work is
            // not measured.
            if (statistics != null) {
                long costTime = System.currentTimeMillis() - startTime;
                statistics.onTimeConsumed(costTime);
            }

            if (callback != null) {
                callback.onSuccess(flowNews);
            }
        }

        @Override
        public void onError(int code, JSONObject errorObject, String reason) {
            // A failure sends a failure event but no timing.
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_request_failed");
            if (callback != null) {
                callback.onError(code, errorObject, reason);
            }
        }
    }
}

/*
 * Sends ad analytics events through XZReportAgent and logs each one, all from static methods. Most
 * methods put the placeholder, scenario and timing into a JSONObject and report a named custom
 * event, while reportAdShowed and reportAdClick use list show and click reports with custom
 * fields. A static map of pending request ids per placeholder links
 * reportOriginalDemandWithRequest to the three outcome reports: it registers an id, and
 * reportFillSuccessIfPending, reportFillTimeout and reportNoFill each report only if they can
 * remove that id. notifyAdClick and reportClickToBackTime share a stored record to measure the
 * time from an ad click to when that record is read.
 */
package com.misadex.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告相关数据上报
 */
public class AdStatistics {

    /**
     * Joins the load placeholder and the show placeholder in reportAdShowed and reportAdClick,
     * giving ids such as "5_7".
     */
    private static String separator = "_";

    /**
     * Maps each ad placeholder to the request ids registered by reportOriginalDemandWithRequest
     * and not yet consumed by an outcome report. Duplicate ids are kept as separate entries.
     */
    private static HashMap<String, ArrayList<String>> pendingRequests = new HashMap();
    /**
     * Starts at 0 and is used by buildRequestId only when the caller passes -1.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Returns the current value and then advances it, so ids run 0, 1, 2 and so on across the
     * process. Past Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static int nextSequence() {
        return sequence.getAndIncrement();
    }

    /**
     * Drops every pending id, so later fill, timeout or no-fill calls for those ids report nothing
     * until the ids are registered again.
     */
    public static void clearPending() {
        pendingRequests.clear();
    }

    /**
     * Example: ("1", "abc", -1) with the counter at 4 gives "1_abc_4" and advances the counter.
     * ("15", "x", 9) gives "15_x_9" without touching the counter. ("3", "abc", -1) returns "3".
     */
    public static String buildRequestId(String adPlaceHolder, String ad_id, int request_id) {

        //只有广告位 1/15 附加ad_id和请求序号，其余原样返回
        if ("1".equals(adPlaceHolder) || "15".equals(adPlaceHolder)) {
            adPlaceHolder = adPlaceHolder + "_" + ad_id + "_" + (request_id == -1 ? nextSequence() : request_id);
        }
        return adPlaceHolder;
    }

    /**
     * Creates the list the first time a placeholder is used, then appends to it. The same id added
     * twice stays in twice and needs two removals.
     */
    private static void addPending(String ad_id, String request_id) {
        ArrayList reqList = pendingRequests.get(ad_id);
        if (reqList == null) {
            reqList = new ArrayList();
            pendingRequests.put(ad_id, reqList);
        }
        reqList.add(request_id);
    }

    /**
     * ArrayList.remove(Object) takes out only the first equal entry, so this returns true once per
     * registration. That single true is what lets exactly one outcome event through.
     */
    private static boolean removePending(String ad_id, String request_id) {
        boolean remove = false;
        ArrayList reqList = pendingRequests.get(ad_id);
        if (reqList != null) {
            remove = reqList.remove(request_id);
        }
        return remove;
    }

    /**
     * Empty or null ids never count as pending. Matching here ignores case, while removePending
     * compares with equals, so the two can disagree on ids that differ only in case.
     */
    public static boolean isPending(String ad_id, String request_id) {
        if (TextUtils.isEmpty(request_id)) return false;
        boolean isPending = false;
        ArrayList reqList = pendingRequests.get(ad_id);
        if (reqList != null) {
            for (Iterator iterator = reqList.iterator(); iterator.hasNext(); ) {
                String request = (String) iterator.next();
                if (request.equalsIgnoreCase(request_id)) {
                    isPending = true;
                    break;
                }
            }
        }
        return isPending;
    }


    /**
     * app每次请求的时候上报,按广告位统计,上报参数包含广告位id,上报场景
     * event_id：original_ad_demand
     */
    public static void reportOriginalDemand(String adPlaceholder, String adSpaceSource) {
        // Reports unconditionally and registers nothing, so no outcome call is gated by it. Use
        // reportOriginalDemandWithRequest when outcomes must be paired with a request.
        try {
            LogFactory.createLog().i("AdStatistics" + " original_ad_demand adPlaceholder " + adPlaceholder + " scenario " + adSpaceSource);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            XZReportAgent.reportCustomJsonEvent("original_ad_demand", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }


    /**
     * 广告填充：event_id:ad_demand_fill_success
     *
     * @param adPlaceholder 广告位id
     * @param adSpaceSource 调用场景
     * @param consumeTime   耗时
     */
    public static void reportFillSuccess(AdModel model, String adPlaceholder, String adSpaceSource,
                                         long consumeTime) {
        try {
            // The hash covers adDesc followed by adTitle with nothing between them. So desc "ab"
            // with title "c" and desc "a" with title "bc" both hash "abc", and a null field joins
            // as the text "null". The model must be non-null, since only JSONException is caught.
            String md5 = MD5Util.getMD5(model.adDesc + model.adTitle);
            LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success adspace_id=%s, adtitle=%s, md5=%s, scenario=%s, duration_time=%d", adPlaceholder, model.adTitle, md5, adSpaceSource, consumeTime));
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            json.put("duration_time", consumeTime);
            json.put("ad_md5",md5);
            XZReportAgent.reportCustomJsonEvent("ad_demand_fill_success", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }


    /**
     * 策略B：记录request_id并上报original_ad_demand
     *
     * @param adPlaceholder 广告位id
     * @param adSpaceSource 调用场景
     * @param request_id    广告请求id
     */
    public static void reportOriginalDemandWithRequest(String adPlaceholder, String adSpaceSource, String request_id) {
        // Registration comes first and is kept even if building the JSON fails, so the later
        // outcome report is still allowed.
        addPending(adPlaceholder, request_id);
        try {
            LogFactory.createLog().i("AdStatistics original_ad_demand B adPlaceholder=" + adPlaceholder + ", scenario=" + adSpaceSource);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            XZReportAgent.reportCustomJsonEvent("original_ad_demand", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 策略B广告填充：仅当request_id仍在等待中时上报
     *
     * @param adPlaceholder 广告位id
     * @param adSpaceSource 调用场景
     * @param consumeTime   耗时
     * @param request_id    广告请求id
     */
    public static void reportFillSuccessIfPending(AdModel model, String adPlaceholder, String adSpaceSource,
                                                  long consumeTime, String request_id) {
        // Removing the id is both the check and the consumption, so a later timeout or no-fill for
        // the same id finds nothing and reports nothing. The id is consumed even when the JSON
        // step below fails.
        if (!removePending(adPlaceholder, request_id)) return;

        try {
            String md5 = MD5Util.getMD5(model.adDesc + model.adTitle);
            LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success B: adspace_id=%s, adtitle=%s, md5=%s, scenario=%s, duration_time=%d", adPlaceholder, model.adTitle, md5, adSpaceSource, consumeTime));
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            json.put("duration_time", consumeTime);
            json.put("ad_md5",md5);
            XZReportAgent.reportCustomJsonEvent("ad_demand_fill_success", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 广告读取超时
     */
    public static void reportFillTimeout(String adPlaceholder, String adSpaceSource, long consumeTimer, String request_id) {
        // Uses the same gate as reportFillSuccessIfPending, so whichever outcome call runs first
        // for an id is the only one reported.
        if (!removePending(adPlaceholder, request_id)) return;
        try {
            LogFactory.createLog().i("AdStatistics" + " ad_demand_fill_timeout adPlaceholder " + adPlaceholder + " scenario " + adSpaceSource + " duration_time " + consumeTimer);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            json.put("duration_time", consumeTimer);
            XZReportAgent.reportCustomJsonEvent("ad_demand_fill_timeout", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }


    /**
     * 广告读取不到广告
     */
    public static void reportNoFill(String adPlaceholder, String adSpaceSource, long consumeTimer, String request_id) {
        // Shares that gate, so a no-fill arriving after a fill or timeout for the same id is
        // dropped.
        if (!removePending(adPlaceholder, request_id)) return;
        try {
            LogFactory.createLog().i("AdStatistics" + " ad_demand_nofill adPlaceholder " + adPlaceholder + " scenario " + adSpaceSource + " duration_time " + consumeTimer);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("scenario", adSpaceSource);
            json.put("duration_time", consumeTimer);
            XZReportAgent.reportCustomJsonEvent("ad_demand_nofill", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }


    /**
     * 发起广告请求：event_id：ad_request
     */
    public static void reportAdRequest(String adPlaceholder) {
        // Not tied to the pending map; each call sends one ad_request event.
        try {
            LogFactory.createLog().i("AdStatistics" + " ad_request adPlaceholder " + adPlaceholder);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            XZReportAgent.reportCustomJsonEvent("ad_request", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 获取广告成功
     */
    public static void reportRequestFill(String adPlaceholder, long duration) {
        // The duration is sent as a number, unlike reportClickToBackTime, which sends its duration
        // as a string.
        try {
            LogFactory.createLog().i("AdStatistics" + " ad_request_fill adPlaceholder " + adPlaceholder + " duration_time " + duration);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("duration_time", duration);
            XZReportAgent.reportCustomJsonEvent("ad_request_fill", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 广告返回统计
     */
    public static void reportRequestResponse(String adspace_id, int requestCount,
                                             int responseCount, String adSource,
                                             String t_ads_id,
                                             long duration_time) {
        // Passing null for errorMsg leaves the ad_request_error key out of the event.
        reportRequestResponse(adspace_id, requestCount, responseCount, adSource, t_ads_id, null, duration_time);
    }

    /**
     * 广告返回统计
     */
    public static void reportRequestResponse(String adspace_id, int requestCount,
                                             int responseCount, String adSource,
                                             String t_ads_id,
                                             String errorMsg,
                                             long duration_time) {
        // Catches any Exception, not only JSONException, so no exception from building or sending
        // this event reaches the caller.
        try {
            LogFactory.createLog().i("AdStatistics" + " ad_request_response：adspace_id=" + adspace_id +
                    " request_count=" + requestCount +
                    " response_count=" + responseCount +
                    " ad_source=" + adSource +
                    " t_adspace_id=" + t_ads_id +
                    " error=" + errorMsg +
                    " duration_time=" + duration_time);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adspace_id);
            json.put("request_count", requestCount);
            json.put("response_count", responseCount);
            json.put("ad_source", adSource);
            json.put("t_adspace_id", t_ads_id);
            json.put("duration_time", duration_time);
            // The key appears only when an error text is given. Otherwise the log line above
            // prints "error=null".
            if (errorMsg != null) {
                json.put("ad_request_error", errorMsg);
            }
            XZReportAgent.reportCustomJsonEvent("ad_request_response", json, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 上报广告展示的次数,打印日志
     */
    public static void reportImpression(String adPlaceholder, int imp_position) {
        try {
            LogFactory.createLog().i("AdStatistics" + " adspace_impression adPlaceholder " + adPlaceholder + " adspace_position " + imp_position);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            // The position goes out as a string, so 3 becomes "3".
            json.put("adspace_position", imp_position + "");
            XZReportAgent.reportCustomJsonEvent("adspace_impression", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 上报广告展示的次数，附加start_type
     */
    public static void reportImpressionWithStartType(String adPlaceholder, int imp_position, String startType) {
        // Sends the same adspace_impression event as reportImpression with start_type added, and
        // writes no info log.
        try {
            JSONObject json = new JSONObject();
            json.put("adspace_id", adPlaceholder);
            json.put("adspace_position", imp_position + "");
            json.put("start_type", startType);
            XZReportAgent.reportCustomJsonEvent("adspace_impression", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }


    /**
     * 上报广告位的广告展示情况
     *
     */
    public static void reportAdShowed(Context context, AdModel model) {
        String adspace_id = model.adPlaceHolder;
        // The show placeholder is appended only when it is non-empty and different: "5" with "7"
        // gives "5_7", while "5" with "5" or "" stays "5". adPlaceHolder must be non-null whenever
        // a show placeholder is set, because equals is called on it.
        if (!TextUtils.isEmpty(model.getShowPlaceHolder()) && !adspace_id.equals(model.getShowPlaceHolder())) {
            adspace_id += separator + model.getShowPlaceHolder();
        }

        Map customFields = new HashMap();
        customFields.put("adspace_id", adspace_id);
        customFields.put("t_adspace_id", model.adUnitid);
        customFields.put("ad_md5", MD5Util.getMD5(model.adDesc + model.adTitle));
        customFields.put("adspace_position", model.adspace_position + "");

        String originAdSource = model.getOriginSource();
        try {
            // Only NumberFormatException is caught, and after such a catch the info log below
            // still runs.
            XZReportAgent.reportListShow(model.scenario, AdReportTool.resolveAdId(model.adId, UidManger.getInstance(context).getUid()), AdReportTool.buildDefaultReport(originAdSource), model.serverTime / 1000, null, null, customFields, false);
        } catch (NumberFormatException e) {
            LogFactory.createLog().e(e.toString());
        }
        LogFactory.createLog().i("AdStatistics" + " onAdShowed ADSPACE_ID=" + adspace_id + ", T_ADSPACE_ID=" + model.adUnitid + ", AD_TITLE=" + model.adTitle + ", adDesc=" + model.adDesc + ", ADSPACE_POSITION=" + model.adspace_position + ", adSource=" + originAdSource);
    }

    /**
     * 点击
     *
     */
    public static void reportAdClick(Context context, AdModel model) {
        String adspace_id = model.adPlaceHolder;
        if (!TextUtils.isEmpty(model.getShowPlaceHolder()) && !adspace_id.equals(model.getShowPlaceHolder())) {
            adspace_id += separator + model.getShowPlaceHolder();
        }

        Map customFields = new HashMap();
        customFields.put("adspace_id", adspace_id);
        customFields.put("t_adspace_id", model.adUnitid);
        customFields.put("ad_md5", MD5Util.getMD5(model.adDesc + model.adTitle));
        customFields.put("adspace_position", model.adspace_position + "");

        String originAdSource = model.getOriginSource();
        // Unlike reportAdShowed, this call has no try block. Any exception from it or from
        // resolveAdId reaches the caller, and the log line is skipped.
        XZReportAgent.reportListClick(model.scenario,
                AdReportTool.resolveAdId(model.adId, UidManger.getInstance(context).getUid()),
                AdReportTool.buildDefaultReport(originAdSource), "3", null, null, customFields, false);
        LogFactory.createLog().i("AdStatistics" + " onAdClick ADSPACE_ID=" + adspace_id + ", T_ADSPACE_ID=" + model.adUnitid
                + ", AD_TITLE=" + model.adTitle + ", ADSPACE_POSITION=" + model.adspace_position + ", AD_DESC=" + model.adDesc
                + ", AD_IMG_URL=" + model.bgUrl + ", AD_ICON_URL=" + model.iconUrl + ", adSource=" + originAdSource);
    }


    /**
     * 点击广告：借助sharepreference保存点击广告的记录，并通知对应页面
     *
     * @param adspaceId 广告位id
     */
    public static void notifyAdClick(Context context, String adspaceId, String adSource) {
        // Stores "placeholder_millis", such as "8_5000", for reportClickToBackTime to read under
        // the same key. The write is asynchronous.
        SharedPreferenceStorage.putStringAsync(context, "ad_during_click_to_back_time",
                adspaceId + "_" + System.currentTimeMillis());

        Bundle extra = new Bundle();
        extra.putString("ad_source", adSource);
        extra.putString("adspace_id", adspaceId);
        
        // Placeholder "20" notifies LoadingActivity observers, and every other placeholder
        // notifies MainHomeActivity observers. Both get ad_source and adspace_id in the bundle.
        if ("20".equals(adspaceId)) {
            EventEye.notifyObservers("ACTION_ON_AD_CLICK", "LoadingActivity", extra);
        } else {
            EventEye.notifyObservers("ACTION_ON_AD_CLICK", "MainHomeActivity", extra);
        }
        LogFactory.createLog().i("notify AdClick ad_source=" + adSource + ", adspace_id=" + adspaceId);
    }

    /**
     * 上报从点击广告到现在的时间，读取后清除sharepreference中的记录
     *
     * @param key 保存记录的key
     */
    public static void reportClickToBackTime(Context context, String key) {
        String record = SharedPreferenceStorage.getString(context, key);
        if (!TextUtils.isEmpty(record)) {
            // Split on "_" uses only the first two pieces. A placeholder that itself contains "_"
            // would put a non-numeric piece in parts[1], so the parse fails and is logged.
            String parts[] = record.split("_");
            // Returning here also skips the removal at the end, so a record without "_" stays
            // stored.
            if (parts.length < 2) return;
            try {
                JSONObject json = new JSONObject();
                json.put("adspace_id", parts[0]);

                long last_time = Long.valueOf(parts[1]);
                // Example: record "8_5000" read at time 7500 gives 2500, which is sent as the
                // string "2500".
                long duration = (System.currentTimeMillis() - last_time);
                json.put("duration_time", duration + "");//距点击广告的时间差，单位毫秒

                XZReportAgent.reportCustomJsonEvent("ad_during_click_to_back_time", json, null);
            } catch (Exception e) {
                LogFactory.createLog().e(e.toString());
            }
        }

        // Runs for empty records and after caught parse errors, so a record is cleared once read
        // unless the length check returned early.
        SharedPreferenceStorage.removeAsync(context, key);
    }

}

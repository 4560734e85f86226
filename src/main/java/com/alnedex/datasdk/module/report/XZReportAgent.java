/*
 * Static entry points for analytics events: each method logs the call, takes the time it needs and
 * hands the arguments to ReportEventCreateManager. List and page enter calls and content read
 * start record both a wall-clock reading and a monotonic nanoTime reading, while the matching exit
 * and read-end calls record only a nanoTime reading. Custom events share one manager method and
 * are told apart by an action type code: 0 for int, 1 for String and 2 for JSON values. The short
 * overloads fill in defaults: list show and click report immediately, and custom events do not.
 */
package com.alnedex.datasdk.module.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.log.LogFactory;
import com.ysj.log.L;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报Agent，封装各类上报事件的接口
 */

public class XZReportAgent {

    /**
     * The private constructor stops instances from being created, so every member is used through
     * the class.
     */
    private XZReportAgent() {
    }


    /**
     * 上报列表进入事件
     */
    public static void enterList(@NonNull String scenario) {
        // Delegates with a null extra map, so the map handling lives only in enterListWithExtra.
        enterListWithExtra(scenario, null);
    }

    public static void enterListWithExtra(@NonNull String scenario, @Nullable Map<String, String> extraInfoMap) {
        L.log("DataSDK", "进入列表：scenario = " + scenario + " extra = " + extraInfoMap);
        // Both clocks are read back to back: currentTimeMillis gives the absolute time of entry,
        // and nanoTime gives a reading that clock changes cannot shift, which suits measuring how
        // long the list stays open.
        long intoTime = System.currentTimeMillis();
        long intoNanoTime = System.nanoTime();
        ReportEventCreateManager.createListEnterEvent(scenario, intoTime, intoNanoTime, extraInfoMap);
    }

    /**
     * 上报列表退出事件
     */
    public static void exitList(@NonNull String scenario) {
        L.log("DataSDK", "退出列表：scenario = " + scenario);
        // Only a nanoTime reading is taken here, with no wall-clock time, so it can only be
        // compared against another nanoTime reading such as the one taken on entry.
        long outNanoTime = System.nanoTime();
        ReportEventCreateManager.createListExitEvent(scenario, outNanoTime);
    }

    /**
     * 列表退出（进入）事件上报，任一时间不大于0时不上报。
     */
    public static void reportListExit(@NonNull String scenario, long intoTime, long intoNanoTime, long outNanoTime, @Nullable Map<String, String> extraInfoMap) {
        // Any timestamp that is zero or negative drops the call, for example an unset intoTime of
        // 0. The log line sits after this guard, so dropped calls leave no trace.
        if (intoTime <= 0 || intoNanoTime <= 0 || outNanoTime <= 0) {
            return;
        }
        L.log("DataSDK", "onListReport 退出列表：scenario = " + scenario);
        ReportEventCreateManager.createListReportEvent(scenario, intoTime, intoNanoTime, outNanoTime, extraInfoMap);
    }

    /**
     * 上报列表资讯展现事件，立即上报
     */
    public static void reportListShow(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode, long pos, @Nullable String fpt, @Nullable String fpp, @Nullable Map<String, String> extraInfoMap) {
        // This short overload always reports immediately by passing true.
        reportListShow(scenario, contentId, readMode, pos, fpt, fpp, extraInfoMap, true);
    }

    /**
     * 上报列表资讯展现事件
     *
     * @param reportImmediately 是否立即上报
     */
    public static void reportListShow(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode,
                                      long pos, @Nullable String fpt, @Nullable String fpp,
                                      @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {
        L.log("DataSDK", "列表资讯展现：scenario = " + scenario + " contentId = " + contentId + " extra = " + extraInfoMap);
        // The value comes from System.currentTimeMillis, so it is wall-clock milliseconds since
        // the epoch, not a nanoTime reading.
        long showTime = System.currentTimeMillis();
        // pos is passed as a long here, while the click methods take it as a String.
        ReportEventCreateManager.createListShowEvent(scenario, contentId, readMode, pos, fpt, fpp, showTime, extraInfoMap, reportImmediately);
    }

    /**
     * 上报列表点击事件，立即上报
     */
    public static void reportListClick(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode,
                                       String pos, @Nullable String fpt, @Nullable String fpp,
                                       @Nullable Map<String, String> extraInfoMap) {
        // Like the show overload, the short click form passes true for reportImmediately.
        reportListClick(scenario, contentId, readMode, pos, fpt, fpp, extraInfoMap, true);
    }

    /**
     * 上报列表点击事件
     *
     * @param reportImmediately 是否立即上报
     */
    public static void reportListClick(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode,
                                       String pos, @Nullable String fpt, @Nullable String fpp,
                                       @Nullable Map<String, String> extraInfoMap,
                                       boolean reportImmediately) {
        L.log("DataSDK", "列表资讯点击：scenario = " + scenario + " contentId = " + contentId + " extra = " + extraInfoMap);
        // Click time is wall-clock only, with no nanoTime reading, because a click has no
        // duration.
        long clickTime = System.currentTimeMillis();
        ReportEventCreateManager.createListClickEvent(scenario, contentId, readMode, pos, fpt, fpp, clickTime, extraInfoMap, reportImmediately);
    }

    /**
     * 上报内容条目阅读开始
     *
     * @param contentId   文章id
     * @param netProvider 网络类型
     */
    public static void startContentRead(@NonNull String scenario, @NonNull String contentId, int netProvider, @Nullable Map<String, String> extraInfoMap) {
        L.log("DataSDK", "内容条目阅读开始 scenario = " + scenario + " contentId = " + contentId + " extra = " + extraInfoMap);
        long startTime = System.currentTimeMillis();
        // The nanoTime reading pairs with the one endContentRead and endContentReadAndReport pass,
        // and startTime gives the absolute start.
        long startNanoTime = System.nanoTime();
        ReportEventCreateManager.createContentReadStartEvent(scenario, contentId, startTime, startNanoTime, netProvider, extraInfoMap);
    }

    /**
     * 上报播放时长
     *
     * @param playDuration 播放时长（毫秒）
     */
    public static void reportPlayDuration(@NonNull String scenario, @NonNull String contentId, int playDuration) {
        // playDuration is an int of milliseconds, so the largest value it can hold is 2147483647
        // ms, about 24.8 days.
        L.log("DataSDK", "内容条目阅读播放时长 scenario = " + scenario + " contentId = " + contentId + " playDuration = " + playDuration + "ms");
        ReportEventCreateManager.createPlayDurationEvent(scenario, contentId, playDuration);
    }

    /**
     * 上报阅读完成度
     *
     * @param proportion 阅读完成度
     */
    public static void reportReadProgress(@NonNull String scenario, @NonNull String contentId, int proportion) {
        L.log("DataSDK", "内容条目阅读完成度 scenario = " + scenario + " contentId = " + contentId + " proportion = " + proportion);
        // proportion is forwarded as given; no range is checked here.
        ReportEventCreateManager.createReadProgressEvent(scenario, contentId, proportion);
    }

    /**
     * 上报内容条目阅读结束
     *
     * @param contentId 文章id
     */
    public static void endContentRead(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode, @Nullable String fpt, @Nullable String fpp) {
        L.log("DataSDK", "内容条目阅读结束 scenario = " + scenario + " contentId = " + contentId);
        // System.nanoTime() is evaluated as an argument at call time, so the end reading is the
        // moment this method runs; no wall-clock time is sent.
        ReportEventCreateManager.createContentReadEndEvent(scenario, contentId, readMode, fpt, fpp, System.nanoTime());
    }

    /**
     * 上报内容条目阅读结束（另一种上报方式）
     */
    public static void endContentReadAndReport(@NonNull String scenario, @NonNull String contentId, @NonNull String readMode, @Nullable String fpt, @Nullable String fpp) {
        L.log("DataSDK", "内容条目阅读结束 scenario = " + scenario + " contentId = " + contentId);
        // Takes the same end reading as endContentRead but goes to a different manager method.
        ReportEventCreateManager.createContentReadEndAndReportEvent(scenario, contentId, readMode, fpt, fpp, System.nanoTime());
    }

    /**
     * 上报页面进入事件
     *
     * @param activityName 页面名称
     */
    public static void enterPage(@NonNull String activityName, @Nullable Map<String, String> extraInfoMap) {
        // TextUtils.isEmpty is true for both null and "", so a null name is caught here despite
        // the annotation, and the method returns before any event is created.
        if (TextUtils.isEmpty(activityName)) {
            LogFactory.createLog().i("activityName is null !!!");
            return;
        }
        L.log("DataSDK", "进入页面：" + activityName);
        long intoTime = System.currentTimeMillis();
        long intoNanoTime = System.nanoTime();
        ReportEventCreateManager.createPageEnterEvent(activityName, intoTime, intoNanoTime, extraInfoMap);
    }

    /**
     * 上报页面退出事件
     *
     * @param activityName 页面名称
     */
    public static void exitPage(@NonNull String activityName) {
        // Same guard as enterPage, so a page exit with a null or empty name creates no event.
        if (TextUtils.isEmpty(activityName)) {
            LogFactory.createLog().i("activityName is null !!!");
            return;
        }
        L.log("DataSDK", "退出页面：" + activityName);
        long outNanoTime = System.nanoTime();
        ReportEventCreateManager.createPageExitEvent(activityName, outNanoTime);
    }


    /**
     * 自定义事件，int 类型的值
     */
    public static void reportCustomIntEvent(@NonNull String actionName, int actionValue, @Nullable Map<String, String> extraInfoMap) {
        // Custom events default to false for reportImmediately, unlike the list show and click
        // defaults.
        reportCustomIntEvent(actionName, actionValue, extraInfoMap, false);
    }

    public static void reportCustomIntEvent(@NonNull String actionName, int actionValue,
                                            @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {
        L.log("DataSDK", "自定义事件：actionType = 0 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + reportImmediately);
        // Action type 0 with the int turned into text, for example 42 becomes "42"; the JSON
        // argument is null because only the string slot is used.
        ReportEventCreateManager.createCustomEvent(actionName, String.valueOf(actionValue), null, 0, System.currentTimeMillis(), extraInfoMap, reportImmediately);
    }

    /**
     * 自定义事件，String 类型的值
     */
    public static void reportCustomStringEvent(@NonNull String actionName, @NonNull String actionValue, @Nullable Map<String, String> extraInfoMap) {
        reportCustomStringEvent(actionName, actionValue, extraInfoMap, false);
    }

    public static void reportCustomStringEvent(@NonNull String actionName, @NonNull String actionValue,
                                               @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {
        L.log("DataSDK", "自定义事件：actionType = 1 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + reportImmediately);
        // Action type 1 passes the string value unchanged, again with a null JSON argument.
        final int type = 1;
        ReportEventCreateManager.createCustomEvent(actionName, actionValue, null, type, System.currentTimeMillis(), extraInfoMap, reportImmediately);
    }

    /**
     * 自定义事件，json 类型的值
     */
    public static void reportCustomJsonEvent(@NonNull String actionName, @NonNull JSONObject actionValue, @Nullable Map<String, String> extraInfoMap) {
        reportCustomJsonEvent(actionName, actionValue, extraInfoMap, false);
    }

    public static void reportCustomJsonEvent(@NonNull String actionName, @NonNull JSONObject actionValue,
                                             @Nullable Map<String, String> extraInfoMap, boolean reportImmediately) {

        L.log("DataSDK", "自定义事件：actionType = 2 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + reportImmediately);
        // This null check runs after logging, so a null value is logged as "null" by string
        // concatenation and then dropped without creating an event.
        if (actionValue == null) {
            return;
        }
        // Action type 2 leaves the string slot null and carries the JSONObject in its own
        // argument.
        ReportEventCreateManager.createCustomEvent(actionName, null, actionValue, 2, System.currentTimeMillis(), extraInfoMap, reportImmediately);
    }

    public static void reportScenario(String scenario) {
        // Delegates with a null extra map.
        reportScenarioWithExtra(scenario, null);
    }

    /**
     * 上报场景
     */
    public static void reportScenarioWithExtra(String scenario, @Nullable Map<String, String> extraInfoMap) {

        // Unlike the other methods, this one neither logs nor takes a timestamp, and scenario is
        // not checked before it is forwarded.
        ReportEventCreateManager.createScenarioEvent(scenario, extraInfoMap);
    }

}

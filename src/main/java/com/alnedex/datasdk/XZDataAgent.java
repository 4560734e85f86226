/*
 * Turns SDK calls into POST requests against endpoints taken from HttpUrlConstants. Each public
 * method builds a parameter map from CommonParams (fillCommonParams on a new HashMap,
 * newCommonParams, or one of its build* helpers), adds its own keys, and passes the map and a
 * callback to postSigned, which adds the uid and calls XZNetRequest.post. Methods that return
 * typed results wrap an OnDataLoadCallBack in a SimpleRequestCallback whose parseResponse turns
 * the JSON into FlowNews, NewsDetailInfo, Boolean, String or the raw JSONObject. The feed parsers
 * also update shared SDK state (locale, reset notices, expiry times, scenario ids and the
 * read/unread duplicate store) inside blocks synchronized on XZDataAgent.class. File uploads use
 * postMultipart instead of postSigned.
 */
package com.alnedex.datasdk;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.common.Session;
import com.alnedex.datasdk.model.entity.feedback.XZDataFeedbackModel;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.NewsInfoDeDuplicationManager;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.IRequestCallback.IRequestCallbackAdapter;
import com.alnedex.datasdk.network.IRequestCallback.SimpleRequestCallback;
import com.alnedex.datasdk.network.InvxxTea;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.datasdk.util.NewsDetailTools;
import com.ysj.log.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XZDataAgent {
    /**
     * The URL table is read once when the class loads. Each request then reads its endpoint field
     * from this instance at the time the call is made.
     */
    private static HttpUrlConstants urls = HttpUrlConstants.getInstance();

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private XZDataAgent() {

    }

    /**
     * Requests the feed with operation 3. requestFlowNews still replaces this with 1 when
     * ExpireManager reports the region as expired.
     */
    public static void loadFlowNews(String region, int count, int contentType, int linkType, int display, boolean skipDeduplication,
                                    OnDataLoadCallBack<com.alnedex.datasdk.model.entity.news.FlowNews> callback) {
        requestFlowNews(region, count, contentType, linkType, display, skipDeduplication, callback, 3);

    }

    /**
     * Same as loadFlowNews except that the operation passed down is 2. An expired region still
     * forces operation 1.
     */
    public static void loadFlowNewsSecondary(String region, int count, int contentType, int linkType, int display,
                                             boolean skipDeduplication, OnDataLoadCallBack<com.alnedex.datasdk.model.entity.news.FlowNews> callback) {
        requestFlowNews(region, count, contentType, linkType, display, skipDeduplication, callback, 2);

    }

    /**
     * Uses a fixed region and fixed content, link and display values with operation 3.
     * countPerPage becomes the request count, so this is the same path as loadFlowNews with preset
     * filters.
     */
    public static void loadDefaultFlowNews(OnDataLoadCallBack<com.alnedex.datasdk.model.entity.news.FlowNews> callback, int countPerPage, boolean skipDeduplication) {
        String region = "0x0712ff";
        int contentType = 1;
        int linkType = 14;
        int display = 12591;
        requestFlowNews(region, countPerPage, contentType, linkType, display, skipDeduplication, callback, 3);
    }

    /**
     * 过期的栏目强制使用 operation 1
     */
    private static void requestFlowNews(String region, int count, int contentType, int linkType, int display, boolean skipDeduplication,
                                        OnDataLoadCallBack<FlowNews> callback, int operation) {

        // Expiry is checked when the request is built, not when the response arrives. The captured
        // flag also decides later, in parseFlowNews, whether saveScenarioSid runs.
        boolean expire = ExpireManager.getInstance().isExpired(region);
        // An expired region always uses fetch type 1, whatever the caller asked for. For example,
        // loadFlowNewsSecondary on an expired region sends 1 instead of 2.
        int fetchType = expire ? 1 : operation;
        Map<String, String> params = CommonParams.getInstance().buildFlowNewsParams(region, count,
                contentType, linkType, display, fetchType);
        // ability_type is the value 1 formatted by intToHexString with width 8. loadLatestNews and
        // searchNews format their filter fields with the same helper.
        params.put("ability_type", StringUtils.intToHexString(1, 8));
        // This anonymous SimpleRequestCallback only overrides parseResponse. It captures region,
        // count, expire and skipDeduplication from the enclosing call, so each request keeps its
        // own values.
        IRequestCallback requestCallback = new SimpleRequestCallback<FlowNews>(callback) {
            @Override
            public Object parseResponse(final JSONObject data) {
                return parseFlowNews(data);
            }

            // Measures only items with display == 2, at 18sp text, and stores the number of
            // wrapped lines in title_line_count. Other items keep whatever FlowNews.parse gave
            // them. XZSDKManager.appContext must already be set when a response is parsed.
            private void computeTitleLines(ArrayList<FlowNewsinfo> flowNewsInfos) {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(DensityUtils.sp2px(XZSDKManager.appContext, 18));
                for (FlowNewsinfo flowNewsInfo : flowNewsInfos) {
                    if (flowNewsInfo.display == 2) {
                        // The wrap width is the device width minus 148dp, with line spacing 1.0,
                        // no extra spacing and no padding. So the count reflects plain wrapping
                        // only: on a 1080px screen at density 3, titles wrap at 1080 − 444 =
                        // 636px.
                        StaticLayout layout = new StaticLayout(flowNewsInfo.title, textPaint,
                                DeviceConfig.getDeviceWidth() - DensityUtils.dp2px(XZSDKManager.appContext, 148), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        flowNewsInfo.title_line_count = layout.getLineCount();
                    }
                }
            }

            public FlowNews parseFlowNews(JSONObject data) {
                // The class-wide lock is also taken by the parsers in loadNewsDetail,
                // loadFlowNewsByScenario and loadLatestNews. Concurrent responses therefore apply
                // their locale, expiry and duplicate-store changes one at a time, and the
                // duplicate checks below see a consistent store.
                synchronized (XZDataAgent.class) {
                    // The reset notice fires only when the key is present and equals 1. It is sent
                    // before parsing, so listeners hear about it before the new items reach the
                    // callback.
                    if (data.has("reset") && data.optInt("reset") == 1) { // 需要清空栏目
                        XZSDKManager.notifyReset(region);
                    }

                    // Only the region "0x0713ff" takes its expiry time from the response and gets
                    // generated descriptions below. For every other region, a request that was
                    // built while expired records the scenario sid instead.
                    boolean isSUS = "0x0713ff".equals(region);
                    if (isSUS) {
                        if (data.has("t_expire_c")) {
                            long millis = data.optLong("t_expire_c");
                            // The expiry time is written only when t_expire_c is present. A
                            // response without it leaves the previously stored time untouched.
                            XZSDKManager.setExpireTime(region, millis);
                        }
                    } else if (expire) {
                        ExpireManager.getInstance().saveScenarioSid(region);
                    }
                    if (data.has("upack")) {
                        // Whenever the response carries upack, it is handed to setLocale. The
                        // other feed and detail parsers in this class do the same.
                        XZSDKManager.setLocale(data.optString("upack"));
                    }

                    // Title measurement runs right after parsing and before duplicate removal, so
                    // items that the passes below drop have also been measured.
                    FlowNews flowNews = FlowNews.parse(data, region);
                    computeTitleLines(flowNews.newsBlocks);

                    // 这里拼接描述信息
                    if (isSUS) {
                        // Each item's desc is built from its detail content. Items with link_type
                        // 8192 use html_paragraphs as one piece; all others concatenate their
                        // paragraph list.
                        for (FlowNewsinfo flowNewsinfo : flowNews.newsBlocks) {
                            StringBuilder sb = new StringBuilder("");
                            if (flowNewsinfo.link_type == 8192) {
                                if (StringUtils.isNotEmpty(flowNewsinfo.newsDetailInfo.html_paragraphs)) {
                                    sb.append(StringUtils.handlerContentText(flowNewsinfo.newsDetailInfo.html_paragraphs));
                                }
                            } else {
                                if (!ListUtils.isEmpty(flowNewsinfo.newsDetailInfo.paragraphs)) {
                                    // Paragraphs that are empty or the literal "null" after
                                    // handlerContentText are skipped. Each kept paragraph gets "
                                    // \n" appended. The length check runs after each paragraph, so
                                    // the last one can go well past 90: with 60- and 50-character
                                    // paragraphs the builder reaches 62, then 114, and then the
                                    // loop stops.
                                    for (NewsDetailParagraph newsDetailParagraph : flowNewsinfo.newsDetailInfo.paragraphs) {
                                        String tempParagraph = StringUtils.handlerContentText(newsDetailParagraph.paragraph);
                                        if (StringUtils.isNotEmpty(tempParagraph) && !"null".equalsIgnoreCase(tempParagraph)) {
                                            sb.append(tempParagraph);
                                            sb.append(" \n");
                                        }
                                        if (sb.length() > 90) {
                                            break;
                                        }
                                    }

                                }
                            }
                            // Html.fromHtml removes markup, so tags count toward the 90-character
                            // check above but not toward the 120-character cut here. Text longer
                            // than 120 characters is truncated to exactly 120, even mid-word.
                            String content = Html.fromHtml(sb.toString()).toString();
                            if (content.length() > 120) {
                                content = content.substring(0, 120);
                            }
                            flowNewsinfo.desc = content;

                        }
                    }


                    NewsInfoDeDuplicationManager newsInfoDeDuplicationManager = NewsInfoDeDuplicationManager.getInstance();
                    // trimScenario runs before any duplicate check below. Whatever it removes from
                    // the store for this region no longer counts against the items in this batch.
                    if (flowNews.reset) {
                        newsInfoDeDuplicationManager.trimScenario(region);
                    }

                    // 清除资讯流重复资讯
                    if (!skipDeduplication && flowNews.newsBlocks != null) {
                        // unavailableIds collects every content_id removed by either pass so that
                        // a single summary report can be sent at the end. It is created only on
                        // the first removal, so a batch with no removals allocates nothing and
                        // sends no report.
                        ArrayList<String> unavailableIds = null;
                        ArrayList<String> topIds = null;
                        // First pass: in list order, it removes any item whose id matches an
                        // earlier pinned item (top == 1), whether or not the later item is pinned.
                        // For example, [A(top), B, A(top)] drops the second A. An item that comes
                        // before the first pinned copy of its id is kept here.
                        Iterator<FlowNewsinfo> topIterator = flowNews.newsBlocks.iterator();
                        while (topIterator.hasNext()) {
                            FlowNewsinfo flowNewsinfo = topIterator.next();
                            if (topIds != null) {
                                if (topIds.contains(flowNewsinfo.content_id)) {
                                    topIterator.remove();
                                    if (unavailableIds == null) {
                                        unavailableIds = new ArrayList<>(2);
                                    }
                                    unavailableIds.add(flowNewsinfo.content_id);
                                    continue;
                                }
                            }
                            if (flowNewsinfo.top == 1) {
                                if (topIds == null) {
                                    topIds = new ArrayList<>();
                                }
                                topIds.add(flowNewsinfo.content_id);
                            }
                        }

                        // Second pass: with the full set of pinned ids known, it removes any
                        // unpinned item that shares an id with a pinned one, wherever it sits. For
                        // example, [X, X(top)] survives the first pass because X was checked
                        // before topIds existed; here the first X is removed.
                        Iterator<FlowNewsinfo> iterator = flowNews.newsBlocks.iterator();
                        while (iterator.hasNext()) {
                            FlowNewsinfo flowNewsinfo = iterator.next();
                            if (topIds != null && flowNewsinfo.top != 1) {
                                if (topIds.contains(flowNewsinfo.content_id)) {
                                    iterator.remove();
                                    if (unavailableIds == null) {
                                        unavailableIds = new ArrayList<>(2);
                                    }
                                    unavailableIds.add(flowNewsinfo.content_id);
                                    continue;
                                }
                            }
                            // Pinned items are never dropped for being read or unread. A pinned
                            // item is only added to the unread set when the store has no record of
                            // it in either set.
                            if (flowNewsinfo.top == 1) {
                                if (!(newsInfoDeDuplicationManager.isRead(flowNewsinfo.scenario, flowNewsinfo.content_id)) && !newsInfoDeDuplicationManager.isUnread(flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                    newsInfoDeDuplicationManager.addUnread(flowNewsinfo.scenario, flowNewsinfo.content_id);
                                }
                            } else {
                                //已读
                                if (newsInfoDeDuplicationManager.isRead(flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                    iterator.remove();
                                    XZReportAgent.reportCustomStringEvent("NewsInfo_Duplication", String.format("impressed scenario:%s,contentId:%s", flowNewsinfo.scenario, flowNewsinfo.content_id), null);
                                    if (unavailableIds == null) {
                                        unavailableIds = new ArrayList<>(2);
                                    }
                                    unavailableIds.add(flowNewsinfo.content_id);
                                    L.debug("DataSDK", "与已读资讯重复 scenario = " + region + " contentId = " + flowNewsinfo.content_id);
                                } else if (newsInfoDeDuplicationManager.isUnread(flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                    XZReportAgent.reportCustomStringEvent("NewsInfo_Duplication", String.format("unimpressed scenario:%s,contentId:%s", flowNewsinfo.scenario, flowNewsinfo.content_id), null);
                                    iterator.remove();
                                    if (unavailableIds == null) {
                                        unavailableIds = new ArrayList<>(2);
                                    }
                                    unavailableIds.add(flowNewsinfo.content_id);
                                    L.debug("DataSDK", "与未读资讯重复 scenario = " + region + " contentId = " + flowNewsinfo.content_id);
                                } else {
                                    //放入未读
                                    newsInfoDeDuplicationManager.addUnread(flowNewsinfo.scenario, flowNewsinfo.content_id);

                                }
                            }
                        }
                        // Removed ids are joined with underscores, so [a, b, c] becomes "a_b_c".
                        // The report pairs this with the requested count, the server's count and
                        // the number removed. A JSONException only prints a stack trace, and the
                        // filtered feed is still returned.
                        if (unavailableIds != null) {
                            StringBuilder contentIdSb = new StringBuilder();
                            for (int i = 0, size = unavailableIds.size(); i < size; i++) {
                                contentIdSb.append(unavailableIds.get(i));
                                if (i != size - 1) {
                                    contentIdSb.append("_");
                                }
                            }
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("request_num", count);
                                jsonObject.put("server_return_num", flowNews.count);
                                jsonObject.put("removed_num", unavailableIds.size());
                                jsonObject.put("scenario", region);
                                jsonObject.put("contentId", contentIdSb.toString());
                                XZReportAgent.reportCustomJsonEvent("NewsInfo_Duplicate_removed", jsonObject, null);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }

                        }

                    }
                    // The returned list can be shorter than both the requested count and
                    // flowNews.count, because of the removals above.
                    return flowNews;
                }
            }
        };
        // Only the request is sent here. All the parsing and state updates above run later, when
        // the response reaches requestCallback.
        postSigned(urls.flowNews, params, requestCallback);
    }

    public static void loadNewsDetail(String id, String region, int display,
                                      OnDataLoadCallBack<com.alnedex.datasdk.model.entity.news.NewsDetailInfo> callback) {
        // Detail requests carry the item id, region and display value through
        // CommonParams.buildNewsDetailParams.
        Map<String, String> params = CommonParams.getInstance().buildNewsDetailParams(id, region, display);
        SimpleRequestCallback newsDetailCallback = new SimpleRequestCallback<NewsDetailInfo>(callback) {

            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return parseDetail(data);
            }

            // Only the locale update is done under the class lock. NewsDetailTools.parseNewsDetail
            // runs outside it and needs XZSDKManager.appContext.
            public NewsDetailInfo parseDetail(@NonNull JSONObject data) {
                synchronized (XZDataAgent.class) {
                    if (data.has("upack")) {
                        XZSDKManager.setLocale(data.optString("upack"));
                    }
                }
                return NewsDetailTools.parseNewsDetail(XZSDKManager.appContext, data);
            }
        };
        postSigned(urls.newsDetail, params, newsDetailCallback);
    }

    /**
     * Unlike requestFlowNews, this path does no expiry check, title measurement, description
     * building or duplicate removal. It only applies upack and parses under the given scenario.
     */
    public static void loadFlowNewsByScenario(String scenario, String id, int contentType, int linkType, int count, OnDataLoadCallBack<FlowNews> callback) {
        Map<String, String> params = CommonParams.getInstance().buildScenarioNewsParams(scenario, id, contentType, linkType, count);
        SimpleRequestCallback flowNewsCallback = new SimpleRequestCallback<FlowNews>(callback) {

            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return parseFlowNews(data);
            }

            public FlowNews parseFlowNews(@NonNull JSONObject data) {
                synchronized (XZDataAgent.class) {
                    if (data.has("upack")) {
                        XZSDKManager.setLocale(data.optString("upack"));
                    }
                }
                return FlowNews.parse(data, scenario);
            }
        };
        postSigned(urls.scenarioNews, params, flowNewsCallback);
    }

    /**
     * 加载频道
     *
     * @param ch_ver     频道version
     * @param callback
     */
    public static void loadChannels(String ch_ver, IRequestCallback callback) {
        // api_ch_ver is always sent as "0", next to the caller's ch_ver.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        int api_ch_ver = 0;
        params.put("ch_ver", ch_ver);
        params.put("api_ch_ver", api_ch_ver + "");
        postSigned(urls.channels, params, callback);
    }

    /**
     * 加载频道配置
     */
    public static void loadUserChannels(String ch_ver, IRequestCallback callback) {
        // Builds the same ch_ver and api_ch_ver pair as loadChannels but posts to the user channel
        // endpoint.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        int api_ch_ver = 0;
        params.put("ch_ver", ch_ver);
        params.put("api_ch_ver", api_ch_ver + "");

        postSigned(urls.userChannel, params, callback);
    }

    public static void updateUserChannels(String channels, IRequestCallback callback) {
        // The channels string is passed to buildUpdateChannelParams exactly as the caller
        // formatted it.
        Map<String, String> param = CommonParams.getInstance().buildUpdateChannelParams(channels);
        postSigned(urls.updateChannel, param, callback);
    }

    public static void checkUpgrade(int versionCode, IRequestCallback callback) {
        Map<String, String> param = CommonParams.getInstance().buildUpgradeParams(versionCode);
        postSigned(urls.upgrade, param, callback);
    }

    public static void thumbContent(String contentId, int type, IRequestCallback callback) {
        // Parameters come from buildThumbParams with the content id and the type number.
        Map<String, String> param = CommonParams.getInstance().buildThumbParams(contentId, type);
        postSigned(urls.userThumb, param, callback);
    }

    public static void bindPushToken(String token, boolean newSwitch, boolean mesgSwitch,
                                      IRequestCallback callback) {
        // Both switches are sent as "1" for true and "0" for false, together with the push token.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("token", token);
        params.put("mesgSwitch", mesgSwitch ? "1" : "0");
        params.put("newSwitch", newSwitch ? "1" : "0");
        postSigned(urls.bindToken, params, callback);

    }

    /**
     * @param contentId        资讯ID 或 视频ID
     * @param contentType      资讯数据类型
     * @param childCommentSwitch 未使用，固定传2
     * @param currPage         当前页码
     * @param sizePerPage      每页数量
     */
    public static void loadCommentsByPage(String contentId, String contentType, String childCommentSwitch,
                                          int currPage, int sizePerPage, IRequestCallback callback) {
        // Page number and page size are sent as decimal strings. childCommentSwitch is always the
        // literal "2", whatever value the caller passes.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("currPage", currPage + "");
        params.put("sizePerPage", sizePerPage + "");
        params.put("childCommentSwitch", "2");//是否获取子评论信息，默认传2
        postSigned(urls.comments, params, callback);
    }

    public static void loadCommentPage(String contentId, String commId, int currPage, int sizePerPage, IRequestCallback rc) {
        // Checks input before any request: an empty commId, or a page or page size below 1,
        // reports error code -6 through rc and returns. With a null rc the call returns silently.
        // contentId is not checked.
        if (TextUtils.isEmpty(commId)
                || currPage < 1
                || sizePerPage < 1) {
            if (rc != null) {
                rc.onError(-6, null, "commId or currPage or sizePerPage is illegal");
            }
            return;
        }
        Map<String, String> param = CommonParams.getInstance().buildCommentReplyParams(commId, currPage, sizePerPage, contentId);
        postSigned(urls.commentReplies, param, rc);
    }

    public static void loadAdConfig(String strEtag, IRequestCallback callback) {
        // The caller's etag string is sent under the key ver.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("ver", strEtag);
        postSigned(urls.adConfig, params, callback);
    }

    public static void loadSwitchConfig(String strEtag, int phoneX, int phoneY,
                                        IRequestCallback callback) {
        // Screen dimensions are sent as decimal strings next to ver.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("ver", strEtag);
        params.put("phoneX", phoneX + "");
        params.put("phoneY", phoneY + "");
        postSigned(urls.switchConfig, params, callback);
    }

    public static void loadIncrConfig(String ver, String configApiVer, String phoneX,
                                         String phoneY, String cardStyleLevel, final IRequestCallback callback) {
        // This wrapper reads the session TTL from the raw response before passing every call on to
        // the caller's callback. A null callback is allowed: parseResponse then returns null and
        // the other methods do nothing.
        IRequestCallback wrapperCallback = new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject data) {
                checkSessionTtl(data);
                if (callback != null) {
                    return callback.parseResponse(data);
                } else {
                    return null;
                }
            }

            @Override
            public void onResult(Result result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError(int code, JSONObject data, String content) {
                if (callback != null) {
                    callback.onError(code, data, content);
                }
            }

            // Acts only on responses with code 200 and a non-empty data array, looking for entries
            // whose configName is appSession. If such an entry lacks configData or sessionTtl, the
            // scan stops there and later entries go unread. When several entries set a TTL, the
            // last one written wins.
            private void checkSessionTtl(JSONObject data) {
                if (data != null && data.optInt("code") == 200) {
                    JSONArray dataArr = data.optJSONArray("data");
                    if (dataArr != null && dataArr.length() > 0) {
                        int len = dataArr.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = dataArr.optJSONObject(i);
                            if (temp != null && "appSession".equals(temp.optString("configName"))) {
                                JSONObject dataJson = temp.optJSONObject("configData");
                                if (dataJson == null || !dataJson.has("sessionTtl")) {
                                    return;
                                }
                                // sessionTtl arrives in seconds and is stored in milliseconds, so
                                // 1800 becomes 1,800,000. A value optLong cannot read as a number
                                // becomes 0.
                                long sessionTtlSecond = dataJson.optLong("sessionTtl");
                                long ttlMs = sessionTtlSecond * 1000;
                                Session.getInstance().setSessionTtl(ttlMs);
                            }
                        }
                    }
                }
            }
        };
        // Every config field arrives already as a string and is sent unchanged.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("ver", ver);
        params.put("configApiVer", configApiVer);
        params.put("phoneX", phoneX);
        params.put("phoneY", phoneY);
        params.put("cardStyleLevel", cardStyleLevel);
        postSigned(urls.incrConfig, params, wrapperCallback);
    }

    /**
     * 提交反馈
     *
     * @param feedback 反馈内容
     * @param callback callback
     */
    public static void submitFeedback(String feedback, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The feedback string goes under feedbackInfo to the noInterest endpoint, the same key and
        // URL that submitFeedbackList uses.
        CommonParams.getInstance().fillCommonParams(params);
        params.put("feedbackInfo", feedback);
        postSigned(urls.noInterest, params, callback);
    }

    /**
     * 提交反馈
     *
     * @param feedbackModels list
     * @param callback       callback
     */
    public static void submitFeedbackList(ArrayList<XZDataFeedbackModel> feedbackModels, IRequestCallback callback) {
        // A null list sends an empty string under feedbackInfo. A non-null list that yields no
        // entries sends "[]".
        String feedback = "";
        if (feedbackModels != null) {
            JSONArray jsonArray = new JSONArray();
            for (XZDataFeedbackModel feedbackModel :
                    feedbackModels) {
                try {
                    // Entries without a contentId or feedbackId are skipped. feedbackType is added
                    // only when non-null, and remark only when non-empty. A null element throws
                    // inside the try, is printed and skipped, and the loop goes on.
                    if (TextUtils.isEmpty(feedbackModel.contentId) || TextUtils.isEmpty(feedbackModel.feedbackId)) {
                        continue;
                    }
                    JSONObject feedbackJson = new JSONObject();
                    feedbackJson.put("contentId", feedbackModel.contentId);
                    feedbackJson.put("feedbackId", feedbackModel.feedbackId);
                    if (feedbackModel.feedbackType != null) {
                        feedbackJson.put("feedbackType", feedbackModel.feedbackType);
                    }
                    if (feedbackModel.remark != null && !feedbackModel.remark.isEmpty()) {
                        feedbackJson.put("remark", feedbackModel.remark);
                    }
                    jsonArray.put(feedbackJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The array is serialized to one string because the request only carries string
            // values.
            feedback = jsonArray.toString();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("feedbackInfo", feedback);
        postSigned(urls.noInterest, params, callback);
    }

    public static void loadBallotStatistics(String contentId, String contentType, IRequestCallback rc) {
        // contentId and contentType are sent as given; the server response goes straight to rc.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        postSigned(urls.ballotStatistics, params, rc);
    }

    public static void submitArticlePoll(String contentId, String contentType, String abId, IRequestCallback rc) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // abId is sent as given with the content id and type.
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("abId", abId);
        postSigned(urls.articlePoll, params, rc);
    }

    public static void loadHotComments(String contentId, String contentType, String childSwitch,
                                         IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        // childCommentSwitch is always the literal "2", so the childSwitch argument does not
        // affect the request.
        params.put("childCommentSwitch", "2");//是否获取子评论信息，默认传2
        postSigned(urls.hotComments, params, callback);

    }

    public static void postComment(String contentId, String contentType, String content,
                                   String ltk, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        // Appending "" turns a null content into the text "null" instead of leaving the value
        // null.
        params.put("commContent", content + "");
        // ltk is added only when it is non-empty; otherwise the key is absent.
        if (!TextUtils.isEmpty(ltk)) {
            params.put("ltk", ltk);
        }
        postSigned(urls.postComment, params, callback);
    }

    public static void postReply(String contentId, String contentType, String content, String commParentId,
                                 String ltk, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("commContent", content + "");
        // Replies post to the same endpoint as postComment. The extra commParentId key is the only
        // difference in parameters.
        params.put("commParentId", commParentId);
        if (!TextUtils.isEmpty(ltk)) {
            params.put("ltk", ltk);
        }
        postSigned(urls.postComment, params, callback);
    }

    public static void postCommentFull(String scenario, String contentId, String contentType, String commContent,
                                       String commParentId, String commReplyId, IRequestCallback callback) {
        // The last argument of putParam is true for contentId, contentType and commContent and
        // false for scenario, commParentId and commReplyId. CommonParams.putParam decides what
        // that flag does.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "scenario", scenario, false);
        CommonParams.putParam(params, "contentId", contentId, true);
        CommonParams.putParam(params, "contentType", contentType, true);
        CommonParams.putParam(params, "commContent", commContent, true);
        CommonParams.putParam(params, "commParentId", commParentId, false);
        CommonParams.putParam(params, "commReplyId", commReplyId, false);
        postSigned(urls.postComment, params, callback);
    }

    public static void updateComments(JSONArray updComments, String ltk,
                                      IRequestCallback callback) {
        // An empty array sends nothing, and the callback is never called.
        if (updComments.length() > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            CommonParams.getInstance().fillCommonParams(params);
            params.put("updComments", updComments.toString());
            if (!TextUtils.isEmpty(ltk)) {
                params.put("ltk", ltk);
            }
            postSigned(urls.updateComments, params, callback);
        }
    }

    public static void loadInterestConfig(@NonNull String ver, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildInterestConfigParams(ver);
        postSigned(HttpUrlConstants.getInstance().interestConfig, params, callback);
    }

    /**
     * 提交用户兴趣
     */
    public static void saveInterests(JSONArray interests, IRequestCallback callback) {
        // A null or empty array returns without a request and without calling the callback.
        if (interests == null) {
            return;
        }
        if (interests.length() == 0) {
            return;
        }
        Map<String, String> params = CommonParams.getInstance().buildInterestParams(interests);
        postSigned(HttpUrlConstants.getInstance().interests, params, callback);
    }

    public static void markContent(String ids, IRequestCallback callback) {
        // The ids string is sent under contentId exactly as the caller joined it.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", ids);
        postSigned(urls.markContent, params, callback);
    }

    public static void unmarkContent(String ids, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("contentId", ids);
        postSigned(urls.unmarkContent, params, callback);
    }

    public static void unmarkContents(List<String> ids, IRequestCallback callback) {
        // Ids are sent as a JSON array string under contentIds. A null or empty list sends nothing
        // and never calls the callback.
        if (ids != null && ids.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String id : ids) {
                jsonArray.put(id);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            CommonParams.getInstance().fillCommonParams(params);
            params.put("contentIds", jsonArray.toString());
            postSigned(urls.unmarkContents, params, callback);
        }
    }

    public static void loadCollectList(int pageNum, String region, int count, int contentType,
                                         int linkType, int display, String last_collect_id,
                                         OnDataLoadCallBack<FlowNews> callback) {
        // The first page uses operation 3 and every later page uses 2. Unlike requestFlowNews,
        // there is no expiry check, so an expired region is not forced to 1.
        Map<String, String> params = CommonParams.getInstance().buildFlowNewsParams(region, count, contentType, linkType,
                display, pageNum == 1 ? 3 : 2);
        params.put("pageNum", String.valueOf(pageNum));
        // last_collect_id is passed through as given, so a null value goes into the map as null.
        params.put("last_collect_id", last_collect_id);

        SimpleRequestCallback cb = new SimpleRequestCallback<FlowNews>(callback) {

            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return parseFlowNews(data);
            }

            // Parsing here skips the locale update, the class lock and duplicate removal, and
            // labels the items with the request region.
            public FlowNews parseFlowNews(@NonNull JSONObject data) {
                return FlowNews.parse(data, region);
            }

        };
        postSigned(urls.collectList, params, cb);
    }

    public static void loginThirdParty(String openId, String openType, String openName,
                                       String headPic, JSONObject params, IRequestCallback callback) {
        HashMap<String, String> sparams = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(sparams);
        sparams.put("openid", openId);
        sparams.put("opentype", openType);
        sparams.put("username", openName);
        sparams.put("headpic", headPic);

        // The extra params JSON is serialized and turned into bytes with the platform default
        // charset. It then goes through InvxxTea.encrypt with a key from
        // StringUtils.asBin(DataSdkConfig.appKey), and the result is Base64 encoded with NO_WRAP
        // so the text has no line breaks.
        String json = params.toString();
        byte[] jsonb = json.getBytes();
        byte[] key = StringUtils.asBin(DataSdkConfig.appKey);
        byte[] enc = InvxxTea.encrypt(jsonb, key);
        String encText = Base64.encodeToString(enc, Base64.NO_WRAP);

        // openType "1", "2" and "3" put the encoded text under fbUser, gUser and tUser. Any other
        // openType sends the login without an encoded field, although the encoding work has
        // already been done.
        if ("1".equals(openType)) {
            sparams.put("fbUser", encText);
        } else if ("2".equals(openType)) {
            sparams.put("gUser", encText);
        } else if ("3".equals(openType)) {
            sparams.put("tUser", encText);
        }

        postSigned(urls.thirdPartyLogin, sparams, callback);

    }

    public static void logout(IRequestCallback callback) {
        // Sends only the common parameters plus the uid that postSigned adds.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        postSigned(urls.logout, params, callback);
    }

    public static void loadSubscribeList(int count, int currPage, IRequestCallback callback) {

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);

        // Page size and page number are sent as decimal strings.
        params.put("count", String.valueOf(count));
        params.put("currPage", String.valueOf(currPage));

        postSigned(urls.subscribeList, params, callback);
    }

    public static void loadSource(@NonNull String source, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // The source id is sent alone on top of the common parameters.
        params.put("source", source);
        postSigned(urls.sourceInfo, params, callback);
    }

    public static void loadLatestNews(@NonNull String source, int count, @Nullable String lastPublishTime,
                                      final OnDataLoadCallBack<FlowNews> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("source", source);
        // lastPublishTime may be null. It goes through putParam with the flag true rather than a
        // plain put.
        CommonParams.putParam(params, "lastPublishTime", lastPublishTime, true);
        // This feed uses a fixed scenario. An expired scenario sends operation 1, otherwise 2, and
        // the flag is kept for saveScenarioSid when the response arrives.
        boolean expire = ExpireManager.getInstance().isExpired("0x010180");
        int operation = expire ? 1 : 2;
        final String scenario = "0x010180";
        params.put("operation", operation + "");
        params.put("scenario", scenario);
        params.put("count", count + "");
        // The content, display and link filters are fixed numbers formatted by intToHexString with
        // width 8, like the values requestFlowNews and searchNews send.
        params.put("content_type", StringUtils.intToHexString(179, 8));
        params.put("display", StringUtils.intToHexString(529423, 8));
        params.put("link_type", StringUtils.intToHexString(45439, 8));
        params.put("mode", CommonParams.getInstance().getMode() + "");
        SimpleRequestCallback cb = new SimpleRequestCallback<FlowNews>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject response) {
                return extractData(response);
            }

            public FlowNews extractData(@NonNull JSONObject response) {
                // This parser, unlike the other feed parsers here, reads the nested data object.
                // When it is missing, null is returned and no expiry or locale update happens.
                final JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return null;
                }
                return buildFlowNews(data);
            }

            private FlowNews buildFlowNews(@NonNull JSONObject data) {
                synchronized (XZDataAgent.class) {
                    // The scenario sid is recorded only when the request was built while expired.
                    // This runs under the same class lock as the other parsers.
                    if (expire) {
                        ExpireManager.getInstance().saveScenarioSid(scenario);
                    }
                    if (data.has("upack")) {
                        XZSDKManager.setLocale(data.optString("upack"));
                    }
                }
                return FlowNews.parse(data, scenario);
            }
        };
        postSigned(urls.latestNews, params, cb);
    }

    public static void updateHandle(@NonNull String source, int handle, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("source", source);
        // handle is sent as a decimal string next to the source id.
        params.put("handle", String.valueOf(handle));
        postSigned(urls.sourceHandle, params, callback);
    }

    public static void loadWeather(IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);

        // Sends only the common parameters plus uid.
        postSigned(urls.weather, params, callback);
    }

    public static void sendUserFeedback(int respType, String email, String message, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // email and message go as given; respType is sent as a decimal string.
        params.put("email", email);
        params.put("message", message);
        params.put("respType", String.valueOf(respType));
        postSigned(urls.feedback, params, callback);
    }

    public static void loadFeedbackList(int respType, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("respType", String.valueOf(respType));
        postSigned(urls.feedbackList, params, callback);
    }

    public static void loadOfflinePush(String contentIds, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // contentIds is sent under the snake_case key content_ids, unlike the camelCase keys in
        // the rest of this class.
        params.put("content_ids", contentIds);
        postSigned(urls.offlinePush, params, callback);
    }

    /**
     * 资讯搜索
     */
    public static void searchNews(String scenario, String text, int page, int contentType, int linkType, int display, String searchTime,
                                  IRequestCallbackAdapter callback) {
        // The page is sent as a decimal string, and the three filter numbers are formatted by
        // intToHexString with width 8.
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        params.put("scenario", scenario);
        params.put("text", text);
        params.put("page", page + "");
        params.put("content_type", StringUtils.intToHexString(contentType, 8));
        params.put("link_type", StringUtils.intToHexString(linkType, 8));
        params.put("display", StringUtils.intToHexString(display, 8));
        params.put("search_time", searchTime);
        postSigned(urls.searchNews, params, callback);
    }

    public static void loadHotWords(String updateTime, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // updateTime is passed through as given.
        params.put("updateTime", updateTime);
        postSigned(urls.hotWords, params, callback);
    }

    public static void loadHotCircles(int count, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Always requests under a fixed scenario; only the count varies.
        params.put("count", count + "");
        params.put("scenario", "0x081835");
        postSigned(urls.hotCircles, params, callback);
    }

    public static void searchSubscribed(String text, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // The search text is sent as given.
        params.put("text", text);
        postSigned(urls.searchSubscribed, params, callback);
    }

    public static void loadSubscribeRecommendList(int count, int currPage, IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.getInstance().fillCommonParams(params);
        // Page size and page number are sent as decimal strings.
        params.put("count", count + "");
        params.put("currPage", currPage + "");
        postSigned(urls.subscribeRecommendList, params, callback);
    }

    public static void loadUserAccount(String loginToken, IRequestCallback callback) {
        // All parameters, including the login token, come from buildUserAccountParams.
        Map<String, String> params = CommonParams.getInstance().buildUserAccountParams(loginToken);
        postSigned(urls.userAccount, params, callback);
    }

    public static void loadSettingList(String loginToken, IRequestCallback callback) {
        // The token goes through buildSettingListParams rather than a plain put.
        Map<String, String> params = CommonParams.getInstance().buildSettingListParams(loginToken);
        postSigned(urls.settingList, params, callback);
    }

    /**
     * 任务完成
     *
     * @param taskId 任务ID
     */
    public static void finishTask(String taskId, IRequestCallback callback) {
        // The task id goes through buildTaskFinishParams.
        Map<String, String> params = CommonParams.getInstance().buildTaskFinishParams(taskId);
        postSigned(urls.taskFinish, params, callback);
    }

    /**
     * 分享任务完成
     *
     * @param sharerId the user who shared
     */
    public static void finishShareTask(String taskId, String sharerId, IRequestCallback callback) {
        // Uses the same finish endpoint as finishTask. Only the parameter builder differs, adding
        // the sharer id.
        Map<String, String> params = CommonParams.getInstance().buildShareTaskFinishParams(taskId, sharerId);
        postSigned(urls.taskFinish, params, callback);
    }

    /**
     * 提交兑换请求
     */
    public static void requestExchangeInfo(IRequestCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends only the common parameters plus uid.
        CommonParams.getInstance().fillCommonParams(params);
        postSigned(urls.userExchangeInfoUrl, params, callback);
    }

    /**
     * 获取聊天记录
     *
     * @param maxMsgId 当前列表最大消息ID
     * @param minMsgId 当前列表最小消息ID
     */
    public static void loadChatHistory(String chatId, String maxMsgId, String minMsgId, IRequestCallback callback) {
        // Both message id bounds and the chat id go with a fixed chat scenario, each put with the
        // flag true.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "maxMsgId", maxMsgId, true);
        CommonParams.putParam(params, "minMsgId", minMsgId, true);
        CommonParams.putParam(params, "chatId", chatId, true);
        CommonParams.putParam(params, "scenario", "0x0820ff", true);
        postSigned(urls.chatHistory, params, callback);
    }

    /**
     * 发信息
     *
     * @param msgType 消息类型
     * @param content 文本内容
     */
    public static void sendChatMessage(String chatId, String msgType, String content, IRequestCallback callback) {
        // The text is sent under the key msg, with the same fixed chat scenario as
        // loadChatHistory.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "chatId", chatId, true);
        CommonParams.putParam(params, "msgType", msgType, true);
        CommonParams.putParam(params, "msg", content, true);
        CommonParams.putParam(params, "scenario", "0x0820ff", true);
        postSigned(urls.sendChatMessage, params, callback);
    }

    /**
     * 发信息
     *
     * @param msgType  消息类型
     * @param content  文本内容
     */
    public static void sendChatMessageAlt(String chatId, String msgType, String content, IRequestCallback callback) {
        // Builds exactly the same parameters and posts to the same endpoint as sendChatMessage.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "chatId", chatId, true);
        CommonParams.putParam(params, "msgType", msgType, true);
        CommonParams.putParam(params, "msg", content, true);
        CommonParams.putParam(params, "scenario", "0x0820ff", true);
        postSigned(urls.sendChatMessage, params, callback);
    }

    /**
     * 获取圈子消息列表
     *
     * @param circleId 圈子id
     */
    public static void loadNewMessageCount(String circleId, String scenario, String maxMsgId, IRequestCallback callback) {
        // The scenario comes from the caller here, unlike the fixed value the chat methods use.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "maxMsgId", maxMsgId, true);
        CommonParams.putParam(params, "scenario", scenario, true);
        postSigned(urls.newMessageCount, params, callback);
    }

    /**
     * 获取圈子帖子列表
     *
     * @param tags       标签
     */
    public static void loadCirclePosts(int type, int count, int currPage,
                                       String scenario, List<String> tags, IRequestCallback callback) {
        // Delegates with an empty userId. putParam receives it with the flag false.
        loadCirclePostsByUser(type, count, currPage, scenario, tags, "", callback);
    }

    /**
     * 获取圈子帖子列表(根据用户)
     *
     * @param tags       标签
     * @param userId     用户id
     */
    public static void loadCirclePostsByUser(int type, int count, int currPage,
                                             String scenario, List<String> tags, String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "type", type + "", true);
        CommonParams.putParam(params, "count", count + "", true);
        CommonParams.putParam(params, "currPage", currPage + "", true);
        CommonParams.putParam(params, "scenario", scenario, true);
        // Tags are joined by ListUtils.join with its default separator. The group and member
        // methods pass "#" or "," explicitly.
        CommonParams.putParam(params, "tags", ListUtils.join(tags), true);
        CommonParams.putParam(params, "userId", userId, false);
        postSigned(urls.circlePosts, params, callback);
    }

    /**
     * 获取圈子信息列表
     *
     * @param currPage 当前页数
     * @param tags     标签
     */
    public static void loadCircleList(int count, int currPage, String scenario,
                                      List<String> tags, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Unlike loadCirclePostsByUser, no type or userId is sent; only the paging fields,
        // scenario and tags.
        CommonParams.putParam(params, "count", count + "", true);
        CommonParams.putParam(params, "currPage", currPage + "", true);
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "tags", ListUtils.join(tags), true);
        postSigned(urls.circleList, params, callback);
    }

    /**
     * 查询圈子帖子列表（时间轴模式）
     *
     * @param currPage 当前页数
     * @param tags     标签
     */
    public static void loadCircleTimeline(int count, int currPage, String scenario,
                                          List<String> tags, String timeline, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "count", count + "", true);
        CommonParams.putParam(params, "currPage", currPage + "", true);
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "tags", ListUtils.join(tags), true);
        // timeline is the only field here put with the flag false.
        CommonParams.putParam(params, "timeline", timeline, false);
        postSigned(urls.circleTimeline, params, callback);
    }

    /**
     * 根据用户查询圈子帖子列表
     *
     * @param userId   用户id
     */
    public static void loadPostsByUser(int count, String postId, String scenario,
                                       String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "count", count + "", true);
        // postId is sent with the count, scenario and userId, each with the flag true.
        CommonParams.putParam(params, "postId", postId, true);
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "userId", userId, true);
        postSigned(urls.userPosts, params, callback);
    }

    /**
     * 创建圈子
     */
    public static void createCircle(String title, String description, int coverType,
                                    String cover, int authType, String authCode, List<String> tags, String customTag,
                                    IRequestCallbackAdapter callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();

        // Circle creation always uses a fixed scenario, the same one updateCircle, loadCircleInfo,
        // deleteCirclePosts and loadCircleMembers send. cover, authCode and customTag carry the
        // flag false.
        CommonParams.putParam(params, "title", title, true);
        CommonParams.putParam(params, "description", description, true);
        CommonParams.putParam(params, "coverType", coverType + "", true);
        CommonParams.putParam(params, "cover", cover, false);
        CommonParams.putParam(params, "authType", authType + "", true);
        CommonParams.putParam(params, "authCode", authCode, false);
        CommonParams.putParam(params, "tags", ListUtils.join(tags), true);
        CommonParams.putParam(params, "customTag", customTag, false);
        CommonParams.putParam(params, "scenario", "0x081834", true);

        postSigned(urls.saveCircle, params, callback);
    }

    /**
     * 更新圈子，coverType 和 authType 只在大于0时提交
     */
    public static void updateCircle(String circleId, String title, String description,
                                    int coverType, String cover, int authType,
                                    String authCode, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Updates post to the same endpoint as createCircle. Only circleId uses the flag true
        // among the circle fields.
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "title", title, false);
        CommonParams.putParam(params, "description", description, false);

        // A coverType or authType of 0 or below leaves that key out of the request entirely.
        if (coverType > 0) {
            CommonParams.putParam(params, "coverType", coverType + "", false);
        }
        CommonParams.putParam(params, "cover", cover, false);

        if (authType > 0) {
            CommonParams.putParam(params, "authType", authType + "", false);
        }

        CommonParams.putParam(params, "authCode", authCode, false);
        CommonParams.putParam(params, "scenario", "0x081834", true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return isSuccess(data);
            }

            // Maps response code 200 to true and any other code to false. deleteCirclePosts,
            // confirmInviteFriend and addCircleMembers use the same rule.
            public Boolean isSuccess(@NonNull JSONObject jsonData) {
                return jsonData != null && jsonData.optInt("code") == 200;
            }
        };
        postSigned(urls.saveCircle, params, cb);
    }

    /**
     * 获取圈子信息（根据圈子id）
     */
    public static void loadCircleInfo(String circleId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Only the circle id and the fixed circle scenario are sent.
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "scenario", "0x081834", true);
        postSigned(urls.circleInfo, params, callback);
    }

    /**
     * 清空圈子的全部帖子
     */
    public static void deleteCirclePosts(String circleId, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Sends the circle id with the fixed scenario to the endpoint for removing posts by
        // circle.
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "scenario", "0x081834", true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return isSuccess(data);
            }

            public Boolean isSuccess(@NonNull JSONObject jsonData) {
                return jsonData != null && jsonData.optInt("code") == 200;
            }
        };
        postSigned(urls.delPostByCircle, params, cb);
    }

    /**
     * 更新用户在圈子中的状态
     */
    public static void updateCircleStatus(String scenario, String circleId, String userId,
                                          String status, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // All four fields are put with the flag true, and status is passed as a string.
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "userId", userId, true);
        CommonParams.putParam(params, "status", status, true);
        postSigned(urls.circleStatus, params, callback);
    }

    /**
     * 获取圈子用户列表
     */
    public static void loadCircleMembers(String circleId, int count, int currPage,
                                         IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Paging values are sent as decimal strings with the fixed circle scenario.
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "count", count + "", true);
        CommonParams.putParam(params, "currPage", currPage + "", true);
        CommonParams.putParam(params, "scenario", "0x081834", true);
        postSigned(urls.circleMembers, params, callback);
    }

    /**
     * 根据群组id获取群组信息
     */
    public static void loadGroupMembers(String groupId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Only the group id is added to the common parameters.
        CommonParams.putParam(params, "groupId", groupId, true);
        postSigned(urls.groupMembers, params, callback);
    }

    public static void reportCorp(String scenario, String corpId,
                                  int corpType, int actionType, OnDataLoadCallBack<JSONObject> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "corpId", corpId, true);
        CommonParams.putParam(params, "corpType", corpType + "", true);
        CommonParams.putParam(params, "actionType", actionType + "", true);
        // parseResponse returns the whole response unchanged, so the caller receives the raw JSON.
        SimpleRequestCallback cb = new SimpleRequestCallback<JSONObject>(callback) {
            @Override
            public Object parseResponse(JSONObject data) {
                return data;
            }

        };
        postSigned(urls.corpReport, params, cb);
    }

    public static void loadCircleRedDot(IRequestCallback callback) {
        // Sends only the common parameters plus uid.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        postSigned(urls.circleRedDot, params, callback);
    }

    public static void inviteFriend(String userId, String mgs, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // The message text is sent under the key mgs, together with the target user id.
        CommonParams.putParam(params, "userId", userId, true);
        CommonParams.putParam(params, "mgs", mgs, true);
        postSigned(urls.inviteFriend, params, callback);
    }

    public static void confirmInviteFriend(String userId, int type, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "userId", userId, true);
        // type is sent as a decimal string next to the user id.
        CommonParams.putParam(params, "type", type + "", true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return isSuccess(data);
            }

            public Boolean isSuccess(@NonNull JSONObject jsonObject) {
                return jsonObject != null && jsonObject.optInt("code") == 200;
            }
        };
        postSigned(urls.confirmInviteFriend, params, cb);
    }

    public static void deleteFriend(String userId, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "userId", userId, true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return isSuccessOrExists(data);
            }

            // Both code 200 and code 323 count as success. Any other code gives false.
            public Boolean isSuccessOrExists(@NonNull JSONObject json) {
                return json != null && (json.optInt("code") == 200
                        || json.optInt("code") == 323);
            }
        };
        postSigned(urls.deleteFriend, params, cb);
    }

    /**
     * 创建群聊
     */
    public static void createGroup(String groupId, ArrayList<String> users, String groupName, OnDataLoadCallBack<String> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // groupId uses the flag false. User ids are joined with "#", whereas addCircleMembers
        // joins with ",".
        CommonParams.putParam(params, "groupId", groupId, false);
        CommonParams.putParam(params, "userIds", ListUtils.join(users, "#"), true);
        CommonParams.putParam(params, "groupName", groupName, false);

        SimpleRequestCallback cb = new SimpleRequestCallback<String>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return extractGroupId(data);
            }

            // Returns the groupId from the nested data object on code 200. A non-200 code or
            // missing data gives an empty string, not null.
            public String extractGroupId(@NonNull JSONObject json) {
                String groupId = "";
                if (json != null && json.optInt("code") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        groupId = data.optString("groupId");
                    }
                }
                return groupId;
            }
        };
        postSigned(urls.createGroup, params, cb);
    }

    public static void deleteGroup(String groupId, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "groupId", groupId, true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                // Uses the same 200-or-323 rule as deleteFriend.
                return isSuccessOrExists(data);
            }

            public Boolean isSuccessOrExists(@NonNull JSONObject json) {
                return json != null && (json.optInt("code") == 200
                        || json.optInt("code") == 323);
            }
        };
        postSigned(urls.deleteGroup, params, cb);
    }

    public static void loadInviteFriendList(String updateTime, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // updateTime is put with the flag true and sent as given.
        CommonParams.putParam(params, "updateTime", updateTime, true);
        postSigned(urls.inviteFriendList, params, callback);
    }

    public static void loadFriendList(String updateTime, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Same shape as loadInviteFriendList, posted to the friend list endpoint.
        CommonParams.putParam(params, "updateTime", updateTime, true);
        postSigned(urls.friendList, params, callback);
    }

    public static void loadGroupList(String updateTime, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Same shape again, posted to the group list endpoint.
        CommonParams.putParam(params, "updateTime", updateTime, true);
        postSigned(urls.groupList, params, callback);
    }

    public static void updateRemark(String remarkUserId, String userName, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // The new display name goes under userName, keyed to remarkUserId.
        CommonParams.putParam(params, "remarkUserId", remarkUserId, true);
        CommonParams.putParam(params, "userName", userName, true);
        postSigned(urls.userRemark, params, callback);
    }

    public static void loadNotice(String chatId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Only the chat id is sent.
        CommonParams.putParam(params, "chatId", chatId, true);
        postSigned(urls.notice, params, callback);
    }

    public static void saveNotice(String chatId, String content, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Notice content goes under content, together with the chat id.
        CommonParams.putParam(params, "chatId", chatId, true);
        CommonParams.putParam(params, "content", content, true);
        postSigned(urls.saveNotice, params, callback);
    }

    public static void updateGroupName(String groupId, String groupName, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // The new name is sent with the flag true, like the group id.
        CommonParams.putParam(params, "groupId", groupId, true);
        CommonParams.putParam(params, "groupName", groupName, true);
        postSigned(urls.groupName, params, callback);
    }

    /**
     * @param chatIds 聊天室id集合
     */
    public static void loadChatMessageCount(String chatIds, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // chatIds is sent as one string, already joined by the caller.
        CommonParams.putParam(params, "chatIds", chatIds, true);
        postSigned(urls.chatMessageCount, params, callback);
    }

    /**
     * 查询用户信息
     */
    public static void loadPersonCenterInfo(String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Only the user id is added to the common parameters.
        CommonParams.putParam(params, "userId", userId, true);
        postSigned(urls.personCenterInfo, params, callback);
    }

    /**
     * 添加圈子成员
     *
     * @param circleId 圈子id
     * @param userIds  用户ids（多个用户按逗号拼接处理）
     */
    public static void addCircleMembers(String circleId, ArrayList<String> userIds, OnDataLoadCallBack<Boolean> callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "circleId", circleId, true);
        // User ids are joined with "," here, while createGroup uses "#".
        CommonParams.putParam(params, "userIds", ListUtils.join(userIds, ","), true);
        SimpleRequestCallback cb = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return isSuccess(data);
            }

            public Boolean isSuccess(@NonNull JSONObject json) {
                return json != null && json.optInt("code") == 200;
            }
        };
        postSigned(urls.addCircleMembers, params, cb);
    }

    /**
     * 上传图片接口
     *
     * @param file       文件
     */
    public static void uploadFile(File file, final OnDataLoadCallBack<String> callback) {
        SimpleRequestCallback cb = new SimpleRequestCallback<String>(callback) {

            @Override
            public Object parseResponse(@NonNull JSONObject data) {
                return extractImageUrl(data);
            }

            // Reads imageUrl from the top level of the response, not from a nested data object. It
            // returns null for any non-200 code, whereas extractGroupId returns an empty string.
            public String extractImageUrl(@NonNull JSONObject json) {
                String imageUrl = null;
                if (json != null && json.optInt("code") == 200) {
                    imageUrl = json.optString("imageUrl");
                }
                return imageUrl;
            }

        };
        // Images are uploaded with the fixed fileType "fileUpload".
        uploadFileWithType("fileUpload", file, cb);
    }

    /**
     * 上传文件或图片接口
     *
     * @param fileType 文件类型
     * @param file     文件
     */
    public static void uploadFileWithType(String fileType, File file, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "fileType", fileType, true);
        Map<String, File> files = new HashMap<>();
        // The file is keyed by its own name in a one-entry map and sent under the multipart key
        // "file". Each call uploads exactly one file.
        files.put(file.getName(), file);
        String fileKey = "file";
        postMultipart(urls.fileUpload, params, fileKey, files, callback);

    }

    /**
     * Writes the current uid into the caller's map just before sending, so every method above gets
     * it without adding it itself. The map is changed in place.
     */
    public static void postSigned(String url, Map<String, String> data, IRequestCallback callback) {
        CommonParams.putParam(data, "uid", CommonParams.getInstance().getUid(), true);
        XZNetRequest.post(url, data, callback);
    }

    /**
     * Adds the uid the same way as postSigned, then sends the parameters and files together
     * through XZNetRequest.uploadFiles.
     */
    private static void postMultipart(String url, Map<String, String> data, String imgKey, Map<String, File> files, IRequestCallback callback) {
        CommonParams.putParam(data, "uid", CommonParams.getInstance().getUid(), true);
        XZNetRequest.uploadFiles(url, data, imgKey, files, callback);
    }

}

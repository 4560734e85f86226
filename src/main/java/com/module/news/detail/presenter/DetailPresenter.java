/*
 * Delivers the full detail of one news item to a progress listener, either from the detail already
 * attached to the item or from a request through the data SDK. A successful request stores the
 * detail on the item and copies selected detail fields onto it. When the shared bridging singleton
 * holds an item with the same id, that copy is updated too. A failed request reports a null item,
 * and an error body with code 102 also notifies the overdue listener. release pushes the comment
 * count to the bridging copy and clears the context, so callbacks that arrive later return early.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.IDetailOverdue;
import com.module.news.detail.model.NewsDataBridging;

import org.json.JSONObject;

public class DetailPresenter {
    private CommonLog log = LogFactory.createLog();

    /**
     * Both request callbacks cast this to Activity to check isFinishing, so it must be an Activity
     * whenever a request is made.
     */
    private Context context = null;
    private FlowNewsinfo newsinfo = null;
    private IDataLoadProgressListener progressListener;
    private IDetailOverdue overdueListener = null;

    public DetailPresenter(Context context, FlowNewsinfo newsinfo, IDataLoadProgressListener progressListener, IDetailOverdue overdueListener) {
        this.context = context;
        this.newsinfo = newsinfo;
        this.progressListener = progressListener;
        this.overdueListener = overdueListener;
    }

    /**
     * Static, so it is shared by every presenter instance. It is set true only after a fetched
     * detail is applied, and false when the attached detail is used. A failed request, or one that
     * returns after release, leaves it unchanged.
     */
    public static boolean detailLoaded = false;

    /**
     * The comment count is synced before the context is cleared. Once the context is null, a
     * request still in flight returns from its callback without changing the item or calling the
     * listener.
     */
    public void release() {
        syncCommentCount();
        context = null;
    }

    /**
     * A null newsinfo is reported as a failure. A fetch is made when neither the item nor its
     * detail has a valid title, when there is no detail, or when the detail has neither
     * paragraphs nor HTML paragraphs. Otherwise the cached detail is delivered at once.
     */
    public void loadDetail() {
        if (newsinfo == null) {
            if (progressListener != null) {
                progressListener.onNewsInfoLoaded(null);
            }
            return;
        }
        // For example, an item with an empty title in a scenario that isValidTitle does not
        // exempt, and with no detail, is fetched. An item with a valid title and a detail holding
        // two paragraphs is delivered without a request.
        if ((!isValidTitle(newsinfo.title) && (newsinfo.newsDetailInfo == null || !isValidTitle(newsinfo.newsDetailInfo.title)))
                || (newsinfo.newsDetailInfo == null
                || ((newsinfo.newsDetailInfo.paragraphs == null || newsinfo.newsDetailInfo.paragraphs.size() <= 0) && TextUtils.isEmpty(newsinfo.newsDetailInfo.html_paragraphs)))) {
            // The start time is captured here so the callback can report the request duration in
            // milliseconds, which is the nanosecond difference divided by 1,000,000.
            final long startTime = System.nanoTime();
            XZDataAgent.loadNewsDetail(newsinfo.content_id, newsinfo.scenario, newsinfo.content_type, new OnDataLoadCallBack<NewsDetailInfo>() {
                @Override
                public void onSuccess(NewsDetailInfo newsDetail) {
                    AnalysisProxy.onEvent(context, "article_request_sucess");
                    // Results that arrive after release (context null), or while the Activity is
                    // finishing, are dropped. Nothing is then delivered to a screen that is
                    // closing.
                    if (context == null || (context != null && ((Activity)context).isFinishing())) {
                        return;
                    }
                    detailLoaded = true;

                    long endTime = System.nanoTime();
                    NetTimeConsumeStatistics.countDetailTime(context.getApplicationContext(), "request_detailpage_text", (endTime - startTime) / 1000000);
                    // The detail is attached before the merge, so the listener gets the item with
                    // both the new detail object and merged fields such as title, url and comment
                    // count.
                    newsinfo.newsDetailInfo = newsDetail;
                    mergeDetailInfo(newsinfo, newsDetail);

                    // Ids are compared with ==, and the bridging copy is updated only when it has
                    // a content id. Both items then reference the same detail object.
                    if (NewsDataBridging.getInstance().newsInfo != null
                            && NewsDataBridging.getInstance().newsInfo.content_id != null
                            && newsinfo.id == NewsDataBridging.getInstance().newsInfo.id) {
                        NewsDataBridging.getInstance().newsInfo.newsDetailInfo = newsDetail;
                        mergeDetailInfo(NewsDataBridging.getInstance().newsInfo, newsDetail);
                    }
                    if (progressListener != null) {
                        progressListener.onNewsInfoLoaded(newsinfo);
                    }
                }

                @Override
                public void onError(int errCode, JSONObject response, String msg) {

                    AnalysisProxy.onEvent(context, "article_request_failed");
                    if (context == null || (context != null && ((Activity)context).isFinishing())) {
                        return;
                    }
                    if (progressListener != null) {
                        progressListener.onNewsInfoLoaded(null);
                    }
                    // When no JSON body is supplied, the message string is parsed as JSON instead.
                    // A message that is not JSON throws and is only logged, and the listener has
                    // already been told of the failure by then.
                    try {
                        JSONObject resp = response;
                        if (resp == null) {
                            if (!TextUtils.isEmpty(msg)) {
                                resp = new JSONObject(msg);
                            }
                        }
                        if (resp != null) {
                            int code = resp.optInt("code");
                            // Code 102 is the only code forwarded to the overdue listener. Any
                            // other code ends with the null delivery above.
                            if (102 == code) {
                                if (overdueListener != null) {
                                    overdueListener.onDetailOverdue();
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.e(e.toString());
                    }
                }
            });
        } else {
            log.i("mFlowNewsinfo.newsDetailInfo.publish_time : " + newsinfo.newsDetailInfo.publish_time);
            // On the cached path, the item's own publish time, when present, overrides the
            // detail's. The detail's value is logged before it is replaced.
            if (StringUtils.isNotEmpty(newsinfo.publish_time)) {
                newsinfo.newsDetailInfo.publish_time = newsinfo.publish_time;
            }
            detailLoaded = false;
            if (progressListener != null) {
                progressListener.onNewsInfoLoaded(newsinfo);
            }
        }
    }

    /**
     * Any title, even an empty one, counts as valid for the listed scenarios. The same holds for
     * one further scenario only when display is 1024 or 524288 (512 * 1024). Every other case
     * needs a non-empty title. The method reads the scenario and display of newsinfo, not of the
     * title's owner.
     */
    public boolean isValidTitle(String title) {
        if ("0x010125".equals(newsinfo.scenario)
                || "0x010126".equals(newsinfo.scenario)
                || "0x010130".equals(newsinfo.scenario)
                || ("0x010100".equals(newsinfo.scenario) && (newsinfo.display == 1024 || newsinfo.display == 512 * 1024))) {
            return true;
        } else {
            return !TextUtils.isEmpty(title);
        }
    }

    /**
     * Copies detail fields onto a list item. Most strings are copied only when non-empty, and
     * publish time only fills an empty one. link_type is copied only when non-zero and
     * subscription status only when valid. The collected flag and displayDetailAd are always
     * overwritten.
     */
    private void mergeDetailInfo(FlowNewsinfo base, NewsDetailInfo detail) {
        if (base == null || detail == null) {
            return;
        }
        // A NumberFormatException from the first conversion skips the second. The rest of the
        // merge still runs.
        try {
            base.server_time = Long.valueOf(detail.server_time);
            base.comment_count = Integer.valueOf(detail.comment_count);
        } catch (NumberFormatException e) {
            log.e(e.toString());
        }
        if (!TextUtils.isEmpty(detail.share_url)) {
            base.share_url = detail.share_url;
        }
        // A favorite value of 1 marks the item collected. Any other value, including 0, clears the
        // flag.
        base.setCollected(1 == detail.favorite);

        if (!TextUtils.isEmpty(detail.url)) {
            base.url = detail.url;
        }
        if (!TextUtils.isEmpty(detail.publish_time) && TextUtils.isEmpty(base.publish_time)) {
            base.publish_time = detail.publish_time;
        }
        if (!TextUtils.isEmpty(detail.t_source)) {
            base.t_source = detail.t_source;
        }
        if (!TextUtils.isEmpty(detail.logourl)) {
            base.logourl = detail.logourl;
        }
        if (!TextUtils.isEmpty(detail.title)) {
            base.title = detail.title;
        }
        if (!TextUtils.isEmpty(detail.source)) {
            base.source = detail.source;
        }
        if (detail.link_type != 0) {
            base.link_type = detail.link_type;
        }
        if (null != detail.subscriptionStatus && detail.subscriptionStatus.isValid()) {
            base.subscriptionStatus = detail.subscriptionStatus;
        }
        base.displayDetailAd = detail.displayDetailAd;
    }

    /**
     * Pushes this item's comment count, which a merge may have updated, to the bridging copy when
     * both have the same id.
     */
    public void syncCommentCount() {
        if (NewsDataBridging.getInstance().newsInfo != null
                && NewsDataBridging.getInstance().newsInfo.content_id != null
                && newsinfo.id == NewsDataBridging.getInstance().newsInfo.id) {
            NewsDataBridging.getInstance().newsInfo.comment_count = newsinfo.comment_count;
        }
    }

}

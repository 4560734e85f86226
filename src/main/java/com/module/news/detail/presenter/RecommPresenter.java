/*
 * Loads related-article recommendations for one news item and passes them to the listener through
 * onNewsListLoaded. The listener gets null without a request when the config turns related
 * recommendations off, when there is no item, for two listed scenarios, for offline items, or when
 * a non-empty related list was supplied. Otherwise a news flow is requested by the item's content
 * id. The request time is recorded, and each returned item is tagged with the request scenario and
 * an item_type derived from its display value before the blocks are delivered.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.news.detail.model.IDataLoadProgressListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommPresenter {
    private CommonLog log = LogFactory.createLog();
    /**
     * Cast to Activity in both callbacks to check isFinishing, so it must be an Activity when a
     * request is made.
     */
    public Context context;
    private FlowNewsinfo newsinfo = null;
    /**
     * Only checked for emptiness. Its items are not delivered by this presenter.
     */
    private ArrayList<FlowNewsinfo> relatedNews = null;
    private IDataLoadProgressListener listener;

    public RecommPresenter(Context context, FlowNewsinfo newsinfo, ArrayList<FlowNewsinfo> relatedNews, IDataLoadProgressListener listener) {
        this.context = context;
        this.newsinfo = newsinfo;
        this.relatedNews = relatedNews;
        this.listener = listener;
    }

    public void loadRecommendations() {
        ConfigNewUI configNewUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
        // Only an explicit false in the config disables the section. A missing config lets it
        // load.
        if (configNewUI != null && !configNewUI.relatedRecommendDisplay) {
            if (listener != null) {
                listener.onNewsListLoaded(null);
            }
            return;
        }
        if (newsinfo == null || "0x010125".equals(newsinfo.scenario) || "0x010126".equals(newsinfo.scenario) || newsinfo.isOffline) {
            if (listener != null) {
                listener.onNewsListLoaded(null);
            }
        } else if (relatedNews != null && relatedNews.size() > 0) {
            if (listener != null) {
                listener.onNewsListLoaded(null);
            }
        } else {
            int contentType = newsinfo.content_type;
            // When bit 2 is set, content_type is sent unchanged; otherwise bit 16 is added. For
            // example, 1 becomes 17 and 3 stays 3.
            contentType = (contentType & 2) == 2 ? contentType : (contentType | 16);
            final long startTime = System.nanoTime();
            XZDataAgent.loadFlowNewsByScenario("0x050cff", "" + newsinfo.content_id,
                    contentType, 45439, 3,
                    new OnDataLoadCallBack<FlowNews>() {
                        @Override
                        public void onSuccess(FlowNews flowNews) {
                            // Results are dropped when the context has been set to null or the
                            // Activity is finishing, so the listener is not called at all.
                            if (context == null || (context != null && ((Activity)context).isFinishing())) {
                                return;
                            }

                            long endTime = System.nanoTime();
                            // Elapsed time is reported in milliseconds, so 250,000,000 ns is
                            // reported as 250.
                            NetTimeConsumeStatistics.countDetailTime(context.getApplicationContext(), "request_relevant_recommendation", (endTime - startTime) / 1000000);
                            if (flowNews != null && flowNews.newsBlocks != null && flowNews.newsBlocks.size() > 0) {
                                for (FlowNewsinfo info : flowNews.newsBlocks) {
                                    // Each returned item takes the request scenario in place of
                                    // its own, so later code sees it under that scenario.
                                    info.scenario = "0x050cff";
                                    // This uses the same display mapping as the more-recommend
                                    // list: 2, 8 and 4 give 31, 32 and 33; 4096 or 1048576 give
                                    // 34; anything else gives 31 with images and 30 without.
                                    if (info.display == 2) {
                                        info.item_type = 31;
                                    } else if (info.display == 8) {
                                        info.item_type = 32;
                                    } else if (info.display == 4) {
                                        info.item_type = 33;
                                    } else if (info.display == 4 * 1024 || info.display == 1024 * 1024) {
                                        info.item_type = 34;
                                    } else {
                                        if (info.list_images != null && info.list_images.size() > 0) {
                                            info.item_type = 31;
                                        } else {
                                            info.item_type = 30;
                                        }
                                    }
                                }
                            }
                            if (listener != null) {
                                // A null result is reported the same way as a failed load.
                                listener.onNewsListLoaded(flowNews != null ? flowNews.newsBlocks : null);
                            }
                        }

                        @Override
                        public void onError(int errCode, JSONObject data, String msg) {
                            // Errors deliver null after the same context check, so a closed screen
                            // gets no call.
                            if (context == null || (context != null && ((Activity)context).isFinishing())) {
                                return;
                            }
                            if (listener != null) {
                                listener.onNewsListLoaded(null);
                            }
                        }
                    });
        }
    }

}

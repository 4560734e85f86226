/*
 * Holds the state behind the push notification bar: a per-item push history, the cached news list
 * shown in the ongoing notification, and static slots for a pending deep-link item and exchange
 * info. loadPushNews fetches a feed, preloads each item's first image with Glide, merges the
 * result in front of the cache and shows the notification. showNotification either reuses the
 * cache or starts that load, and release clears the singleton and the slots.
 */
package com.module.news.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNotificationBar;
import com.module.news.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushDataHelper {
    private static PushDataHelper instance;
    /**
     * Newest entries come first, with one entry per content_id as long as entries are added
     * through addOrUpdateHistory.
     */
    private ArrayList<PushHistory> pushHistory = new ArrayList<PushHistory>();
    /**
     * Null until the first successful load; the first load is stored as it is, and each later
     * merge trims it to 40 items.
     */
    private ArrayList<FlowNewsinfo> newsList;
    private int count = 0;

    public static PushDataHelper getInstance() {
        if (instance == null) {
            instance = new PushDataHelper();
        }
        return instance;

    }


    /**
     * A null news is ignored. If an entry with the same content_id exists, only its images are
     * replaced and it keeps its position; otherwise a new entry goes to the front. For example,
     * adding A, then B, then A again leaves the order B, A, with A's images updated.
     */
    public void addOrUpdateHistory(FlowNewsinfo news, ArrayList<Imgs> images ) {
        if (news == null) {
            return;
        }

        for (int i = 0; i < pushHistory.size(); i++) {
            if (pushHistory.get(i).news.content_id.equals(news.content_id)) {
                pushHistory.get(i).images = images;
                return;
            }
        }
        pushHistory.add(0, new PushHistory(news, images));

    }

    public static class PushHistory {
        public FlowNewsinfo news;
        public ArrayList<Imgs> images;

        public PushHistory(FlowNewsinfo news, ArrayList<Imgs> images) {
            this.news = news;
            this.images = images;
        }
    }

    /**
     * Returns null, not an empty list, when the scenario is empty or nothing matches. Matching
     * entries are removed from the history and returned in history order.
     */
    public ArrayList<FlowNewsinfo> removeHistoryByScenario(String scenario) {
        if (TextUtils.isEmpty(scenario)) {
            return null;
        }
        ArrayList<FlowNewsinfo> newsList = null;
        if (pushHistory != null && pushHistory.size() > 0) {
            for (int i = 0; i < pushHistory.size(); i++) {
                PushHistory history = pushHistory.get(i);
                if (scenario.equals(history.news.scenario)) {
                    pushHistory.remove(i);
                    // Stepping back keeps the index on the element that slid into the removed
                    // slot, so two matches in a row are both found.
                    i--;
                    if (newsList == null) {
                        newsList = new ArrayList<FlowNewsinfo>();
                    }
                    newsList.add(history.news);
                }
            }
        }

        return newsList;
    }

    public ArrayList<PushHistory> getPushHistory() {
        return pushHistory;
    }

    public void loadPushNews() {
        ConfigNotificationBar notificationBar = ConfigMgr.getInstance(BaseMainApplication.getInstance())
                .getNotificationBar();
        // The requested item count is 15 both when there is no notification-bar config and when
        // its infoCount is 0.
        int count = 15;
        if (notificationBar != null) {
            count = notificationBar.infoCount != 0 ? notificationBar.infoCount : 15;
        }
        XZDataAgent.loadDefaultFlowNews(new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews flowNews) {
                if (flowNews.newsBlocks != null && flowNews.newsBlocks.size() != 0) {
                    for (int i = 0; i < flowNews.newsBlocks.size(); ++i) {
                        FlowNewsinfo newsinfo = flowNews.newsBlocks.get(i);
                        // Every fetched item gets the same scenario tag before it is cached.
                        newsinfo.scenario = "0x0712ff";
                        //初始化的时候用来缓存数据
                        int imageW = (int)BaseMainApplication.getInstance().getResources().getDimension(R.dimen.width_onelarge);
                        int imageH =  (int)BaseMainApplication.getInstance().getResources().getDimension(R.dimen.height_onelarge);
                        // Width and height are scaled by the same factor, so the preload request
                        // keeps the aspect ratio of the large single-image dimens; both values are
                        // appended to the URL as query arguments.
                        double geometric = ImageUtils.Geometric(200, imageW);
                        String argumentStr = "&width=" + (int)((double)imageW*geometric) + "&height=" + (int)((double)imageH*geometric);
                        String url = "";
                        // surl is used when it is non-empty; img_url only decides whether the item
                        // has an image at all. An item without one leaves url empty but still goes
                        // to Glide.
                        if(newsinfo.list_images != null && newsinfo.list_images.size() > 0 && newsinfo.list_images.get(0).img_url.length()>0){
                            url = ImageUtils.composeImgUrl(newsinfo.list_images.get(0).surl.length()>0 ? newsinfo.list_images.get(0).surl : newsinfo.list_images.get(0).img_url,argumentStr);
                        }
                        Glide.with(BaseMainApplication.getInstance())
                                .load(url)
                                .preload();
                    }

                    // New items go in front of the cached ones and the tail is cut to 40. For
                    // example, 15 fresh items on top of 40 cached ones drop the 15 oldest.
                    if (newsList == null || newsList.size() == 0) {
                        newsList = flowNews.newsBlocks;
                    } else {
                        flowNews.newsBlocks.addAll(newsList);
                        while (flowNews.newsBlocks.size() > 40) {
                            flowNews.newsBlocks.remove(flowNews.newsBlocks.size() - 1);
                        }
                        newsList = flowNews.newsBlocks;
                    }

                    // The notification is shown only when the feed returned at least one block;
                    // errors and empty feeds leave it as it was.
                    OnGoingNotificationUtil.showOngoingNotification(BaseMainApplication.getInstance(), newsList, 0);
                }
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
            }
        }, count, false);
    }

    public static void preload() {
    }

    /**
     * Drops the singleton and the static slots, so the next use starts empty.
     */
    public static void release() {
        instance = null;
        pendingNews = null;
        exchangeInfo = null;
    }

    private PushDataHelper() {
    }

    public ArrayList<FlowNewsinfo> getNewsList() {
        return newsList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * With an empty cache, the notification appears only later, after loadPushNews succeeds;
     * context is used only for cancelling.
     */
    public void showNotification(Context context, boolean show) {
        if (show) {
            if (newsList == null || newsList.size() == 0) {
                loadPushNews();
            } else {
                OnGoingNotificationUtil.showOngoingNotification(BaseMainApplication.getInstance(), newsList, 0);
            }
        } else {
            OnGoingNotificationUtil.cancelOngoingNotification(context);
        }
    }

    /**
     * Set by DeepLinkInfoCallback once a deep-linked item has loaded; cleared by clearPendingNews
     * or release.
     */
    public static FlowNewsinfo pendingNews;

    public static FlowNewsinfo getPendingNews() {
        return pendingNews;
    }
    public static void clearPendingNews() {
        pendingNews = null;
    }

    /**
     * A static slot separate from the singleton; only release and clearExchangeInfo reset it.
     */
    public static ExchangeInfo exchangeInfo;
    public static void setExchangeInfo(ExchangeInfo exchangeInfo) {
        PushDataHelper.exchangeInfo = exchangeInfo;
    }

    public static ExchangeInfo getExchangeInfo() {
        return exchangeInfo;
    }

    public static void clearExchangeInfo() {
        exchangeInfo = null;
    }

}

/*
 * Supplies a short list of more-recommended items for a detail screen, taken from the local news
 * cache rather than the network. The work runs on the given Handler after 300 ms. The listener
 * gets exactly one onMoreNewsLoaded call. It receives null when the scenario is empty, on refresh,
 * for the listed scenarios, or when the config turns the section off. Otherwise it receives the
 * cached list, with each item's item_type set from its display value.
 */
package com.module.news.detail.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.list.cache.news.NewsCacheMgr;

import java.util.ArrayList;

public class MoreRecommendPresenter {
    private IDataLoadProgressListener listener;

    public MoreRecommendPresenter(IDataLoadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called on the thread that runs h's Looper, not on the caller's thread.
     */
    public void loadRecommend(final String scenario, final boolean refresh, Handler h) {
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(scenario) || refresh
                        || "0x01010b".equals(scenario)
                        || "0x010125".equals(scenario)
                        || "0x010130".equals(scenario)
                        || "0x010126".equals(scenario)) {
                    if (listener != null) {
                        listener.onMoreNewsLoaded(null);
                    }
                } else {
                    ArrayList<FlowNewsinfo> list = null;

                    // count falls back to 8 when there is no config, or when the configured number
                    // is zero or negative. For example, moreRecommendNum 5 takes 5 items and 0
                    // takes 8.
                    int count = 0;
                    ConfigNewUI configNewUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
                    if (configNewUI != null) {
                        if (!configNewUI.moreRecommendDisplay) {
                            if (listener != null) {
                                listener.onMoreNewsLoaded(null);
                            }
                            return;
                        }
                        if (configNewUI.moreRecommendNum > 0) {
                            count = configNewUI.moreRecommendNum;
                        } else {
                            count = 8;
                        }
                    } else {
                        count = 8;
                    }
                    if (count > 0) {
                        // refresh is always false here, since a true value returned null earlier.
                        // A null list from the cache is passed to the listener unchanged.
                        list = NewsCacheMgr.getInstance().takeFromCache(-1, scenario, count, refresh, 2);
                        if (list != null) {
                            // Display codes map to item types: 2 gives 31, 8 gives 32, 4 gives 33,
                            // and 4096 or 1048576 give 34. Any other display gives 31 when the
                            // item has list images and 30 otherwise. For example, display 16 with
                            // one image becomes 31.
                            for (FlowNewsinfo info : list) {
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
                    }
                    if (listener != null) {
                        listener.onMoreNewsLoaded(list);
                    }
                }
            }
        }, 300);
    }
}

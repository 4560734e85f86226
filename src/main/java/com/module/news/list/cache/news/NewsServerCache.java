/*
 * Starts a news request for one key. It first records a listener for the news type, then sets the
 * SDK's global product type, then fills three attribute values from the key and the paging
 * direction, and finally sends either a down or an up request whose result goes to the given data
 * callback. The listener map and the request start share the instance lock, so concurrent calls
 * run one at a time.
 */
package com.module.news.list.cache.news;

import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.ListParamUtil;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.news.list.cache.ICache;

import java.util.HashMap;

class NewsServerCache implements ICache<Void> {

    private final String key;
    /**
     * Keyed by news type, so each type maps to at most one listener and a later non-null listener
     * replaces the earlier one.
     */
    private HashMap<Integer, ICacheResponseListener> listeners;

    public NewsServerCache(String key) {
        this.key = key;
    }

    public synchronized void removeListener(int newsType) {
        if (listeners != null) {
            listeners.remove(newsType);
        }
    }

    public synchronized void requestNews(boolean more, int requestCount, int newsType, ICacheResponseListener listener, OnDataLoadCallBack<FlowNews> onDataLoadCallBack) {
        if (listeners == null) {
            listeners = new HashMap<>(2);
        }
        // A null listener for a type that already has one leaves the entry alone and skips the
        // request entirely. A null listener for a new type is stored, and the request still goes
        // out.
        boolean shouldReturn = (listeners.get(newsType) != null && listener == null);
        if (shouldReturn) {
            return;
        }
        listeners.put(newsType, listener);
        // this channel always uses product type 2, others depend on Wi-Fi
        if ("0x0713ff".equals(key)) {
            XZSDKManager.setProductType(2);
        } else {
            XZSDKManager.setProductType(NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) ? 2 : 1);
        }

        // resolveAttrParams writes three values that are passed on in order as the last three request
        // arguments.
        int[] params = new int[3];
        ListParamUtil.resolveAttrParams(key, more, params);
        // Type 1 selects the down request; every other value, including 0 and negatives, selects
        // the up request.
        if (1 == newsType) {
            NetTimeConsumeStatistics.requestFlowNewsDown(key, requestCount, params[0], params[1], params[2], onDataLoadCallBack);
        } else {
            NetTimeConsumeStatistics.requestFlowNewsUp(key, requestCount, params[0], params[1], params[2], onDataLoadCallBack);
        }
    }
}

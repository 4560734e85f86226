/*
 * Keeps one shared, paged buffer of recommended subscriptions that callers take whole, with each
 * take refilling it from the network. takeCachedSubscriptions hands over the buffered list and
 * clears it, which lets requestSubscriptions start loading the next page. The callback merges the
 * results, advances the page only on non-empty data and broadcasts the recommend-subscription
 * event when a notification was asked for. The loading flag allows only one request at a time, and
 * pendingNotify keeps a notify request alive until data arrives.
 */
package com.module.news.list.cache.subscription;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionCacheMgr {

    private static SubscriptionCacheMgr instance;

    private ArrayList<Subscription> subscriptions = new ArrayList<>(10);

    /**
     * Next page to fetch, starting at 1. It grows by one for each response that brings at least
     * one item, so an empty page is asked for again the next time.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Set by any caller that asked for a notification and cleared once the event is sent, so
     * requests made while a load is running are still notified when it ends.
     */
    private boolean pendingNotify = false;

    private SubscriptionCacheMgr() {
    }

    public static SubscriptionCacheMgr getInstance() {
        if (instance == null) {
            synchronized (SubscriptionCacheMgr.class) {
                if (instance == null) {
                    instance = new SubscriptionCacheMgr();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        // The next getInstance call builds a fresh manager with page 1 and an empty buffer.
        instance = null;
    }

    public ArrayList<Subscription> takeSubscriptions() {
        return takeCachedSubscriptions(false);
    }

    public ArrayList<Subscription> takeCachedSubscriptions(boolean requestIfNull) {
        ArrayList<Subscription> subscriptionsCopy = null;
        if (subscriptions != null && subscriptions.size() > 0) {
            // The caller receives the list itself, and nulling the field means the manager no
            // longer touches it.
            subscriptionsCopy = subscriptions;
            subscriptions = null;
        }
        // Asks for a notification only when nothing was handed over and the caller wants one. The
        // fetch itself starts whenever the buffer is now empty and no load is running.
        requestSubscriptions(subscriptionsCopy == null && requestIfNull);
        return subscriptionsCopy;
    }

    public void requestSubscriptions(boolean notification) {
        pendingNotify |= notification;
        if (subscriptions != null && subscriptions.size() > 0) {
            if(pendingNotify) {
                EventEye.notifyObservers("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", null, null);
                pendingNotify = false;
            }
            return;
        } else if (loading) {
            return;
        }
        loading = true;
        XZDataAgent.loadSubscribeRecommendList(10, page, new IRequestCallback.IRequestCallbackAdapter(page) {
            @Override
            public Object parseResponse(final long requestId, JSONObject response) {
                return Subscription.listFromJsonObject(response);
            }

            @Override
            public void onResult(final long requestId, Result params) {
                // ignore responses that belong to a page other than the current one
                if (requestId != page) {
                    return;
                }
                ArrayList<Subscription> subsToMerge = (ArrayList<Subscription>)params.getData();
                if (subsToMerge != null && subsToMerge.size() > 0) {
                    ++page;
                    if (subscriptions == null || subscriptions.size() == 0) {
                        subscriptions = subsToMerge;
                    } else {
                        subscriptions.addAll(subsToMerge);
                    }
                }
                loading = false;
                if (pendingNotify) {
                    EventEye.notifyObservers("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", null, null);
                    pendingNotify = false;
                }
            }

            @Override
            public void onError(final long requestId, int errorCode, JSONObject errorMsg, String errorInfo) {
                // Only the loading flag is reset, so the page stays put and pendingNotify survives
                // until a later successful load.
                loading = false;
            }
        });
    }
}

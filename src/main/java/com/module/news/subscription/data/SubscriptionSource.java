/*
 * Declares the operations that the local and remote subscription sources implement and the
 * repository composes: paged list loads, single lookups, subscribe changes, a subscription check
 * and content loads. Each asynchronous operation reports through its own callback, which has one
 * onSuccess and an onError that takes no arguments, so failures carry no detail.
 */
package com.module.news.subscription.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;

import java.util.List;

public interface SubscriptionSource {

    void loadSubscriptions(int pageSize, int page, @NonNull LoadSubscriptionsCallback callback);

    void loadSubscription(@NonNull String sourceId, @NonNull LoadSubscriptionCallback callback);

    /**
     * op selects the change. The local source treats 1 as subscribe and 2 as unsubscribe.
     */
    void handleSubscription(@NonNull String sourceId, int op, @NonNull HandleSubscriptionCallback callback);

    boolean isSubscribed(@NonNull String sourceId);

    void loadSubscriptionContents(@NonNull String sourceId, int sn, @Nullable String did,
                                  @NonNull LoadSubscriptionContentsCallback callback);

    interface LoadSubscriptionsCallback {

        void onSuccess(List<Subscription> subscriptions);

        void onError();
    }

    interface LoadSubscriptionCallback {

        void onSuccess(Subscription subscription);

        void onError();
    }

    interface HandleSubscriptionCallback {

        void onSuccess();

        void onError();
    }

    interface LoadSubscriptionContentsCallback {

        void onSuccess(List<FlowNewsinfo> newsinfos);

        void onError();
    }
}

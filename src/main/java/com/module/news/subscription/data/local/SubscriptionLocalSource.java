/*
 * Keeps the user's subscribed source ids as a string set in shared preferences under
 * "subscribed_sources", the same key the repository writes after list loads. Only
 * handleSubscription and isSubscribed use this set. List, single and content loads report an error
 * at once, which sends the repository to the remote source where it tries local first. The class
 * is a lazily created singleton with a private constructor.
 */
package com.module.news.subscription.data.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;
import com.module.news.subscription.data.SubscriptionSource;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionLocalSource implements SubscriptionSource {

    private static SubscriptionLocalSource instance = null;


    public static SubscriptionLocalSource getInstance() {

        if (null == instance) {
            instance = new SubscriptionLocalSource();
        }

        return instance;
    }

    private SubscriptionLocalSource() {
    }

    @Override
    public void loadSubscriptions(int pageSize, int page, @NonNull LoadSubscriptionsCallback callback) {
        // Reports failure at once, because no list is kept locally.
        callback.onError();
    }

    @Override
    public void loadSubscription(@NonNull String sourceId, @NonNull LoadSubscriptionCallback callback) {
        callback.onError();
    }

    @Override
    public void handleSubscription(@NonNull String sourceId, int op, @NonNull HandleSubscriptionCallback callback) {
        final Set<String> subscribedMediaIds = SharedPreferenceStorage.getStringSet(
                BaseMainApplication.getInstance(),
                "subscribed_sources",
                new HashSet<String>());

        // Set only when the stored set changes, so subscribing an id already present or
        // unsubscribing an absent one writes nothing.
        boolean writeBack = false;
        // Any op other than 1 or 2 leaves the set unchanged and writes nothing. No path calls the
        // callback.
        switch (op) {
            // subscribe
            case 1:
                if (!subscribedMediaIds.contains(sourceId)) {
                    subscribedMediaIds.add(sourceId);
                    writeBack = true;
                }
                break;
            // unsubscribe
            case 2:
                if (subscribedMediaIds.contains(sourceId)) {
                    subscribedMediaIds.remove(sourceId);
                    writeBack = true;
                }
                break;
        }

        if (writeBack) {
            SharedPreferenceStorage.putStringSet(
                    BaseMainApplication.getInstance(),
                    "subscribed_sources",
                    subscribedMediaIds);
        }
    }

    @Override
    public boolean isSubscribed(@NonNull String sourceId) {
        final Set<String> subscribedMediaIds = SharedPreferenceStorage.getStringSet(
                BaseMainApplication.getInstance(),
                "subscribed_sources",
                new HashSet<String>());

        // Guards against getStringSet returning null. The default passed in is an empty set.
        return null != subscribedMediaIds && subscribedMediaIds.contains(sourceId);
    }

    @Override
    public void loadSubscriptionContents(@NonNull String sourceId, int sn,
                                         @Nullable String did,
                                         @NonNull LoadSubscriptionContentsCallback callback) {
        callback.onError();
    }
}

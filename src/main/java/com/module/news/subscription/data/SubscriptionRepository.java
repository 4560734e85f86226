/*
 * Combines a remote and a local subscription source behind one SubscriptionSource, held as a
 * process-wide singleton. Subscription lists and contents come from the remote side. After each
 * non-empty list is handed to the caller, its source ids are merged into the "subscribed_sources"
 * preference set that the local side reads for isSubscribed. Single lookups try the local source
 * first and fall back to remote, recording hits in a map keyed by source id, while subscribe
 * changes go to both sources.
 */
package com.module.news.subscription.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.base.application.BaseMainApplication;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionRepository implements SubscriptionSource {

    private static SubscriptionRepository instance = null;

    private final SubscriptionSource remoteSource;

    private final SubscriptionSource localSource;

    private Map<String, Subscription> subscriptionCache;

    private boolean initialized = false;

    private SubscriptionRepository(@NonNull SubscriptionSource remoteSource,
                                   @NonNull SubscriptionSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    /**
     * The sources passed on the first call are kept for the life of the process, and arguments on
     * later calls are ignored.
     */
    public static SubscriptionRepository getInstance(SubscriptionSource remoteSource,
                                                     SubscriptionSource localSource) {
        if (null == instance) {
            instance = new SubscriptionRepository(remoteSource, localSource);
        }
        return instance;
    }

    @Override
    public void loadSubscriptions(int pageSize, int page, @NonNull final LoadSubscriptionsCallback callback) {
        remoteSource.loadSubscriptions(pageSize, page, new LoadSubscriptionsCallback() {
            @Override
            public void onSuccess(List<Subscription> list) {
                // The caller gets the list before the preference write, so the write-back does not
                // change what is reported.
                callback.onSuccess(list);

                // remember every loaded subscription as subscribed locally
                if (!list.isEmpty()) {
                    // Tracks whether any id was new, so the preference is rewritten only when the
                    // set grew; a page whose ids are all stored already causes no write.
                    boolean writeBack = false;
                    final Set<String> subscribedMediaIds = SharedPreferenceStorage.getStringSet(
                            BaseMainApplication.getInstance(),
                            "subscribed_sources",
                            new HashSet<String>());
                    for (Subscription subscription : list) {
                        if (!subscribedMediaIds.contains(subscription.getSource())) {
                            subscribedMediaIds.add(subscription.getSource());
                            writeBack = true;
                        }
                    }

                    if (writeBack) {
                        SharedPreferenceStorage.putStringSet(BaseMainApplication.getInstance(),
                                "subscribed_sources",
                                subscribedMediaIds);
                    }
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    @Override
    public void loadSubscription(@NonNull final String sourceId, @NonNull final LoadSubscriptionCallback callback) {
        // With the local source as written, this lookup always reports an error, so every request
        // reaches the remote fallback.
        localSource.loadSubscription(sourceId, new LoadSubscriptionCallback() {
            @Override
            public void onSuccess(Subscription subscription) {
                // The map is created on the first successful lookup. LinkedHashMap keeps ids in
                // the order they were first stored, and a repeat lookup replaces the earlier
                // entry.
                if (null == subscriptionCache) {
                    subscriptionCache = new LinkedHashMap<>();
                }
                subscriptionCache.put(sourceId, subscription);
                callback.onSuccess(subscription);
            }

            @Override
            public void onError() {
                remoteSource.loadSubscription(sourceId, new LoadSubscriptionCallback() {
                    @Override
                    public void onSuccess(Subscription subscription) {
                        if (null == subscriptionCache) {
                            subscriptionCache = new LinkedHashMap<>();
                        }
                        subscriptionCache.put(sourceId, subscription);
                        callback.onSuccess(subscription);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });
            }
        });
    }

    @Override
    public void handleSubscription(@NonNull String sourceId, int op, @NonNull final HandleSubscriptionCallback callback) {
        // The same callback goes to both sources, but only the remote one calls it; the local one
        // updates the preference set without calling it.
        localSource.handleSubscription(sourceId, op, callback);
        remoteSource.handleSubscription(sourceId, op, callback);
    }

    @Override
    public boolean isSubscribed(@NonNull String sourceId) {
        // Answers from the locally stored set only, which both handleSubscription and
        // loadSubscriptions keep updated.
        return localSource.isSubscribed(sourceId);
    }

    @Override
    public void loadSubscriptionContents(@NonNull String sourceId, int sn, @Nullable String did, @NonNull LoadSubscriptionContentsCallback callback) {
        remoteSource.loadSubscriptionContents(sourceId, sn, did, callback);
    }
}

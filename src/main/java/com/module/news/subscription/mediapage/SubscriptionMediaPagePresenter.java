/*
 * Drives a subscription's media page: it fetches the subscription by its source, hands it to the
 * view, and pages through its news items using the last item's publish time as the offset.
 * Following or unfollowing updates the in-memory subscription and broadcasts the change through
 * EventEye. A follow may also add a matching interest to the user's channel list and broadcast
 * that too. Callbacks stop early once view.isActive() is false. saveState and restoreState carry
 * the state across recreation, and start() then shows the cached subscription instead of
 * reloading.
 */
package com.module.news.subscription.mediapage;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionMediaPagePresenter implements SubscriptionMediaPageContract.Presenter {

    /**
     * Key of the subscription, passed to every repository call and event bundle; restoreState
     * replaces it.
     */
    @NonNull
    public String source;

    @NonNull
    private final SubscriptionRepository repository;

    @NonNull
    private final SubscriptionMediaPageContract.View view;

    /**
     * Paging cursor: the publish_time of the last item in the most recent non-empty page, or null
     * before any page has loaded.
     */
    private String lastPublishTime;

    /**
     * Null until the first successful load; followSubscription does nothing while it is null.
     */
    private Subscription subscription;

    /**
     * Filled by loadInterests through its listener callback and extended by
     * addSubscriptionInterest after a successful update.
     */
    private ArrayList<UserInterest> userInterests;

    /**
     * The interest that gets added to the user's list is removed from here, so this holds the
     * interests not yet chosen.
     */
    private ArrayList<UserInterest> allInterests;

    public SubscriptionMediaPagePresenter(@NonNull String source,
                                   @NonNull SubscriptionRepository repository,
                                   @NonNull SubscriptionMediaPageContract.View view) {
        this.source = source;
        this.repository = repository;
        this.view = view;
        // Registers with the view so that user actions on the page reach this presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // A subscription already held, for example after restoreState, is shown directly with no
        // network or interest loading.
        if (subscription != null) {
            showSubscription();
        } else {
            loadInterests();
            // Clears any stale cursor so the first loadMore after a fresh start passes a null
            // offset.
            lastPublishTime = null;
            loadSubscription(source);
        }
    }

    private void loadInterests() {
        // Both lists are replaced before the listeners run, so each callback appends to an empty
        // list; a null channel list leaves it empty.
        userInterests = new ArrayList<>();
        allInterests = new ArrayList<>();
        InterestTools.loadUserChannels(BaseMainApplication.getInstance(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserChannels(ArrayList<UserInterest> channels) {
                if (channels != null) {
                    userInterests.addAll(channels);
                }
            }
        });
        InterestTools.loadAllChannels(BaseMainApplication.getInstance(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllChannels(ArrayList<UserInterest> channels) {
                if (channels != null) {
                    allInterests.addAll(channels);
                }
            }
        });
    }

    @Override
    public void loadSubscription() {
        loadSubscription(source);
    }

    @Override
    public void loadMore() {
        loadSubscriptionContents(source, lastPublishTime);
    }

    private void loadSubscription(String source) {
        repository.loadSubscription(source, new SubscriptionSource.LoadSubscriptionCallback() {
            @Override
            public void onSuccess(Subscription updatedSubscription) {
                // Results that arrive after the view is gone are dropped, so subscription keeps
                // its old value.
                if (!view.isActive()) {
                    return;
                }
                subscription = updatedSubscription;
                showSubscription();
            }

            @Override
            public void onError() {
                if (!view.isActive()) {
                    return;
                }
            }
        });
    }

    private void showSubscription() {
        view.showSubscription(subscription);
    }

    private void loadSubscriptionContents(String source, String offset) {
        final SubscriptionSource.LoadSubscriptionContentsCallback callback = new SubscriptionSource.LoadSubscriptionContentsCallback() {

            @Override
            public void onSuccess(List<FlowNewsinfo> contents) {
                if (!view.isActive()) {
                    return;
                }
                // An empty page leaves the cursor unchanged, so the next loadMore asks for the
                // same offset again; a page ending with an item published at T sets the cursor to
                // T.
                if (!contents.isEmpty()) {
                    FlowNewsinfo last = contents.get(contents.size() - 1);
                    lastPublishTime = last.publish_time;
                }
                view.showNewsList(contents);
            }

            @Override
            public void onError() {
                if (!view.isActive()) {
                    return;
                }
                // A null list, unlike the empty list a successful empty page yields, marks the
                // failure.
                view.showNewsList(null);
            }
        };

        // Requests pages of 10 items that come after offset.
        repository.loadSubscriptionContents(source,
                10, offset, callback);
    }

    @Override
    public void goBack() {
        view.finishActivity();
    }

    @Override
    public void followSubscription(@NonNull final Context context) {
        if (subscription == null) {
            return;
        }
        // Captured before the request, so onSuccess flips the state the user saw when acting.
        final boolean subscribed = subscription.isSubscribed();
        // 2 unfollows, 1 follows
        final int behaviour = subscribed
                ? 2
                : 1;
        AnalysisProxy.onEvent(context, subscribed ? "subscription_media_page_unsubscribe" : "subscription_media_page_subscribe");
        // Uses the shared repository built from the remote and local source singletons, not the
        // repository field.
        SubscriptionRepository subscriptionRepository = SubscriptionRepository.getInstance(
                SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance());
        subscriptionRepository.handleSubscription(source, behaviour, new SubscriptionSource.HandleSubscriptionCallback() {
            @Override
            public void onSuccess() {
                final boolean nowSubscribed = !subscribed;
                subscription.setSubscribed(nowSubscribed);
                // The follower count is adjusted locally by one and clamped at zero; unfollowing
                // with a count of 0 gives -1, which is stored as 0.
                int number = subscription.getFollowersCount() + (nowSubscribed ? 1 : -1);
                if (number < 0) {
                    number = 0;
                }
                subscription.setFollowersCount(number);
                // The change is broadcast before the isActive check, so observers hear about it
                // even if this page has closed.
                Bundle bundle = new Bundle();
                bundle.putString("SUBSCRIPTION_SOURCE", source);
                bundle.putParcelable("SUBSCRIPTION_STATUS_DETAIL", subscription);
                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                if (!view.isActive()) {
                    return;
                }
                // Only a follow adds an interest; an unfollow leaves the interest lists alone.
                if (nowSubscribed) {
                    addSubscriptionInterest(context);
                }
            }

            @Override
            public void onError() {
                if (!view.isActive()) {
                    return;
                }
            }
        });
    }

    // Adds the subscription interest to the user's interests unless it is already there.
    private void addSubscriptionInterest(Context context) {
        // If the user already has the interest with this id, no request is made.
        for (UserInterest interest : userInterests) {
            if ("0x010180".equals(interest.id)) {
                return;
            }
        }
        UserInterest subscriptionInterest = null;
        // Only an interest present in allInterests can be added; if none matches, nothing happens.
        for (UserInterest interest : allInterests) {
            if ("0x010180".equals(interest.id)) {
                subscriptionInterest = interest;
                break;
            }
        }
        if (subscriptionInterest != null) {
            // The request sends a copy with the interest appended; the local lists change only in
            // onResult, so an error leaves them as they were.
            ArrayList<UserInterest> newInterests = new ArrayList<>(userInterests);
            newInterests.add(subscriptionInterest);
            // The final copy is needed because subscriptionInterest is reassigned, and the
            // anonymous callback can only capture effectively final locals.
            final UserInterest selectedInterest = subscriptionInterest;
            XZDataAgent.updateUserChannels(InterestTools.toChannelJson(newInterests), new IRequestCallback() {
                @Override
                public void onResult(Result result) {
                    userInterests.add(selectedInterest);
                    allInterests.remove(selectedInterest);
                    // Records the update time under the key from InterestTools, then saves the new
                    // user list locally.
                    SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(),
                            InterestTools.getUserChannelTimeKey(BaseMainApplication.getInstance()), System.currentTimeMillis());
                    InterestTools.saveUserChannels(BaseMainApplication.getInstance(), userInterests);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    bundle.putParcelableArrayList("data2", userInterests);
                    // Tells observers that the user's interests changed, passing the updated list
                    // under "data2".
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                }

                @Override
                public void onError(int code, JSONObject jsonObject, String message) {
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    // Hands the response JSON through unchanged.
                    return jsonObject;
                }
            });
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // restoreState reads these same keys, so renaming any of them on one side loses that value
        // on recreation.
        outState.putString("mSource", source);
        outState.putString("mLastPublishTime", lastPublishTime);
        outState.putParcelable("mSubscription", subscription);
        outState.putParcelableArrayList("mUserInterests", userInterests);
        outState.putParcelableArrayList("mAllInterests", allInterests);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // If this runs before start() and the saved subscription is not null, the page shows it
        // without loading again.
        source = savedState.getString("mSource");
        lastPublishTime = savedState.getString("mLastPublishTime");
        subscription = savedState.getParcelable("mSubscription");
        userInterests = savedState.getParcelableArrayList("mUserInterests");
        allInterests = savedState.getParcelableArrayList("mAllInterests");
    }
}

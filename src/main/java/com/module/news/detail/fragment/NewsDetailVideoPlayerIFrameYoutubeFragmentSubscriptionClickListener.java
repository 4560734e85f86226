/*
 * Serves clicks in the iframe YouTube fragment's subscription header: follow and following buttons
 * toggle the source's subscription, while the container opens the source's media page. With a
 * network available, it disables both buttons, records an analytics event and sends the request
 * through the shared subscription repository. A successful reply inverts the shared status, moves
 * the follower count by one, broadcasts a SUBSCRIPTION_CHANGED event and, after a follow, adds a
 * user interest on the fragment. Success and error both re-enable the buttons. The fragment, views
 * and status must be assigned first.
 */
package com.module.news.detail.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.module.news.R;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

class NewsDetailVideoPlayerIFrameYoutubeFragmentSubscriptionClickListener implements View.OnClickListener {

    NewsDetailVideoPlayerIFrameYoutubeFragment fragment;

    TextView followView;
    TextView followingView;
    SubscriptionStatus status;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subscriptionFollowingTV || id == R.id.subscriptionFollowTV) {
            if (!NetworkUtil.isNetworkAvailable(fragment.getContext())) {
                LogFactory.createLog().i("Tobin NetWorkAvailable");
                return;
            }
            // Disabling both views until the callback returns keeps a second toggle from being
            // sent while the first is in flight.
            followView.setEnabled(false);
            followingView.setEnabled(false);

            if(status.isSubscribed())
                AnalysisProxy.onEvent(fragment.getContext(),"subscription_detail_unsubscribe");
            else
                AnalysisProxy.onEvent(fragment.getContext(),"subscription_detail_subscribe");
            // Read before the status is flipped: currently subscribed sends 2, otherwise 1.
            int requestType = status.isSubscribed() ? 2 : 1;
            SubscriptionRepository repository = SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance());
            repository.handleSubscription(fragment.newsInfo.t_source, requestType, new SubscriptionSource.HandleSubscriptionCallback() {
                @Override
                public void onSuccess() {
                    followView.setEnabled(true);
                    followingView.setEnabled(true);
                    boolean isFollowed = !status.isSubscribed();
                    status.setSubscribed(isFollowed);
                    // A follow adds one and an unfollow removes one; for example, unfollowing at 0
                    // yields -1, then the clamp keeps it at 0.
                    int followCount = status.getFollowerCount() + (isFollowed ? 1 : -1);
                    if (followCount < 0) followCount = 0;
                    status.setFollowerCount(followCount);
                    Bundle bundle = new Bundle();
                    bundle.putString("SUBSCRIPTION_SOURCE", fragment.newsInfo.t_source);
                    bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isFollowed);
                    EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                    if(isFollowed) {
                        fragment.addUserInterest();
                    }
                }

                @Override
                public void onError() {
                    followView.setEnabled(true);
                    followingView.setEnabled(true);
                }
            });
        } else if (id == R.id.subscription_container) {
            // Taps on the container open the media page only when the subscription view is not
            // fully transparent.
            if(fragment.subscriptionView.getAlpha() > 0) {
                SubscriptionMediaPageActivity.start(fragment.getContext(), fragment.newsInfo.t_source);
            }
        }
    }
}

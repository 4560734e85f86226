/*
 * Handles taps in the video detail subscription header: the follow and following buttons toggle
 * the source's subscription, and the header container opens the source's media page. A toggle
 * checks the network, disables both buttons, logs an analytics event, then asks the shared
 * subscription repository to subscribe or unsubscribe. On success it flips the shared status
 * object, adjusts its follower count, broadcasts the change and, after a follow, asks the fragment
 * to subscribe an interest if needed. Both buttons are re-enabled on either outcome. The fragment,
 * both views and status must be assigned before any click arrives.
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

class NewsDetailVideoPlayerFragmentSubscriptionClickListener implements View.OnClickListener {

    NewsDetailVideoPlayerFragment fragment;
    TextView followView;
    TextView followingView;
    SubscriptionStatus status;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subscriptionFollowingTV || id == R.id.subscriptionFollowTV) {
            if (!NetworkUtil.isNetworkAvailable(fragment.getContext())) {
                LogFactory.createLog().i("Tobin NetWorkAvailable");
                return;
            }
            // Both buttons stay disabled until the repository answers, so repeated taps do not
            // send a second request while one is pending.
            followView.setEnabled(false);
            followingView.setEnabled(false);

            if(status.isSubscribed())
                AnalysisProxy.onEvent(fragment.getContext(),"subscription_detail_unsubscribe");
            else
                AnalysisProxy.onEvent(fragment.getContext(),"subscription_detail_subscribe");
            // Chosen from the status before it flips: a subscribed source sends 2, an unsubscribed
            // one sends 1.
            int requestType = status.isSubscribed() ? 2 : 1;
            SubscriptionRepository repository = SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance());
            repository.handleSubscription(fragment.newsInfo.t_source, requestType, new SubscriptionSource.HandleSubscriptionCallback() {
                @Override
                public void onSuccess() {
                    followView.setEnabled(true);
                    followingView.setEnabled(true);
                    boolean isFollowed = !status.isSubscribed();
                    status.setSubscribed(isFollowed);
                    // Worked example: unfollowing with a count of 0 gives -1, which the next line
                    // clamps back to 0.
                    int followCount = status.getFollowerCount() + (isFollowed ? 1 : -1);
                    if (followCount < 0) followCount = 0;
                    status.setFollowerCount(followCount);
                    Bundle bundle = new Bundle();
                    bundle.putString("SUBSCRIPTION_SOURCE", fragment.newsInfo.t_source);
                    bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isFollowed);
                    EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                    if(isFollowed) {
                        fragment.subscribeInterestIfNeeded();
                    }
                }

                @Override
                public void onError() {
                    followView.setEnabled(true);
                    followingView.setEnabled(true);
                }
            });
        } else if (id == R.id.subscription_container) {
            // The media page opens only while the header is at least partly visible; at alpha 0
            // taps on the container are ignored.
            if(fragment.subscriptionHeaderView.getAlpha() > 0) {
                SubscriptionMediaPageActivity.start(fragment.getContext(), fragment.newsInfo.t_source);
            }
        }
    }
}

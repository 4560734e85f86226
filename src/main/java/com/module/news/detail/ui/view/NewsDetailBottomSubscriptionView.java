/*
 * Shows the source of a news item at the bottom of its detail page, with logo, follower count,
 * optional description and a follow or following button, and lets the user toggle the
 * subscription. setData fills the views from the item's SubscriptionStatus and begins loading the
 * user's channels and all channels into two lists. A button tap sends a subscribe or unsubscribe
 * request. On success the status and follower count flip locally and a change event is broadcast,
 * and a new subscription may add one channel to the user's interests through tryAddUserInterest.
 * updateSubscriptionStatus redraws the button and count from the stored status.
 */
package com.module.news.detail.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.news.R;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsDetailBottomSubscriptionView extends RelativeLayout {

    private final String TAG = "NewsDetailBottomSubscriptionView";

    private View mRootView;
    private TextView subscribeSourceTV;
    private TextView subscribeDescTV;
    private TextView subscriptionFollowTV;
    private TextView subscriptionFollowingTV;
    private TextView subscribeFollowerCountTV;
    private ImageView subscriptionLogoIV;

    /**
     * Same object as the news item's subscriptionStatus, so each successful toggle changes the
     * item's own status too.
     */
    private SubscriptionStatus mSubscriptionStatus;
    private Context mContext;

    /**
     * Both lists are replaced in every setData call and filled by the InterestTools callbacks;
     * tryAddUserInterest uses whatever they hold when it runs.
     */
    private ArrayList<UserInterest> mUserInterests;
    private ArrayList<UserInterest> mAllInterests;

    public NewsDetailBottomSubscriptionView(Context context) {
        super(context);
        init(context);
    }

    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * inflate with this view as root attaches the layout and returns this view, so mRootView is
     * the view itself.
     */
    private void init(Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.news_detail_bottom_subscription, this);
        subscribeSourceTV = (TextView) mRootView.findViewById(R.id.subscribeSourceTV);
        subscribeDescTV = (TextView) mRootView.findViewById(R.id.subscribeDescTV);
        subscriptionFollowTV = (TextView) mRootView.findViewById(R.id.subscriptionFollowTV);
        subscriptionFollowingTV = (TextView) mRootView.findViewById(R.id.subscriptionFollowingTV);
        subscribeFollowerCountTV = (TextView) mRootView.findViewById(R.id.subscribeFollowerCountTV);
        subscriptionLogoIV = (ImageView) mRootView.findViewById(R.id.subscriptionLogoIV);
    }

    /**
     * 显示新闻订阅信息
     */
    public void setData(final FlowNewsinfo newsInfo) {
        // The scenario check runs before the status is stored, so for such items
        // mSubscriptionStatus keeps its previous value and no listeners are set.
        if ("0x010180".equals(newsInfo.scenario)) { // 该场景不显示订阅信息
            return;
        }
        mSubscriptionStatus = newsInfo.subscriptionStatus;
        // A missing source or a missing or invalid status returns before setVisibility, leaving
        // the view as the layout defined it.
        if (TextUtils.isEmpty(newsInfo.t_source) || mSubscriptionStatus == null || !mSubscriptionStatus.isValid()) {
            return;
        }
        SubscriptionRepository subscriptionRepository = SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance());
        mSubscriptionStatus.setSubscribed(subscriptionRepository.isSubscribed(newsInfo.t_source));  // 以本地仓库的订阅状态为准
        setVisibility(VISIBLE);

        initInterests();

        GlideImageLoader.getInstance().loadImage(getContext(), subscriptionLogoIV, mSubscriptionStatus.getLogoUrl(), R.drawable.media_logo_default, null);
        subscribeSourceTV.setText(newsInfo.t_source);
        subscribeFollowerCountTV.setText(getContext().getString(R.string.subscription_follower_count, mSubscriptionStatus.getFollowerCount()));
        if (TextUtils.isEmpty(mSubscriptionStatus.getDescription())) {
            subscribeDescTV.setVisibility(View.GONE);
        } else {
            subscribeDescTV.setText(mSubscriptionStatus.getDescription());
            subscribeDescTV.setVisibility(View.VISIBLE);
        }
        if (mSubscriptionStatus.isSubscribed()) {
            subscriptionFollowTV.setVisibility(View.GONE);
            subscriptionFollowingTV.setVisibility(View.VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(View.VISIBLE);
            subscriptionFollowingTV.setVisibility(View.GONE);
            // The show event is logged only when the follow button is the one displayed.
            AnalysisProxy.onEvent(getContext(), "subscription_detail_show_btm");
        }
        // One listener serves four views and branches on the id of the tapped view.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.subscriptionFollowTV || id == R.id.subscriptionFollowingTV) {
                    // Without a network the tap is ignored; the buttons stay enabled and nothing
                    // is logged or sent.
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogFactory.createLog().i("Corvin NetWorkAvailable 2");
                        return;
                    }

                    // Both buttons stay disabled until a callback runs, so a second tap cannot
                    // send an overlapping request.
                    subscriptionFollowTV.setEnabled(false);
                    subscriptionFollowingTV.setEnabled(false);

                    if (mSubscriptionStatus.isSubscribed()) {
                        AnalysisProxy.onEvent(getContext(), "subscription_detail_unsubscribe_btm");
                    } else {
                        AnalysisProxy.onEvent(getContext(), "subscription_detail_subscribe_btm");
                    }

                    // 2 asks to unsubscribe when the item is currently subscribed, 1 asks to
                    // subscribe.
                    int type = mSubscriptionStatus.isSubscribed() ? 2 : 1;
                    SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance()).handleSubscription(newsInfo.t_source, type, new SubscriptionSource.HandleSubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            subscriptionFollowTV.setEnabled(true);
                            subscriptionFollowingTV.setEnabled(true);

                            // The flag is flipped rather than derived from type. Example: with 10
                            // followers, subscribing gives 11; with 0, unsubscribing gives -1,
                            // which is clamped to 0. The buttons on this view are not redrawn
                            // here; updateSubscriptionStatus does that from the changed status.
                            boolean isSubscribed = !mSubscriptionStatus.isSubscribed();
                            mSubscriptionStatus.setSubscribed(isSubscribed);
                            int followerCount = mSubscriptionStatus.getFollowerCount() + (isSubscribed ? 1 : -1);
                            followerCount = followerCount < 0 ? 0 : followerCount;
                            mSubscriptionStatus.setFollowerCount(followerCount);

                            Bundle bundle = new Bundle();
                            bundle.putString("SUBSCRIPTION_SOURCE", newsInfo.t_source);
                            bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isSubscribed);
                            EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                            if (isSubscribed) {
                                tryAddUserInterest();
                            }
                        }

                        @Override
                        public void onError() {
                            // On failure only the buttons are re-enabled; the status and count
                            // stay as they were.
                            subscriptionFollowTV.setEnabled(true);
                            subscriptionFollowingTV.setEnabled(true);
                        }
                    });
                } else if (id == R.id.bottomSubscriptionContainer || id == R.id.bottomSubscriptionLogSL) {
                    // Tapping the container or the logo opens the media page for this source.
                    SubscriptionMediaPageActivity.start(getContext(), newsInfo.t_source);
                }
            }
        };
        // Every setData call replaces these listeners, so taps always use the latest news item.
        subscriptionFollowTV.setOnClickListener(clickListener);
        subscriptionFollowingTV.setOnClickListener(clickListener);
        findViewById(R.id.bottomSubscriptionContainer).setOnClickListener(clickListener);
        findViewById(R.id.bottomSubscriptionLogSL).setOnClickListener(clickListener);
    }

    public void updateSubscriptionStatus() {
        // A no-op until setData has stored a status.
        if (mSubscriptionStatus == null) {
            return;
        }
        if (mSubscriptionStatus.isSubscribed()) {
            subscriptionFollowTV.setVisibility(View.GONE);
            subscriptionFollowingTV.setVisibility(View.VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(View.VISIBLE);
            subscriptionFollowingTV.setVisibility(View.GONE);
        }
        subscribeFollowerCountTV.setText(mContext.getString(R.string.subscription_follower_count, mSubscriptionStatus.getFollowerCount()));
    }

    private void initInterests() {
        // Fresh lists on each call; the callbacks only append, and a null result leaves a list
        // empty.
        mUserInterests = new ArrayList<>();
        mAllInterests = new ArrayList<>();
        InterestTools.loadUserChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserChannels(ArrayList<UserInterest> channels) {
                if (channels != null) {
                    mUserInterests.addAll(channels);
                }
            }
        });
        InterestTools.loadAllChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllChannels(ArrayList<UserInterest> arrayList) {
                if (arrayList != null) {
                    mAllInterests.addAll(arrayList);
                }
            }
        });
    }

    private void tryAddUserInterest() {
        // Returns if the user already has a channel with this scenario. Otherwise it takes the
        // first matching channel from the full list, or does nothing if there is none. Example:
        // with five user channels and none matching, six channels are uploaded.
        for (UserInterest userInterest : mUserInterests) {
            if ("0x010180".equals(userInterest.scenario)) {
                return;
            }
        }
        UserInterest target = null;
        for (UserInterest userInterest : mAllInterests) {
            if ("0x010180".equals(userInterest.scenario)) {
                target = userInterest;
                break;
            }
        }
        if (target != null) {
            // The upload sends a copy, so the local lists change only once the server answers
            // through onResult.
            ArrayList<UserInterest> tempInterests = new ArrayList<>(mUserInterests);
            tempInterests.add(target);
            final UserInterest finalTarget = target;
            XZDataAgent.updateUserChannels(InterestTools.toChannelJson(tempInterests), new IRequestCallback() {
                @Override
                public void onResult(Result result) {
                    // The channel moves from the full list to the user list. The time and the new
                    // user list are saved, and an update event carrying that list is broadcast.
                    mUserInterests.add(finalTarget);
                    mAllInterests.remove(finalTarget);
                    SharedPreferenceStorage.putLong(mContext, InterestTools.getUserChannelTimeKey(mContext), System.currentTimeMillis()); // 记录兴趣设置时间
                    InterestTools.saveUserChannels(BaseMainApplication.getInstance(), mUserInterests);

                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    bundle.putParcelableArrayList("data2", mUserInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                }

                @Override
                public void onError(int errCode, JSONObject resultObj, String resultMsg) {

                }

                @Override
                public Object parseResponse(JSONObject resultObj) {
                    // The response JSON is passed on unchanged.
                    return resultObj;
                }
            });
        }
    }
}

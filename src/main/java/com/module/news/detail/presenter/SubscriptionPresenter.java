/*
 * Connects the subscription state of one news item's source to the article page's JavaScript and
 * to the shared subscription repository. getSubInfo2 turns the item's SubscriptionStatus into JSON
 * for the page. subscribe asks the repository to follow or unfollow the source. On success it
 * changes that status object in place, posts a what=101 message carrying the new state to the
 * caller's Handler, and broadcasts SUBSCRIPTION_CHANGED. The observer registered at construction
 * applies changes broadcast from elsewhere to the same status object, and destroy unregisters it.
 * The constructor also starts loading the user's channel list and the full channel list;
 * syncInterestsToServer reads both after a successful follow.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.common.WebAppInterface;
import com.module.news.R;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPresenter implements WebAppInterface.ISubscriptionPresenter {

    private Context context;
    private FlowNewsinfo newsInfo;
    /**
     * Guards against overlapping requests. It is set before the repository call and cleared in
     * both onSuccess and onError, so later calls only log until the first request answers.
     */
    private boolean isSubscribing = false;
    /**
     * Receives the what=101 messages built by notifyJsSubscribeChanged; when it is null the page
     * is never told about changes.
     */
    private Handler messageHandler = null;
    private EventEye.IObserver observer;
    /**
     * Both lists start empty and are filled by the loadInterestLists callbacks, so they may still
     * be empty when syncInterestsToServer reads them.
     */
    private ArrayList<UserInterest> subscribedInterests;
    private ArrayList<UserInterest> otherInterests;

    /**
     * The observer is registered here, so every instance needs a matching destroy call to be
     * removed from EventEye.
     */
    public SubscriptionPresenter(Context context, FlowNewsinfo newsInfo, Handler messageHandler) {
        this.context = context;
        this.newsInfo = newsInfo;
        this.messageHandler = messageHandler;

        initSubscriptionObserver();
    }

    public void initSubscriptionObserver() {
        loadInterestLists();

        observer = new EventEye.IObserver() {
            @Override
            public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
                if (bundle == null) {
                    return;
                } else {
                    // The status is read from newsInfo on each event because subscribe and
                    // getSubInfo2 change that same object in place.
                    SubscriptionStatus status = newsInfo.subscriptionStatus;
                    if (status != null) {
                        boolean isSubscribed = status.isSubscribed();
                        // Only the detailed Subscription parcel is handled. The broadcast that
                        // subscribe sends uses SUBSCRIPTION_STATUS_SIMPLE instead, so this
                        // presenter ignores its own notification.
                        if (bundle.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                            Subscription subscription = bundle.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                            // An event that matches the current state is dropped, so the page gets
                            // no repeated update. A changed state copies both the flag and the
                            // server's follower count.
                            if (subscription != null && subscription.isSubscribed() != isSubscribed) {
                                //订阅状态发生了改变
                                boolean subStatus = subscription.isSubscribed();
                                int followerCount = subscription.getFollowersCount();

                                status.setSubscribed(subStatus);
                                status.setFollowerCount(followerCount);

                                if (subStatus) {
                                    notifyJsSubscribeChanged(followerCount, context.getResources().getString(R.string.subscription_following), subStatus);
                                } else {
                                    notifyJsSubscribeChanged(followerCount, context.getResources().getString(R.string.subscription_follow), subStatus);
                                }
                            } else {
                                return;
                            }
                        }
                    }

                }
            }
        };
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SubscriptionPresenter", observer);
    }

    @Override
    public String getSubInfo2() {

        // Items with scenario "0x010180" get an empty string, the same result as a missing status.
        if (newsInfo != null && "0x010180".equals(newsInfo.scenario)) {
            return "";
        }

        if (newsInfo != null) {
            SubscriptionStatus status = newsInfo.subscriptionStatus;
            if (status != null) {
                // The subscribed flag is overwritten from the repository before serializing, so
                // the page reflects the repository even if the item's copy is stale.
                status.setSubscribed(SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance()).isSubscribed(newsInfo.t_source));
                JSONObject subscription = new JSONObject();
                try {
                    // Booleans go to the page as 1 or 0 rather than JSON true/false;
                    // notifyJsSubscribeChanged uses the same convention.
                    subscription.putOpt("can_be_subscribed", status.isCanBeSubscribed() ? 1 : 0);
                    subscription.putOpt("is_subscribed", status.isSubscribed() ? 1 : 0);
                    subscription.putOpt("logo_url", status.getLogoUrl());
                    subscription.putOpt("description", status.getDescription());
                    subscription.putOpt("follower_count", status.getFollowerCount());
                    // The label shows the "following" string when subscribed and the "follow"
                    // string otherwise, matching what notifyJsSubscribeChanged later pushes.
                    subscription.putOpt("sub_follow", status.isSubscribed() ? context.getResources().getString(R.string.subscription_following) : context.getResources().getString(R.string.subscription_follow));
                    subscription.putOpt("sub_seguidores", context.getResources().getString(R.string.subscription_seguidores));
                    subscription.putOpt("app_name", getAppName());
                    subscription.putOpt("sub_source",newsInfo.t_source);
                    LogFactory.createLog().i("SubscriptionStatus toString : " + subscription.toString());

                    //统计
                    AnalysisProxy.onEvent(context,"subscription_detail_show");
                    // The event is recorded only when JSON is actually produced; a JSONException
                    // falls through to the empty result.
                    return subscription.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when newsInfo or its status is null, or when building the JSON fails.
        return "";
    }

    /**
     * Returns "hotoday" for any package containing that word; otherwise it returns the third
     * dot-separated segment.
     */
    private String getAppName() {
        String pkg = context.getPackageName();
        if (!TextUtils.isEmpty(pkg) && pkg.contains("hotoday")) {
            return "hotoday";
        }

        // Example: "com.foo.bar.app" splits into four parts and yields "bar"; "com.foo" has fewer
        // than three parts and yields "".
        String[] pks = pkg.split("\\.");
        return pks != null && pks.length >= 3 ? pks[2] : "";
    }

    @Override
    public void subscribe() {
        if (!isSubscribing) {
            isSubscribing = true;
            if (newsInfo != null) {
                SubscriptionStatus status = newsInfo.subscriptionStatus;
                if (status != null) {
                    if(status.isSubscribed()){
                        AnalysisProxy.onEvent(context,"subscription_detail_unsubscribe");
                    }else{
                        AnalysisProxy.onEvent(context,"subscription_detail_subscribe");
                    }
                    // Type 2 is requested when the source is already subscribed, so the call
                    // unsubscribes; type 1 subscribes.
                    int type = status.isSubscribed() ? 2 : 1;
                    SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance()).handleSubscription(newsInfo.t_source, type, new SubscriptionSource.HandleSubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            isSubscribing = false;
                            LogFactory.createLog().i("Subscribe onSuccess");
                            // The new state is the local flag flipped, not a value read back from
                            // the server, so it assumes the request did what type asked.
                            boolean isSubscribed = !status.isSubscribed();
                            status.setSubscribed(isSubscribed);
                            // The count moves by one in the new direction and is floored at zero.
                            // Example: unsubscribing at 0 gives -1, which is stored as 0.
                            int count = status.getFollowerCount() + (isSubscribed ? 1 : -1);
                            if (count < 0) {
                                count = 0;
                            }
                            status.setFollowerCount(count);

                            notifyJsSubscribeChanged(count, context.getResources().getString(isSubscribed ? R.string.subscription_following : R.string.subscription_follow), isSubscribed);

                            Bundle bundle = new Bundle();
                            // The source id lets other observers tell which source changed; the
                            // simple boolean carries the new state.
                            bundle.putString("SUBSCRIPTION_SOURCE", newsInfo.t_source);
                            bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isSubscribed);

                            //发送订阅状态变化通知
                            EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                            //同步兴趣到服务端
                            if (status.isSubscribed()) {
                                // Runs only after a follow, not after an unfollow.
                                syncInterestsToServer();
                            }
                        }

                        @Override
                        public void onError() {
                            isSubscribing = false;
                            LogFactory.createLog().i("Subscribe onFailed");
                        }
                    });
                }
            }
        } else {
            LogFactory.createLog().i("It is Subscribing");
        }
    }

    /**
     * Packs the new state into a JSON string under "subJson" and sends it as what=101.
     * WebPresenter's handler passes that string to the page's successed function on the main
     * thread.
     */
    private void notifyJsSubscribeChanged(int count, String subscription, boolean isSubscribed) {
        JSONObject subscriptionJson = new JSONObject();
        try {

            subscriptionJson.putOpt("is_subscribed", isSubscribed ? 1 : 0);
            subscriptionJson.putOpt("sub_follow", subscription);
            subscriptionJson.putOpt("follower_count", count);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (messageHandler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("subJson", subscriptionJson.toString());
            message.setData(bundle);
            message.what = 101;
            messageHandler.sendMessage(message);
            LogFactory.createLog().i("javascript:subSuccess");
        }
    }

    @Override
    public void openSubMediaPage() {
        SubscriptionMediaPageActivity.start(context, newsInfo.t_source);
        LogFactory.createLog().i("goSubMediaPage");
    }

    @Override
    public void destroy() {
        if (observer != null) {
            EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED",
                    "SubscriptionPresenter", observer);
        }
    }

    /**
     * Fresh lists are created on each call. The listener callbacks append to them whenever
     * InterestTools reports, and a null result leaves a list unchanged.
     */
    private void loadInterestLists() {
        subscribedInterests = new ArrayList<>();
        otherInterests = new ArrayList<>();
        InterestTools.loadUserChannels(context, new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserChannels(ArrayList<UserInterest> interests) {
                if (interests != null) {
                    subscribedInterests.addAll(interests);
                }
            }
        });
        InterestTools.loadAllChannels(context, new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllChannels(ArrayList<UserInterest> interests) {
                if (interests != null) {
                    otherInterests.addAll(interests);
                }
            }
        });
    }

    /**
     * Makes sure a channel with scenario "0x010180" is in the user's channel list. If it is
     * already there nothing happens; if it is only in otherInterests the extended list is sent to
     * the server.
     */
    private void syncInterestsToServer() {
        //先检查本地已订阅的兴趣列表中是否已存在
        for (UserInterest ui : subscribedInterests) {
            if ("0x010180".equals(ui.scenario)) {
                //已经存在则退出检查
                return;
            }
        }
        //本地列表里没有，再去其它的兴趣列表里查找
        UserInterest foundInterest = null;
        for (UserInterest ui : otherInterests) {
            if ("0x010180".equals(ui.scenario)) {
                foundInterest = ui;
                break;
            }
        }
        //找到后添加到已订阅兴趣列表
        if (foundInterest != null) {
            // A copy is sent so the local list stays unchanged until the server responds.
            ArrayList<UserInterest> interests = new ArrayList<UserInterest>(subscribedInterests);
            UserInterest userInterest = foundInterest;
            interests.add(userInterest);

            XZDataAgent.updateUserChannels(InterestTools.toChannelJson(interests), new IRequestCallback() {
                @Override
                public void onResult(Result result) {
                    // The cast assumes the presenter was built with an Activity context; once that
                    // activity is finishing, the result is dropped.
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }

                    // Local state changes only after the update succeeds. The channel moves
                    // between the lists, the channel timestamp and the list are stored, and
                    // ACTION_UPDATE_INTEREST_USER is broadcast with the new list.
                    subscribedInterests.add(userInterest);
                    otherInterests.remove(userInterest);
                    SharedPreferenceStorage.putLong(context, InterestTools.getUserChannelTimeKey(context),
                            System.currentTimeMillis());
                    InterestTools.saveUserChannels(BaseMainApplication.getInstance(), subscribedInterests);
                    Bundle msg = new Bundle();
                    msg.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    msg.putParcelableArrayList("data2", subscribedInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, msg);
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }

                // A failed update leaves both lists and the stored channels unchanged.
                @Override
                public void onError(int i, JSONObject jsonObject, String s) {
                }
            });
        }
    }
}

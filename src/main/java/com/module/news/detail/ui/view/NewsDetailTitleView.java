/*
 * Builds the header of a news detail page: the title, followed by either plain source and time
 * text or an inflated subscription bar with logo, follower count and follow buttons. loadData is
 * the entry point. It stores the item, calls showTitle, and then picks showSrc and showTime or
 * showSubscription from the item's scenario, offline flag and subscription status. Follow clicks
 * go through the subscription repository, update the shared mSubscriptionStatus and broadcast the
 * change. After a successful subscribe they also try to add the subscription channel to the
 * interest lists that showSubscription loaded. Vertical touch moves beyond a fraction of the touch
 * slop hide the title's text-selection menu.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.selectedText.SelectableTextHelper;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 资讯详情页标题区
 */

public class NewsDetailTitleView extends RelativeLayout {

    private final String TAG = "NewsDetailTitleView";

    private Context mContext;
    private SelectionTextView news_detail_title;
    private TextView news_detail_src, news_detail_time;
    private View detail_src_time;
    /**
     * Null until showSubscription inflates the stub, and then never reset, so it also records that
     * inflation has happened.
     */
    private View subscribeView; //订阅view
    private TextView subscriptionFollowTV;
    private TextView subscriptionFollowingTV;
    private TextView subscribeFollowerCountTV; //订阅追踪人数

    /**
     * The item passed to loadData; showSubscription and the click callbacks read t_source and the
     * publish time from here rather than from an argument.
     */
    private FlowNewsinfo mFlowNewsinfo;
    /**
     * Set only in the normal-item branch of loadData. Its subscribed flag is overwritten with the
     * repository's local answer there and inverted in the follow success callback.
     */
    private SubscriptionStatus mSubscriptionStatus; //订阅信息

    //用户兴趣频道
    private ArrayList<UserInterest> mUserInterests;
    //所有兴趣
    private ArrayList<UserInterest> mAllInterests;
    /**
     * Y of the last ACTION_DOWN seen by touchFilter; each move measures its drift from this value.
     */
    private float touchStartY;
    /**
     * System touch slop in pixels; touchFilter hides the menu at 1/3.5 of it.
     */
    private int touchSlop;
    private boolean scolleSwitch = false;

    public NewsDetailTitleView(Context context) {
        super(context);
        initView(context);
    }

    public NewsDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // this view's own children.
        View rootView = inflate(context, R.layout.layout_detail_title, this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        news_detail_title = (SelectionTextView) rootView.findViewById(R.id.news_detail_title);
        detail_src_time = rootView.findViewById(R.id.detail_src_time);
        news_detail_src = (TextView) detail_src_time.findViewById(R.id.news_detail_src);
        news_detail_time = (TextView) detail_src_time.findViewById(R.id.news_detail_time);
        // Gives the title its selection helper, which provides the menu that touchFilter later
        // hides.
        setSelectedFunction(news_detail_title);
    }

    /**
     * Builds a SelectableTextHelper with the menu background and selection colours and a 20f
     * corner radius, then installs it on the text view before calling addListener.
     */
    public void setSelectedFunction(SelectionTextView textview) {

        SelectableTextHelper helper;
        int color = getResources().getColor(R.color.detail_menu_bg);
        int select_color = getResources().getColor(R.color.detail_menu_select);

        helper = new SelectableTextHelper.Builder(textview)
                .setMenuBackgroundColor(color)
                .setRadius(20.0f)
                .setSelectedColor(select_color)
                .build();

        textview.setHelper(helper);
        textview.addListener();
    }

    /**
     * Only observes the event: touchFilter runs first, and the super result is returned unchanged,
     * so children keep receiving their touches.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {

        touchFilter(ev);
        //直接穿透过去
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Records Y on ACTION_DOWN. On ACTION_MOVE it hides the title's selection menu once the
     * vertical drift passes the threshold; all other actions are ignored.
     */
    public void touchFilter(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - touchStartY);
                LogFactory.createLog("@@").i("dy = "
                        + dy
                        + "   "
                        + "touchSlop = "
                        + touchSlop
                        + "  "
                        + "ev.getY() = "
                        + ev.getY());
                // The threshold is computed in double. With a slop of 21 px the limit is 6.0, so a
                // 6.5 px drift hides the menu and a 6 px drift does not.
                if (dy > touchSlop / 3.5 && !scolleSwitch) {
                    scolleSwitch = true;
                    // hideMenu is called only while the menu is showing.
                    if (!news_detail_title.isHideMenu()) {
                        news_detail_title.hideMenu();
                    }
                    scolleSwitch = false;
                }
                break;
        }
    }

    /**
     * 加载数据
     *
     * @param newsinfo
     */
    public void loadData(FlowNewsinfo newsinfo, String newsId) {
        // Stored before anything else because the scenario check below and the later subscription
        // code read the field.
        mFlowNewsinfo = newsinfo;

        //标题显示
        showTitle(newsinfo);

        //订阅频道场景或离线资讯不显示订阅
        if ("0x010180".equals(mFlowNewsinfo.scenario) || newsinfo.isOffline) {
            // The plain source and time are shown in this branch, with no subscription bar.
            showSrc(newsinfo);
            showTime(newsinfo);
        } else { //普通资讯
            //订阅信息
            mSubscriptionStatus = newsinfo.subscriptionStatus;

            //如果可订阅就显示订阅
            boolean isNeedShowSubscription = (!TextUtils.isEmpty(mFlowNewsinfo.t_source)
                    && mSubscriptionStatus != null
                    && mSubscriptionStatus.isCanBeSubscribed());
            // The bar needs a non-empty t_source and a non-null status that allows subscribing;
            // otherwise source and time are shown as text.
            if (isNeedShowSubscription) {
                SubscriptionRepository subscriptionRepository = SubscriptionRepository.getInstance(
                        SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance());
                // The repository's local record for t_source replaces the subscribed flag that
                // arrived with the item, and showSubscription draws its buttons from it.
                boolean isLocalSubscribe = subscriptionRepository.isSubscribed(mFlowNewsinfo.t_source);
                mSubscriptionStatus.setSubscribed(isLocalSubscribe);
                showSubscription();
                // Returns before the empty-title check, so the subscription bar stays visible even
                // when there is no title.
                return;
            } else { //不可订阅
                showSrc(newsinfo);
                showTime(newsinfo);
            }
        }

        // An empty title hides the whole source and time row, in both text branches.
        if (TextUtils.isEmpty(news_detail_title.getText().toString())) {
            detail_src_time.setVisibility(GONE);
        }
    }

    //标题展示
    private void showTitle(FlowNewsinfo mNewsDetailInfo) {

        // Uses the item's own title, otherwise the nested newsDetailInfo title. The fallback
        // dereferences newsDetailInfo, so it must be non-null whenever title is empty.
        String Title = "";
        //标题
        if (!TextUtils.isEmpty(mNewsDetailInfo.title)) {
            Title = mNewsDetailInfo.title;
        } else if (!TextUtils.isEmpty(mNewsDetailInfo.newsDetailInfo.title)) {
            Title = mNewsDetailInfo.newsDetailInfo.title;
        }
        if (!TextUtils.isEmpty(Title)) {

            // htmlTitle stays null unless a debug flag is on; then the plain title is shown as text, not
            // parsed as HTML.
            String htmlTitle = null;
            // Parts are concatenated in a fixed order: red content_id, blue decoded cpack,
            // translated title, then the plain title. With only the id flag on, the text is the
            // red id, a space, then the title.
            if (Debug.detailIdEnabled
                    || Debug.detailCpackEnabled
                    || Debug.nlpEnabled
                    || Debug.translatorEnabled) { //显示content_id和cpack
                StringBuilder sb = new StringBuilder(128);
                if (Debug.detailIdEnabled) {
                    sb.append("<font color='red'>")
                            .append(mNewsDetailInfo.content_id)
                            .append("</font> ");
                }

                if (Debug.detailCpackEnabled) {
                    // cpack is Base64-decoded with NO_WRAP and turned into a String with the
                    // platform default charset.
                    sb.append("<font color='blue'>")
                            .append(new String(
                                    android.util.Base64.decode(mNewsDetailInfo.cpack, Base64.NO_WRAP)))
                            .append("</font> ");
                }
                if (Debug.nlpEnabled) { // Debug NLP logic
                    // Fires an asynchronous request. Its reply later prefixes whatever text the
                    // title shows at that moment, and adds nothing to sb.
                    loadNlpData(mNewsDetailInfo.content_id);
                }
                if (Debug.translatorEnabled && mNewsDetailInfo.translationTitle != null
                        && mNewsDetailInfo.translationTitle.length() != 0) {
                    // Added only when the translated title is non-empty, directly ahead of the
                    // plain title.
                    sb.append(mNewsDetailInfo.translationTitle);
                }
                sb.append(Title);
                htmlTitle = sb.toString();
            }
            // Whenever any debug flag is on, htmlTitle holds at least the non-empty Title, so this
            // branch parses it as HTML.
            if (!TextUtils.isEmpty(htmlTitle)) {
                news_detail_title.setText(Html.fromHtml(htmlTitle));
            } else {
                news_detail_title.setText(Title);
            }

            news_detail_title.setVisibility(VISIBLE);
        } else {
            news_detail_title.setVisibility(GONE);
        }
    }

    // Request NLP data and append to title
    private void loadNlpData(String contentId) {
        // params-- contentId
        final Map<String, String> params = new HashMap<>();
        params.put("contentId", contentId);

        // Sends contentId as a form parameter to a fixed NLP endpoint.
        XZNetRequest.post("http://203.0.113.10:18080/nlp_server/rest/nlp/getArticlCategories",
                params, new IRequestCallback() {
                    @Override public Object parseResponse(JSONObject jsonObject) {
                        // Every reply is wrapped as a Result with code 1 and the raw JSON as data,
                        // which onResult casts back to JSONObject.
                        Result r = new Result();
                        r.setCode(1);
                        r.setData(jsonObject);
                        r.setJson(jsonObject);

                        return r;
                    }

                    @Override public void onResult(Result result) {
                        JSONObject data = (JSONObject) result.getData();
                        CharSequence title = news_detail_title.getText();
                        // Converting a Spanned title back to HTML lets earlier coloured markers
                        // survive the re-parse below. A red content_id stays red after the green
                        // JSON is prepended.
                        if(title instanceof Spanned){
                            title = Html.toHtml((Spanned) title);
                        }
                        String resultStr = data.toString();
                        news_detail_title.setText(Html.fromHtml("<font color='green'>"
                                + resultStr
                                + "</font> "
                                + title));
                    }

                    // A failed request leaves the title as it is.
                    @Override public void onError(int code, JSONObject errMsg, String netWorkErr) {

                    }
                });
    }

    //来源展示
    private void showSrc(FlowNewsinfo newsinfo) {
        // Uses the item's source, otherwise newsDetailInfo's source; an empty result hides the
        // view.
        String Src = "";
        //来源
        if (!TextUtils.isEmpty(newsinfo.source)) {
            Src = newsinfo.source;
        } else if (!TextUtils.isEmpty(newsinfo.newsDetailInfo.source)) {
            Src = newsinfo.newsDetailInfo.source;
        }
        if (!StringUtils.isEmpty(Src)) {

            // On screens 480 px wide or narrower, the source is kept to one ellipsized line of at
            // most 25 ems and 300 px. Wider screens keep the layout's settings.
            if (DeviceConfig.getDeviceWidth() <= 480) {
                news_detail_src.setSingleLine(true);
                news_detail_src.setEllipsize(TextUtils.TruncateAt.END);
                news_detail_src.setMaxEms(25);
                news_detail_src.setMaxWidth(300);

            }

            news_detail_src.setVisibility(VISIBLE);
            news_detail_src.setText(Src);
        } else {
            news_detail_src.setVisibility(GONE);
        }
    }

    //时间展示
    private void showTime(FlowNewsinfo mNewsDetailInfo) {

        // Prefers the item's publish_time, then newsDetailInfo's. A value needs six or more
        // characters to count, so "12345" is treated as missing and the time view is hidden.
        String publish_Time = "";
        //时间
        if (!TextUtils.isEmpty(mNewsDetailInfo.publish_time) && mNewsDetailInfo.publish_time.length() > 5) {
            publish_Time = mNewsDetailInfo.publish_time;
        } else if (!TextUtils.isEmpty(mNewsDetailInfo.newsDetailInfo.publish_time)
                && mNewsDetailInfo.newsDetailInfo.publish_time.length() > 5) {
            publish_Time = mNewsDetailInfo.newsDetailInfo.publish_time;
        } else {
            news_detail_time.setVisibility(GONE);
            return;
        }

        // An all-digit value is passed to DatesUtils as is, without parsing.
        if (publish_Time.matches("^\\d+$")) {
            news_detail_time.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext)
                            .getLan(),
                    publish_Time));
        } else {
            try {
                LogFactory.createLog()
                        .i("NewsDetail mNewsDetailInfo publish_time : "
                                + publish_Time);

                // Any other value must match yyyy-MM-dd HH:mm:ss. It is read in GMT+8 and
                // converted to whole seconds since the epoch, as a string for DatesUtils.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                Date date = null;
                long publishMillis = 0;
                date = simpleDateFormat.parse(publish_Time);
                publishMillis = date.getTime();
                String stf = (publishMillis / 1000) + "";

                // Integer division truncates toward zero, so any instant less than one second from
                // the epoch gives 0. For example, 999 ms gives 0, and the original text is passed
                // instead.
                if (publishMillis / 1000 == 0) {
                    stf = publish_Time;
                }
                news_detail_time.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext)
                        .getLan(), stf));
            } catch (ParseException e) {
                // A value that fails to parse is only logged; the time view keeps its earlier text
                // and visibility.
                LogFactory.createLog()
                        .e("ParseException : "
                                + e.toString());
            }
        }
    }


    //显示订阅信息
    private void showSubscription() {
        // A ViewStub can be inflated only once and then leaves the hierarchy. Returning early
        // avoids a second inflate, but a repeated loadData call then also skips reloading the
        // interests and rebinding the bar.
        if (subscribeView != null) {
            return;
        }

        // 获取用户订阅的频道
        mUserInterests = new ArrayList<>();
        // Both lists start empty and are filled only through these callbacks. tryAddUserInterest
        // reads them on a later successful subscribe.
        InterestTools.loadUserChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserChannels(ArrayList<UserInterest> interests) {
                if (interests != null) {
                    mUserInterests.addAll(interests);
                }
            }
        });
        // 获取所有兴趣
        mAllInterests = new ArrayList<>();
        InterestTools.loadAllChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllChannels(ArrayList<UserInterest> allInterests) {
                if (allInterests != null) {
                    mAllInterests.addAll(allInterests);
                }
            }
        });
        // The bar carries its own source name and time, so the plain source and time views are
        // hidden.
        news_detail_src.setVisibility(GONE);
        news_detail_time.setVisibility(GONE);
        ViewStub subscriptionStub = (ViewStub) findViewById(R.id.subscriptionStub);
        subscribeView = subscriptionStub.inflate(); //ViewStub为占位符 最后还需要Inflate出来
        ImageView subscribeLogoIV = (ImageView) subscribeView.findViewById(R.id.subscribeLogoIV);
        TextView subscribeSourceTV = (TextView) subscribeView.findViewById(R.id.subscribeSourceTV);
        subscribeFollowerCountTV =
                (TextView) subscribeView.findViewById(R.id.subscribeFollowerCountTV);
        TextView subscribeNewsTimeTV = (TextView) subscribeView.findViewById(R.id.subscribeNewsTimeTV);
        subscriptionFollowTV = (TextView) subscribeView.findViewById(R.id.subscriptionFollowTV);
        subscriptionFollowingTV =
                (TextView) subscribeView.findViewById(R.id.subscriptionFollowingTV);

        // The logo URL comes from the subscription status, with media_logo_default used as the
        // default image.
        GlideImageLoader.getInstance()
                .loadImage(mContext,
                        subscribeLogoIV,
                        mSubscriptionStatus.getLogoUrl(),
                        com.module.news.R.drawable.media_logo_default,
                        null);
        subscribeSourceTV.setText(mFlowNewsinfo.t_source);
        subscribeFollowerCountTV.setText(mContext.getString(R.string.subscription_follower_count,
                mSubscriptionStatus.getFollowerCount()));
        // Same field order as showTime, but with no six-character check and no date parsing; the
        // raw string goes straight to DatesUtils.
        String time = mFlowNewsinfo.publish_time;
        if (TextUtils.isEmpty(time)) {
            time = mFlowNewsinfo.newsDetailInfo.publish_time;
        }
        if (!StringUtils.isEmpty(time)) {
            subscribeNewsTimeTV.setText(DatesUtils.getTimeSytle(mContext,
                    MustParam.getInstance(mContext)
                            .getLan(),
                    time));
        } else {
            subscribeNewsTimeTV.setVisibility(GONE);
        }
        // Shows exactly one of the two buttons. The detail-show analytics event is sent only when
        // the follow button is offered.
        if (mSubscriptionStatus.isSubscribed()) {
            subscriptionFollowTV.setVisibility(GONE);
            subscriptionFollowingTV.setVisibility(VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(VISIBLE);
            subscriptionFollowingTV.setVisibility(GONE);
            AnalysisProxy.onEvent(getContext(), "subscription_detail_show");
        }
        // One listener serves the follow button, the following button and the whole bar, choosing
        // its action by the clicked view's id.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.subscriptionFollowTV || id == R.id.subscriptionFollowingTV) {
                    // With no network the click is dropped before the buttons are disabled, so
                    // they stay usable.
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogFactory.createLog()
                                .i("Kiro NetWorkAvailable");
                        return;
                    } else {
                        //防手抖
                        subscriptionFollowTV.setEnabled(false);
                        // Both buttons stay disabled until onSuccess or onError re-enables them,
                        // so taps while a request is running do nothing.
                        subscriptionFollowingTV.setEnabled(false);

                        // log 打点
                        if(mSubscriptionStatus.isSubscribed()){
                            AnalysisProxy.onEvent(NewsDetailTitleView.this.getContext(),"subscription_detail_unsubscribe");
                        } else {
                            AnalysisProxy.onEvent(NewsDetailTitleView.this.getContext(),"subscription_detail_subscribe");
                        }

                        //handle subscription: 2 取消订阅, 1 订阅
                        int type = mSubscriptionStatus.isSubscribed() ? 2 : 1;
                        SubscriptionRepository subscriptionRepository = SubscriptionRepository.getInstance(
                                SubscriptionRemoteSource.getInstance(),
                                SubscriptionLocalSource.getInstance());
                        subscriptionRepository.handleSubscription(mFlowNewsinfo.t_source, type, new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override public void onSuccess() {
                                subscriptionFollowTV.setEnabled(true);
                                subscriptionFollowingTV.setEnabled(true);

                                // The new state is the inverse of the flag read when the reply
                                // arrives, not something derived from type.
                                boolean isNowSubscribe = !mSubscriptionStatus.isSubscribed(); //获取当前状态

                                //update follower -1 or +1
                                mSubscriptionStatus.setSubscribed(isNowSubscribe);
                                // Worked example: a subscribe with 10 followers gives 11. An
                                // unsubscribe at 0 would give -1, which the next line clamps to 0.
                                int followerCount = mSubscriptionStatus.getFollowerCount() + (isNowSubscribe ? 1 : -1);
                                followerCount = (followerCount < 0) ? 0 : followerCount;//防守
                                mSubscriptionStatus.setFollowerCount(followerCount);

                                //通知订阅状态改变
                                Bundle extras = new Bundle();
                                extras.putString("SUBSCRIPTION_SOURCE", mFlowNewsinfo.t_source);
                                extras.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isNowSubscribe);
                                // Observers receive the source and the new state. onSuccess itself
                                // neither switches the button visibility nor rewrites the count
                                // text; updateSubscriptionStatus redraws both from
                                // mSubscriptionStatus.
                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, extras);
                                if (isNowSubscribe) {
                                    // Only a subscribe tries to add the subscription channel to
                                    // the user's interests.
                                    tryAddUserInterest();
                                }
                            }

                            // On failure the status is left unchanged; only the buttons are
                            // re-enabled.
                            @Override public void onError() {
                                subscriptionFollowTV.setEnabled(true);
                                subscriptionFollowingTV.setEnabled(true);
                            }
                        });
                    }
                } else if (id == R.id.subscribeLayout) {
                    // A click on the view whose id is subscribeLayout opens the media page for the
                    // item's source.
                    SubscriptionMediaPageActivity.start(getContext(), mFlowNewsinfo.t_source);
                }
            }
        };
        subscriptionFollowTV.setOnClickListener(onClickListener);
        subscriptionFollowingTV.setOnClickListener(onClickListener);
        subscribeView.setOnClickListener(onClickListener);
    }

    //更新订阅状态信息
    public void updateSubscriptionStatus() {
        // Redraws the buttons and follower count from mSubscriptionStatus. The text views are
        // assigned only in showSubscription, so this expects that method to have run.
        if (mSubscriptionStatus == null) {
            return;
        }
        if (mSubscriptionStatus.isSubscribed()) {
            subscriptionFollowTV.setVisibility(GONE);
            subscriptionFollowingTV.setVisibility(VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(VISIBLE);
            subscriptionFollowingTV.setVisibility(GONE);
        }
        subscribeFollowerCountTV.setText(mContext.getString(R.string.subscription_follower_count,
                mSubscriptionStatus.getFollowerCount()));
    }

    //订阅后，尝试增加用户兴趣
    private void tryAddUserInterest() {
        // Stops if the user's channels already contain an entry with scenario "0x010180", the same
        // value loadData checks.
        boolean isSubscriptionExist = false;
        for (UserInterest channel : mUserInterests) {
            if ("0x010180".equals(channel.scenario)) {
                isSubscriptionExist = true;
                break;
            }
        }
        if (isSubscriptionExist) {
            return; //已订阅直接返回
        }
        //从所有兴趣中找到订阅频道，加入用户兴趣后上传
        final UserInterest subscriptionUserInterest;
        UserInterest subscriptionInterest = null;
        // Takes the first entry with that scenario from the full interest list, or null if none
        // matches.
        for (UserInterest interest : mAllInterests) {
            if ("0x010180".equals(interest.scenario)) {
                subscriptionInterest = interest;
                break;
            }
        }
        subscriptionUserInterest = subscriptionInterest;

        // Uploads only when a matching entry exists and the user list is non-empty. An empty list,
        // for example one the channel callback has not filled yet, makes this a no-op.
        if (subscriptionUserInterest != null && !mUserInterests.isEmpty()) {
            // The upload sends a copy, so mUserInterests itself changes only after the server
            // replies.
            ArrayList<UserInterest> newChannelList = new ArrayList<>(mUserInterests);
            newChannelList.add(subscriptionUserInterest);
            XZDataAgent.updateUserChannels(InterestTools.toChannelJson(newChannelList),
                    new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }

                        @Override
                        public void onResult(Result result) {
                            // On success the entry moves from the full list to the user list. The
                            // save time is stored under the user-channel key, the list is
                            // persisted, and observers receive it under
                            // ACTION_UPDATE_INTEREST_USER.
                            mUserInterests.add(subscriptionUserInterest);
                            mAllInterests.remove(subscriptionUserInterest);
                            SharedPreferenceStorage.putLong(mContext,
                                    InterestTools.getUserChannelTimeKey(mContext),
                                    System.currentTimeMillis());
                            InterestTools.saveUserChannels(BaseMainApplication.getInstance(), mUserInterests);
                            Bundle extras = new Bundle();
                            extras.putString("data", "ACTION_UPDATE_INTEREST_USER");
                            extras.putParcelableArrayList("data2", mUserInterests);
                            EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, extras);
                        }

                        @Override
                        public void onError(int i, JSONObject jsonObject, String s) {

                        }
                    });
        }
    }

}

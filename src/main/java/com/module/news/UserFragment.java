/*
 * Builds and keeps up to date the user ("me") tab: profile header, coin balance, invite code,
 * message badge, banner carousel and two lists of config-driven service rows. The root view is
 * inflated once and cached. initData then wires the account manager and registers observers on
 * NotificationMgr and EventEye, and those callbacks drive updateUserInfo, refreshUserAccount,
 * updateMsgBadge and refreshSettings. An account fetch stores its result in PiAccountManager and
 * sends handler message 100, which redraws the coin and invite views from that stored value.
 * Clicks on configured rows carry their data as view tags or closures and go through onClick,
 * onItemClick and handleItemClick, which decides between the target page and the login page.
 * Observers added in initData are removed in onDestroy, and the banner's auto-scroll is paused and
 * resumed as the fragment hides, shows, pauses and resumes.
 */
package com.module.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.SettingListItemInfo;
import com.alnedex.datasdk.model.UserAccount;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.config.ConfigMgr;
import com.module.base.config.SettingInfoConfig;
import com.module.base.controller.MessageController;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.router.AccountRouter;
import com.module.base.update.UpdateCommon;
import com.module.base.user.model.User;
import com.module.base.widget.BadgeView;
import com.module.base.widget.CCircleImageView;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.guides.GuideTrafficActivity;
import com.module.news.guides.UserCollectActivity;
import com.module.news.history.UserHistoryActivity;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.service.InitiateTask;
import com.open.appwall.ui.CommonWebActivity;
import com.module.news.setting.LanguageActivity;
import com.module.news.guides.UserThirdLoginActivity;
import com.module.news.setting.UserFeedbackNewActivity;
import com.module.news.setting.UserMessageActivity;
import com.module.news.setting.UserSettingActivity;
import com.module.news.subscription.channel.SubscriptionActivity;
import com.open.appwall.AwMain;
import com.rd.PageIndicatorView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Registered as an ARouter destination. One View.OnClickListener serves every static row and every
 * generated row, and IModule.call is the string-keyed entry point other modules use to reach the
 * tab.
 */
@Route(path = "/news/me")
public class UserFragment extends BaseFragment implements View.OnClickListener, IModule {
    /**
     * Kept package-visible because ContentScrollRunnable reads it directly. It is null until the
     * first onCreateView and then reused for the life of the fragment instance.
     */
    View rootView;
    private CCircleImageView avatarImage;
    private TextView nicknameTv;
    private TextView inviteCodeTv;
    private TextView languageTv;
    private BadgeView msgBadge;
    /**
     * The four Observer fields are kept so that onDestroy can remove exactly the instances that
     * initData registered.
     */
    private Observer userInfoObserver;
    private Observer loginStateObserver;
    private Observer newMessageObserver;
    /**
     * Set in initData and fetched under this class's name as key. onDestroyView unregisters that
     * same key.
     */
    private PiAccountManager accountManager;
    /**
     * Snapshot of the signed-in user, or null when signed out. Most methods reload it from
     * accountManager before use, but onClick reads whatever the last reload left here.
     */
    private User user;
    private ImageView msgRedPointLast;
    private TextView goldCountTv;
    private LinearLayout goldLayout;
    private ImageView awardImg;
    private Observer msgClearObserver;
    private LoopingViewPager bannerPager;
    private PageIndicatorView bannerIndicator;
    private IRefreshListener refreshListener;
    /**
     * Loaded lazily from ConfigMgr only while null. It also comes back through onRestoreState, so
     * a restored fragment shows the saved rows instead of reading the config again.
     */
    private ConfigGuideTraffic guideTraffic;
    private CommonLog log = LogFactory.createLog();
    /**
     * One-shot latch for the account fetch in onResume. openNewsDetail and guide-row clicks clear
     * it, so coming back from those pages loads the account again.
     */
    private boolean accountRequested = false;
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * creates the fragment. Posted observer work and message 100 therefore run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100: account data changed, refresh the gold view
            if (msg.what == 100) {
                // Everything that changes account data, whether a successful fetch, an error or a
                // signed-out state, funnels through this one message. That keeps the coin and
                // invite views drawn from a single place.
                updateGoldView();
            }
        }
    };
    private EventEye.IObserver guideTrafficObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
            // EventEye can fire after the host activity is gone. Returning early keeps the rebuild
            // from inflating views or calling getString without a live activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            updateGuideTrafficViews();
        }
    };
    private EventEye.IObserver integrationObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            LogFactory.createLog().i("Seiya eventEye updateSettingInfoView");
            // Rebuilds both the banner and the setting list, because both read the same
            // SettingInfo.
            refreshSettings();
        }
    };
    private EventEye.IObserver accountObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            refreshUserAccount();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Host activities that do not implement IRefreshListener throw ClassCastException
            // here. The exception is caught and refreshListener stays null, which every later use
            // checks for.
            refreshListener = (IRefreshListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate and initialise only once. When the view is re-created, the same tree and its
        // listeners are returned, so observers are never registered twice.
        if (rootView == null) {
            // Both conditions must hold to get the tab_user_noticas layout: the tab config lists
            // ":app_integration" and the application enables that feature. Otherwise tab_user is
            // used.
            if (ConfigMgr.getInstance(getActivity()).getTab().tabs.contains(":app_integration")
                    && BaseMainApplication.getInstance().shouldEnableFeature(":app_integration")) {
                rootView = inflater.inflate(R.layout.tab_user_noticas, null);
            } else {
                rootView = inflater.inflate(R.layout.tab_user, null);
            }
            // initViews must run before initData, because initData's updateUserInfo writes into
            // the views found here.
            initViews(rootView);
            initData();
        }

        return rootView;
    }

    private void initViews(View rootView) {

        avatarImage = (CCircleImageView) rootView.findViewById(R.id.head_img);
        avatarImage.setOnClickListener(this);
        nicknameTv = (TextView) rootView.findViewById(R.id.nickname_tv);
        nicknameTv.setOnClickListener(this);
        inviteCodeTv = (TextView) rootView.findViewById(R.id.invite_code);
        msgRedPointLast = (ImageView) rootView.findViewById(R.id.user_msg_red_point_last);
        msgBadge = (BadgeView) rootView.findViewById(R.id.user_msg_red_point);
        goldCountTv = (TextView) rootView.findViewById(R.id.user_gold_count);
        // Shows "---" in the gold format string until an account arrives through updateGoldView.
        goldCountTv.setText(String.format(getResources().getString(R.string.me_gold), "---"));
        goldLayout = (LinearLayout) rootView.findViewById(R.id.user_center_gold_layout);
        awardImg = (ImageView) rootView.findViewById(R.id.user_center_award_img);
        RelativeLayout accountLayout = (RelativeLayout) rootView.findViewById(R.id.user_info_rel);

        RelativeLayout languageLayout = (RelativeLayout) rootView.findViewById(R.id.languageLayout);
        languageLayout.setOnClickListener(this);
        languageTv = (TextView) rootView.findViewById(R.id.languageTv);
        RelativeLayout historyLayout = (RelativeLayout) rootView.findViewById(R.id.user_history);
        historyLayout.setOnClickListener(this);

        RelativeLayout offlineLayout = (RelativeLayout) rootView.findViewById(R.id.user_offline_layout);

        offlineLayout.setOnClickListener(this);
        RelativeLayout msgLayout = (RelativeLayout) rootView.findViewById(R.id.user_message_layout);
        msgLayout.setOnClickListener(this);
        RelativeLayout scoreLayout = (RelativeLayout) rootView.findViewById(R.id.user_score_rel);
        scoreLayout.setOnClickListener(this);
        RelativeLayout featuredLayout = (RelativeLayout) rootView.findViewById(R.id.user_featured_rel);
        featuredLayout.setOnClickListener(this);
        View appWallImg = rootView.findViewById(R.id.user_appwall);
        appWallImg.setOnClickListener(this);
        // The app-wall entry is hidden when any of these three CommonUtil build checks is true.
        // Its click listener is still attached but cannot be reached.
        if (CommonUtil.isGlobal() || CommonUtil.isHuaweiPreinstall() || CommonUtil.isHuaweiStore()) {
            rootView.findViewById(R.id.user_appwall).setVisibility(View.GONE);
        }
        if (CommonUtil.isNoticiasPro()) {
            featuredLayout.setVisibility(View.GONE);
        }
        // Needs rootView to be set, which it is by this point. The guide rows are therefore built
        // with the first layout rather than later.
        updateGuideTrafficViews();
        RelativeLayout rightComicsLayoug = rootView.findViewById(R.id.user_comics_collect_rel);
        rightComicsLayoug.setOnClickListener(this);

        LinearLayout collectLayout = rootView.findViewById(R.id.user_collect_rel);
        collectLayout.setOnClickListener(this);


        RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.user_feedback_rel);
        feedbackLayout.setOnClickListener(this);
        RelativeLayout settingLayout = (RelativeLayout) rootView.findViewById(R.id.user_setting_rel);
        settingLayout.setOnClickListener(this);
        if (CommonUtil.isHotoday()) {
            languageLayout.setVisibility(View.VISIBLE);
        }
        // add the status bar height of content layout
        StatusBarUtil.addStatusBarHeight(rootView.findViewById(R.id.content_layout), 2);
    }

    /**
     * Redraws the coin count, the click targets on the gold and award views, and the invite code
     * from the account cached in accountManager. Under every other CommonUtil.isNoticias() result
     * it does nothing.
     */
    private void updateGoldView() {
        if (!CommonUtil.isNoticias()) {
            return;
        }
        // A signed-out user also clears the cached account. The placeholder branch below then wins
        // even if an earlier fetch stored a balance.
        user = accountManager.getUser();
        if (user == null) {
            accountManager.setUserAccount(null);
        }
        UserAccount userAccount = null;
        if (accountManager != null) {
            userAccount = accountManager.getUserAccount();
        }
        // This runs from handler messages that can arrive after the fragment is detached, and
        // getResources needs an attached fragment.
        if (isAdded()) {
            // Example: with money "120" the label shows 120 in R.string.me_gold, and the two views
            // open the account's jumpUrl and recommendUrl. With no account, the label shows "---"
            // and both views open the login page.
            if (userAccount != null) {
                final UserAccount account = userAccount;
                goldCountTv.setText(String.format(getResources().getString(R.string.me_gold), account.money));
                goldLayout.setOnClickListener(v -> onSaldoClick(account, v));
                awardImg.setOnClickListener(v -> onGanaClick(account, v));
            } else {
                goldCountTv.setText(String.format(getResources().getString(R.string.me_gold), "---"));
                goldLayout.setOnClickListener(v -> onGoldLayoutClick(v));
                awardImg.setOnClickListener(v -> onAwardClick(v));
            }
            updateInviteCode(userAccount);
        }
    }

    /**
     * Passes "0" as the login flag, so handleItemClick opens jumpUrl only for a signed-in user and
     * sends everyone else to login with that URL.
     */
    private void onSaldoClick(UserAccount userAccount, View v) {
        handleItemClick("0", userAccount.jumpUrl, "", "Saldo_clic");
    }

    private void onGanaClick(UserAccount userAccount, View v) {
        handleItemClick("0", userAccount.recommendUrl, "", "Gana100_clic");
    }

    /**
     * The empty URL tells the login page there is no page to continue to after sign-in.
     */
    private void onGoldLayoutClick(View v) {
        openLoginPage("");
    }

    private void onAwardClick(View v) {
        openLoginPage("");
    }

    /**
     * Builds the carousel from the configured banners plus one built-in read-reward page. Like the
     * gold view, it runs only when CommonUtil.isNoticias() is true.
     */
    private void setupBanner() {
        if (!CommonUtil.isNoticias()) {
            return;
        }
        bannerPager = (LoopingViewPager) rootView.findViewById(R.id.autoViewPager);
        bannerIndicator = (PageIndicatorView) rootView.findViewById(R.id.indicator);
        ImageView bannerBgView = (ImageView) rootView.findViewById(R.id.autoViewPagerBg);

        final SettingInfo settingInfo = SettingInfoConfig.getInstance(getContext()).getSettingInfo();

        bannerPager.setVisibility(View.VISIBLE);
        bannerIndicator.setVisibility(View.VISIBLE);
        bannerBgView.setVisibility(View.VISIBLE);

        // one extra page for the default read reward banner
        int count = 1;
        // Example: three configured banners give count 4. Positions 0 to 2 show the remote images
        // and position 3 shows the local reward drawable. With no SettingInfo, count stays 1.
        if (settingInfo != null && settingInfo.banners != null) {
            count += settingInfo.banners.size();
        }

        // The list holds zero-byte placeholders only to give the adapter its item count. The real
        // content is looked up by position in bindView.
        ArrayList<Byte> data = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            data.add((byte) 0);
        }
        // The third argument turns on the library's infinite looping, so the pager wraps from the
        // last page to the first.
        LoopingPagerAdapter<Byte> adapter = new LoopingPagerAdapter<Byte>(getContext(), data, true) {
            @Override
            protected View inflateView(int viewType, ViewGroup container, int listPosition) {
                return LayoutInflater.from(context).inflate(R.layout.tab_user_scroll_banner_item, container, false);
            }

            @Override
            protected void bindView(View view, int position, int viewType) {
                // Uses the same bound as count, so every position at or past the banner list is
                // the built-in reward page.
                if (settingInfo == null || settingInfo.banners == null || position >= settingInfo.banners.size()) {
                    ((ImageView) view).setImageResource(R.drawable.news_read_reward_user_center_banner);
                } else {
                    SettingListItemInfo bannerInfo = settingInfo.banners.get(position);
                    // Banners with a null entry or an empty imageUrl are left without an image
                    // set.
                    if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.imageUrl)) {
                        GlideImageLoader.loadOriginImage(UserFragment.this.getContext(), (ImageView) view, bannerInfo.imageUrl, R.drawable.user_center_banner_default, 0, true, null);
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks repeat the position test from bindView. The reward page skips the
                        // login check and opens directly, provided a context still exists.
                        if (settingInfo == null || settingInfo.banners == null || position >= settingInfo.banners.size()) {
                            if (UserFragment.this.getContext() != null) {
                                NewsDetailController.openReadReward(UserFragment.this.getContext());
                            }
                            return;
                        }
                        SettingListItemInfo bannerInfo = settingInfo.banners.get(position);
                        if (bannerInfo != null) {
                            // The banner's state field is used as handleItemClick's login flag:
                            // "1" opens without sign-in, and any other value requires a user.
                            handleItemClick(bannerInfo.state, bannerInfo.h5Url, bannerInfo.title, bannerInfo.actionName);
                        }
                    }
                });
            }
        };
        bannerPager.setAdapter(adapter);
        // The indicator count comes from the pager rather than from count, so it matches how the
        // looping pager numbers its real pages.
        bannerIndicator.setCount(bannerPager.getIndicatorCount());
        bannerPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {

            @Override
            public void onIndicatorProgress(int position, float positionOffset) {
                // Forwarding fractional progress lets the indicator dot move with the swipe
                // instead of jumping when the page settles.
                bannerIndicator.setProgress(position, positionOffset);
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
            }
        });
    }


    /**
     * Runs once per fragment instance, after initViews. It loads the current state into the views
     * and then subscribes to every event that can change it.
     */
    private void initData() {
        // The application context keeps the long-lived manager from holding the activity. The
        // class name is the key that onDestroyView later unregisters.
        accountManager =
                PiAccountManager.getInstance(getActivity().getApplicationContext(), UserFragment.class.getName());
        user = accountManager.getUser();

        updateUserInfo();
        refreshSettings();
        int languageIndex = LanguageSetting.getLanguageIndex(getActivity().getApplicationContext());
        String[] languages = getResources().getStringArray(R.array.setting_language_list);
        // An out-of-range index, negative or past the end of the string array, leaves the language
        // label as the layout default.
        if (languageIndex >= 0 && languageIndex < languages.length) {
            languageTv.setText(languages[languageIndex]);
        }

        // Runs on whatever thread NotificationMgr notifies from. Unlike the next observer, it does
        // not hop to the handler.
        userInfoObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                log.d("userInfoObserver.update");
                updateUserInfo();
                refreshUserAccount();
            }
        };

        loginStateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Work is posted to the handler, so it runs on the handler's looper whatever
                // thread reports the login change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the integration module to reset first, then redraws the profile
                        // and fetches the account for the new login state.
                        DispatcherUtils.callIntegrationService("reset");
                        updateUserInfo();
                        refreshUserAccount();
                    }
                });
            }
        };
        newMessageObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                try {
                    Bundle bd = (Bundle) arg;
                    // The argument is cast to Bundle, but only the count from MessageController is
                    // used. A non-Bundle argument lands in the catch and the badge is not updated.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateMsgBadge();
                        }
                    });
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        msgClearObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                try {
                    // Hides the badge at once without reading the count. The cast fails, and is
                    // caught, when the host is not a MainHomeBaseActivity.
                    msgBadge.setVisibility(View.GONE);
                    ((MainHomeBaseActivity) getActivity()).updateUserBgExcludeMsg();
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        // Four NotificationMgr topics and three EventEye actions are registered here. Each one is
        // removed in onDestroy with the same key, tag and instance.
        NotificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        NotificationMgr.addObserver("NEW_MESSAGE", newMessageObserver);
        NotificationMgr.addObserver("NEW_MESSAGE_CLEAR", msgClearObserver);
        EventEye.registerObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", "UserFragment", guideTrafficObserver);
        EventEye.registerObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "UserFragment", integrationObserver);
        EventEye.registerObserver("ACTION_ON_UPDATE_ACCOUNT", "UserFragment", accountObserver);
    }

    /**
     * Does nothing if the activity is gone. A null user shows the default avatar and the login
     * prompt. A signed-in user shows their name, or a generic nickname when the name is empty, and
     * their picture or a default head.
     */
    private void updateUserInfo() {
        if (getActivity() == null || getActivity().isFinishing()) {
            log.i("Activity is null !!!");
            return;
        }
        user = accountManager.getUser();
        log.i("user: " + user);
        if (user == null) {

            avatarImage.setImageResource(R.drawable.user_default_avatar);
            nicknameTv.setText(getResources().getString(R.string.me_login_tip));
        } else {
            if (StringUtils.isNotEmpty(user.userName)) {
                nicknameTv.setText(user.userName);
            } else nicknameTv.setText(R.string.news_detail_nick_name);
            if (user != null && !TextUtils.isEmpty(user.headPic)) {
                // The placeholder and error images are the same default head resource that the
                // else branch uses.
                GlideImageLoader.getInstance().loadImage(getContext(), avatarImage, user.headPic, R.drawable.user_center_head_default, 0, false, true, false, null);
            } else {
                avatarImage.setImageResource(R.drawable.user_center_head_default);
            }
        }
        // Also refreshes the invite code here so it follows login changes, even on builds where
        // updateGoldView returns early.
        updateInviteCode(accountManager == null ? null : accountManager.getUserAccount());
    }

    /**
     * Null fields become empty strings, so a missing account shows blank, underlined text. A click
     * then still calls the share service with empty values.
     */
    private void updateInviteCode(UserAccount userAccount) {
        if (inviteCodeTv != null) {
            String inviteCode = "";
            String money = "";
            if (userAccount != null) {
                if (userAccount.invitationCode != null) {
                    inviteCode = userAccount.invitationCode;
                }
                if (userAccount.money != null) {
                    money = userAccount.money;
                }
            }
            // setFlags replaces every paint flag with the underline flag instead of adding to
            // them.
            inviteCodeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            inviteCodeTv.setText(inviteCode);
            String finalInviteCode = inviteCode;
            String finalMoney = money;
            // The code and money are captured when the listener is set. After the account changes,
            // this method has to run again for clicks to share the new values.
            inviteCodeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DispatcherUtils.callIntegrationService("shareInviteCode", finalInviteCode, finalMoney);
                    AnalysisProxy.onEvent(getActivity(), "show_btn_click");
                }
            });
        }
    }

    /**
     * Loads the wallet account for the current login token, or an empty token when signed out,
     * stores it and redraws through message 100. Outside CommonUtil.isNoticias() it does nothing.
     */
    private void refreshUserAccount() {
        if (!CommonUtil.isNoticias()) {
            return;
        }
        String token = "";
        user = accountManager.getUser();
        if (user != null) {
            token = user.loginToken;
        } else {
            // Signed-out users get an immediate redraw to the placeholder. The request below still
            // goes out with the empty token.
            handler.sendEmptyMessage(100);
        }

        XZDataAgent.loadUserAccount(token, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject data) {
                return UserAccount.Parser.parse(data);
            }

            @Override
            public void onResult(Result result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                UserAccount userAccount = (UserAccount) result.getData();
                // The account is written to the shared manager, not to the view, and message 100
                // then reads it back in updateGoldView. That keeps one source for every screen
                // that uses the account.
                PiAccountManager.getInstance(BaseMainApplication.getInstance(), UserFragment.class.getName()).setUserAccount(userAccount);
                handler.sendEmptyMessage(100);
                LogFactory.createLog().i("Seiya UserAccount : " + userAccount.toString());
            }

            @Override
            public void onError(int errCode, JSONObject data, String msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Errors leave the stored account untouched. The redraw therefore shows whatever
                // was cached, or "---" if there is no user.
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Called from initData and the integration-settings event. It is public, so other code can
     * rebuild both config sections.
     */
    public void refreshSettings() {
        setupBanner();
        updateSettingList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Example: a user named "Ana" opens the account page with her id, name and picture. With
        // user null, the login activity opens and a login-click event is logged.
        if (id == R.id.head_img || id == R.id.nickname_tv) {
            if (user != null) {
                AccountRouter.navigateToAccount(getActivity(), user.userId, user.userName, user.headPic);
            } else {
                Intent intent = new Intent(getActivity(), UserThirdLoginActivity.class);
                startActivity(intent);
                AnalysisProxy.onEvent(getContext(), "me_login_click");
            }
        } else if (id == R.id.user_info_rel) {
            if (user != null) {
                AnalysisProxy.onEvent(getContext(), "me_personalPage");
            }
        } else if (id == R.id.languageLayout) {
            Intent intent = new Intent(getContext(), LanguageActivity.class);
            startActivity(intent);
        } else if (id == R.id.user_history) {
            // isQuickClick with an id debounces repeat taps on that row, so a double tap opens one
            // history page.
            if (CommonUtils.isQuickClick(R.id.user_history)) {
                return;
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), UserHistoryActivity.class);
                getActivity().startActivity(intent);
            }
            AnalysisProxy.onEvent(getContext(), "me_historialc_click");
        } else if (id == R.id.user_offline_layout) {//已下载 点击事件
            if (CommonUtils.isQuickClick(R.id.user_offline_layout)) {
                return;
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                startActivity(new Intent(getActivity(), OfflineDownloadActivity.class));
                AnalysisProxy.onEvent(getContext(), "offline_reading_tab");
            }
        } else if (id == R.id.user_message_layout) {//consejo 点击事件
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), UserMessageActivity.class);
                intent.putExtra("path", "pathFromUF");
                getActivity().startActivity(intent);
            }

        } else if (id == R.id.user_comics_collect_rel) {
            // Refreshes the shared request parameters before the subscription page opens, so its
            // requests use current values.
            CommonParams.getInstance().refresh();
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.user_appwall) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AwMain.openAppWall(getActivity());
                // Clears the stored "key_appwall_news" flag once the wall has been opened.
                SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance(), "key_appwall_news", false);
            }
        } else if (id == R.id.user_collect_rel) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), UserCollectActivity.class);
                getActivity().startActivity(intent);
                AnalysisProxy.onEvent(getContext(), "me_favorite");
            }
        } else if (id == R.id.user_feedback_rel) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), UserFeedbackNewActivity.class);
                getActivity().startActivity(intent);
                AnalysisProxy.onEvent(getContext(), "me_feedback");
            }

        } else if (id == R.id.user_setting_rel) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.user_interest_rel) {
            AnalysisProxy.onEvent(getActivity(), "me_interest");
            openInterestSelect();
        } else {
            // Generated guide and setting rows fall through to this branch, which dispatches on
            // the view's tag instead of its id.
            onItemClick(view);
        }
    }

    private void openInterestSelect() {
        Intent intent = new Intent(getActivity(), InterestKeywordSelectActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The red dot on the message row follows the pending-update state, which is re-checked on
        // every resume.
        if (UpdateCommon.hasPendingUpdateMessage(getActivity().getApplicationContext())) {
            msgRedPointLast.setVisibility(View.VISIBLE);
        } else {
            msgRedPointLast.setVisibility(View.GONE);
        }
        updateMsgBadge();
        AnalysisProxy.onPageStart("UserFragment");
        long requestWeatherTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "request_weather_time_ms");
        // Weather is requested again when the stored time is more than 3,600,000 ms (one hour)
        // from now in either direction. The absolute value also covers a stored time in the
        // future, for example after the clock moved back.
        if (Math.abs(requestWeatherTime - System.currentTimeMillis()) > 60 * 60 * 1000) {
            InitiateTask.getInstance().requestWeather();
        }

        // The first resume after creation, or after the latch was cleared, loads the account and
        // asks wallet observers to refresh. Later resumes skip both.
        if (!accountRequested) {
            accountRequested = true;
            refreshUserAccount();
            EventEye.notifyObservers("ACTION_ON_WALLET_REFRESH", null, null);
        }

        // Resets the host's scrolling only while the tab is actually on screen.
        if (isVisible() && refreshListener != null) {
            refreshListener.scrollToDefault();
        }

        // The carousel is resumed only when visible. onPause and onHiddenChanged call pauseAutoScroll() to stop
        // it.
        if (bannerPager != null && bannerPager.getVisibility() == View.VISIBLE) {
            bannerPager.resumeAutoScroll();
        }
    }

    /**
     * Example: 0 messages hide the badge, 5 shows "5" and 150 shows "99+".
     */
    private void updateMsgBadge() {
        int count = MessageController.getMessageCount(getActivity().getApplicationContext());
        LogFactory.createLog("@@").i("msgCount = " + count);
        if (count > 0) {
            msgBadge.setVisibility(View.VISIBLE);
            if (count > 99)
                msgBadge.setText("99+");
            else
                msgBadge.setText(String.valueOf(count));
        } else {
            msgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Pausing before super.onPause stops the carousel's timer while the fragment is still in a
        // consistent state.
        if (bannerPager != null){
            bannerPager.pauseAutoScroll();
        }
        super.onPause();
        AnalysisProxy.onPageEnd("UserFragment");
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in initData. Without this, the static buses would keep calling
        // into a destroyed fragment.
        EventEye.unRegisterObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", "UserFragment", guideTrafficObserver);
        EventEye.unRegisterObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "UserFragment", integrationObserver);
        EventEye.unRegisterObserver("ACTION_ON_UPDATE_ACCOUNT", "UserFragment", accountObserver);
        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
        }
        if (loginStateObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        }
        if (newMessageObserver != null) {
            NotificationMgr.removeObserver("NEW_MESSAGE", newMessageObserver);
        }
        if (msgClearObserver != null) {
            NotificationMgr.removeObserver("NEW_MESSAGE_CLEAR", msgClearObserver);
        }
        if (handler != null) {
            // Drops queued message 100 redraws and posted runnables, which would otherwise touch
            // views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        // Clears the listeners held by the OfflineManager singleton.
        OfflineManager.getInstance().clearListener();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the key this fragment registered under in initData. accountManager is set
        // whenever onCreateView ran initData.
        accountManager.unRegister(UserFragment.class.getName());
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switches hide and show this fragment without pausing it, so the carousel is driven
        // here as well as in onResume and onPause.
        if (!hidden) {//show
            if (bannerPager != null && bannerPager.getVisibility() == View.VISIBLE) {
                bannerPager.resumeAutoScroll();
            }
        } else {
            if (bannerPager != null){
                bannerPager.pauseAutoScroll();
            }
        }
        if (!hidden && refreshListener != null) {
            refreshListener.scrollToDefault();
        }
    }

    /**
     * Rebuilds the guide-traffic rows from the cached config, fetching it first if it is still
     * null. Only items whose linkType is TYPE_ONE, TYPE_TWO or TYPE_THREE get a row.
     */
    private void updateGuideTrafficViews() {
        if (guideTraffic == null) {
            guideTraffic = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getGuideTraffic();
        }
        final int count = guideTraffic != null && guideTraffic.items != null ? guideTraffic.items.size() : 0;
        LinearLayout guideTrafficLayout = (LinearLayout) rootView.findViewById(R.id.user_guide_traffic);
        // Clearing first means repeated calls, such as one from the config-change event, replace
        // the rows instead of adding duplicates.
        guideTrafficLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            int linkType = guideTraffic.items.get(i).linkType;
            if (linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_ONE ||
                    linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_TWO ||
                    linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_THREE) {
                View item = inflater.inflate(R.layout.tab_user_service_template, guideTrafficLayout, false);
                // An empty configured title falls back to the generic service string.
                String title = !TextUtils.isEmpty(guideTraffic.items.get(i).title) ? guideTraffic.items.get(i).title : getString(R.string.user_service);
                String icon = guideTraffic.items.get(i).icon;
                ((TextView) item.findViewById(R.id.title)).setText(title);

                RequestOptions options = new RequestOptions().placeholder(R.drawable.user_servicios_img).error(R.drawable.user_servicios_img);
                // Loads into the application context, so the request is not tied to this
                // fragment's lifecycle. The placeholder and error images are the same local
                // drawable.
                Glide.with(BaseMainApplication.getInstance()).load(icon).apply(options).into(((ImageView) item.findViewById(R.id.icon)));

                // The item is kept as the view's tag, and onItemClick reads it back to decide
                // where the row leads.
                item.setTag(guideTraffic.items.get(i));
                item.setOnClickListener(this);
                guideTrafficLayout.addView(item);
            }
        }
    }

    /**
     * Handles rows built from config, using the tag type. GuideTrafficItem rows may require
     * sign-in and then open in-app web, a guide page, or an external viewer. SettingListItemInfo
     * rows with linkType 1 go through handleItemClick.
     */
    private void onItemClick(View v) {
        Object tag = v.getTag();

        if (tag instanceof ConfigGuideTraffic.GuideTrafficItem) {
            // Clearing the latch makes the next onResume reload the account after the user comes
            // back from the target.
            accountRequested = false;
            ConfigGuideTraffic.GuideTrafficItem item = (ConfigGuideTraffic.GuideTrafficItem) tag;
            // Items that need the login token send a signed-out user to login, with the item
            // attached so the flow can continue afterwards.
            if (item.isLtkCheckEnabled() && accountManager.getUser() == null) {
                UserThirdLoginActivity.startWithAttachObj(getActivity(), item);
            } else {
                if (item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_ONE) {
                    String url = item.h5Url;
                    try {
                        String ltk = CommonParams.getInstance().getLtk();
                        if (!TextUtils.isEmpty(ltk)) {
                            // The token is URL-encoded as UTF-8 before it is appended, and it is
                            // added only when present. An encoding failure is printed and the URL
                            // goes on without it.
                            url = ShareUtil.addUrlParam(url, "ltk", URLEncoder.encode(ltk, "UTF-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url = ShareUtil.addUrlParam(url, "uid", CommonParams.getInstance().getUid());
                    // A millisecond timestamp as "random" gives every open a distinct URL.
                    url = ShareUtil.addUrlParam(url, "random", "" + System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                    // The value 5 is passed to CommonWebActivity under "extra_from".
                    intent.putExtra("extra_from", 5);
                    intent.putExtra("title", item.title);
                    intent.putExtra("url", url);
                    getActivity().startActivity(intent);
                } else if (item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_TWO) {
                    GuideTrafficActivity.start(getActivity(), item);
                } else if (item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_THREE) {
                    try {
                        String url = item.h5Url;
                        try {
                            String ltk = CommonParams.getInstance().getLtk();
                            if (!TextUtils.isEmpty(ltk)) {
                                url = ShareUtil.addUrlParam(url, "ltk", URLEncoder.encode(ltk, "UTF-8"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        url = ShareUtil.addUrlParam(url, "uid", CommonParams.getInstance().getUid());
                        url = ShareUtil.addUrlParam(url, "random", "" + System.currentTimeMillis());
                        // TYPE_THREE builds the same URL but hands it to any app that can view it,
                        // in a new task.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                    } catch (Exception e) {
                        // The outer catch also absorbs a failed startActivity, for example when no
                        // app can handle the URL, so the click just does nothing.
                        e.printStackTrace();
                    }

                }
            }
        } else if (tag instanceof SettingListItemInfo) {
            SettingListItemInfo item = (SettingListItemInfo) tag;
            // Other link types are ignored, even though updateSettingList builds only TYPE_ONE
            // rows.
            if (item.linkType == 1) {
                handleItemClick(item.state, item.h5Url, item.title, item.actionName);
            }
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // Restores the guide config written by onSaveState. A null result makes
        // updateGuideTrafficViews load it from ConfigMgr again.
        guideTraffic = bundle.getParcelable("ConfigGuideTraffic");
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        bundle.putParcelable("ConfigGuideTraffic", guideTraffic);
    }


    /**
     * Rebuilds the server-driven setting rows under user_setting_list. It runs only when
     * CommonUtil.isNoticias() is true and, like the guide rows, clears the layout first.
     */
    private void updateSettingList() {
        if (!CommonUtil.isNoticias()) {
            return;
        }
        SettingInfo settingInfo = SettingInfoConfig.getInstance(getContext()).getSettingInfo();
        final int count = settingInfo != null && settingInfo.listItems != null ? settingInfo.listItems.size() : 0;
        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.user_setting_list);
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            SettingListItemInfo item = settingInfo.listItems.get(i);
            int linkType = item.linkType;
            if (linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_ONE) {
                View view = inflater.inflate(R.layout.tab_user_setting_template, listLayout, false);
                String title = !TextUtils.isEmpty(item.title) ? item.title : getString(R.string.user_service);
                String icon = item.imageUrl;
                ((TextView) view.findViewById(R.id.title)).setText(title);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.user_servicios_img).error(R.drawable.user_servicios_img);
                Glide.with(BaseMainApplication.getInstance()).load(icon).apply(options).into(((ImageView) view.findViewById(R.id.icon)));
                Glide.with(BaseMainApplication.getInstance()).load(item.rightIconUrl).into(((ImageView) view.findViewById(R.id.rightIcon)));
                // Example: with three items, index 2 hides its bottom divider so the list ends
                // without a trailing line.
                if (i == count - 1) {
                    view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }

                // The tag carries the item to onItemClick, which reads its linkType, state, h5Url,
                // title and actionName.
                view.setTag(item);
                view.setOnClickListener(this);
                listLayout.addView(view);
            }
        }
    }


    /**
     * Debounces taps globally, reloads the user, and then opens the page or the login screen
     * according to the flag and the login state.
     */
    private void handleItemClick(String isLogin, String h5Url, String title, String actionName) {
        if (CommonUtils.isQuickClick()) {
            return;
        }
        user = accountManager.getUser();
        // Example: the flag "1" opens h5Url for everyone. "0" with no user opens login and passes
        // h5Url along, so the page can open after sign-in.
        if ("1".equals(isLogin)) {
            openNewsDetail(h5Url, title, actionName);
        } else {
            if (user != null) {
                openNewsDetail(h5Url, title, actionName);
            } else {
                openLoginPage(h5Url);
            }
        }
    }

    /**
     * The URL goes under the "url" extra. An empty string means there is no page to open
     * afterwards.
     */
    private void openLoginPage(String h5Url) {
        Intent intent = new Intent(getActivity(), UserThirdLoginActivity.class);
        intent.putExtra("url", h5Url);
        startActivity(intent);
    }

    /**
     * Every opened page clears the account latch and logs the item's actionName as an analytics
     * event.
     */
    private void openNewsDetail(String h5Url, String title, String actionName) {
        accountRequested = false;
        NewsDetailController.openWebPageWithOptions(getActivity(), h5Url, title, true);
        AnalysisProxy.onEvent(getContext(), actionName);
    }

    public void onTabChecked() {
        AnalysisProxy.onEvent(getContext(), "tab_Me");
    }

    // 模块间调用
    @Override
    public Object call(String event, Object... args) {
        // Arguments are cast without checks. A wrong type or a missing argument throws, is printed
        // here, and the method returns null.
        try {
            if ("onModuleTabChecked".equals(event)) {
                onTabChecked();
            } else if ("onModuleTabClicked".equals(event)) {
                // Expects args[0] to be a String status.
                onTabClicked((String) args[0]);
            } else if ("isListScrolling".equals(event)) {
                // Only the two list-scroll queries return a value. Every other event, and any
                // unknown one, returns null.
                return isListScrolling();
            } else if ("onListScrollChanged".equals(event)) {
                return onListScrollChanged((boolean) args[0]);
            } else if ("onScrollToDefault".equals(event)) {
                onScrollToDefault();
            } else if ("onSkinChanged".equals(event)) {
                onSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The module hooks from here down do nothing. The list-scroll queries always answer false, so
     * callers see a tab that never scrolls.
     */
    public void onTabClicked(String status) {

    }

    public boolean onListScrollChanged(boolean status) {
        return false;
    }

    public boolean isListScrolling() {
        return false;
    }

    public void onScrollToDefault() {

    }

    public void onSkinChanged() {

    }
}

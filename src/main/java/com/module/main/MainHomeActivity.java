/*
 * Runs the app's main tabbed screen. A RadioGroup's buttons are reordered and shown to match the
 * configured tab list, and each button has a fragment in mFragments at the same index; the
 * fragments are switched by hide/show transactions tagged with the button id. Event-bus observers
 * registered in onCreate and removed in onDestroy drive the red dots, the launcher badge, version
 * checks, ad animation windows and the privacy dialog. Deep links and intent extras, handled on
 * create and on each new intent, open detail screens and pick a tab. Refresh callbacks from
 * fragments set the home tab's loading state, and onDestroy releases many app-wide helpers.
 */
package com.module.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.appevents.AppEventsLogger;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.location.LocationManager;
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.exoplayer.view.ExoplayControlMng;
import com.luck.picture.lib.dialog.ConfirmDialog;
import com.module.arouter.BaseController;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.IModule;
import com.module.arouter.ServiceDispatcher;
import com.module.base.ad.InterstitialAdController;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.HuaweiPreloadUtils;
import com.module.base.application.LeakUtil;
import com.module.base.circle.home.controller.RedDotListener;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.common.CommonUtil;
import com.module.base.common.PermissionUtil;
import com.module.base.config.ConfigAdAnimation;
import com.module.base.config.ConfigMgr;
import com.module.base.controller.MessageController;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.push.gcm.MessageHelper;
import com.module.base.push.gcm.PushDialogUtil;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.update.UpdateCommon;
import com.module.base.update.UpdateControl;
import com.module.base.update.VersionData;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.AdWindowManger;
import com.module.base.widget.ExitDialog;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.base.widget.ZxRadioButton;
import com.module.base.widget.recyclerview.IRecycledViewPoll;
import com.open.appwall.AwMain;
import com.open.appwall.webview.IEventAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The router opens this activity by the path "/app/home". Besides the tab and click callbacks, it
 * serves fragments as their IRefreshListener, receives circle red-dot results, permission grants,
 * and scroll progress used to slide the tab bar.
 */
@Route(path = "/app/home")
public class MainHomeActivity extends MainHomeBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        EventEye.IObserver,
        RedDotListener,
        PermissionUtil.PermissionGrantListener,
        IRefreshListener,
        ScrollerRelativeLayout.IScrollProgressListener {

    private final static String TAG = "MainHomeActivity";
    /**
     * The four CLICK_ values are the states held in curClickStatus and passed to
     * setChannelTabStatus, which decides how the home tab button is drawn.
     */
    private final int CLICK_HOME = 1;
    private final int CLICK_REFRESH_START = 2;
    private final int CLICK_REFRESH_STOP = 3;
    private final int CLICK_REFRESH_RESET = 4;
    /**
     * Holds one slot per RadioGroup child, rebuilt by initTabFragment. Slot i holds the fragment
     * for the button at child position i, or null when that position has no configured tab.
     */
    public ArrayList<Fragment> mFragments = null;
    private CommonLog log = LogFactory.createLog();
    private Context context = null;
    private RadioGroup radioGroup;
    private ZxRadioButton tab_rb_home;
    private RadioButton tab_rb_video;
    private View home_new_prompt;
    private View video_new_prompt;
    private RadioButton tab_rb_integration;
    private Fragment mHomeFragment = null;
    private Fragment mVideoFragment = null;
    private RadioButton tab_rb_circle;
    private Fragment mCircleFragment = null;
    private Fragment mIntegrationFragment = null;

    private RadioButton tab_rb_message;
    private Fragment mMessageFragment;
    private View chat_new_prompt;
    private View circle_new_prompt;
    private RadioButton tab_rb_user;
    private View me_new_prompt;
    private Fragment mUserFragment = null;
    private Observer msgObserver;
    private Observer updateObserver;
    private FrameLayout tab_container;

    /**
     * Holds the last status applied to the home button. setChannelTabStatus reads it inside a
     * posted runnable before overwriting it, so its value at run time, not call time, decides
     * whether loading is cancelled.
     */
    private int curClickStatus = CLICK_HOME;//1-首页，2-开始刷新，3-停止刷新，4-刷新重置
    private boolean isGuide = false;
    /**
     * A bit set: 0x01 is added when a list refresh fills, and 0x02 when the location permission is
     * resolved. It is saved and restored across recreation, and showGuide tests it.
     */
    private int guide_condition = 0;    //列表填充(0x01) + 定位(0x02)
    private boolean isRefreshing = false;
    /**
     * Both counters feed the chat prompt, which shows when either one is positive. Both survive
     * recreation through the saved state.
     */
    private long newFriendCount = 0;
    private long newMsgCount = 0;
    /**
     * Cached once the tab container reports a non-zero height; onProgress keeps asking while it is
     * still zero.
     */
    private int tabHeight = 0;
    private ConfirmDialog privacyPolicyDialog;
    private Dialog mDialog;
    private InterstitialAdController interstitialAdController;
    private Handler mHandler = null;
    private boolean isOnSubscriptionChanged;
    /**
     * Set after the push ad position actually shows an ad, so later resumes use the other
     * position.
     */
    private boolean hasShowedPushInterstitialAd = false;
    /**
     * Read from the "key_enter_from" extra, with 1 as the default. A value of 2 delays the initial
     * load until the second resume.
     */
    private int mEnterFrom;//进入的目标界面
    /**
     * Counts onResume calls when mEnterFrom is 2; onStartInitiateTask runs its work only once this
     * reaches 2.
     */
    private int resume_count_from_push;
    /**
     * Set once a news or video tab is added. It gates the home prompt in onUpdateCacheSize and
     * stops initTabFragment from starting the load itself.
     */
    private boolean isContainNewsModule = false;
    private View status_bar;
    /**
     * Resolved only in the circle process, so every use checks it for null first.
     */
    private BaseController circleHomeRedDotController;
    /**
     * Handles version data sent for ACTION_CHECK_VERSION by passing it, together with the local
     * version code, to the shared update controller, keyed by the same "MainTabActivity" tag used
     * throughout.
     */
    private EventEye.IObserver mCheckVersionListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            // A broadcast can arrive after finish(); returning here keeps an update dialog from
            // being started on a finishing activity.
            if (isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            VersionData data = bundle.getParcelable("data");
            // A missing or wrong-typed "data" entry makes the notification a no-op.
            if (null != data) {
                int version = UpdateControl.getInstance(context, MainHomeActivity.this, "MainTabActivity").getLocalVersionCode();
                UpdateControl.getInstance(context, MainHomeActivity.this, "MainTabActivity").handleVersionData(false, version, data);
            }
        }
    };
    private EventEye.IObserver mIntegrationSettingListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            // A change in integration settings only raises the me-tab dot, and only the first
            // time, as showMenuRedPoint records.
            showMenuRedPoint();
        }
    };
    private EventEye.IObserver mNotificationBarListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {

        }
    };

    /**
     * 显示日志悬浮框
     */
    private EventEye.IObserver mAdClickListener = new EventEye.IObserver() {
        // Reacts to ACTION_ON_AD_CLICK. It compares the clicked ad's source and ad space with each
        // configured ad animation and opens a timed floating window for every entry that matches.
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            if (isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            String AD_SOURCE = bundle.getString("ad_source");
            String ADSPACE_ID = bundle.getString("adspace_id");

            LogFactory.createLog("AdLogWindow").i("AlnedexAdConfig.AD_SOURCE" + " : " + AD_SOURCE);
            LogFactory.createLog("AdLogWindow").i("AlnedexAdConfig.ADSPACE_ID" + " : " + ADSPACE_ID);

            // A null or empty list from ConfigMgr means no window is ever created for the click.
            List<ConfigAdAnimation> configAdAnimationList = ConfigMgr.getInstance(context.getApplicationContext()).getAdAnimations();
            if (configAdAnimationList != null && configAdAnimationList.size() > 0) {
                for (ConfigAdAnimation configAdAnimation : configAdAnimationList) {

                    if (configAdAnimation != null) {

                        // The source match ignores case and needs a non-empty source. The entry
                        // must also be enabled and list the ad space id. Two matching entries
                        // create two windows.
                        if (!TextUtils.isEmpty(AD_SOURCE) && AD_SOURCE.equalsIgnoreCase(configAdAnimation.adSource) && configAdAnimation.enabled
                                && ConfigAdAnimation.containsPosition(ADSPACE_ID, configAdAnimation)) {

                            AdWindowManger.createWindow(configAdAnimation.duration, configAdAnimation.delay);
                            LogFactory.createLog("AdLogWindow").i("createLogWindow");
                        } else {

                            LogFactory.createLog("AdLogWindow").i("create not LogWindow");
                        }

                    }

                }
            }

        }
    };
    /**
     * Only raises a flag. Fragments poll it through isSubscriptionStatusChanged and clear it with
     * resetSubscriptionStatus.
     */
    private EventEye.IObserver mSubscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            isOnSubscriptionChanged = true;
        }
    };
    private EventEye.IObserver mGetNewFriendListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            // A null bundle leaves the count and the prompt unchanged.
            if (bundle != null) {
                newFriendCount = bundle.getLong("data");
                chat_new_prompt.setVisibility(newFriendCount > 0 || newMsgCount > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };
    private EventEye.IObserver mGetNewMSGListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
            if (bundle != null) {
                // The bundle value is read as an int but kept in a long field. The badge below
                // casts it back to int.
                newMsgCount = bundle.getInt("data");
                chat_new_prompt.setVisibility(newFriendCount > 0 || newMsgCount > 0 ? View.VISIBLE : View.GONE);
            }
            BaseMainApplication application = BaseMainApplication.getInstance();
            int unReadCount = MessageController.getMessageCount(application);
            // The launcher badge shows this message count plus MessageController's unread count.
            // With 3 new messages and 2 unread, the badge reads 5. The badge is updated even when
            // the bundle is null.
            ShortcutBadger.applyCount(application, (int) newMsgCount + unReadCount);
        }
    };
    /**
     * Position in mFragments of the fragment now shown, or -1 before any tab has been switched to.
     */
    private int mIndex = -1;
    /**
     * Id of the checked radio button. Zero means none has been chosen yet, and setChannelTabStatus
     * treats that the same as the home tab.
     */
    private int mCheckedId = 0;
    /**
     * Reset to 0 on each tab switch and raised on each click. A second click on the same tab tells
     * its fragment to act on a repeated tap.
     */
    private int mCheckedClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved-state keys read here must match the ones written in onSaveInstanceState.
        // "isCreated" is only true after a save, which marks the activity as recreated.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mEnterFrom = intent != null ? intent.getIntExtra("key_enter_from", 1) : 1;
        boolean isCreated = false;
        if (savedInstanceState != null) {
            curClickStatus = savedInstanceState.getInt("state", CLICK_HOME);
            isCreated = savedInstanceState.getBoolean("isCreated", false);
            mCheckedId = savedInstanceState.getInt("mCheckedId", 0);

            guide_condition = savedInstanceState.getInt("guide_condition", 0);
            newFriendCount = savedInstanceState.getLong("newFriendCount", 0);
            newMsgCount = savedInstanceState.getLong("newMsgCount", 0);
        }

        ScreenUtils.setLayoutStable(this);
        setContentView(R.layout.activity_home);
        // 设置应用为前台
        ((BaseMainApplication) getApplication()).setForeground(true);
        context = getApplicationContext();
        mHandler = new Handler();
        UidManger.getInstance(getApplicationContext());
        // The two strings given to the interstitial controller are passed through as they stand.
        // The same controller is reused by handleInterstitialAd and displayExitDialog and released
        // in onDestroy.
        interstitialAdController = new InterstitialAdController(this, "0x010100", "MAINHOME_6");
        // Every observer registered here under the "MainHomeActivity" tag is unregistered in
        // onDestroy with the same key, tag and object. A new registration needs a matching removal
        // there.
        EventEye.registerObserver("ACTION_CHECK_VERSION", "MainHomeActivity", mCheckVersionListener);
        //注册积分设置更改通知
        EventEye.registerObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "MainHomeActivity", mIntegrationSettingListener);
        //注册新朋友数量通知
        EventEye.registerObserver("ACTION_GET_NEW_FRIEND", "MainHomeActivity", mGetNewFriendListener);
        //注册新消息数量通知
        EventEye.registerObserver("ACTION_GET_NEW_MSG", "MainHomeActivity", mGetNewMSGListener);
        //注册订阅发生变化通知
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "MainHomeActivity", mSubscriptionObserver);

        EventEye.registerObserver("ACTION_GET_TAB_CHANGED", "MainHomeActivity", this);
        //注册隐私政策状态变化的通知
        EventEye.registerObserver("ACTION_PRIVACY_POLICY_CHANGED", "MainHomeActivity", this);
        //监听日志对话框弹出通知
        EventEye.registerObserver("ACTION_ON_AD_CLICK", "MainHomeActivity", mAdClickListener);
        //监听通知弹出
        EventEye.registerObserver("ACTION_NOTIFICATION_POPUP", "MainHomeActivity", mNotificationBarListener);
        //检查新版本
        UpdateControl.getInstance(context, this, "MainTabActivity").checkUpdate(false, context);

        AppEventsLogger.activateApp(getApplicationContext());

        // linkType stays -1 on recreation, so a deep link is not replayed when the system rebuilds
        // the activity. Otherwise handleDeepLink returns 0 when there is no link.
        int linkType = -1;
        if (!isCreated) {
            linkType = handleDeepLink(getIntent());
        }

        // Fragments and tabs must exist before goToTargetIndex, whose posted click looks up radio
        // buttons in radioGroup.
        initFragmentView(savedInstanceState);

        goToTargetIndex(getIntent(), linkType);

        // Holding the permission already sets the location bit at once. Otherwise the bit is set
        // later in onGrantResult, whether or not the user grants it.
        if (PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            guide_condition = guide_condition | 0x02;
            LocationManager.getInstance().startRequestLocationAsync((getApplicationContext()));
        } else {
            PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        status_bar = findViewById(R.id.status_bar);
        // Posted so the status bar height is added after the layout pass that follows
        // setContentView.
        mHandler.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtil.addStatusBarHeight(status_bar, 1);
            }
        });
        // Routes the app wall's analytics events into AnalysisProxy; AwMain.reset in onDestroy
        // undoes this setup.
        AwMain.setup(getString(R.string.app_name), new IEventAnalysis() {
            @Override
            public void recordEvent(Context context, String string) {
                AnalysisProxy.onEvent(context, string);
            }
        });

        // Only the circle process gets a red-dot controller. This activity registers itself as its
        // listener and later receives onLoadCircleRedDot.
        if (CommonUtil.isCircleProcess()) {
            circleHomeRedDotController = (BaseController) CommonRouter.resolveService("/circle/redDot");
            circleHomeRedDotController.call("setRedDotListener", this);
        }

        // Reports the active event only when the analytics init call returns true.
        if(HuaweiPreloadUtils.initAnalytics(this)) {
            HuaweiPreloadUtils.reportActiveEvent();
        }
    }

    /**
     * Reads a DeepLinkInfo from the intent and opens the matching screen. Type 2 goes to circle
     * screens; any other type is turned into a FlowNewsinfo for the news module. It returns the
     * link type, or 0 when there is no link.
     */
    private int handleDeepLink(Intent intent) {
        int linkType = 0;

        DeepLinkInfo deepLinkInfo = intent.getParcelableExtra("extra_external_link_info");
        if (deepLinkInfo != null) {

            linkType = deepLinkInfo.type;
            if (deepLinkInfo.type == 2) {
                // When both ids are present in the circle process, startActivities opens the
                // circle detail with the post detail on top of it, so going back from the post
                // lands on its circle.
                if ((!TextUtils.isEmpty(deepLinkInfo.circleId) && !TextUtils.isEmpty(deepLinkInfo.postId)) && CommonUtil.isCircleProcess()) {

                    startActivities(new Intent[]{(Intent) ServiceDispatcher.dispatch("/circle/CircleController", "getCircleDetailIntent_Context_String", this, deepLinkInfo.circleId),
                            (Intent) ServiceDispatcher.dispatch("/circle/CircleController", "getPostDetailIntent_Context_String_String", this, deepLinkInfo.circleId, deepLinkInfo.postId)});
                } else {
                    // On the fallback path each id is handled on its own: a circle id alone opens
                    // the circle, and a post id starts a post intent if the dispatcher returns
                    // one. A link with both ids outside the circle process starts both screens one
                    // after the other.
                    if (!TextUtils.isEmpty(deepLinkInfo.circleId)) {
                        ServiceDispatcher.dispatch("/circle/CircleController", "openCircleDetail_Context_String", this, deepLinkInfo.circleId);
                    }
                    if (!TextUtils.isEmpty(deepLinkInfo.postId)) {
                        Intent postIntent = (Intent) ServiceDispatcher.dispatch("/circle/CircleController", "getPostDetailIntent_Context_String_String", this, deepLinkInfo.circleId, deepLinkInfo.postId);
                        if (postIntent != null) startActivity(postIntent);
                    }
                }

            } else {
                FlowNewsinfo flowNewsinfo = new FlowNewsinfo();
                flowNewsinfo.scenario = "0x070fff";
                flowNewsinfo.content_id = deepLinkInfo.contentId;
                // A content id that is not numeric leaves id at its default; only the stack trace
                // is printed.
                try {
                    flowNewsinfo.id = Long.valueOf(flowNewsinfo.content_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A link type of 0 is replaced with 2.
                flowNewsinfo.link_type = deepLinkInfo.linkType != 0 ? deepLinkInfo.linkType : 2;
                // An explicit content type wins. Otherwise it is 2 for link types 64 or 32768 and
                // 1 for any other. For example, linkType 0 and contentType 0 give link_type 2 and
                // content_type 1.
                flowNewsinfo.content_type = deepLinkInfo.contentType != 0 ? deepLinkInfo.contentType : flowNewsinfo.link_type != 64 && flowNewsinfo.link_type != 32768 ? 1 : 2;

                DispatcherUtils.callNewsService("externalH5ToDetail", this, flowNewsinfo, deepLinkInfo);
            }
        }
        return linkType;
    }

    /**
     * Maps the "target_radio_id" extra (1 to 5) to a tab button and clicks it on the main thread.
     * It can then pass a scenario or position on to the chosen tab. No value in this mapping
     * selects the video tab.
     */
    private void goToTargetIndex(Intent intent, int linkType) {
        //跳转到指定的radio
        int target_radio_id = intent.getIntExtra("target_radio_id", linkType == 2 ? 3 : -1);
        int radioId = -1;
        if (target_radio_id == 1) {
            radioId = R.id.tab_rb_home;
        } else if (target_radio_id == 2) {
            radioId = R.id.tab_rb_message;
        } else if (target_radio_id == 3) {
            radioId = R.id.tab_rb_circle;
        } else if (target_radio_id == 4) {
            radioId = R.id.tab_rb_integration;
        } else if (target_radio_id == 5) {
            radioId = R.id.tab_rb_user;
        }
        log.i("radioId: " + radioId);
        if (radioId == -1) return;
        final int finalRadioId = radioId;
        // Posted so it runs after onCreate has set up the tabs. performClick goes through the
        // normal check and click listeners, so the fragment switch happens as for a user tap.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clicking a tab that is already checked would count as a repeated tap in onClick,
                // so the click is skipped. The follow-up events still fire.
                if (mCheckedId != finalRadioId) {
                    RadioButton radioButton = radioGroup.findViewById(finalRadioId);
                    if (radioButton != null) {
                        radioButton.performClick();
                    }
                }
                // These follow-up events are broadcast 300 ms after the click. A missing or empty
                // extra sends nothing.
                if (finalRadioId == R.id.tab_rb_home) {
                    final String stringExtra = intent.getStringExtra("target_Scenario");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("TARGET_SCENARIO", stringExtra);
                                EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null, bundle);
                            }
                        }, 300);
                    }
                } else if (finalRadioId == R.id.tab_rb_integration) {
                    final String stringExtra = intent.getStringExtra("key_postion");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_postion", stringExtra);
                                EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
                            }
                        }, 300);
                    }
                }
            }
        });
    }

    /**
     * Handles a new launch of the already running activity: the deep link is always handled, then
     * a tab is picked from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int linkType = handleDeepLink(intent);
        goToTargetIndex(intent, linkType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //如果已经进行过拉取数据的操作则检查红点
        if (BaseMainApplication.getInstance().isLoadingAll()) {
            checkRedDot();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdStatistics.reportClickToBackTime(context, "ad_during_click_to_back_time");
        // 处理插屏弹框
        handleInterstitialAd();
        // With mEnterFrom 2, the first resume only counts. The second and later resumes call
        // onStartInitiateTask, which then starts the load and red-dot check on each of them.
        if (mEnterFrom == 2) {
            resume_count_from_push++;
            onStartInitiateTask();
        }
        UpdateControl.getInstance(context, this, "MainTabActivity");
        updateUserBg();
        // Start time for the dwell-time figure logged in onStop.
        resume_time = System.nanoTime();

        DuplicateRemoval.getInstance(getApplicationContext());

        AdWindowManger.dismissAdWindow();

        if (CommonUtil.isIntegrationProcess()) {
            DispatcherUtils.callIntegrationService("shareTaskSuccess");
        }
    }

    /**
     * Nanosecond timestamp from System.nanoTime, set in each onResume.
     */
    private long resume_time;

    @Override
    protected void onStop() {
        super.onStop();
        if (BaseMainApplication.getInstance().debugEnabled) {
            long resume_time_current = System.nanoTime();
            // Converts nanoseconds to milliseconds by integer division by one million;
            // 2,500,000,000 ns gives 2500 ms. It is only reported when debug is enabled.
            long mScopeMS = (resume_time_current - resume_time) / (1000 * 1000);
            AnalysisProxy.onEvent(this, "first_listpage_dwelltime", String.valueOf(mScopeMS));
        }

        // Pauses circle red-dot loading while hidden; onStart and checkRedDot resume it.
        if (circleHomeRedDotController != null) {
            circleHomeRedDotController.call("pauseLoadRedDot");
        }
    }

    /**
     * Tears down everything onCreate and the tabs set up: observers, the ad controller, dialogs,
     * pending handler posts, login and update registrations, the notification observers, and a set
     * of app-wide helpers. The last steps run on a background task.
     */
    @Override
    protected void onDestroy() {
        AwMain.reset();

        if (circleHomeRedDotController != null) {
            circleHomeRedDotController.call("onDestroy");
        }

        // These nine removals mirror the nine registrations in onCreate.
        EventEye.unRegisterObserver("ACTION_PRIVACY_POLICY_CHANGED", "MainHomeActivity", this);
        EventEye.unRegisterObserver("ACTION_GET_TAB_CHANGED", "MainHomeActivity", this);
        EventEye.unRegisterObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "MainHomeActivity", mIntegrationSettingListener);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "MainHomeActivity", mSubscriptionObserver);
        EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND", "MainHomeActivity", mGetNewFriendListener);
        EventEye.unRegisterObserver("ACTION_GET_NEW_MSG", "MainHomeActivity", mGetNewMSGListener);
        EventEye.unRegisterObserver("ACTION_CHECK_VERSION", "MainHomeActivity", mCheckVersionListener);
        EventEye.unRegisterObserver("ACTION_ON_AD_CLICK", "MainHomeActivity", mAdClickListener);
        EventEye.unRegisterObserver("ACTION_NOTIFICATION_POPUP", "MainHomeActivity", mNotificationBarListener);
        // The controller field is nulled so handleInterstitialAd and displayExitDialog skip it if
        // called afterwards.
        if (interstitialAdController != null) {
            interstitialAdController.release();
            interstitialAdController = null;
        }
        DialogFactory.dismissDialog(mDialog);
        mDialog = null;
        DialogFactory.dismissDialog(privacyPolicyDialog);
        privacyPolicyDialog = null;
        PushDialogUtil.getInstance().dismissDialog();
        tab_rb_home.setOnClickListener(null);
        // Drops every pending runnable, including delayed tab events and status-bar updates that
        // touch views.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ThirdLoginManager.getInstance(context, MainHomeActivity.class.getName()).clearAllRegister();

        // Removal uses the same tag the controller was looked up with everywhere in this class.
        UpdateControl.getInstance(context, this, "MainTabActivity").unRegister("MainTabActivity");
        unRegisterListener();
        NetBroadReceiverUtil.destroy(BaseMainApplication.getInstance());
        ConfigMgr.reset();
        // 设置应用为后台
        ((BaseMainApplication) getApplication()).setForeground(false);

        AppEventsLogger.deactivateApp(getApplicationContext());

        ImageUtils.release();
        GlideImageLoader.relase();
        IRecycledViewPoll.release();
        LocationManager.release();
        NotificationMgr.release();
        AlnedexAdCache.getInstance().clearExpiredCache();
        LeakUtil.fixLeakWithParent(this);
        DuplicateRemoval.getInstance(BaseMainApplication.getInstance()).destroy();
        GlideImageLoader.getInstance();
        GlideImageLoader.clearMemory(getApplicationContext());
        NetworkUtil.unregisterNetBroadReceiver(this);
        // The state-file clear, the circle cleaner and the image cache trim run off the main
        // thread through ObjectSaveUtils.asyncTask.
        ObjectSaveUtils.asyncTask(() -> {
            IssueTransactionTooLargeException.clearStateFile();
            ServiceDispatcher.dispatch("/circle/CircleCleaner", "clean");
            GlideImageLoader.getInstance();
            GlideImageLoader.autoClearImgCache(getApplication());
        });

        // A NoClassDefFoundError from the superclass teardown is caught and printed, so the news
        // service below is still told to destroy.
        try {
            super.onDestroy();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        DispatcherUtils.callNewsService("destroy");
        log.i("onDestroy() - MainHomeActivity");
    }

    /**
     * Finds the tab buttons, reattaches fragments the FragmentManager restored after recreation,
     * finds the prompt dots, builds the tabs from config, registers the notification observers and
     * applies the restored home-button status.
     */
    private void initFragmentView(Bundle savedInstanceState) {
        radioGroup = findViewById(R.id.menu_tabs);
        tab_rb_home = radioGroup.findViewById(R.id.tab_rb_home);
        tab_rb_video = radioGroup.findViewById(R.id.tab_rb_video);
        tab_rb_message = radioGroup.findViewById(R.id.tab_rb_message);
        tab_rb_circle = radioGroup.findViewById(R.id.tab_rb_circle);
        tab_rb_integration = radioGroup.findViewById(R.id.tab_rb_integration);
        tab_rb_user = radioGroup.findViewById(R.id.tab_rb_user);

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Restored fragments carry the checked button's id as their tag, which onCheckedChanged
        // sets when adding them. Matching on that string puts each one back in its field, so
        // initTabFragment reuses it instead of building a second copy.
        if (savedInstanceState != null && fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null) continue;

                String tag = fragment.getTag();
                if (TextUtils.isEmpty(tag)) continue;
                if (tag.equals(R.id.tab_rb_home + "")) {
                    mHomeFragment = fragment;
                    continue;
                }
                if (tag.equals(R.id.tab_rb_video + "")) {
                    mVideoFragment = fragment;
                    continue;
                }
                if (tag.equals(R.id.tab_rb_message + "")) {
                    mMessageFragment = fragment;
                    continue;
                }
                if (tag.equals(R.id.tab_rb_circle + "")) {
                    mCircleFragment = fragment;
                    continue;
                }
                if (tag.equals(R.id.tab_rb_integration + "")) {
                    mIntegrationFragment = fragment;
                    continue;
                }
                if (tag.equals(R.id.tab_rb_user + "")) {
                    mUserFragment = fragment;
                    continue;
                }
            }
        }

        tab_container = findViewById(R.id.tab_container);
        home_new_prompt = findViewById(R.id.home_new_prompt);
        chat_new_prompt = findViewById(R.id.chat_new_prompt);
        video_new_prompt = findViewById(R.id.video_new_prompt);
        circle_new_prompt = findViewById(R.id.circle_new_prompt);
        me_new_prompt = findViewById(R.id.me_new_prompt);
        {//添加默认试图 -- 此处动态确定，当配置中出现的Tab，则马上出现在界面
            // The same two calls run again on ACTION_GET_TAB_CHANGED, so the tabs follow a config
            // change without recreating the activity.
            initTabFragment();
            initTabPrompt();
        }
        registerListenr();
        // Reapplies the restored status, for example a loading spinner saved during a refresh.
        setChannelTabStatus(curClickStatus);
    }

    /**
     * Sets the home button's look on the main thread. CLICK_HOME shows the normal label,
     * CLICK_REFRESH_START shows loading on the home tab, and stop or reset cancels loading under
     * the conditions below. The new status is stored afterwards in every case.
     */
    private void setChannelTabStatus(final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == CLICK_HOME) {
                    tab_rb_home.showMenu(getString(R.string.main_tab_home));
                } else if (status == CLICK_REFRESH_START && (mCheckedId == R.id.tab_rb_home || mCheckedId == 0)) {
                    tab_rb_home.showLoading(getString(R.string.main_tab_home_refresh));
                } else if (((curClickStatus != CLICK_HOME && status == CLICK_REFRESH_STOP && (mCheckedId == R.id.tab_rb_home || mCheckedId == 0))
                        || (status == CLICK_REFRESH_RESET && curClickStatus != CLICK_REFRESH_START))) {
                    tab_rb_home.cancelLoading(getString(R.string.main_tab_home_refresh));
                }
                curClickStatus = status;
            }
        });
    }

    /**
     * The me-tab dot shows when an update message is pending or there is an unread message, and
     * hides otherwise.
     */
    private void updateUserBg() {
        boolean isAutoUpdateAvailable = UpdateCommon.hasPendingUpdateMessage(getApplicationContext());
        boolean isMessageUnread = MessageHelper.hasUnreadMessages(getApplicationContext());
        boolean hasNewMessage = isAutoUpdateAvailable || isMessageUnread;
        me_new_prompt.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
    }

    /**
     * A stored flag makes this show the dot only once per install. Later calls do nothing, even
     * after updateUserBg has hidden the dot.
     */
    public void showMenuRedPoint() {
        if (!SharedPreferenceStorage.getBoolean(getApplicationContext(), "me_new_prompt", false)) {
            me_new_prompt.setVisibility(View.VISIBLE);
            SharedPreferenceStorage.putBoolean(getApplicationContext(), "me_new_prompt", true);
        }
    }

    /**
     * Listens on NotificationMgr: "NEW_MESSAGE" shows the me-tab dot, and "UPDATE_MESSAGE"
     * refreshes it unless the update came from a user request. Both act through mHandler posts. In
     * debug builds it also adds a click counter to the user tab.
     */
    private void registerListenr() {
        msgObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        me_new_prompt.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        updateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Bundle bundle = (Bundle) o;
                boolean isUserRequest = bundle.getBoolean("isUserRequest");
                // The bundle is cast without a null check; a user-requested update leaves the dot
                // alone.
                if (!Boolean.valueOf(isUserRequest)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateUserBg();
                        }
                    });
                }
            }
        };
        NotificationMgr.addObserver("NEW_MESSAGE", msgObserver);
        NotificationMgr.addObserver("UPDATE_MESSAGE", updateObserver);

        // This listener is set after initTabFragment, which never sets a click listener on the
        // user tab, so the two do not overwrite each other.
        if (XZSDKManager.isDebugEnabled()) {
            tab_rb_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XZSDKManager.countLogClick();

                    DispatcherUtils.callNewsService("checkDBHistoryDataExpired");
                }
            });
        }
    }

    /**
     * Null checks cover the case where registerListenr never ran.
     */
    private void unRegisterListener() {
        if (msgObserver != null)
            NotificationMgr.removeObserver("NEW_MESSAGE", msgObserver);
        if (updateObserver != null)
            NotificationMgr.removeObserver("UPDATE_MESSAGE", updateObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of closing the activity. Returning false means the
        // key is not handled further here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AdWindowManger.dismissAdWindow();
            displayExitDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出
     */
    private void exitApp() {
        // The isFinishing guard stops a second confirm from repeating the application state
        // changes and the cache clear.
        if (!isFinishing()) {

            ((BaseMainApplication) getApplicationContext()).setOpenStyle(false);
            BaseMainApplication.getInstance().sdkEnabled = true;
            BaseMainApplication.getInstance().setForeground(false);

            CircleDataRepository.getInstance().clearCache();
            finish();
        }
    }

    /**
     * Called by the home fragment when a pull refresh begins, so the home button shows loading.
     */
    @Override
    public void onRefreshStart() {
        isRefreshing = true;
        setChannelTabStatus(CLICK_REFRESH_START);
    }

    @Override
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * A successful refresh sets the list-filled bit before showGuide checks the bits.
     */
    @Override
    public void onRefreshStop(boolean isOK) {
        isRefreshing = false;
        setChannelTabStatus(CLICK_REFRESH_STOP);
        if (isOK) {
            guide_condition = guide_condition | 0x01;
        }
        showGuide();
    }

    @Override
    public void onRefreshResetView() {
        setChannelTabStatus(CLICK_REFRESH_RESET);
    }

    /**
     * Forwards to the fragment of the checked tab. Home, video and circle are the only tabs asked;
     * any other tab gives false.
     */
    @Override
    public boolean onListScrollChanged(boolean isTop) {
        return (mCheckedId == R.id.tab_rb_home && (boolean) ((IModule) mHomeFragment).call("onListScrollChanged", isTop))
                || (mCheckedId == R.id.tab_rb_video && (boolean) ((IModule) mVideoFragment).call("onListScrollChanged", isTop))
                || (mCheckedId == R.id.tab_rb_circle && (boolean) ((IModule) mCircleFragment).call("onListScrollChanged", isTop));
    }

    /**
     * Tabs other than home, video and circle report true.
     */
    @Override
    public boolean isListScrolling() {
        if (mCheckedId == R.id.tab_rb_home) {
            return (boolean) ((IModule) mHomeFragment).call("isListScrolling");
        }
        if (mCheckedId == R.id.tab_rb_video) {
            return (boolean) ((IModule) mVideoFragment).call("isListScrolling");
        }
        if (mCheckedId == R.id.tab_rb_circle) {
            return (boolean) ((IModule) mCircleFragment).call("isListScrolling");
        }
        // This default covers the tabs that are not asked.
        return true;
    }

    /**
     * Tells every IModule fragment to scroll back to its default position. Null slots fail the
     * instanceof test and are skipped. It always returns true.
     */
    @Override
    public boolean scrollToDefault() {
        for (int i = 0; i < mFragments.size(); i++) {
            IModule iModule = null;
            if (mFragments.get(i) instanceof IModule) {
                iModule = (IModule) mFragments.get(i);
            }
            if (iModule != null) {
                iModule.call("onScrollToDefault");
            }
        }
        return true;
    }

    @Override
    public void onUpdateCacheSize(int size) {
        // The home dot follows the cached item count only when a news module tab exists; a size of
        // 0 hides it.
        if (isContainNewsModule && home_new_prompt != null) home_new_prompt.setVisibility((size > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListFilled(boolean fillIn) {
        if (fillIn) {
            guide_condition = guide_condition | 0x01;
        }
        showGuide();
    }

    /**
     * Starts the app-wide load, passing 1 for a normal launch and 2 for a launch from push, then
     * checks the circle red dot. A push launch runs this only from its second resume on.
     */
    @Override
    public void onStartInitiateTask() {
        if (mEnterFrom != 2 || resume_count_from_push >= 2) {

            BaseMainApplication.getInstance().requestLoadAll(mEnterFrom != 2 ? 1 : 2);
            checkRedDot();
        }
    }

    @Override
    public boolean isSubscriptionStatusChanged() {
        return isOnSubscriptionChanged;
    }

    @Override
    public void resetSubscriptionStatus() {
        isOnSubscriptionChanged = false;
    }

    @Override
    public void onRefreshShowToastAlter(String area, int request_type) {
        // The low-bandwidth image prompt is only checked when the home tab is shown and its
        // fragment exists.
        if (mCheckedId == R.id.tab_rb_home && mHomeFragment != null) {
            showNoImagDialog();
        }
    }

    /**
     * 无图模式提示框
     */
    private void showNoImagDialog() {
        // A stored image setting of 1 skips the prompt. The dialog's confirm button stores that
        // same value.
        if (1 == GlideImageLoader.getLoadImgSetting(getApplication())) {
            //已设置仅WIFI加载图片时不提示
            log.i("The img load mode is only wifi !!!");
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the four mobile subtypes listed lead on to showTextOnlyDialog; Wi-Fi, no network or
        // faster mobile types do nothing.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA: //电信的2G上网
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS: //移动/联通的2G上网
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    showTextOnlyDialog();
                    break;
            }
        }

    }

    /**
     * Counts qualifying slow-network refreshes in preferences and shows the text-only dialog only
     * on the third.
     */
    private void showTextOnlyDialog() {
        // Stored 0 gives count 1, which is saved with no dialog; stored 2 gives 3, which is saved
        // and shows the dialog. Stored 3 gives 4, which returns before saving, so the dialog never
        // appears again.
        int count = 1 + SharedPreferenceStorage.getInt(getApplicationContext(), "show_text_only_dialog_count");
        if (count > 3) {
            return;
        }
        SharedPreferenceStorage.putInt(getApplicationContext(), "show_text_only_dialog_count", count);
        if (count == 3) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_dialog");

                    // Any earlier dialog held in mDialog is dismissed before it is replaced.
                    DialogFactory.dismissDialog(mDialog);
                    mDialog = DialogFactory.createDualButtonDialog(MainHomeActivity.this,
                            context.getResources().getString(R.string.home_no_img_title),
                            context.getResources().getString(R.string.home_no_img_content),
                            context.getResources().getString(R.string.home_no_img_no),
                            context.getResources().getString(R.string.home_no_img_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogInterface != null) {
                                        AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_cancel");
                                        dialogInterface.dismiss();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                        AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_sure");
                                        // Confirming stores image setting 1, which makes
                                        // showNoImagDialog return early from then on.
                                        GlideImageLoader.setLoadImgSetting(context, 1);
                                    }
                                }
                            });
                }
            });

        }
    }

    /**
     * A successful result for request 256 only notifies the home module and returns. Every other
     * result goes to the home fragment and then to the third-party login manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (256 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (mHomeFragment != null) {
                    ((IModule) mHomeFragment).call("onModuleTabClicked", "Interests_submitted");
                }
                return;
            }
        }
        if (mHomeFragment != null) {
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
        ThirdLoginManager.getInstance(this, MainHomeActivity.class.getName()).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.i("MainHomeActivity onSaveInstanceState()");
        try {
            if (outState != null) {
                outState.putInt("state", curClickStatus);
                // These keys match the reads in onCreate. "isCreated" is always true here, which
                // stops deep-link handling after recreation.
                outState.putBoolean("isCreated", true);
                outState.putInt("mCheckedId", mCheckedId);
                outState.putInt("guide_condition", guide_condition);
                outState.putLong("newFriendCount", newFriendCount);
                outState.putLong("newMsgCount", newMsgCount);
            }
            // Errors from saving state, including NoClassDefFoundError, are logged and not
            // rethrown.
            super.onSaveInstanceState(outState);
        } catch (NoClassDefFoundError e) {
            log.e("java.lang.NoClassDefFoundError e: " + e.getMessage());
        } catch (Exception e) {
            log.e("Exception e: " + e.getMessage());
        }
    }

    /**
     * Shows an interstitial ad on return from a news detail screen. The push position "17" is used
     * once, for push launches that have providers for it; otherwise "24" is used, and nothing
     * shows if the chosen position has no providers.
     */
    private void handleInterstitialAd() {
        BaseMainApplication baseApplication = BaseMainApplication.getInstance();
        boolean isSecondFloorPage = false;
        Class clazz = baseApplication.getLastActivityClass();
        if (clazz != null) {
            Object object = DispatcherUtils.callNewsService("isNewsDetailActivity", clazz);
            if (object != null && object instanceof Boolean) {
                isSecondFloorPage = (boolean) object;
            }
        }
        // isSecondFloorPage stays false unless the news service returns a Boolean true for the
        // last activity's class.
        if (!isSecondFloorPage) return;
        int enterFrom = 1;
        Intent intent = getIntent();
        if (intent != null) {
            enterFrom = intent.getIntExtra("key_enter_from", 1);
        }
        // Example: a push launch (enterFrom 2) with providers for "17" picks "17" once. After an
        // ad has shown there, hasShowedPushInterstitialAd makes later resumes use "24".
        boolean isPushPositionHave = AdSetting.getInstance().hasProviders("17")
                && enterFrom == 2
                && !hasShowedPushInterstitialAd;
        String adPosition = isPushPositionHave ? "17" : "24";
        if (!AdSetting.getInstance().hasProviders(adPosition)) return;
        if (interstitialAdController == null) return;
        boolean isShowedPushInterstitialAd = interstitialAdController.showAdForPosition(adPosition);
        // The flag is set only when showAdForPosition reports success, so a failed push attempt
        // can be tried again on a later resume.
        if ("17".equals(adPosition) && isShowedPushInterstitialAd) {
            hasShowedPushInterstitialAd = true;
        }
    }

    /**
     * Closes any open interstitial dialog first so it does not cover the exit dialog. The dialog's
     * dismiss callback exits the app and then closes itself.
     */
    private void displayExitDialog() {
        if (interstitialAdController != null) {
            DialogFactory.dismissDialog(interstitialAdController.getDialog());
        }
        ExitDialog exitDialog = new ExitDialog(this, R.style.DialogBottom);
        exitDialog.setDismissCallback(() -> {
            exitApp();
            exitDialog.dismiss();
        });
        exitDialog.show();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    /**
     * Location is requested only when granted, but the location bit is set on either result, so
     * the guide condition does not wait on a denial.
     */
    @Override
    public void onGrantResult(String permission, boolean isSuccess) {
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (isSuccess) {
                    LocationManager.getInstance().startRequestLocationAsync(getApplicationContext());
                }
                break;
        }
        guide_condition = guide_condition | 0x02;
        showGuide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionUtil, which calls onGrantResult on this
        // activity.
        PermissionUtil.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Passes the skin change to each IModule fragment, then reapplies the status bar for the
     * checked tab so it picks up the new day or night resources.
     */
    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        for (int i = 0; i < mFragments.size(); i++) {
            IModule iModule = null;
            if (mFragments.get(i) instanceof IModule) {
                iModule = (IModule) mFragments.get(i);
            }
            if (iModule != null) {
                iModule.call("onSkinChanged");
            }
        }
        setStatusBar();
        set_status_bar_bg(mCheckedId);
    }

    /**
     * Sets isGuide once guide_condition is 2 or more, which means the location bit is set; the
     * list bit alone (value 1) does not. After that, later calls return at once.
     */
    private void showGuide() {
        if (isGuide) {
            return;
        }
        if (guide_condition >= 0x02) {
            isGuide = true;
        }
    }

    /**
     * Slides the tab bar off the bottom as progress falls. A progress of 1 shows it fully and 0
     * hides it.
     */
    @Override
    public void onProgress(float progress) {
        if (tabHeight == 0) {
            tabHeight = tab_container.getHeight();
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tab_container.getLayoutParams();
        // Example: with a height of 150 and progress 0.4, the margin is -(int)(150 × 0.6) = -90.
        params.bottomMargin = -((int) (tabHeight * (1 - progress)));
        tab_container.setLayoutParams(params);
    }

    /**
     * Circle red-dot loading resumes only when a controller exists, the circle tab is not shown
     * and its dot is not already visible.
     */
    private void checkRedDot() {
        if (circleHomeRedDotController != null && mCheckedId != R.id.tab_rb_circle && circle_new_prompt.getVisibility() != View.VISIBLE) {
            circleHomeRedDotController.call("continueLoadRedDot");
        }
    }

    /**
     * Called with the controller's result. It shows the circle dot unless the circle tab is
     * checked, and tells the circle fragment which page to open: 1 gives page 0, 2 gives page 1,
     * and any other value only shows the dot.
     */
    @Override
    public void onLoadCircleRedDot(int all) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (circle_new_prompt != null && mCheckedId != R.id.tab_rb_circle) {
            circle_new_prompt.setVisibility(View.VISIBLE);
            if (mCircleFragment != null) {
                switch (all) {
                    case 1:
                        ((IModule) mCircleFragment).call("setWillShowPage", 0);
                        break;
                    case 2:
                        ((IModule) mCircleFragment).call("setWillShowPage", 1);
                        break;
                }
            }

        }
    }

    @Override
    public void onUpdate(String key, EventEye.CustomObservable obj, Bundle bundle) {
        // A tab config change rebuilds the tabs and repositions the dots in place.
        if ("ACTION_GET_TAB_CHANGED".equals(key)) {
            initTabFragment();
            initTabPrompt();
        } else if ("ACTION_PRIVACY_POLICY_CHANGED".equals(key)) {
            // A privacy policy change replaces any open privacy dialog with a new one that cannot
            // be cancelled.
            DialogFactory.dismissDialog(privacyPolicyDialog);
            privacyPolicyDialog = new ConfirmDialog(this) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView mTextView = findViewById(R.id.dialog_content);
                    if (mTextView != null) {
                        String link_str = MainHomeActivity.this.getResources().getString(R.string.main_privacy_policy_dialog_click_link);
                        String all_str = MainHomeActivity.this.getResources().getString(R.string.main_privacy_policy_dialog_content);
                        SpannableString spannableString = new SpannableString(all_str);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainHomeActivity.this, CommonRouter.getDestinationClass("/news/web_common"));
                                intent.putExtra("title", getString(R.string.setting_privacy));
                                String privacyUrl = null;
                                // The configured privacy URL wins. When the config or its URL is
                                // missing or empty, the app's string resource is used.
                                if (ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet != null && ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet.privacyConfig != null) {
                                    privacyUrl = ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet.privacyConfig.url;
                                }
                                intent.putExtra("url", TextUtils.isEmpty(privacyUrl) ? getString(R.string.privacy_policy_url) : privacyUrl);
                                startActivity(intent);
                                AnalysisProxy.onEvent(MainApplication.getInstance(), "privacypopup_check_click");
                            }
                        };

                        // If the link text is not found in the content, start falls back to 0, so
                        // the span covers the first link_str.length() characters instead.
                        int start = all_str.indexOf(link_str);
                        if (start < 0) {
                            start = 0;
                        }
                        int end = start + link_str.length();
                        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTextView.setText(spannableString);
                        mTextView.setHighlightColor(Color.TRANSPARENT);
                        mTextView.setLinksClickable(true);
                        // LinkMovementMethod is what makes the ClickableSpan react to taps;
                        // without it the blue text would not open the page.
                        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // The user must use one of the two buttons, because touching outside and
                    // pressing back cannot close the dialog.
                    setCanceledOnTouchOutside(false);
                    setCancelable(false);
                }
            };
            privacyPolicyDialog.setLayoutRes(R.layout.privacy_policy_confirm);
            privacyPolicyDialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                @Override
                public void onConfirm() {
                    DialogFactory.dismissDialog(privacyPolicyDialog);
                    // Agreeing removes the privacy config entry and logs the agree event;
                    // cancelling only closes the dialog.
                    ConfigMgr.getInstance(MainApplication.getInstance()).removePrivacyConfig();
                    AnalysisProxy.onEvent(MainApplication.getInstance(), "privacypopup_agree_click");
                }

                @Override
                public void onCancel() {
                    DialogFactory.dismissDialog(privacyPolicyDialog);
                }
            });
            privacyPolicyDialog.show();
        }
    }

    /**
     * Rebuilds the tabs from the configured list. It hides all buttons, drops fragments for tabs
     * no longer configured, then shows and reorders a button for each configured and enabled tab
     * with its fragment in the same slot. Finally it keeps or picks the checked tab.
     */
    private void initTabFragment() {
        // On the first call mIndex is -1, so mFragments is not read before it is created below.
        Fragment currentFragment = mIndex >= 0 && mIndex < mFragments.size() ? mFragments.get(mIndex) : null;
        int count = radioGroup.getChildCount();
        if (mFragments == null) {
            mFragments = new ArrayList<>(count);
        } else {
            mFragments.clear();
        }

        // One null slot per button keeps mFragments the same size as the RadioGroup, so
        // addFragment can set slot i by position.
        for (int i = 0; i < count; i++) {
            radioGroup.getChildAt(i).setVisibility(View.GONE);
            mFragments.add(null);
        }

        ArrayList<String> tabs = ConfigMgr.getInstance(this).getTab().tabs;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        boolean isDirty = false;
        // Fragments for tabs missing from config are removed in one transaction. It is only
        // committed when at least one removal was queued.
        if (!tabs.contains(":app_news") && mHomeFragment != null) {
            fragmentTransaction.remove(mHomeFragment);
            isDirty = true;
        }
        if (!tabs.contains(":app_video") && mVideoFragment != null) {
            fragmentTransaction.remove(mVideoFragment);
            isDirty = true;
        }
        if (!tabs.contains(":app_im") && mMessageFragment != null) {
            fragmentTransaction.remove(mMessageFragment);
            isDirty = true;
        }
        if (!tabs.contains(":app_circle") && mCircleFragment != null) {
            fragmentTransaction.remove(mCircleFragment);
            isDirty = true;
        }
        if (!tabs.contains(":app_integration") && mIntegrationFragment != null) {
            fragmentTransaction.remove(mIntegrationFragment);
            isDirty = true;
        }
        if (!tabs.contains(":app_user") && mUserFragment != null) {
            fragmentTransaction.remove(mUserFragment);
            isDirty = true;
        }
        if (isDirty) {
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Config order sets button order: tab i is moved to child position i. Video and user tabs
        // depend on the ":app_news" feature; the others check their own name.
        for (int i = 0; i < tabs.size(); i++) {
            String tab = tabs.get(i);
            if (":app_news".equals(tab) && MainApplication.getInstance().shouldEnableFeature(tab)) {
                if (mHomeFragment == null) {
                    mHomeFragment = (Fragment) ARouter.getInstance().build("/news/main").navigation();
                }
                addFragment(i, mHomeFragment, tab_rb_home);
                isContainNewsModule = true;
            } else if (":app_video".equals(tab) && MainApplication.getInstance().shouldEnableFeature(":app_news")) {
                if (mVideoFragment == null) mVideoFragment = (Fragment) ARouter.getInstance().build("/news/video").navigation();
                addFragment(i, mVideoFragment, tab_rb_video);
                isContainNewsModule = true;
            } else if (":app_im".equals(tab) && MainApplication.getInstance().shouldEnableFeature(tab)) {
                if (mMessageFragment == null) mMessageFragment = (Fragment) ARouter.getInstance().build("/im/main").navigation();
                addFragment(i, mMessageFragment, tab_rb_message);
            } else if (":app_circle".equals(tab) && MainApplication.getInstance().shouldEnableFeature(tab)) {
                if (mCircleFragment == null) mCircleFragment = (Fragment) ARouter.getInstance().build("/circle/main").navigation();
                addFragment(i, mCircleFragment, tab_rb_circle);
            } else if (":app_integration".equals(tab) && MainApplication.getInstance().shouldEnableFeature(tab)) {
                if (mIntegrationFragment == null) mIntegrationFragment = (Fragment) ARouter.getInstance().build("/integration/main").navigation();
                addFragment(i, mIntegrationFragment, tab_rb_integration);
            } else if (":app_user".equals(tab) && MainApplication.getInstance().shouldEnableFeature(":app_news")) {
                if (mUserFragment == null) mUserFragment = (Fragment) ARouter.getInstance().build("/news/me").navigation();
                addFragment(i, mUserFragment, tab_rb_user);
            }
        }
        // Listeners are set again on each rebuild. Only home, video and circle get the click
        // listener that detects repeated taps.
        radioGroup.setOnCheckedChangeListener(this);
        tab_rb_home.setOnClickListener(this);
        tab_rb_video.setOnClickListener(this);
        tab_rb_circle.setOnClickListener(this);
        // Without a news tab, nothing else triggers the initial load, so it starts here.
        if (!isContainNewsModule) {
            onStartInitiateTask();
        }
        // The shown fragment may have moved to a new slot; indexOf gives its new position, or -1
        // if it was removed.
        mIndex = mFragments.indexOf(currentFragment);
        // A previously checked tab that is still visible is kept and the method returns without
        // calling check. Otherwise the first visible button becomes checked.
        if (mCheckedId != 0) {
            boolean isChecked = true;
            for (int i = 0; i < count; i++) {
                if (radioGroup.getChildAt(i).getId() == mCheckedId) {
                    isChecked = radioGroup.getChildAt(i).getVisibility() != View.GONE;
                }
            }
            if (!isChecked) {
                for (int i = 0; i < count; i++) {
                    if (radioGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                        mCheckedId = radioGroup.getChildAt(i).getId();
                        break;
                    }
                }
            } else {
                return;
            }
        } else {
            // First start: the first visible button in its new order is picked.
            for (int i = 0; i < count; i++) {
                if (radioGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    mCheckedId = radioGroup.getChildAt(i).getId();
                    break;
                }
            }
        }

        // check fires onCheckedChanged, which adds or shows the fragment for the picked tab.
        radioGroup.check(mCheckedId);
    }

    /**
     * A null fragment, from a failed router lookup, leaves the button hidden and its slot null.
     */
    private void addFragment(int i, Fragment fragment, RadioButton radioButton) {
        if (fragment == null) return;
        // The button is moved only when it is not already at position i, which avoids needless
        // view removal.
        if (radioGroup.indexOfChild(radioButton) != i) {
            radioGroup.removeView(radioButton);
            radioGroup.addView(radioButton, i);
        }
        mFragments.set(i, fragment);
        radioButton.setVisibility(View.VISIBLE);
    }

    /**
     * Places each tab's dot horizontally over its tab. It assumes equal-width tabs and hides dots
     * for tabs that are not configured.
     */
    private void initTabPrompt() {
        int width = DeviceConfig.getDeviceWidth();
        ArrayList<String> tabs = ConfigMgr.getInstance(this).getTab().tabs;
        int size = 0;
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) != null) size++;
        }
        // Uses the smaller of the filled slots and configured tabs; with neither it returns, which
        // also avoids dividing by zero below.
        size = Math.min(size, tabs.size());
        if (size == 0) return;
        if (!tabs.contains(":app_news") && home_new_prompt != null) {
            home_new_prompt.setVisibility(View.GONE);
        }
        if (!tabs.contains(":app_video") && video_new_prompt != null) {
            video_new_prompt.setVisibility(View.GONE);
        }
        if (!tabs.contains(":app_im") && chat_new_prompt != null) {
            chat_new_prompt.setVisibility(View.GONE);
        }
        if (!tabs.contains(":app_circle") && circle_new_prompt != null) {
            circle_new_prompt.setVisibility(View.GONE);
        }
        if (!tabs.contains(":app_user") && me_new_prompt != null) {
            me_new_prompt.setVisibility(View.GONE);
        }

        // Half a tab's width. For example, a 1080 px screen with 5 tabs gives 108.
        width = (width / size) / 2;
        for (int i = 0; i < tabs.size(); i++) {
            String tab = tabs.get(i);
            // The dot sits at tab i's centre plus 9. With half-width 108, tab 2 gets 2 × 2 × 108 +
            // 108 + 9 = 549.
            int startX = i * 2 * width + width + 9;
            View view = null;

            if (":app_news".equals(tab)) {
                view = home_new_prompt;
            } else if (":app_video".equals(tab)) {
                view = video_new_prompt;
            } else if (":app_im".equals(tab)) {
                view = chat_new_prompt;
            } else if (":app_circle".equals(tab)) {
                view = circle_new_prompt;
            } else if (":app_integration".equals(tab)) {
                // 积分Tab没有红点
            } else if (":app_user".equals(tab)) {
                view = me_new_prompt;
            }
            if (view != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = startX;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Switches fragments when a different button is checked: it hides the current fragment and
     * adds or shows the target, tagged with the button id. It runs the per-tab side effects, then
     * records the new index and id.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
        // Checking the tab already shown does nothing, so a repeated check causes no transaction.
        if (mIndex == index) {
            return;
        }
        Fragment targetFragment = index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
        // A checked button with no fragment in its slot is ignored, and the current state stays as
        // it was.
        if (targetFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = mIndex >= 0 && mIndex < mFragments.size() ? mFragments.get(mIndex) : null;
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        // This tag is what initFragmentView matches to reattach the fragment after recreation.
        String targetFragmentTag = "" + checkedId;
        boolean isTargetFragmentExistsInFragmentManager = fragmentManager.findFragmentByTag(targetFragmentTag) != null;
        // A new fragment is added under the tag. One that is both added and registered under the
        // tag is only shown. In any mixed state only the hide is committed.
        if (!targetFragment.isAdded() && !isTargetFragmentExistsInFragmentManager) {
            fragmentTransaction.add(R.id.fragmentContainer, targetFragment, targetFragmentTag).show(targetFragment);
        } else {
            if (targetFragment.isAdded() && isTargetFragmentExistsInFragmentManager) {
                fragmentTransaction.show(targetFragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Runs before mCheckedId is updated, so OnTabCheckedChanged can compare the old tab with
        // the new one.
        OnTabCheckedChanged(checkedId);
        mIndex = index;
        mCheckedId = checkedId;
        // On a tap, CompoundButton runs the check listener before the click listener, so this
        // reset comes first and the same tap's onClick raises the count to 1.
        mCheckedClickCount = 0;
    }

    /**
     * A first tap on a new tab leaves the count at 1. Each further tap on the same tab tells that
     * tab's fragment it was clicked again.
     */
    @Override
    public void onClick(View v) {
        mCheckedClickCount++;
        int index = radioGroup.indexOfChild(v);
        // The cast assumes the fragment at this button's position exists and implements IModule.
        if (mCheckedClickCount > 1) {
            ((IModule) mFragments.get(index)).call("onModuleTabClicked", "button");
        }
    }

    //哪个Tab点击
    public void OnTabCheckedChanged(int checkedId) {
        // Called on every tab switch. It resets the debug click count, stops video playback and
        // starts or stops circle red-dot loading. It also clears the circle dot, notifies the
        // newly checked module and updates the home button and the status bar.
        if (XZSDKManager.isDebugEnabled()) {
            XZSDKManager.resetLogClickCount();
        }

        ExoplayControlMng.getInstance().releasePlayer();

        if (circleHomeRedDotController != null) {
            // Leaving the circle tab starts red-dot loading; entering it stops loading, because
            // the user is looking at the circle content.
            if (mCheckedId == R.id.tab_rb_circle && checkedId != R.id.tab_rb_circle) {
                circleHomeRedDotController.call("beginLoadRedDot");
            } else if (mCheckedId != R.id.tab_rb_circle && checkedId == R.id.tab_rb_circle) {
                circleHomeRedDotController.call("stopLoadRedDot");
            }
        }

        // Opening the circle tab counts as seeing its updates, so the dot is hidden.
        if (checkedId == R.id.tab_rb_circle) {
            AnalysisProxy.onEvent(this, "Home_circle_click");

            if (circle_new_prompt != null && circle_new_prompt.getVisibility() == View.VISIBLE) {
                circle_new_prompt.setVisibility(View.GONE);
            }
        }

        // 对应摸个模块，然后周知
        int index = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
        ((IModule) mFragments.get(index)).call("onModuleTabChecked");

        // Switching to home resets its button, which cancels loading unless a refresh is still
        // running; any other tab restores the plain home label.
        setChannelTabStatus((checkedId == R.id.tab_rb_home) ? CLICK_REFRESH_RESET : CLICK_HOME);

        set_status_bar_bg(checkedId);
    }

    /**
     * Sets the status bar background and text style for the checked tab on the main thread. Home,
     * video and circle use the top-bar drawable; other tabs use the theme colour.
     */
    private void set_status_bar_bg(final int checkedId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        mHandler.post(() -> {
            int bg, text_color;
            // text_color only records which style was chosen: 0x21 asks setStatusBarTextColor for
            // dark text, 0x20 does not.
            if (checkedId == R.id.tab_rb_home || checkedId == R.id.tab_rb_video || checkedId == R.id.tab_rb_circle) {
                text_color = 0x20;
                bg = SkinHelper.isNightMode() ? R.drawable.skin_topbar_bg_night : R.drawable.skin_topbar_bg;
            } else {
                text_color = 0x21;
                // Below Android M a colour is computed with calculateStatusColor instead, and the
                // method returns before the text style call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int color = ContextCompat.getColor(this, SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color);
                    int i = SkinHelper.isNightMode() ? 0 : 0x70;
                    status_bar.setBackgroundColor(StatusBarUtil.calculateStatusColor(color, i));
                    return;
                } else {
                    bg = SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color;
                }
            }
            status_bar.setBackgroundResource(bg);
            // The night-mode flag is passed along with the dark-text choice.
            StatusBarUtil.setStatusBarTextColor(this, text_color == 0x21, SkinHelper.isNightMode());
        });
    }

    @Override
    public void onShowClickRefresh() {
    }
}

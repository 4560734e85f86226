/*
 * Builds and runs the user settings screen: image-free mode, day/night skin, three push switches,
 * lock-screen news, font size, cache clearing, update check, about, rating, sharing, privacy page
 * and logout. onCreate calls initView, which looks up the rows and wires listeners. It then calls
 * initData, which loads the saved switch states, registers observers for update and lock-screen
 * notifications, and prepares the account manager. Row clicks in onClick mostly flip the matching
 * switch, so onCheckedChanged or a per-switch listener does the persisting and reporting. onResume
 * recomputes the cache size on a worker thread and posts it back through mHandler. onDestroy
 * unregisters everything that was registered during creation.
 */
package com.module.news.setting;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.network.XZCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.base.application.PiAccountManager;
import com.module.base.application.SettingManager;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.RateManager;
import com.module.base.common.ShareToMoreActivity;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigLockScreen;
import com.module.base.config.ConfigMgr;
import com.module.base.controller.MessageController;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.models.NewsSharedDialog;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.update.UpdateControl;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.ViewWrapper;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.open.appwall.ui.CommonWebActivity;
import com.module.news.debug.DebugSettingActivity;
import com.module.news.detail.adapter.PopShareGridAdapter;
import com.module.news.detail.model.ComicsStorageUtils;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.push.PushNewsDao;
import com.module.news.util.PushDataHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 用户设置
 *
 */

public class UserSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Preference key for the lock-screen news switch. initView and lockObserver read it,
     * onCheckedChanged writes it, and lockObserver removes it when the lock-screen config has no
     * screen saver.
     */
    public static final String KEY_LOCK_NEWS_SWITCH = "key_lock_news_switch";

    private SwitchCompat textOnlySwitch;

    /**
     * 日/间模式设置
     */
    private SwitchCompat dayNightModeSwitch;
    /**
     * Label beside the day/night switch; it names the mode a tap would switch to, so it shows the
     * day-mode text while night mode is on.
     */
    private TextView dayNightModeTv;

    private SwitchCompat pushMsgSwitch;

    private SwitchCompat pushComSwitch;

    private SwitchCompat pushOngoingSwitch;

    /**
     * Shows the summed cache size computed in onResume, or the cleared text once clearing is
     * confirmed.
     */
    private TextView cacheSize;

    /**
     * Row for lock-screen news. onResume hides it, and only lockObserver makes it visible again,
     * when the lock-screen config enables the screen saver.
     */
    private RelativeLayout lockNewsLayout;
    private SwitchCompat lockNewsSwitch;

    /**
     * Red dot on the update row, shown while the stored update version code is above the installed
     * one.
     */
    private ImageView updateRedImageView;

    private NotificationMgr mNotificationCenter;

    private Context context;

    /**
     * Listens on "UPDATE_MESSAGE"; it is added in initData and removed in onDestroy.
     */
    private Observer updateObserver;

    /**
     * Listens on "ACTION_ON_LOCKNEWS_STATE" to show or hide the lock-screen news row.
     */
    private Observer lockObserver;

    private TextView fontSizeTv;

    private Button logOutBtn;

    private ThirdLoginManager thirdLoginManager;
    private PiAccountManager accountManager;

    private View userInterestsLayout;

    private LinearLayout shareItemLayout;
    private ImageView shareArrowImg;
    private ViewWrapper shareViewWrapper;
    private ObjectAnimator openRotateAnim;
    private ObjectAnimator closeRotateAnim;
    private ObjectAnimator openHeightAnim;
    private ObjectAnimator closeHeightAnim;
    /**
     * Tracks whether the share grid is expanded, so a click on the share row chooses between the
     * open and close animation pairs.
     */
    private boolean isShareOpen;

    /**
     * Font size labels, indexed by the stored font size type in updateFontSizText.
     */
    private String[] fontSizeTypes;

    /**
     * Holds the single confirm dialog currently shown; each new dialog dismisses the previous one
     * first, and onDestroy dismisses the last.
     */
    private Dialog dialog;

    /**
     * Set to false while initData sets the switch from storage, so that path skips the analytics
     * event and toast meant for user taps.
     */
    private Boolean isManualChangeTextOnly = true;
    /**
     * Same guard for the day/night switch: while false, onCheckedChanged only refreshes the label
     * and does not switch the skin.
     */
    private Boolean isManualChangeModel = true;
    /**
     * Created on the main thread in initData, so worker-thread results and observer callbacks are
     * posted through it to touch views.
     */
    private Handler mHandler = null;

    /**
     * Opens the about page; it is posted with a delay in debuggable builds so a quick second click
     * can cancel it.
     */
    private Runnable jumpAboutUsRun;
    /**
     * Set while the cache-clearing thread runs, so repeated confirmations don't start a second
     * clearing thread.
     */
    private boolean isClearingCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_setting);
        MessageController.clearUpdateMessage(getApplicationContext());
        // context must be set before initView and initData, because the push switches,
        // SettingManager calls and observers all use it.
        context=this;
        thirdLoginManager = ThirdLoginManager.getInstance(this, UserSettingActivity.class.getName());
        // Loaded before onResume so updateFontSizText can index into it.
        fontSizeTypes = getResources().getStringArray(R.array.news_detail_news_size);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.setting);
        setLeftDrawable(R.drawable.header_back_selector);

        textOnlySwitch = (SwitchCompat)findViewById(R.id.user_text_only_switch);
        textOnlySwitch.setOnCheckedChangeListener(this);
        RelativeLayout textOnlyLayout = (RelativeLayout)findViewById(R.id.user_text_only_layout);
        textOnlyLayout.setOnClickListener(this);

        // The switch's listener is attached here, before initData sets its state, so the first
        // setChecked in initData reaches onCheckedChanged with isManualChangeModel false.
        dayNightModeSwitch = findViewById(R.id.user_day_night_mode_switch);
        dayNightModeSwitch.setOnCheckedChangeListener(this);
        RelativeLayout dayNightModeLayout = findViewById(R.id.user_day_night_mode_layout);
        dayNightModeLayout.setOnClickListener(this);
        dayNightModeTv = findViewById(R.id.user_day_night_mode_tv);
        dayNightModeTv.setText(SkinHelper.isNightMode() ? R.string.setting_day_mode : R.string.setting_night_mode);

        lockNewsSwitch = (SwitchCompat)findViewById(R.id.user_lock_screen_news_switch);
        // The saved state is applied before the listener is attached, so restoring it does not
        // call setKeepAlive or write the preference back.
        boolean lockNewsSwitchState = SharedPreferenceStorage.getBoolean(this, KEY_LOCK_NEWS_SWITCH);
        lockNewsSwitch.setChecked(lockNewsSwitchState);
        lockNewsSwitch.setOnCheckedChangeListener(this);
        lockNewsLayout = (RelativeLayout) findViewById(R.id.user_lock_screen_news_layout);
        lockNewsLayout.setOnClickListener(this);
        updateRedImageView = (ImageView)findViewById(R.id.user_update_red_point);

        RelativeLayout fontSizeLayout = findViewById(R.id.font_size_layout);
        fontSizeLayout.setOnClickListener(this);
        fontSizeTv = findViewById(R.id.font_size_tv);

        // 新闻推送
        RelativeLayout pushMsgLayout = findViewById(R.id.push_msg_layout);
        pushMsgLayout.setOnClickListener(this);
        pushMsgSwitch = findViewById(R.id.push_msg_switch);

        // 评论推送
        RelativeLayout pushComLayout = findViewById(R.id.push_comment_layout);
        pushComLayout.setOnClickListener(this);
        pushComSwitch = findViewById(R.id.push_comment_switch);

        RelativeLayout pushOngoingLayout = findViewById(R.id.push_ongoing_layout);
        pushOngoingLayout.setOnClickListener(this);

        pushOngoingSwitch = findViewById(R.id.push_ongoing_switch);

        RelativeLayout clearCacheLayout = (RelativeLayout)findViewById(R.id.clear_cache_layout);
        cacheSize = (TextView)findViewById(R.id.cache_size_id);
        clearCacheLayout.setOnClickListener(this);

        RelativeLayout updateLayout = (RelativeLayout)findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);

        RelativeLayout aboutUsLayout = (RelativeLayout)findViewById(R.id.about_layout);
        aboutUsLayout.setOnClickListener(this);

        RelativeLayout rateUsLayout = (RelativeLayout)findViewById(R.id.rate_layout);
        // On builds that CommonUtil flags as preinstalled or store builds, the rate row and its
        // divider are shown only if RateManager.canOpenMarket finds the market package. Other
        // builds always keep the row visible.
        boolean isHwPreStore = CommonUtil.isHuaweiPreinstall() || CommonUtil.isHuaweiStore();
        if (isHwPreStore) {
            int rateVisibility = RateManager.canOpenMarket(this, getPackageName(), "com.huawei.appmarket")?View.VISIBLE:View.GONE;
            rateUsLayout.setVisibility(rateVisibility);
            View lineRate=findViewById(R.id.rate_layout_line);
            lineRate.setVisibility(rateVisibility);
        }
        rateUsLayout.setOnClickListener(this);

        RelativeLayout shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        shareArrowImg = findViewById(R.id.share_arrow_img);
        shareItemLayout = findViewById(R.id.share_item_layout);

        // Preinstalled builds hide the whole share section and never create the share animators,
        // so the share row is not clickable there and the animators stay null.
        if (CommonUtil.isHuaweiPreinstall()) {
            shareLayout.setVisibility(View.GONE);
            shareItemLayout.setVisibility(View.GONE);
            findViewById(R.id.share_item_layout_line).setVisibility(View.GONE);
        } else {
            // Four icons; index 3 is the "more" entry handled separately in the click listener.
            PopShareGridAdapter shareGridAdapter
                    = new PopShareGridAdapter(this,
                    new int[]{R.drawable.news_share_fb, R.drawable.news_share_t, R.drawable.news_share_w,
                            R.drawable.news_share_more});
            GridView shareGridView = shareItemLayout.findViewById(R.id.share_grid);
            shareGridView.setAdapter(shareGridAdapter);

            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String showText=getString(R.string.setting_share_text);
                    String url="https://play.google.com/store/apps/details?id="+getPackageName();
                    // Index 3 ("more") opens ShareToMoreActivity with the share text and the store
                    // link, marked with a share_to=more parameter, on two lines.
                    if (position == 3) {
                        String shareUrl=url+"&share_to=more";
                        Intent intent=new Intent(getApplicationContext(), ShareToMoreActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT,String.format("%s\n%s", showText, shareUrl));
                        startActivity(intent);
                    }else{
                        // grid positions map to share platform codes
                        if (position == 1) {
                            // Worked example: tapping the second icon (index 1) shares with code
                            // 3, the third (index 2) with code 1, and the first keeps code 0.
                            position = 3;
                        }else if(position == 2){
                            position = 1;
                        }
                        ShareUtil.shareContent(UserSettingActivity.this,position,showText,"",url,null);
                    }
                    // Reports the remapped code, or 3 for "more", under the "set_share" source.
                    NewsSharedDialog.reportShare(context, position, "set_share", null, 0);
                }
            });

            // The height animators act on this wrapper's "height" property rather than on the
            // layout itself.
            shareViewWrapper = new ViewWrapper(shareItemLayout);
            // The arrow turns from 0° to -90° when opening and back when closing, each over 300
            // ms.
            openRotateAnim = ObjectAnimator.ofFloat(shareArrowImg, "rotation", 0f, -90f).setDuration(300);
            closeRotateAnim = ObjectAnimator.ofFloat(shareArrowImg, "rotation", -90f, 0f).setDuration(300);
            // Expands the share grid from 0 to 56 dp, and the close animator reverses it; a
            // collapsed grid is expected to start at height 0.
            openHeightAnim = ObjectAnimator.ofInt(shareViewWrapper, "height", 0, DensityUtils.dp2px(this, 56)).setDuration(300);
            closeHeightAnim = ObjectAnimator.ofInt(shareViewWrapper, "height", DensityUtils.dp2px(this, 56), 0).setDuration(300);
        }

        RelativeLayout privacyPolicyLayout = (RelativeLayout)findViewById(R.id.privacy_layout);
        privacyPolicyLayout.setOnClickListener(this);

        TextView currentVersion = (TextView)findViewById(R.id.setting_current_version);
        String myVersionName = BaseMainApplication.getInstance().getVersionName();
        myVersionName = myVersionName.substring(0, 5);
        currentVersion.setText(String.format("V%s", myVersionName));

        logOutBtn = (Button)findViewById(R.id.log_out_btn);
        logOutBtn.setOnClickListener(this);

        new SlidingLayout(this);
    }

    /**
     * Loads stored settings into the switches, then attaches the push listeners. Attaching them
     * after setChecked keeps the initial load from writing settings back or sending
     * background-alive reports.
     */
    private void initData() {

        isManualChangeTextOnly = false;
        // The stored image setting equals 1 when image-free mode is on; the listener still saves
        // the value but skips the event and toast because the flag is false.
        textOnlySwitch.setChecked(GlideImageLoader.getLoadImgSetting(this) == 1);
        isManualChangeTextOnly = true;

        isManualChangeModel = false;
        dayNightModeSwitch.setChecked(SkinHelper.isNightMode());
        isManualChangeModel = true;

        pushMsgSwitch.setChecked(SettingManager.isPush(context));
        // Each push toggle saves its setting and then sends a background-alive report.
        pushMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPush(context, isChecked);
                DataReportUtil.buildBgAliveReport(context);
            }
        });
        pushComSwitch.setChecked(SettingManager.isPushComment(context));
        pushComSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPushComment(context,isChecked);
                DataReportUtil.buildBgAliveReport(context);
            }
        });

        // Turning the ongoing notification on or off shows or hides it right away, logs a
        // quickread event, and on enable clears the stored tips state.
        pushOngoingSwitch.setChecked(SettingManager.isPushOngoing(context));
        pushOngoingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPushOngoing(context, isChecked);
                PushDataHelper.getInstance().showNotification(BaseMainApplication.getInstance(),isChecked);
                AnalysisProxy.onEvent(context,isChecked?"quickread_switched_on":"quickread_switched_off");
                if(isChecked){
                    SettingManager.clearPushOngoingTipsState(BaseMainApplication.getInstance());
                }
            }
        });

        // Created only once, so later calls keep the same handler that onDestroy clears.
        if(mHandler == null){
            mHandler = new Handler();
        }

        this.updateObserver = new Observer(){
            @Override
            public void update(Observable observable, Object obj) {
                Bundle bundle=(Bundle) obj;
                Boolean isUserRequest=bundle.getBoolean("isUserRequest");
                // Only user-requested update checks refresh the red dot; other update messages are
                // ignored. The bundle must carry the "isUserRequest" flag.
                if (isUserRequest) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int newVersionCode = (int) SPUtils.get(context,
                                    "update_version_code", 0);
                            int curVersionCode = BaseMainApplication.getInstance()
                                    .getVersionCode();
                            // Same comparison as updateRedPoint, run on the handler's thread: with
                            // a stored code of 120 and an installed code of 118 the dot shows, and
                            // with no stored code (0) it hides.
                            if (newVersionCode > curVersionCode) {
                                updateRedImageView.setVisibility(View.VISIBLE);
                            } else {
                                updateRedImageView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        mNotificationCenter.addObserver("UPDATE_MESSAGE", this.updateObserver);

        if (jumpAboutUsRun == null) {
            jumpAboutUsRun=new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UserSettingActivity.this,
                            UserAboutUsActivity.class);
                    startActivity(intent);
                }
            };
        }

        accountManager = PiAccountManager.getInstance(getApplicationContext(), UserSettingActivity.class.getName());

        // The logout button shows only when the account manager has a logged-in user.
        logOutBtn.setVisibility(accountManager.getUser() == null ? View.GONE : View.VISIBLE);

        this.lockObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                ConfigLockScreen config = ConfigMgr.getInstance(UserSettingActivity.this).getLockScreen();
                // A null config or a disabled screen saver hides the row and drops the saved
                // preference. Otherwise the row is shown and the switch is resynced from the
                // preference.
                if (config != null && config.screenSaver) {
                    lockNewsLayout.setVisibility(View.VISIBLE);
                    boolean lockNewsSwitchState = SharedPreferenceStorage.getBoolean(UserSettingActivity.this, KEY_LOCK_NEWS_SWITCH);
                    lockNewsSwitch.setChecked(lockNewsSwitchState);
                } else {
                    lockNewsLayout.setVisibility(View.GONE);
                    SharedPreferenceStorage.remove(UserSettingActivity.this, KEY_LOCK_NEWS_SWITCH);
                }

            }
        };
        this.mNotificationCenter.addObserver("ACTION_ON_LOCKNEWS_STATE", lockObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The sizes are read off the main thread, because computing them walks cache folders.
            // The formatted text is then posted back through mHandler, and any error leaves the
            // previous text.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Adds the image cache size, the comics folder size and the offline
                        // manager's cached count, and formats the total with
                        // FileUtil.FormetFileSize.
                        long totalCacheSize = GlideImageLoader.getImgCacheSize(getApplicationContext())
                                + ComicsStorageUtils.getFolderSize()+OfflineManager.getInstance().getCachedCount();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cacheSize.setText(getString(R.string.setting_cache_size,
                                        FileUtil.FormetFileSize(totalCacheSize)));
                            }
                        });
                    }catch (Exception e){}
                }
            }).start();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Refreshed on every resume, so a change made in SettingFontActivity shows up when the
        // user returns.
        updateFontSizText();
        updateRedPoint();
        // Hides the lock-screen row on every resume; it stays hidden until lockObserver receives a
        // notification with the screen saver enabled.
        lockNewsLayout.setVisibility(View.GONE);
    }

    /**
     * Most rows just flip their switch, leaving the switch listeners to persist the change; the
     * remaining rows open pages, dialogs or animations.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_lock_screen_news_layout) {
            // Keyed on the switch's id, so a row click that CommonUtils.isQuickClick flags is
            // dropped before toggling.
            if (CommonUtils.isQuickClick(R.id.user_lock_screen_news_switch)) {
                return;
            }
            lockNewsSwitch.setChecked(!lockNewsSwitch.isChecked());
        } else if (id == R.id.user_text_only_layout) {
            textOnlySwitch.setChecked(!textOnlySwitch.isChecked());
        } else if (id == R.id.user_day_night_mode_layout) {
            dayNightModeSwitch.setChecked(!dayNightModeSwitch.isChecked());
        } else if (id == R.id.user_interest_rel) {
            AnalysisProxy.onEvent(this, "me_interest");
            gotoInterestSelectPage();
        } else if (id == R.id.font_size_layout) {
            startActivity(new Intent(this, SettingFontActivity.class));
        } else if (id == R.id.push_msg_layout) {
            pushMsgSwitch.setChecked(!pushMsgSwitch.isChecked());
        } else if (id == R.id.push_comment_layout) {
            pushComSwitch.setChecked(!pushComSwitch.isChecked());
        } else if (id == R.id.push_ongoing_layout) {
            pushOngoingSwitch.setChecked(!pushOngoingSwitch.isChecked());
        } else if (id == R.id.clear_cache_layout) {
            // The previous dialog is dismissed and replaced, so the field never points at two open
            // dialogs.
            DialogFactory.dismissDialog(dialog);
            dialog = null;
            dialog = DialogFactory.createConfirmDialog(this, getString(R.string.setting_clear_cache)
                    , getString(R.string.cache_clear_confirm), getString(R.string.cache_clear_cancel), getString(R.string.cache_clear_done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cleared text is set before the guard, so a second confirmation
                            // during clearing updates the label but starts no new thread.
                            cacheSize.setText(R.string.the_cleared_cache);
                            if (isClearingCache) {
                                return;
                            }
                            isClearingCache = true;
                            OfflineManager.getInstance();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Deletes image cache, offline files, offline news, comics
                                    // files and stored push news in that order, on a worker
                                    // thread.
                                    GlideImageLoader.deleteImgCache(getApplicationContext());
                                    OfflineManagerTools.deleteAllOfflineFiles();
                                    OfflineManager.getInstance().onLanguageChanged();
                                    OfflineManager.getInstance().clearAllNews();
                                    ComicsStorageUtils.deleteAllFiles();
                                    // onDestroy nulls context, so stored push news is cleared only
                                    // if the activity still exists when the thread reaches this
                                    // step.
                                    if(context != null){
                                        Context context = UserSettingActivity.this.context.getApplicationContext();
                                        new PushNewsDao(context).clearAll();
                                    }
                                    isClearingCache = false;
                                }
                            }).start();
                        }
                    });
        } else if (id == R.id.update_layout) {
            AnalysisProxy.onEvent(this, "update_check");
            UpdateControl.getInstance(context, this, UserSettingActivity.class.getSimpleName()).checkUpdate(true, this);
        } else if (id == R.id.about_layout) {
            // In debuggable builds the about page opens after a 500 ms delay. A second click that
            // CommonUtils.isQuickClick flags cancels that pending jump and opens
            // DebugSettingActivity instead. Non-debuggable builds open the about page at once.
            if(isApkInDebug(context)) {
                if (CommonUtils.isQuickClick(R.id.about_layout)) {
                    mHandler.removeCallbacks(jumpAboutUsRun);
                    Intent intent = new Intent(UserSettingActivity.this, DebugSettingActivity.class);
                    startActivity(intent);
                } else {
                    mHandler.postDelayed(jumpAboutUsRun, 500);
                }
            }else{
                Intent intent = new Intent(UserSettingActivity.this, UserAboutUsActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.rate_layout) {
            // The same build flags used in initView send rating to RateManager.openMarket; every
            // other build uses openAppStorePage.
            if(CommonUtil.isHuaweiPreinstall() || CommonUtil.isHuaweiStore()) {
                RateManager.openMarket(context,getPackageName());
            }else{
                RateManager.openAppStorePage(this);
            }
            AnalysisProxy.onEvent(this, "settings_rate");
        } else if (id == R.id.share_layout) {
            // Starts the rotate and height animators as a pair, then flips isShareOpen so the next
            // click runs the opposite pair.
            if (!isShareOpen) {
                openRotateAnim.start();
                openHeightAnim.start();
            } else {
                closeRotateAnim.start();
                closeHeightAnim.start();
            }
            isShareOpen = !isShareOpen;
        } else if (id == R.id.privacy_layout) {
            Intent intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("url", getString(R.string.privacy_policy_url));
            intent.putExtra("title", getString(R.string.setting_privacy));
            intent.putExtra("extra_from", 2);
            startActivity(intent);
        } else if (id == R.id.log_out_btn && !isFinishing()) {
            DialogFactory.dismissDialog(dialog);
            dialog = null;
            dialog = DialogFactory.createConfirmDialog(this, null,
                    getResources().getString(R.string.log_out_confirm),
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.log_out),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleanup runs only in the success callback: third-party logout,
                            // clearing comment messages and the update message, then
                            // LOGIN_STATE_CHANGE broadcast through both EventEye and the
                            // notification center.
                            accountManager.logout(UserSettingActivity.this, new XZCallback<String>() {
                                @Override
                                public void onResult(String userDetails) {
                                    thirdLoginManager.logout();
                                    CommentMessageAsynHandler.getInstance().clearAll(null);
                                    MessageController.clearUpdateMessage(context);
                                    EventEye.notifyObservers("LOGIN_STATE_CHANGE", null, null);
                                    mNotificationCenter.notify("LOGIN_STATE_CHANGE", null);
                                    // Re-reads the user after logout, so the button hides once the
                                    // account manager no longer reports a user.
                                    logOutBtn.setVisibility(accountManager.getUser() == null ? View.GONE : View.VISIBLE);
                                    log.i(userDetails);
                                }

                                @Override
                                public void onError(int errorCode, JSONObject object, String errorMessage) {
                                }

                                @Override
                                public Object parseResponse(JSONObject response) {
                                    return response;
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Shared handler for the three switches wired with this listener; the push switches use their
     * own listeners from initData.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.user_text_only_switch) {
            log.d(textOnlySwitch.isChecked() ? "开启无图模式" : "关闭无图模式");
            // Saves 1 for image-free mode and 0 otherwise on every change, including the initial
            // load; only manual changes log an event and, when turning on, show the prompt toast.
            GlideImageLoader.setLoadImgSetting(this, textOnlySwitch.isChecked() ? 1 : 0);
            if (isManualChangeTextOnly) {
                AnalysisProxy.onEvent(this,
                        (textOnlySwitch.isChecked()) ? "textonly_man_open" : "textonly_man_close");

                if(textOnlySwitch.isChecked()){
                    ToastUtils.showLong(this, R.string.home_no_img_turn_on_prompt);
                }
            }
        } else if (id == R.id.user_day_night_mode_switch) {
            // A flagged quick click returns before the label refresh, so the switch can differ
            // from the skin until the next change.
            if (CommonUtils.isQuickClick(R.id.user_day_night_mode_switch)) {
                return;
            }
            if (isManualChangeModel) {
                boolean isNightMode = SkinHelper.isNightMode();
                AnalysisProxy.onEvent(this, isNightMode ? "night_close" : "night_open");
                // Flips the current skin mode rather than using isChecked, so the resulting mode
                // follows SkinHelper's state.
                SkinHelper.onSkinChanged(this, !isNightMode);
            }
            dayNightModeTv.setText(SkinHelper.isNightMode() ? R.string.setting_day_mode : R.string.setting_night_mode);
        } else if (id == R.id.user_lock_screen_news_switch) {
            // The switch state drives the keep-alive service, the saved preference and the on/off
            // analytics event together.
            CommonRouter.RtrKeepAliveService.setKeepAlive(this, isChecked);
            SharedPreferenceStorage.putBoolean(this, KEY_LOCK_NEWS_SWITCH, isChecked);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), isChecked ? "lockscreen_on" : "lockscreen_off");
        }
    }

    private void gotoInterestSelectPage() {
        Intent intent = new Intent(this, InterestKeywordSelectActivity.class);
        startActivity(intent);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception is treated as a
     * non-debuggable build.
     */
    public boolean isApkInDebug(Context mContext) {
        try {
            ApplicationInfo info= mContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }


    private void updateFontSizText(){
        // The stored font size type is used directly as the array index, so it must lie within the
        // range of news_detail_news_size.
        fontSizeTv.setText(fontSizeTypes[SettingManager.getFontSizeType(context)]);
    }

    /**
     * Shows the dot only when the stored "update_version_code" (default 0) is greater than the
     * installed version code.
     */
    private void updateRedPoint(){
        int newVersionCode=(int)SPUtils.get(this, "update_version_code",0);
        int curVersionCode=BaseMainApplication.getInstance().getVersionCode();

        if(newVersionCode > curVersionCode){
            updateRedImageView.setVisibility(View.VISIBLE);
        } else {
            updateRedImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards results to the third-party login manager, which handles results for its login
     * flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thirdLoginManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes the registrations from creation: the update control, login managers and both
     * notification observers. It then clears every pending handler callback, including a delayed
     * about-page jump, and dismisses any open dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateControl.getInstance(this, this, UserSettingActivity.class.getSimpleName()).
                unRegister(UserSettingActivity.class.getSimpleName());
        thirdLoginManager.unRegister(UserSettingActivity.class.getName());
        accountManager.unRegister(UserSettingActivity.class.getName());
        // Nulled here so the cache-clearing thread skips clearing stored push news once the screen
        // is gone.
        context = null;

        if (this.updateObserver != null){
            mNotificationCenter.removeObserver("UPDATE_MESSAGE", updateObserver);
        }

        if(lockObserver != null){
            this.mNotificationCenter.removeObserver("ACTION_ON_LOCKNEWS_STATE",lockObserver);
        }

        if(mHandler != null){
            // Passing null removes all posted runnables and messages, so no cache text, red dot
            // update or delayed jump runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        DialogFactory.dismissDialog(dialog);
        dialog = null;
    }
}

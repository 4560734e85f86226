/*
 * Base activity for the news detail screens. It runs a floating app-wall icon, interstitial ads
 * and the day/night skin switch. The icon is enabled by bit 0x2 of the app-wall config. That bit
 * is read in onCreate on a fresh start, restored from the saved-state bundle on recreation, and
 * read again whenever the config-changed event fires. handleScroll fades the icon out while
 * content scrolls and back in when it stops, and floatViewAnimating stops the two 500 ms fades
 * from overlapping. The observer, login-manager registration, DetailSafetyOfficer registration and
 * handler posts made in onCreate are released in onDestroy.
 */
package com.module.news.detail.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.OfflineAd.OfflineAdManager;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.MemCacheHelper;
import com.alnedex.core.utils.UIUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.ad.InterstitialDialog;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.LeakUtil;
import com.module.base.main.callbacks.ChangeTheme;
import com.module.base.main.callbacks.IScrollListener;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.util.ViewUtil;
import com.module.base.widget.AdWindowManger;
import com.module.news.R;
import com.module.news.detail.IShareMenuVisibleChanged;
import com.open.appwall.AwMain;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

public class NewsDetailBaseActivity extends BaseActivity implements ChangeTheme, IScrollListener, IShareMenuVisibleChanged {

    private final String logTag = "NewsDetailBaseActivity";
    protected String scenario = "";

    protected ThirdLoginManager thirdLoginManager;

    /*appwall*/

    private ImageView appWallIcon;
    private RelativeLayout rootLayout;
    /**
     * Used only to defer work until onCreate has returned, and cleared in onDestroy so a deferred
     * icon update cannot run on a destroyed activity.
     */
    private Handler handler = new Handler();
    private ObjectAnimator floatViewAnimator;

    public boolean enabledFlag = true;

    /**
     * True when onCreate received a saved-state bundle, meaning the activity is being recreated
     * rather than freshly launched; it is public so subclasses can check it.
     */
    public boolean restoredFromState = false;

    private boolean appWallEnabled = false; // 单独控制佣金墙的开关标识
    /**
     * Target opacity for the icon in the current skin, loaded from dimension resources by
     * applySkinAlpha. Both fades run between 0 and this value rather than 1, so night mode keeps
     * its dimmer icon.
     */
    private float skinImageAlpha;

    private boolean floatViewAnimating = false;//标志动画中
    /**
     * Saved across recreation, so an icon that was faded out is rebuilt already hidden.
     */
    private boolean appWallFloatViewHidden = false;//标志悬浮图标已隐藏

    /**
     * The last interstitial shown. Any earlier one is dismissed before a new ad is shown, and
     * again in onDestroy.
     */
    private InterstitialDialog interstitialDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoredFromState = (savedInstanceState != null);
        FlowNewsinfo newsinfo = getIntent().getParcelableExtra("extra_info");
        // Only news opened with this exact scenario value gets the extra window flags. Any other
        // scenario, or a missing extra_info, leaves the window as it is.
        if (null != newsinfo && "0x0713ff".equals(newsinfo.scenario)) {
            getWindow().addFlags(15204352);
        }

        thirdLoginManager = ThirdLoginManager.getInstance(this,NewsDetailBaseActivity.class.getName());

        EventEye.registerObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", logTag, configObserver);

        // On recreation appWallEnabled is left false here. onRestoreInstanceState fills it in
        // during the same launch.
        if (savedInstanceState == null) {
            AwConfig appStringConfig = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            // Only bit 0x2 matters: switchValue 3 (binary 11) enables the icon, while 1 or 4 leave
            // it disabled. A missing config also disables it.
            appWallEnabled = (appStringConfig != null && (appStringConfig.switchValue & 0x2) == 0x2);

        }
        // Posting delays the first icon update until onCreate returns. By then a subclass that
        // calls setContentView after super.onCreate has created R.id.rootView, which
        // updateAppWallView looks up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAppWallView();
            }
        });
        DetailSafetyOfficer.registerActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        thirdLoginManager.handleActivityResult(requestCode, resultCode, data);
        KeyBoardUtils.hideSoftKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyBoardUtils.hideSoftKeyboard(this);
        AdStatistics.reportClickToBackTime(this, "ad_during_click_to_back_time");
        AdWindowManger.dismissAdWindow();
    }

    @Override
    protected void onDestroy() {

        DetailSafetyOfficer.unregisterActivity(this);

        DialogFactory.dismissDialog(interstitialDialog);

        // Removes the posted icon update, and any other pending message, in case the activity is
        // destroyed before they run.
        handler.removeCallbacksAndMessages(null);

        EventEye.unRegisterObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", logTag, configObserver);
        // Unregisters with the same class-name key that was passed to
        // ThirdLoginManager.getInstance in onCreate.
        thirdLoginManager.unRegister(NewsDetailBaseActivity.class.getName());
        LeakUtil.fixLeak(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null){

            // These keys must match the ones read back in onRestoreInstanceState.
            outState.putBoolean("isAppWallEnable", appWallEnabled);

            outState.putBoolean("isAppWallFloatViewHidden", appWallFloatViewHidden);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys default to false, which leaves the icon disabled and not hidden.
            appWallEnabled = savedInstanceState.getBoolean("isAppWallEnable", false);
            appWallFloatViewHidden = savedInstanceState.getBoolean("isAppWallFloatViewHidden", false);
        }

    }

    @Override
    public void applyTheme() {
        // The event name describes the switch about to happen: if night mode is currently on, this
        // toggle closes it.
        AnalysisProxy.onEvent(this, SkinHelper.isNightMode() ? "article_night_close" : "article_night_open");
        // The screen is captured before the skin changes, so the cached image shows the old theme.
        MemCacheHelper.getInstance().put("KEY_SCREEN_CAPTURE", UIUtils.captureContent(this));
        if (SkinHelper.isNightMode()) {
            // Passes the opposite of the current mode: false switches to day, true switches to
            // night.
            SkinHelper.onSkinChanged(this, false);
            log.i("切换到白天模式");
        } else {
            SkinHelper.onSkinChanged(this, true);
            log.i("切换到夜间模式");
        }
    }

    /**
     * Shows the detail-page interstitial on placeholder "12". Only an extra_info with
     * displayDetailAd equal to 0 suppresses it. A missing extra_info still shows the ad, with an
     * empty scenario.
     */
    public void showDetailAd() {
        Intent intent = getIntent();
        if (null == intent) return;
        Bundle bundle = intent.getExtras();
        if (null == bundle) return;
        bundle.getInt("extra_src", 1);
        FlowNewsinfo flowNewsinfo = bundle.getParcelable("extra_info");
        if (null != flowNewsinfo && flowNewsinfo.displayDetailAd == 0) return;
        showInterstitialAd("12",null == flowNewsinfo ? "" : flowNewsinfo.scenario);
    }

    /**
     * Returns true whenever the cache allows an interstitial for this placeholder, even when no ad
     * ends up on screen. The caller cannot tell a fill from a no-fill by the result.
     */
    public boolean showInterstitialAd(String placeHolderId,String scenario) {
        boolean showFlag = false;
        DialogFactory.dismissDialog(interstitialDialog);
        boolean isInterstitialAllowed = AlnedexAdCache.getInstance().isInterstitialAllowed(BaseMainApplication.getInstance(), placeHolderId);

        if (isInterstitialAllowed) {
            showFlag = true;
            long requestTime = System.currentTimeMillis();
            // One request id is shared by the demand report, the load request and the later fill
            // or no-fill report, so these events can be matched up.
            String requestId = AdStatistics.buildRequestId(placeHolderId, scenario, -1);
            AdStatistics.reportImpression(placeHolderId, 0);
            AdStatistics.reportOriginalDemandWithRequest(placeHolderId, scenario, requestId);
            // Kicks off loading; getAd below only returns an ad already in cache, so the first
            // call on an empty cache usually falls through to no-fill.
            AlnedexAdCache.getInstance().loadAdIfNotFilled(BaseMainApplication.getInstance(), "DETAIL", placeHolderId, scenario, requestId);

            AdModel adModel = AlnedexAdCache.getInstance().getAd("", placeHolderId, scenario, false);
            if (null != adModel) {
                // Elapsed time since the request began. For example, if the cache answers after 3
                // ms, the fill report carries a loading time of 3.
                long loadingTime = System.currentTimeMillis() - requestTime;
                AdStatistics.reportFillSuccessIfPending(adModel, placeHolderId, scenario, loadingTime, requestId);

                interstitialDialog = new InterstitialDialog.Builder(NewsDetailBaseActivity.this, scenario, adModel).build();
                interstitialDialog.show();

                AlnedexAdCache.getInstance().recordInterstitialShown(BaseMainApplication.getInstance(), placeHolderId);
            } else {
                long loadingTime = System.currentTimeMillis() - requestTime;
                AdStatistics.reportNoFill(placeHolderId, scenario, loadingTime, requestId);
                // The offline fallback applies to every placeholder except "8", and only when
                // OfflineAdManager reports that it holds an ad for that placeholder.
                if (!"8".equalsIgnoreCase(placeHolderId) && OfflineAdManager.hasAd(placeHolderId)) { // 展示离线插屏广告
                    showOfflineAd(scenario, placeHolderId);
                }

            }
        } else {
            AlnedexAdCache.getInstance().recordInterstitialShown(BaseMainApplication.getInstance(), placeHolderId);
        }
        return showFlag;
    }

    private void showOfflineAd(String scenario, String placeHolderId) {
        LogFactory.createLog().d("展示离线插屏广告：scenario = " + scenario + ", adPlaceHolder = " + placeHolderId);
        // If no offline model comes back, nothing is shown and no impression is recorded.
        AdModel model = OfflineAdManager.getOfflineAd(this, scenario, placeHolderId);
        if (model != null) {
            interstitialDialog = new InterstitialDialog.Builder(NewsDetailBaseActivity.this, scenario, model).build();
            interstitialDialog.show();
            // 统计上报插屏广告展示次数
            AlnedexAdCache.getInstance().recordInterstitialShown(BaseMainApplication.getInstance(), placeHolderId);
        }

    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Runs after the base skin change so the icon takes the alpha of the mode just applied.
        applySkinAlpha();
    }


    @Override
    public boolean handleScroll(boolean isCotnentScroll) {
        if (isCotnentScroll) {
            hideAppWallView();
        } else {

            updateAppWallView();
        }
        return true;
    }

    @Override
    public boolean canScroll() {
        // True only while a fade is running; otherwise false.
        return floatViewAnimating;//标志动画中
    }


    /**
     * app wall
     */
    private void updateAppWallView() {
        // When disabled, the icon is neither created nor shown; the config observer removes an
        // existing one.
        if (!appWallEnabled) return;

        // The first enabled call builds and attaches the icon. Later calls only fade back in an
        // icon that hideAppWallView hid.
        if (null == appWallIcon) {

            // The layout must contain a RelativeLayout with id rootView, because the cast and the
            // bottom-right layout rules depend on it.
            rootLayout = (RelativeLayout) findViewById(R.id.rootView);
            appWallIcon = new ImageView(this);
            appWallIcon.setImageResource(R.drawable.news_list_application_wall_enter_icon);
            // Sets skinImageAlpha before any fade can read it, and gives the new icon the skin's
            // opacity.
            applySkinAlpha();
            appWallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AwMain.openAppWall(NewsDetailBaseActivity.this);
                }
            });

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = DensityUtils.dp2px(this, 15);

            lp.bottomMargin = DensityUtils.dp2px(this, 58);
            ViewUtil.addView(rootLayout, appWallIcon, lp);
            // A hidden state restored from the bundle is applied directly, with no fade.
            int visibility = (appWallFloatViewHidden ? View.GONE : View.VISIBLE);
            appWallIcon.setVisibility(visibility);
        } else {
            // The fade-in starts only when the icon was hidden, no fade is running and the icon is
            // not already visible. Repeated calls after scrolling stops therefore do nothing.
            if (appWallFloatViewHidden && !floatViewAnimating && null != appWallIcon && appWallIcon.getVisibility() != View.VISIBLE) {
                floatViewAnimating = true;
                appWallFloatViewHidden = false;

                // The icon must be visible before alpha animates up from 0, or the fade would not
                // be seen.
                appWallIcon.setVisibility(View.VISIBLE);
                floatViewAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", 0f, skinImageAlpha);
                floatViewAnimator.setDuration(500);
                floatViewAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing the flag lets the next hide start; until then handleScroll
                        // calls are ignored.
                        floatViewAnimating = false;
                        floatViewAnimator = null;
                    }
                });
                floatViewAnimator.start();
            }
        }
    }

    private void applySkinAlpha() {
        if (null != appWallIcon) {
            // Alpha comes from a day or night dimension resource holding a float, so getFloat is
            // used rather than a dimension getter.
            int alphaFloatId = (SkinHelper.isNightMode()? R.dimen.skin_img_alpha_night : R.dimen.skin_img_alpha);
            TypedValue out = new TypedValue();
            getResources().getValue(alphaFloatId, out, true);
            skinImageAlpha = out.getFloat();
            appWallIcon.setAlpha(skinImageAlpha);
        }
    }

    private void hideAppWallView() {
        if (!appWallEnabled) return;

        // The mirror of the fade-in guard: it acts only on a visible, not-hidden icon with no fade
        // running.
        if (!appWallFloatViewHidden && !floatViewAnimating && null != appWallIcon && appWallIcon.getVisibility() == View.VISIBLE) {
            floatViewAnimating = true;
            appWallFloatViewHidden = true;

            floatViewAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", skinImageAlpha, 0f);
            floatViewAnimator.setDuration(500);
            floatViewAnimator.cancel();
            floatViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    floatViewAnimating = false;
                    if (null != appWallIcon) {
                        // Set to GONE once the fade ends, because a view at alpha 0 would still
                        // receive clicks and open the app wall.
                        appWallIcon.setVisibility(View.GONE);
                    }
                    floatViewAnimator = null;
                }
            });
            floatViewAnimator.start();
        }
    }


    /**
     * Runs on each config-changed event and reads bit 0x2 again.
     */
    private EventEye.IObserver configObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventName, EventEye.CustomObservable o, Bundle bundle) {
            // Events that arrive while the activity is finishing are ignored.
            if (isFinishing()) return;

            AwConfig appStringConfig = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            appWallEnabled = (appStringConfig != null && (appStringConfig.switchValue & 0x2) == 0x2);

            if (appWallEnabled) {
                updateAppWallView();
            } else {
                ViewUtil.removeFromParent(appWallIcon);
                // Clearing the reference makes a later re-enable rebuild the icon through the lazy
                // branch. appWallFloatViewHidden is kept, so a rebuilt icon starts hidden if it
                // was hidden before.
                appWallIcon = null;

            }
        }
    };
}

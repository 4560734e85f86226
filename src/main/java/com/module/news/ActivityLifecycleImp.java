/*
 * Tracks moves between activities to preload ads and clear news detail caches at the right
 * moments. onActivityCreated starts push registration once per instance and schedules loading-page
 * ad preloads. onActivityResumed compares the resumed activity with the one stored in the static
 * lastActivity. It preloads a detail interstitial or home banners depending on the direction of
 * the move, then updates lastActivity. The stored reference is weak, so an activity that has been
 * collected drops out and that move is not recognised.
 */
package com.module.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdRewardedManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.ad.InterstitialAdController;
import com.module.base.application.BaseMainApplication;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.push.gcm.RegistrationIntentService;
import com.module.news.detail.ui.DetailSafetyOfficer;
import com.module.news.detail.ui.NewsDetailBaseActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.youtube.YoutubeCache;
import com.module.news.push.PushActivity;

import java.lang.ref.WeakReference;

public class ActivityLifecycleImp implements Application.ActivityLifecycleCallbacks {

    /**
     * Kept per instance, so each registered instance of these callbacks starts registration once,
     * on the first activity created after it.
     */
    private boolean gcmStarted = false;
    /**
     * Weak so the previous activity can still be collected; static, so every instance shares it.
     */
    private static WeakReference<Activity> lastActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!gcmStarted) {
            gcmStarted = true;
            startRegistrationService(activity);
        }
        Context context = activity.getApplicationContext();
        if (activity instanceof LoadingActivity) {
            // 加载页预加载广告
            BaseMainApplication.getInstance().postDelayedTask(() -> {
                preloadLoadingAds(context);
            }, 500);
        }
    }

    private static void preloadLoadingAds(Context context) {
        if (context != null) {
            AlnedexAdCache.getInstance().preLoadAdIfNeeded(context, "LOADING_PAGE_3", "5", "0x0711ff", true);
            AlnedexAdCache.getInstance().preLoadAdIfNeeded(context, "LOADING_PAGE_3", "1", "0x0711ff", true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Read before lastActivity is updated at the end of this method, so it holds the
        // previously resumed activity.
        Activity lastActivity = getLastActivity();
        Context context = activity.getApplicationContext();
        // Going from the home screen into a detail page preloads the detail interstitial, only
        // when its frequency rule allows one.
        if (isMainHomeActivity(lastActivity) && isNewsDetailActivity(activity)) {
            // 详情页插屏预加载
            String adStrategyId = "24";
            if (InterstitialAdController.isInterstitialAllowed(context, adStrategyId)) {
                // The preload is given the home activity being left rather than the application
                // context.
                AlnedexAdCache.getInstance().preLoadAdIfNeeded(lastActivity, "MAINHOME_6", adStrategyId, "0x010100", true);
            }
        } else if ((isNewsDetailActivity(lastActivity) || isPushActivity(lastActivity)) && isMainHomeActivity(activity)) {
            // 主页Banner预加载
            String adStrategyId1 = "13";
            String adStrategyId2 = "14";
            AlnedexAdCache.getInstance().preLoadAdIfNeeded(context, "MAINHOME_6", adStrategyId1, "0x010100", false);
            AlnedexAdCache.getInstance().preLoadAdIfNeeded(context, "MAINHOME_6", adStrategyId2, "0x010100", false);
        }
        // Reaching the home screen clears the YouTube cache and the tracked detail activities.
        if (isMainHomeActivity(activity)) {
            YoutubeCache.clearInstance();
            DetailSafetyOfficer.clearActivities();
        }

        AlnedexAdRewardedManager.getInstance().onResume(activity, isMainHomeActivity(activity));

        // Updated when the resumed activity differs from the stored one, or when the stored one is
        // gone or finishing, since getActiveActivity returns null in both cases.
        if (activity != getActiveActivity()) {
            ActivityLifecycleImp.lastActivity = new WeakReference<>(activity);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private static Activity getActiveActivity() {
        Activity activity = null;
        if (lastActivity != null) {
            activity = lastActivity.get();
        }
        if (activity != null && activity.isFinishing()) {
            activity = null;
        }
        return activity;
    }

    /**
     * Unlike getActiveActivity, this returns the stored activity even when it is finishing.
     */
    private static Activity getLastActivity() {
        return lastActivity == null ? null : lastActivity.get();
    }

    private static boolean isMainHomeActivity(Activity activity) {
        return activity instanceof MainHomeBaseActivity;
    }

    private static boolean isNewsDetailActivity(Activity activity) {
        return activity instanceof NewsDetailBaseActivity || activity instanceof NewsDetailVideoPlayerIFrameYoutubeActivity;
    }

    private static boolean isPushActivity(Activity activity) {
        return activity instanceof PushActivity;
    }

    private boolean isGooglePlayAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseMainApplication.getInstance()) == ConnectionResult.SUCCESS;
    }

    private void startRegistrationService(Activity activity) {
        // Registration runs only when Play services report SUCCESS; otherwise an analytics event
        // is sent. Because gcmStarted is set first, a failed start is not retried by this
        // instance.
        if (isGooglePlayAvailable()) {
            try {
                Intent intent = new Intent(BaseMainApplication.getInstance(), RegistrationIntentService.class);
                activity.startService(intent);
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
        } else {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "gcm_token_failed_gps_invalid");
        }
    }

}

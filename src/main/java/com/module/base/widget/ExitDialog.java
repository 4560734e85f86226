/*
 * A full-screen, bottom-gravity dialog that shows an interstitial ad in an ExitAdContainer, or a
 * "not leave" panel when the ad place has no providers or the load returns no fill. show() checks
 * the providers, then takes a cached ad or loads one through a callback. reportAdLoaded,
 * reportAdNoFill and reportNotShown share the statsReported flag, so only the first outcome per
 * dialog is reported. The held ad lives in static fields across dialog instances. The exit button
 * and back key run a caller-supplied callback, and taps on the empty area cancel; each is ignored
 * during a short guard after show().
 */
package com.module.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;

import java.util.ArrayList;

public class ExitDialog extends Dialog {

    /**
     * Static, so a later dialog reuses or replaces the ad left by an earlier one; setCurrentAd
     * removes the replaced ad from the cache.
     */
    private static AdModel currentAd;
    private static long adShowTime;

    /**
     * 450 ms after show() during which empty-area taps, the exit button and the back key do
     * nothing.
     */
    private final long clickGuardMs = 150L * 3;
    private ExitAdContainer adContainer;
    /**
     * These keys select the cache entry, the provider check and every statistics report.
     */
    private String adPlaceId = "8";
    private String adPosition = "0x0714ff";

    /**
     * Null means statistics have not started, so initStatistics reports the impression and demand
     * only once per dialog.
     */
    private String statisticsId = null;
    private long loadStartTime = 0;

    private boolean statsReported = false;

    private Runnable dismissCallback;
    private long showStartTime = 0;
    private View dialogView = null;

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_interstitial, null);
        setContentView(dialogView);
        adContainer = findViewById(R.id.dialog_exit_ad_container);
        adContainer.setAdListener(() -> {
            onAdShown();
        });
        findViewById(R.id.dialog_empty_v).setOnClickListener(v -> {
            onEmptyClick(v);
        });
        findViewById(R.id.exit_btn).setOnClickListener(v -> {
            onExitClick(v);
        });

        //全屏
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // On Lollipop and newer, content keeps a stable layout and the window draws the system
            // bar backgrounds; KitKat only gets a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private void onAdShown() {
        LogFactory.createLog().d("ExitDialog - onAdShow()");
        reportAdShow();
    }

    private void onEmptyClick(View v) {
        long timeStamp = System.currentTimeMillis();
        // Example: a tap 300 ms after show() is ignored, while one at 600 ms cancels.
        if (timeStamp - showStartTime > clickGuardMs) {
            cancel();
        }
    }


    private void onExitClick(View v) {
        runDismissCallback();
    }


    @Override
    public void show() {
        super.show();
        // The guard time is recorded after super.show(), so it counts from when the dialog is
        // displayed.
        showStartTime = System.currentTimeMillis();
        boolean isAdPlaceholderEnable = AdSetting.getInstance().hasProviders(adPlaceId);
        LogFactory.createLog().d("ExitDialog - show(): isAdPlaceholderEnable=" + isAdPlaceholderEnable);
        if (isAdPlaceholderEnable) {
            showNotLeaveView(false);
            showAd();
        } else {
            showNotLeaveView(true);
        }
    }

    @Override
    public void dismiss() {
        LogFactory.createLog().d("ExitDialog - dismiss()");
        // Closing before any load outcome is reported counts as a fill timeout.
        if (!statsReported) reportNotShown();
        dismissCallback = null;
        // Listeners and view references are dropped so the closed dialog no longer holds the
        // callback or its views.
        findViewById(R.id.exit_btn).setOnClickListener(null);
        if (adContainer != null) {
            if (currentAd != null && currentAd.getNativeAd() != null)
                currentAd.getNativeAd().registerAdView(currentAd, adContainer);
            adContainer.destroy();
            adContainer = null;
        }
        if (dialogView != null) {
            dialogView.setOnClickListener(null);
            dialogView = null;
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        // Dialog.cancel also dismisses. Afterwards an ad is preloaded into the cache under the
        // application context for the next showing.
        super.cancel();
        LogFactory.createLog().d("ExitDialog - cancel()");
        Context context = getContext().getApplicationContext();
        AlnedexAdCache.getInstance().preLoadAd(context, "MAINHOME_6", adPlaceId, adPosition);
    }

    /**
     * Makes exactly one of the "not leave" panel and the ad container visible.
     */
    private void showNotLeaveView(boolean isShow) {
        LogFactory.createLog().d("ExitDialog - showNotLeaveView(), isShow=" + isShow);
        View view = findViewById(R.id.dialog_exit_not_leave_rl);
        if (null != view) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        // Without an ad the ad area goes, so the dialog wraps "not leave" and Exit.
        if (adContainer != null) adContainer.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void showAd() {
        initStatistics();
        // If the cache is empty, currentAd still holds whatever an earlier dialog left, possibly
        // null, and that is passed to the container while the load runs. A null value shows the
        // loading placeholder.
        AdModel adModel = AlnedexAdCache.getInstance().getAd("", adPlaceId, adPosition, false);
        if (adModel != null) {
            LogFactory.createLog().d("ExitDialog - showAd(), get an ad");
            setCurrentAd(adModel);
            reportAdLoaded(adModel);
            adShowTime = System.currentTimeMillis();
        } else {
            LogFactory.createLog().d("ExitDialog - showAd(), get no ad and load ad");
            loadAd();
        }

        if (adContainer != null) {
            if (adContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // banner ads (type 2) take the full width
                boolean isAdNative = currentAd != null && currentAd.adType == 2;
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                // Type 2 gets no side margins and other types get 14dp on each side. The choice
                // uses currentAd at this point, so an ad that arrives later through the callback
                // keeps these margins.
                marginLayoutParams.leftMargin = isAdNative ? 0 : DensityUtils.dp2px(adContainer.getContext(), 14f);
                marginLayoutParams.rightMargin = marginLayoutParams.leftMargin;
            }
            adContainer.showAd(currentAd);
        }
    }

    private void setCurrentAd(AdModel adModel) {
        // Setting the same ad again is a no-op, which keeps it in the cache.
        if (currentAd == adModel)
            return;

        if (currentAd != null) {
            currentAd.getNativeAd().start();
            AlnedexAdCache.getInstance().removeAd(adPlaceId, currentAd.adUUID, false);
        }
        currentAd = adModel;
    }

    private void loadAd() {
        LogFactory.createLog().d("ExitDialog - loadAd()");
        AlnedexAdCache.getInstance().loadAdWithCallback(getContext(), "MAINHOME_6", adPlaceId, new AlnedexAdCallback() {
            @Override
            public void onAdListLoaded(ArrayList<AdModel> adList, String placeHolder) {
                LogFactory.createLog().d("ExitDialog - loadAd(), load an ad, dialog is showing=" + isShowing());
                // Results arriving after the dialog closed are dropped, and only the first ad in
                // the list is used.
                if (isShowing()) {
                    AdModel adModel = adList.get(0);
                    if (adModel != null) {
                        setCurrentAd(adModel);
                        reportAdLoaded(adModel);
                        if (adContainer != null) adContainer.showAd(currentAd);
                    }
                }
            }

            @Override
            public void onAdLoaded(AdModel adModel) {
            }

            @Override
            public void onLoaderReady(IAdLoader iAdLoader) {
            }

            @Override
            public void onAdError(String errMsg, String placeHolder) {
                reportAdNoFill();
                LogFactory.createLog().d("ExitDialog - loadAd(), ad no fill");
                // The "not leave" panel replaces the ad area only when no ad is held; an ad shown
                // earlier stays visible after a failed load.
                if (currentAd == null && adContainer != null) {
                    adContainer.showEmptyView();
                    showNotLeaveView(true);
                }
            }

            @Override
            public void onAdClicked(AdModel adModel) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back press goes to the dismiss callback instead of super, so the dialog's default
        // back handling is not started here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            runDismissCallback();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void runDismissCallback() {
        long timeStamp = System.currentTimeMillis();
        // Both the guard time and a registered callback are required; without a callback the exit
        // button and back key do nothing.
        if (timeStamp - showStartTime > clickGuardMs && dismissCallback != null) {
            dismissCallback.run();
        }
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private void initStatistics() {
        if (statisticsId == null) {
            loadStartTime = System.currentTimeMillis();
            // The request id created here is reused by every later outcome report, so they all
            // relate to the same request.
            statisticsId = AdStatistics.buildRequestId(adPlaceId, adPosition, -1);

            AdStatistics.reportImpression(adPlaceId, 0);
            AdStatistics.reportOriginalDemandWithRequest(adPlaceId, adPosition, statisticsId);
        }
    }

    private void reportAdLoaded(AdModel adModel) {
        if (statsReported) return;
        statsReported = true;
        // Example: loading started at 1000 ms and the ad arrived at 1850 ms, so the reported
        // duration is 850 ms.
        long duration = System.currentTimeMillis() - loadStartTime;
        AdStatistics.reportFillSuccessIfPending(adModel, adPlaceId, adPosition, duration, statisticsId);
    }

    private void reportAdNoFill() {
        if (statsReported) return;
        statsReported = true;
        long duration = System.currentTimeMillis() - loadStartTime;
        AdStatistics.reportNoFill(adPlaceId, adPosition, duration, statisticsId);
    }

    private void reportNotShown() {
        if (statsReported) return;
        statsReported = true;
        long duration = System.currentTimeMillis() - loadStartTime;
        AdStatistics.reportFillTimeout(adPlaceId, adPosition, duration, statisticsId);
    }

    private void reportAdShow() {
        // A missing ad or native part skips the show report.
        if (currentAd == null || currentAd.getNativeAd() == null) return;
        currentAd.getNativeAd().showAd(currentAd, adPosition);
    }
}

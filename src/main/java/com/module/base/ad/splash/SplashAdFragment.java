/*
 * Shows one splash ad in a fragment. onCreate reads the arguments, and onCreateView inflates the
 * layout once and calls showAd. showAd takes a cached online ad or falls back to an offline ad,
 * builds and attaches its view, and starts a per-second countdown on the skip button. Clicks and
 * dismissal reach the host only through the listener set with setListener, so it should be set
 * before the view is created, because showAd may dismiss at once. A fade-in runs on each start
 * until the ad is clicked, and destroy schedules a delayed release of the native ad.
 */
package com.module.base.ad.splash;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.MalaccaAd.MalaccaAdNative;
import com.misadex.ad.OfflineAd.OfflineAdManager;
import com.misadex.setting.AdSetting;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

import java.util.HashMap;

/**
 * 开屏广告的Fragment<br></br>
 * 有进场动画，显示跳过按钮与倒计时<br></br>
 * 点击跳过按钮或倒计时结束后退出广告页<br></br>
 * 当广告页不在前台时暂停倒计时
 */
public class SplashAdFragment extends Fragment {
    private static final String BUNDLE_KEY_SPLASH_AD_POSITION = "splash_ad_position";
    private static final String BUNDLE_KEY_SPLASH_AD_SCENARIO = "splash_ad_scenario";
    private static final String BUNDLE_KEY_START_TYPE = "start_type";
    /**
     * Only "hot" is kept as given; readArguments turns any other or missing start type into
     * "cold".
     */
    private static final String START_TYPE_COLD = "cold";
    private static final String START_TYPE_HOT = "hot";

    /**
     * readArguments sets this to "20"; it is the key used for the timeout setting, the cache
     * lookup and the statistics.
     */
    private String adPosition;
    private String adScenario;
    private String startType;
    /**
     * Inflated once and returned again on later onCreateView calls, so showAd runs only for the
     * first view of this instance.
     */
    private View rootView;
    private TextView skipView;
    /**
     * Comes from the online cache or the offline source; releaseAd clears it after destroy.
     */
    private AdModel adModel;
    /**
     * Set by every click handler; it stops the fade-in on later starts, so coming back to the ad
     * does not replay it.
     */
    private boolean adClicked;
    private OnAdFlashFragmentListener listener;
    /**
     * Kept so that removeCountdown can cancel the pending repost.
     */
    private Runnable countdownRunnable;

    /**
     * The values go into a Bundle so they survive fragment recreation; readArguments reads them
     * back in onCreate.
     */
    public static SplashAdFragment newInstance(String adPosition, String adScenario, String startType) {
        SplashAdFragment fragment = new SplashAdFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_SPLASH_AD_POSITION, adPosition);
        args.putString(BUNDLE_KEY_SPLASH_AD_SCENARIO, adScenario);
        args.putString(BUNDLE_KEY_START_TYPE, startType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reusing the existing view avoids inflating again and taking a second ad from the cache.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash_ad_fragment, container, false);

            showAd();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!adClicked) {
            rootView.startAnimation(createFadeInAnimation());
        }

    }

    @Override
    public void onDestroy() {
        // The native ad is released three seconds after destroy rather than immediately. The
        // delayed task runs on the main looper and is only scheduled once a model and view exist.
        if (null != adModel && null != rootView) {
            new Handler(Looper.getMainLooper()).postDelayed(this::releaseAd, 3 * 1000);
        }
        super.onDestroy();
    }

    /**
     * Runs three seconds after onDestroy on the main looper; it releases the native ad and drops
     * the model.
     */
    private void releaseAd() {
        adModel.getNativeAd().release();
        adModel = null;
    }

    private void dismiss() {
        if (null != listener) listener.onAdDismissed();
    }

    private void initSkipButton() {
        skipView = rootView.findViewById(R.id.tv_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this::onSkipClick);
    }

    private void onSkipClick(View v) {
        dismiss();
    }

    /**
     * The runnable runs at once through post, shows secondsLeft, then reposts itself every second.
     * With timeout 3 while resumed it shows 3, 2, 1 and 0, and on the fourth run secondsLeft
     * reaches -1 and dismiss fires about three seconds after the start.
     */
    private void startCountdown(int timeout) {
        countdownRunnable = new Runnable() {
            int secondsLeft = timeout;

            @Override
            public void run() {
                // Once detached it returns without reposting, which ends the countdown for good.
                if (!isAdded()) return;
                if (skipView != null)
                    skipView.setText(getString(R.string.ad_flash_skip, secondsLeft));

                // Time passes only while resumed, so in the background the same number stays on
                // screen and the countdown resumes where it stopped.
                if (isResumed()) secondsLeft--;
                // No repost follows this branch, so dismiss is requested only once.
                if (secondsLeft < 0) {
                    if (isResumed()) dismiss();
                } else if (rootView != null) {
                    rootView.postDelayed(this, 1000);
                }
            }
        };

        if (rootView != null) rootView.post(countdownRunnable);
    }


    private void readArguments() {
        Bundle argument = getArguments();
        if (argument != null) {
            // The default covers a missing key; the null check below also covers absent arguments
            // and a stored null.
            adScenario = argument.getString(BUNDLE_KEY_SPLASH_AD_SCENARIO, "0x0711ff");
            startType = argument.getString(BUNDLE_KEY_START_TYPE);
        }
        adPosition = "20";
        if (adScenario == null) {
            adScenario = "0x0711ff";
        }
        if (!START_TYPE_HOT.equals(startType)) {
            startType = START_TYPE_COLD;
        }
    }

    /**
     * Tries the online ad, then the offline ad; if neither yields a view, or the fragment has no
     * activity, it dismisses at once.
     */
    private void showAd() {
        if (getActivity() == null) {
            dismiss();
            return;
        }
        BaseMainApplication app = BaseMainApplication.getInstance();
        adModel = AlnedexAdCache.getInstance().takeAd("", adPosition, adScenario, false);
        boolean showSuc = false;
        // 1. first level: online ad lib
        View view = null;
        int timeout = AdSetting.getInstance().getExtraLimit(adPosition);
        // A missing or non-positive setting falls back to three seconds.
        if (timeout <= 0) timeout = 3;
        if (null != adModel) {
            view = buildAdView(adModel);
            showSuc = (view != null);
            if (showSuc) {
                String requestId = AdStatistics.buildRequestId(adPosition, adScenario, -1);
                // The fill is reported and the ad removed from the cache only after its view was
                // built, so a failed build leaves the cached ad in place.
                AdStatistics.reportFillSuccessIfPending(adModel, adPosition, adScenario, 1L, requestId);
                AlnedexAdCache.getInstance().removeAd(adPosition, adModel.adUUID, true);
            }
        }

        // 2. second level: offline ad lib
        if (!showSuc) {
             // Replaces adModel, so the show and release steps that follow act on the offline
             // model.
             adModel = OfflineAdManager.getOfflineAd(app, adScenario, adPosition);
             view = buildAdView(adModel);
            showSuc = (view != null);
        }

        if (showSuc) {
            // The isShow flag means the native ad's showAd runs at most once per model, even if
            // the same model is shown again.
            if (!adModel.isShow) {
                adModel.getNativeAd().showAd(adModel, adScenario);
                adModel.isShow = true;
            }

            ViewGroup parent = rootView.findViewById(R.id.layout_ad);
            // The view is detached first, because addView fails on a view that already has a
            // parent.
            AdUtils.removeFromParent(view);
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initSkipButton();
            startCountdown(timeout);
        } else {
            dismiss();
        }
        
    }

    /**
     * adType 1 builds a native layout, and adType 2 wraps the library's banner view. Any other
     * type, a null model or a model without a native ad returns null, which showAd treats as a
     * failure.
     */
    private View buildAdView(AdModel adModel) {
        if (adModel == null || adModel.getNativeAd() == null) return null;
        View view = null;

        AlnedexNativeAd nativeAd = adModel.getNativeAd();
        if (1 == adModel.adType) {
            view = createNativeAdView(adModel);
            if (view == null) return null;
            // SplashNativeAdView reports on finger-up and leaves the countdown running; other
            // views use the library's click listener, whose handler also stops the countdown.
            if (view instanceof SplashNativeAdView) {
                ((SplashNativeAdView) view).setWillClickListener(this::onNativeAdClicked);
            } else {
                nativeAd.setOnAdClickListener(this::onOtherAdClicked);
            }
            View adContainer = view.findViewById(R.id.adContainer);
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            HashMap views = AdUtils.createAssetViewMap(adContainer);

            // The library renders into adContainer using the asset view map. The returned view is
            // then placed, vertically centred, in the container's parent when that parent is a
            // RelativeLayout.
            View renderAdView = nativeAd.renderAdView(adModel, adScenario,
                    String.valueOf(System.currentTimeMillis()), adModel.adId,
                    adContainer, views);
            AdUtils.removeFromParent(renderAdView);
            if (renderAdView != null && parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                parent.addView(renderAdView, adContainerParams);
            }
        } else if (2 == adModel.adType) {
            view = new SplashBannerAdView(getActivity(), adModel);
            nativeAd.setOnAdClickListener(this::onBannerAdClicked);
        }

        return view;
    }

    /**
     * Fires on finger-up through WillClickListener; unlike the other click handlers it does not
     * stop the countdown.
     */
    private void onNativeAdClicked() {
        adClicked = true;
        if (null != listener) listener.onAdClicked();
    }


    private void onOtherAdClicked() {
        adClicked = true;
        removeCountdown();
        if (null != listener) listener.onAdClicked();
    }

    private void onBannerAdClicked() {
        removeCountdown();
        adClicked = true;
        if (null != listener) listener.onAdClicked();
    }

    /**
     * For Malacca models, sizeType "2" gives the full-image view, and empty, "1" or "3" gives the
     * native view. Any other value returns null, which makes buildAdView fail. Every other model
     * uses the native view.
     */
    private View createNativeAdView(AdModel adModel) {
        if (MalaccaAdNative.isMalaccaModel(adModel)) {
            if ("2".equalsIgnoreCase(adModel.sizeType)) {
                return new SplashFullAdView(getActivity(), adModel);
            } else if (TextUtils.isEmpty(adModel.sizeType) || "1".equalsIgnoreCase(adModel.sizeType) || "3".equalsIgnoreCase(adModel.sizeType)) {
                return new SplashNativeAdView(getActivity(), adModel);
            }
            return null;
        } else {
            return new SplashNativeAdView(getActivity(), adModel);
        }
    }


    private void removeCountdown() {
        // Does nothing before the view exists or before startCountdown has run.
        if (rootView == null || countdownRunnable == null) return;
        rootView.removeCallbacks(countdownRunnable);
    }

    /**
     * 进场渐显动画
     */
    private Animation createFadeInAnimation() {
        // A half-second fade from fully transparent to opaque, started on the root view in
        // onStart.
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(500);
        return fadeInAnim;
    }

    public void setListener(OnAdFlashFragmentListener listener) {
        this.listener = listener;
    }

    public interface OnAdFlashFragmentListener {
        void onAdClicked();
        void onAdDismissed();
    }

}

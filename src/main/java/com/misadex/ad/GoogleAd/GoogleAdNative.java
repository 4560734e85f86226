/*
 * Wraps the Google Mobile Ads SDK behind the app's native and rewarded ad interfaces, and each
 * instance loads one ad kind chosen by its provider's platform and type. The constructor captures
 * the provider's unit id, placeholder and one AdModel. load() stores the callback and hands off to
 * a loader, which sets an SDK listener, calls onLoaderReady and starts the request. On SDK success
 * the listener fills that same AdModel, attaches this object and the SDK ad to it, and delivers it
 * in a one-element list through onAdListLoaded; failures go to onAdError. Later calls such as
 * renderAdView, setFullScreenAdListener and show act on whatever SDK object the last load stored
 * in a field, so load must run first.
 */
package com.misadex.ad.GoogleAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexAdRewardedManager;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.AlnedexRewardedAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds a single adModel that every successful load overwrites in place and hands
 * out again, so a model a caller already received changes if the same instance loads a second
 * time.
 */
public class GoogleAdNative implements AlnedexNativeAd, AlnedexRewardedAd {
    /**
     * SOURCE_GOOGLE is written into every model as adSource and is the key for the provider TTL
     * lookup, even for DoubleClick providers; SOURCE_DOUBLE_CLICK is compared case-insensitively
     * with provider.platform to pick the DoubleClick loaders.
     */
    private static final String SOURCE_GOOGLE = "Google";
    private static final String SOURCE_DOUBLE_CLICK = "DoubleClick";

    public interface OnAdCloseListener {
    }

    /**
     * Assigned on every load(), and the SDK listeners read it when their events fire, so a later
     * load redirects the events of ads loaded earlier by this instance.
     */
    private AlnedexAdCallback adCallback;
    private android.content.Context context;
    private String adUnitId;
    /**
     * Passed back with every onAdListLoaded and onAdError call so the receiver can match the
     * result to its slot.
     */
    private String placeHolder;
    /**
     * Copied into the model only when a banner finishes loading.
     */
    private String adWidthRatioHeight;

    /**
     * Created once in the constructor with the provider TTL and never replaced; renderAdView also
     * uses this model rather than the one it is given.
     */
    private AdModel adModel; // The ad model for client
    private AdProvider provider;

    // Native Ad
    private com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;

    // Banner Ad
    private com.google.android.gms.ads.AdView bannerAdView;

    // AdMob Interstitial
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    // DoubleClick Banner
    private com.google.android.gms.ads.doubleclick.PublisherAdView publisherAdView;

    // AdMob RewardVideo
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;

    // Full screen ad listener
    private AlnedexFullScreenAdListener fullScreenAdListener;

    // DoubleClick Interstitial
    private com.google.android.gms.ads.doubleclick.PublisherInterstitialAd publisherInterstitialAd;

    // 透传
    private String scenario;

    /**
     * Initialize the Ad manager and context.
     */
    public GoogleAdNative(Context context, AdProvider mProvider, String placeHolder) {
        LogFactory.createLog().i("adUnitid = " + mProvider.unitId);
        this.context = context;
        this.adUnitId = mProvider.unitId;
        this.placeHolder = placeHolder;
        this.provider = mProvider;
        // The TTL key is the placeholder plus the fixed source "Google", so AdMob and DoubleClick
        // providers on the same placeholder get the same TTL.
        this.adModel = new AdModel(AdSetting.getInstance().getProviderTtl(placeHolder, SOURCE_GOOGLE));
        this.adWidthRatioHeight = mProvider.widthRatioHeight;
    }

    /**
     * Guarded by the static adMobInitialized flag, so only the first call reaches
     * MobileAds.initialize and a later call with a different appId has no effect.
     */
    public static void initAd(Context context, String appId) {
        if(adMobInitialized){
            return;
        }
        // The flag is set before initialize runs, so even if initialize throws, later calls still
        // return early.
        adMobInitialized = true;
        LogFactory.createLog().d("initAd()- Init AdMob");
        com.google.android.gms.ads.MobileAds.initialize(context, appId);
    }

    /**
     * Decides by platform code first and ad type second. Worked cases: ("25", any type) gives
     * false; (any code, 5) gives false; ("22", 4) gives true and ("22", 1) gives false; ("13", 1)
     * gives false but ("13", 2) gives true; ("12", 3) gives true; type 4 with any code other than
     * "22" falls through to false.
     */
    public static boolean supportsAdType(String platformCode, int adType) {
        boolean supportBannerGroup = "25".equalsIgnoreCase(platformCode);
        boolean supportRewardVideo = "22".equalsIgnoreCase(platformCode);
        if (supportBannerGroup || 5 == adType) {
            return false;
        } else if (supportRewardVideo) {
            return 4 == adType;
        } else {
            // Codes that reach this switch support type 1 unless the code is "13", type 2 for the
            // ten codes listed, and type 3 only for "12", "17" and "24".
            switch (adType) {
                case 1:
                    return !"13".equals(platformCode);
                case 2:
                    switch (platformCode) {
                        case "2":
                        case "3":
                        case "8":
                        case "12":
                        case "13":
                        case "14":
                        case "17":
                        case "20":
                        case "21":
                        case "24":
                            return true;
                    }
                    // The break leaves the outer switch for unlisted codes, so they reach the
                    // final false.
                    break;
                case 3:
                    switch (platformCode) {
                        case "12":
                        case "17":
                        case "24":
                            return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * The callback must be stored before dispatching, because every loader calls onLoaderReady on
     * it and the SDK listeners read it later; the nativeStyle value is copied into interstitial
     * and rewarded models only.
     */
    @Override
    public void load(Context context, int nativeStyle, AlnedexAdCallback alnedexAdCallback) {
        adCallback = alnedexAdCallback;
        // equalsIgnoreCase returns false for a null platform, so a provider with no platform, or
        // with any platform other than DoubleClick, takes the AdMob branch.
        if (SOURCE_DOUBLE_CLICK.equalsIgnoreCase(provider.platform)){ // DoubleClick
            switch (provider.type){
                case 1:
                    LogFactory.createLog().d("load DoubleClick Native ad");
                    loadDoubleClickNativeAd();
                    break;
                case 2:
                    LogFactory.createLog().d("load DoubleClick Banner ad");
                    loadDoubleClickBannerAd(context);
                    break;
                case 3:
                    LogFactory.createLog().d("load DoubleClick Interstitial ad");
                    loadDoubleClickInterstitialAd(context, nativeStyle);
                    break;
                case 4:
                    LogFactory.createLog().d("load DoubleClick Reward ad");
                    // Rewarded loading is identical for both platforms and always uses a plain
                    // AdRequest.
                    loadRewardedAd(context, nativeStyle);
                    break;
                default:
                    // adCallback was assigned from the parameter a few lines above, so checking
                    // one and calling the other reaches the same object. The message has no space
                    // before the number: type 7 produces "loadAd() - Not support adType7".
                    if (adCallback != null) {
                        alnedexAdCallback.onAdError("loadAd() - Not support adType" + provider.type, placeHolder);
                    }
                    break;
            }
        }else { // AdMob
            switch (provider.type) {
                case 1:
                    LogFactory.createLog().d("load AdMob Native ad");
                    loadNativeAd();
                    break;
                case 2:
                    LogFactory.createLog().d("load AdMob Banner ad");
                    loadBannerAd(context);
                    break;
                case 3:
                    LogFactory.createLog().d("load AdMob Interstitial ad");
                    // The field adUnitId is passed explicitly because loadInterstitialAd declares
                    // a parameter of the same name.
                    loadInterstitialAd(context, adUnitId, nativeStyle);
                    break;
                case 4:
                    LogFactory.createLog().d("load AdMob Reward ad");
                    loadRewardedAd(context, nativeStyle);
                    break;
                default:
                    if (adCallback != null) {
                        alnedexAdCallback.onAdError("loadAd() - Not support adType" + provider.type, placeHolder);
                    }
                    break;
            }
        }
    }

    /**
     * Every argument except adContainerView and assetViewMap is ignored. The field model and the
     * native ad from the last native load are used; after a banner, interstitial or rewarded load
     * nativeAd is null, so no UnifiedNativeAdView is built.
     */
    @Override
    public View renderAdView(AdModel adModel, String adUnitId, String placeHolder, String scenario, View adContainerView, Map<AlnedexNativeAd.AdAssetType, View> assetViewMap) {
        return fillNativeAdView(this.adModel, adContainerView, assetViewMap, nativeAd);
    }

    /**
     * Wraps the caller's layout in a UnifiedNativeAdView bound to nativeAd. It prunes the media
     * container down to the image view and one MediaView, shows the video or the image, fills the
     * AdChoices slot, and returns the wrapper. If container, map or model is null, the container
     * is returned detached from its parent; if only nativeAd is null, the returned wrapper is
     * null.
     */
    public static View fillNativeAdView(AdModel adModel, View adContainerView, Map<AlnedexNativeAd.AdAssetType, View> assetViewMap, UnifiedNativeAd nativeAd) {
        if (null != adContainerView && null != assetViewMap && null != adModel) {
            // Marks the model as rendered before any view work, so it is set even if a later step
            // throws.
            adModel.isRegister = true;
            // 拷贝一份有效数据
            Map<AlnedexNativeAd.AdAssetType, View> assetViewMapValid = AdUtils.copyNonNullViews(assetViewMap);

            adContainerView = AdUtils.detachAdView(adContainerView);
            // The wrapper is built with the application context, while MediaView and AdChoicesView
            // below use the container's own context.
            Context context = adContainerView.getContext().getApplicationContext();

            View imageView = assetViewMapValid.get(AlnedexNativeAd.AdAssetType.IMAGE);
            View adChoiceContainer = assetViewMapValid.get(AlnedexNativeAd.AdAssetType.AD_CHOICE_CONTAINER);
            View callToAction = assetViewMapValid.get(AlnedexNativeAd.AdAssetType.CTA);
            // The cast throws ClassCastException if the media-container entry is a View that is
            // not a ViewGroup.
            ViewGroup groupMedia = (ViewGroup) assetViewMapValid.get(AlnedexNativeAd.AdAssetType.MEIDA_CONTAINER);

            // 考虑到MediaView可能是动态添加的，所以需要找到动态添加的进行调整
            final List<MediaView> mediaViews;
            MediaView mediaView = null;
            // The callback returns true for children to drop: it keeps imageView and the first
            // MediaView it meets and marks every other child. With two MediaViews the first is
            // kept and the second removed. This lets a MediaView left by an earlier render be
            // reused instead of adding another.
            if(null != groupMedia) {
                // The one-element list collects the found MediaView from inside the anonymous
                // callback, which can only capture final locals.
                mediaViews = new ArrayList<>(1);
                AdUtils.removeChildViews(groupMedia, new AdUtils.OnRemoveViewCallback() {
                    @Override
                    public boolean shouldRemove(View child) {
                        if(imageView == child){
                            return false;
                        }else if(0 == mediaViews.size() && child instanceof MediaView){
                            mediaViews.add((MediaView)child);
                            return false;
                        }
                        return true;
                    }
                });

                if(mediaViews.size() > 0){
                    mediaView = mediaViews.get(0);
                }
            }

            UnifiedNativeAdView nativeAdView = null;
            // Always true here; it is the flag passed to both showOnlyChild calls.
            boolean removeChild = true;
            if(null != nativeAd) {
                nativeAdView = new UnifiedNativeAdView(context);
                nativeAdView.setCallToActionView(callToAction);

                // Video is shown only when the ad has video content and a media container exists;
                // without a container the image branch runs with a null groupMedia.
                if (nativeAd.getVideoController().hasVideoContent() && null != groupMedia) {
                    if (null == mediaView) {
                        // Create a new MediaView for rendering the ad's video content.
                        mediaView = new MediaView(adContainerView.getContext());
                        // A newly created MediaView stays in the container, so the next render on
                        // the same layout finds it during pruning and reuses it.
                        groupMedia.addView(mediaView, AdUtils.createCenterLayoutParams());
                    }

                    nativeAdView.setMediaView(mediaView);

                    AdUtils.showOnlyChild(groupMedia, mediaView, removeChild);
                } else {// Ad model doesn't contain video. Instead, render the first image.
                    AdUtils.showOnlyChild(groupMedia, imageView, removeChild);
                }

                // The native ad is set after the call-to-action and media views are assigned,
                // because the SDK registers the asset views when the ad is set.
                nativeAdView.setNativeAd(nativeAd);
            }

            // instanceof is false for null, so this runs only when an AdChoices container is
            // supplied and is a ViewGroup; it then holds exactly one new AdChoicesView, even when
            // nativeAd is null.
            if(adChoiceContainer instanceof ViewGroup){
                ViewGroup adChoiceGroup = (ViewGroup)assetViewMapValid.get(AlnedexNativeAd.AdAssetType.AD_CHOICE_CONTAINER);
                adChoiceGroup.removeAllViews();
                // 始终创建
                AdChoicesView adChoicesView = new AdChoicesView(adContainerView.getContext());
                adChoiceGroup.addView(adChoicesView);
            }

            // The caller's layout becomes the wrapper's only child, filling the width and wrapping
            // its content height.
            if(null != nativeAdView) {
                nativeAdView.addView(adContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            AdUtils.removeFromParent(nativeAdView);
            return nativeAdView;
        }

        // Fallback when a required argument is null: no wrapping is done.
        AdUtils.removeFromParent(adContainerView);
        return adContainerView;
    }

    /**
     * 如果adContainerView是google的UnifiedNativeAdView,需要去除UnifiedNativeAdView,以便重复使用。
     */
    @Override
    public void registerAdView(AdModel adModel, View adContainerView) {
        // Undoes a previous fillNativeAdView: the wrapper is taken out of its parent, destroyed,
        // and emptied, so the container has no parent and can be wrapped again on the next render.
        if(null == adContainerView) return;
        if(adContainerView.getParent() instanceof UnifiedNativeAdView){
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) adContainerView.getParent();
            if(unifiedNativeAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup)unifiedNativeAdView.getParent()).removeView(unifiedNativeAdView);
            }
            unifiedNativeAdView.destroy();
            unifiedNativeAdView.removeAllViews();
        }
    }

    /**
     * Reports the show through onAdClicked. The scenario sticks: showAd(m, "home") followed by
     * showAd(m, "") still sets m.scenario to "home". Nothing happens before load() has set a
     * callback or when the model is null.
     */
    @Override
    public void showAd(AdModel adModel, String scenario) {
        if(adCallback != null && adModel != null) {
            if(!TextUtils.isEmpty(scenario)) {
                this.scenario = scenario;
            }
            adModel.scenario = this.scenario;
            adCallback.onAdClicked(adModel);
        }
    }

    /**
     * Destroys any banner view created by a previous banner load.
     */
    @Override
    public void start() {
        if(bannerAdView != null) bannerAdView.destroy();
        if(publisherAdView != null) publisherAdView.destroy();
    }

    private OnAdClickListener adClickListener;
    private AlnedexRewardedAd.OnRewardedListener rewardedListener;
    @Override
    public void setOnAdClickListener(OnAdClickListener listener){
        adClickListener = listener;
    }

    /**
     * Stores the listener and immediately shows a loaded interstitial. The AdMob interstitial is
     * checked first; if it exists but has not loaded, the DoubleClick one is not tried. When
     * nothing is shown, the listener's onAdOpened is called at once, and its onAdClosed comes
     * later from the interstitial's close event.
     */
    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener adListener) {
        this.fullScreenAdListener = adListener;
        boolean isShowed = false;
        if(interstitialAd != null) {
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();
                isShowed = true;
            }
        } else if(publisherInterstitialAd != null) {
            if(publisherInterstitialAd.isLoaded()) {
                publisherInterstitialAd.show();
                isShowed = true;
            }
        }
        if(!isShowed && adListener != null) {
            adListener.onAdOpened();
        }
    }

    @Override
    public void setRewardedListener(OnRewardedListener listener) {
        this.rewardedListener = listener;
    }

    @Override
    public void release() {
    }

    /**
     * Returns true whatever has loaded; isReady is the check that looks at the SDK state, and it
     * covers the rewarded ad only.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    /**
     * Only the rewarded video is shown here; interstitials are shown from setFullScreenAdListener.
     */
    @Override
    public void show() {
        if(rewardedVideoAd != null) rewardedVideoAd.show();
    }

    /**
     * Static, so one flag is shared by every instance.
     */
    private static boolean adMobInitialized;

    // Google Native AD
    private void loadNativeAd() {

        // Uses the context captured in the constructor, not the one passed to load().
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Kept in the field so renderAdView can bind this ad later.
                nativeAd = unifiedNativeAd;
                // Ad successfully loaded.

                ArrayList<AdModel> adModelList = new ArrayList<>();

                adModel.adUnitid = adUnitId;
                adModel.adSource = SOURCE_GOOGLE;
                adModel.adOriginSource = getAdOriginSource();
                adModel.adPlaceHolder = placeHolder;
                adModel.adType = 1;

                fillAdModel(adModel, unifiedNativeAd);
                // 设置广告关联的对象
                adModel.setAdData(GoogleAdNative.this, unifiedNativeAd);
                adModelList.add(adModel);
                if(adCallback != null){
                    // The model is delivered only when isTitleEmpty reports false; otherwise the
                    // load is reported through onAdError for this placeholder.
                    if (!adModel.isTitleEmpty()) {
                        adCallback.onAdListLoaded(adModelList, placeHolder);
                    } else {
                        adCallback.onAdError("mAlnedexAdCallback = null", placeHolder);
                    }
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                LogFactory.createLog().i("onAdClosed");
                super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogFactory.createLog().i("失败 code = "+errorCode);
                if(adCallback != null) {
                    adCallback.onAdError("ErrorCode = " + errorCode, placeHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdLeftApplication() {
                LogFactory.createLog().i("onAdLeftApplication");
                super.onAdLeftApplication();
            }
            // Opening the native ad counts as a click: onAdLoaded is sent to the callback first,
            // then the click listener fires.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if(adCallback != null) adCallback.onAdLoaded(adModel);
                if(adClickListener != null) adClickListener.onAdClick();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // The callback hears that loading began before the request is built and sent.
        if(adCallback != null) adCallback.onLoaderReady(this);
        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                                                                           // Methods in the NativeAdOptions.Builder class can be
                                                                           // used here to specify individual options settings.
                                                                           .setReturnUrlsForImageAssets(true)
                                                                           .setAdChoicesPlacement(1)
                                                                           .build();
        builder.withNativeAdOptions(adOptions);

        com.google.android.gms.ads.AdLoader adLoader = builder.build();

        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * The banner view is built on the application context and sized by buildAdSize.
     */
    private void loadBannerAd(Context context) {
        bannerAdView = new AdView(context.getApplicationContext());
        bannerAdView.setAdSize(buildAdSize(context, provider));
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setAdListener(createBannerListener(bannerAdView));

        // onLoaderReady is reached only if loadAd does not throw; a RuntimeException is logged and
        // swallowed, and no onAdError is sent.
        try {
            bannerAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            if(adCallback != null) adCallback.onLoaderReady(this);
        } catch (RuntimeException e) {
            LogFactory.createLog().e("java.lang.RuntimeException e: "+e.toString());
        }
        LogFactory.createLog().i("GoogleAdBanner loadAdMobBannerAd");
    }

    // Google RewardedVideo AD
    private void loadRewardedAd(Context context, final int nativeStyle) {
        // getRewardedVideoAdInstance returns one SDK-wide instance, so setting a listener below
        // replaces the listener of any other object using it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        AlnedexAdRewardedManager.getInstance().setRewardedVideoAd(rewardedVideoAd);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ArrayList<AdModel> mDataList = new ArrayList<>();
                adModel.adPlaceHolder = placeHolder;
                adModel.adUnitid = adUnitId;
                adModel.adSource = SOURCE_GOOGLE;
                adModel.adOriginSource = getAdOriginSource();
                adModel.serverTime = System.currentTimeMillis();
                adModel.scenario = scenario;
                adModel.nativeStyle = nativeStyle;
                adModel.adType = 4;
                adModel.setAdData(GoogleAdNative.this, rewardedVideoAd);
                mDataList.add(adModel);
                if (adCallback != null) {
                    LogFactory.createLog().i("loadAdMobRewardVideo success");
                    adCallback.onAdListLoaded(mDataList, placeHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing the video is forwarded as onRewardedVideoStarted to the rewarded
                // listener.
                if(rewardedListener != null) rewardedListener.onRewardedVideoStarted();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The SDK reward's type and amount are copied into an AdRewardItem.
                if(rewardedListener != null) rewardedListener.onRewarded(new AdRewardItem(rewardItem.getType(),
                                                                           rewardItem.getAmount()));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application from the video is reported as onAdLoaded on the callback
                // and as a click.
                if(adCallback != null) adCallback.onAdLoaded(adModel);
                if(adClickListener != null) adClickListener.onAdClick();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                LogFactory.createLog().i("失败 code = "+errorCode);
                if(adCallback != null) {
                    adCallback.onAdError("ErrorCode=" + errorCode, placeHolder);
                }
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        if(adCallback != null) adCallback.onLoaderReady(this);
        // If the shared instance already holds a loaded video, success is delivered synchronously
        // through the listener just set instead of sending a new request.
        if(rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.getRewardedVideoAdListener().onRewardedVideoAdLoaded();
        } else {
            rewardedVideoAd.loadAd(adUnitId,
                                   new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    // Google Interstitial AD
    private void loadInterstitialAd(Context context, String adUnitId, final int nativeStyle) {

        // Each call creates a new interstitial, replacing any earlier one in the field.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);

        // AdMob listener
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(fullScreenAdListener != null) fullScreenAdListener.onAdClosed();
                // After the close event has gone to the full-screen listener, release() runs.
                release();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogFactory.createLog().i("失败 code = "+i);
                if(adCallback != null) adCallback.onAdError("ErrorCode=" + i, placeHolder);
                else LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // onAdLoaded with the model is sent when the user leaves the application and
                // either interstitial field is set.
                if(adCallback != null && (interstitialAd != null || publisherInterstitialAd != null)) {
                    adCallback.onAdLoaded(adModel);
                }
            }

            @Override
            public void onAdOpened() {
                // For the AdMob interstitial, opening counts as a click; the DoubleClick
                // interstitial counts leaving the application instead.
                if(adClickListener != null) adClickListener.onAdClick();
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // 因为顺序是，请求 -> 成功 ->启动 -> 关闭，所以在这个状态中mInterstitial不会为null
                LogFactory.createLog().i("onAdLoaded()- mAdMobInterstitial=" + interstitialAd);
                ArrayList<AdModel> mDataList = new ArrayList<>();
                // If the field is null, the callback still gets onAdListLoaded, but with an empty
                // list.
                if (interstitialAd != null) {
                    LogFactory.createLog().i("onAdLoaded()- loadAdMobInterstitial success! ");
                    adModel.adPlaceHolder = placeHolder;
                    // The qualified name reads the field, because the parameter adUnitId shadows
                    // it inside this method.
                    adModel.adUnitid = GoogleAdNative.this.adUnitId;
                    adModel.adSource = SOURCE_GOOGLE;
                    adModel.adOriginSource = getAdOriginSource();
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.scenario = scenario;
                    adModel.nativeStyle = nativeStyle;
                    adModel.adType = 3;
                    adModel.setAdData(GoogleAdNative.this, interstitialAd);

                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    mDataList.add(adModel);
                }
                if(adCallback != null) adCallback.onAdListLoaded(mDataList, placeHolder);
                else LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
        });
        // 回调开始加载
        if(adCallback != null) adCallback.onLoaderReady(this);
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    // DoubleClick Native AD
    private void loadDoubleClickNativeAd() {
        // DoubleClick native loads use the same AdLoader path and plain AdRequest as AdMob, and
        // set the same nativeAd field.
        this.loadNativeAd();
    }

    // DoubleClick Banner AD
    private void loadDoubleClickBannerAd(Context context) {
        // Unlike the AdMob banner, this view uses the passed context directly, and onLoaderReady
        // is called before the request is sent.
        publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdSizes(buildAdSize(context, provider));
        publisherAdView.setAdUnitId(adUnitId);
        publisherAdView.setAdListener(createBannerListener(publisherAdView));

        if(adCallback != null) adCallback.onLoaderReady(this);
        publisherAdView.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());
    }

    // DoubleClick Interstitial AD
    private void loadDoubleClickInterstitialAd(Context context, final int nativeStyle) {
        // Create a PublisherInterstitialAd
        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdUnitId(adUnitId);

        // DoubleClick listener
        publisherInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogFactory.createLog().i("onAdClosed");
                if(fullScreenAdListener != null) fullScreenAdListener.onAdClosed();
                release();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogFactory.createLog().i("失败 code = "+i);
                if(adCallback != null) adCallback.onAdError("ErrorCode=" + i, placeHolder);
                else LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the application reports onAdLoaded with the model and then a click.
                if(adCallback != null && (interstitialAd != null || publisherInterstitialAd != null)) {
                    adCallback.onAdLoaded(adModel);
                }
                if(adClickListener != null) adClickListener.onAdClick();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // 因为顺序是，请求 -> 成功 ->启动 -> 关闭，所以在这个状态中mInterstitial不会为null
                LogFactory.createLog().i("onAdLoaded()- mPublisherInterstitial=" + publisherInterstitialAd);
                ArrayList<AdModel> mDataList = new ArrayList<>();
                // Same model filling as the AdMob interstitial, tagged as type 3 and bound to the
                // DoubleClick interstitial.
                if (publisherInterstitialAd != null) {
                    LogFactory.createLog().i("onAdLoaded()- loadAdMobInterstitial success! ");
                    adModel.adPlaceHolder = placeHolder;
                    adModel.adUnitid = adUnitId;
                    adModel.adSource = SOURCE_GOOGLE;
                    adModel.adOriginSource = getAdOriginSource();
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.scenario = scenario;
                    adModel.nativeStyle = nativeStyle;
                    adModel.adType = 3;
                    adModel.setAdData(GoogleAdNative.this, publisherInterstitialAd);

                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    mDataList.add(adModel);
                }
                if(adCallback != null) adCallback.onAdListLoaded(mDataList, placeHolder);
                else LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
        });
        if(adCallback != null) adCallback.onLoaderReady(this);
        // Create an ad request to load an interstitial ad.
        PublisherAdRequest.Builder builder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
        PublisherAdRequest adRequest = builder.build();

        // Start loading the ad in the background.
        publisherInterstitialAd.loadAd(adRequest);
    }

    /**
     * Starts from the standard BANNER size and replaces it only when parseRatio returns at least
     * two values, used as width and height in dp: {320, 50} gives AdSize(320, 50), while null or a
     * one-element array keeps BANNER.
     */
    private AdSize buildAdSize(Context context, AdProvider provider) {
        AdSize adSize = AdSize.BANNER;
        int[] wandh = AdSetting.getInstance().parseRatio(provider);
        if (null != wandh && wandh.length >= 2) {
            adSize = new AdSize(wandh[0], wandh[1]);
        }
        return adSize;
    }

    /**
     * Create a BannerListener
     */
    private AdListener createBannerListener(final View bannerView) {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogFactory.createLog().i("GoogleAdBanner onAdFailedToLoad errorCode : " + errorCode);
                if(adCallback != null) {
                    adCallback.onAdError("ErrorCode = " + errorCode, placeHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening a banner counts as a click: onAdLoaded is sent with the model when the
                // callback exists and either banner field is set, then the click listener fires.
                if(adCallback != null && (bannerAdView != null || publisherAdView != null)) {
                    adCallback.onAdLoaded(adModel);
                }else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
                if(adClickListener != null) adClickListener.onAdClick();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogFactory.createLog().i("GoogleAdBanner onAdLoaded");
                ArrayList<AdModel> mDataList = new ArrayList<>();
                // bannerView is never null here because both callers pass a newly created view, so
                // the list always holds the model.
                if(bannerView != null){
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = adWidthRatioHeight;
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.adUnitid = adUnitId;
                    adModel.adSource = SOURCE_GOOGLE;
                    adModel.adOriginSource = getAdOriginSource();
                    adModel.adPlaceHolder = placeHolder;
                    adModel.setAdData(GoogleAdNative.this, bannerView, bannerView);
                    mDataList.add(adModel);
                }
                if(adCallback != null) adCallback.onAdListLoaded(mDataList, placeHolder);
                else LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
        };
    }


    /**
     * 填充Ad Model,主要用于Native AD
     */
    public static void fillAdModel(AdModel adModel, UnifiedNativeAd unifiedNativeAd){
        adModel.adTitle = UnicodeUtils.unicodeToString(unifiedNativeAd.getHeadline()).trim();
        adModel.adDesc = UnicodeUtils.unicodeToString(unifiedNativeAd.getBody()).trim();

        if (unifiedNativeAd.getImages().size()>0){
            adModel.bgUrl = unifiedNativeAd.getImages().get(0).getUri().toString();
        }else {
            adModel.bgUrl = "";
        }
        if (unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getUri() != null) {
            adModel.iconUrl = unifiedNativeAd.getIcon().getUri().toString();
        }else {
            adModel.iconUrl = "";
        }
        adModel.callToAction = unifiedNativeAd.getCallToAction();
    }

    /**
     * 从Provider中获取来源，如果provider的platform不为空，则使用platform，如果为空，则使用name
     */
    private String getAdOriginSource() {
        // A null or empty platform falls back to the provider name; a platform of "DoubleClick" is
        // returned as is.
        return  TextUtils.isEmpty(provider.platform) ? provider.name : provider.platform;
    }
}

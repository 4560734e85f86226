/*
 * Adapts Audience Network native and interstitial ads to AlnedexNativeAd. load() announces the
 * loader, then adType 1 loads a NativeAd whose result is reported only once its media has
 * downloaded, and adType 3 loads an InterstitialAd; both fill the one AdModel created in the
 * constructor and pass it to onAdListLoaded. bindNativeAdView wraps the caller's root view in a
 * NativeAdLayout, puts a MediaView and an AdOptionsView into the asset containers and registers
 * the views with the NativeAd. setFullScreenAdListener shows a loaded interstitial, and start()
 * destroys both ad objects.
 */
package com.misadex.ad.FacebookAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdOnceLoader;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FBAdNative implements AlnedexNativeAd {

    /**
     * Set by loadNativeAd, used by renderAdView and registerAdView, destroyed and nulled by
     * start().
     */
    private NativeAd nativeAd;

    private InterstitialAd interstitialAd;

    /**
     * Once set, later onMediaDownloaded and onError calls are ignored; nothing clears it, so one
     * instance reports at most one native result through that path.
     */
    private boolean mediaDownloaded = false;

    private String adPlaceholder;

    /**
     * 用于广告公用配置的参数的一些基本数据。
     */
    private String adUnitId;
    private int adType;
    private int nativeStyle;

	/**
	 * One model is created per instance and mutated by every load, so its TTL is fixed when the
	 * instance is built.
	 */
	private AdModel adModel;

    private String scenario;

    private AlnedexAdCallback adCallback;

    private AlnedexNativeAd.OnAdClickListener clickListener;

    /**
     * Stored only when an interstitial is actually shown, so onAdClosed goes to that listener on
     * dismiss.
     */
    private AlnedexFullScreenAdListener fullScreenListener;

    public FBAdNative(Context context, AdProvider adProviderInfo, String placeholder) {
        adPlaceholder = placeholder;
        adUnitId = adProviderInfo.unitId;
        adType = adProviderInfo.type;
        nativeStyle = adProviderInfo.display;
        adModel = new AdModel(AdSetting.getInstance().getProviderTtl(adPlaceholder, "Facebook"));
    }

    @Override
    public void load(Context context, final int displayType, AlnedexAdCallback callback) {
        adCallback = callback;
        if (adCallback != null) {
            adCallback.onLoaderReady(this);
        }
        // Types 1 and 3 are loaded; any other type is reported through onAdError with the unit's
        // placeholder.
        switch (adType) {
            case 1:
                loadNativeAd(context, adUnitId, displayType);
                break;
            case 3:
                loadInterstitialAd(context, adUnitId, displayType);
                break;
            default:
                if (adCallback != null) {
                    adCallback.onAdError("loadAd() - Not support adType" + adType, adPlaceholder);
                }
                break;
        }
    }

    @Override
    public View renderAdView(
            AdModel adModel, String inflaterKey, String inflaterPath, String inflaterStyle,
            View adRootView, Map<AdAssetType, View> assetViewMap) {
        // Always binds this instance's nativeAd; the inflater arguments are not used.
        return bindNativeAdView(nativeAd, adModel, adRootView, assetViewMap);
    }

    public static View bindNativeAdView(final NativeAd nativeAd, AdModel adModel, View adRootView,
                                        Map<AdAssetType, View> assetViewMap) {
        if (nativeAd == null || assetViewMap == null) {
            return null;
        }
        // Marked registered before any view work, even when the asset map turns out to be empty.
        adModel.isRegister = true;
        Map<AdAssetType, View> viewMap = AdUtils.copyNonNullViews(assetViewMap);
        View removedView = AdUtils.detachAdView(adRootView);
        // The detached root is placed inside a NativeAdLayout, and that layout is what the method
        // returns.
        NativeAdLayout lp = new NativeAdLayout(removedView.getContext());
        lp.addView(removedView);
        if (viewMap.size() > 0) {
            MediaView mediaView = null;
            final View imageView = viewMap.get(AdAssetType.IMAGE);
            // The media container must be a ViewGroup; any other view type makes this cast throw
            // ClassCastException.
            final ViewGroup mediaVP = (ViewGroup) viewMap.get(AdAssetType.MEIDA_CONTAINER);
            if (mediaVP != null) {
                // Every child but the image asset is removed, which drops a MediaView left from an
                // earlier binding before a new one is added.
                AdUtils.removeChildViews(mediaVP, new AdUtils.OnRemoveViewCallback() {
                    @Override
                    public boolean shouldRemove(View childView) {
                        return childView != imageView;
                    }
                });
                mediaView = new MediaView(removedView.getContext());
                mediaView.setGravity(Gravity.CENTER);
                mediaVP.addView(mediaView, AdUtils.createCenterLayoutParams());
                AdUtils.showOnlyChild(mediaVP, mediaView, true);
            }
            // The icon asset must be an ImageView for this cast to succeed.
            ImageView nativeAdIcon = (ImageView) viewMap.get(AdAssetType.ICON);
            if (nativeAdIcon != null) {
                AdUtils.showOnlyChild(
                        viewMap.get(AdAssetType.ICON_CONTAINER), nativeAdIcon, true);
            }
            if (viewMap.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
                ViewGroup adChoiceVP =
                        (ViewGroup) viewMap.get(AdAssetType.AD_CHOICE_CONTAINER);
                // The options view is tied to both the ad and the enclosing NativeAdLayout.
                AdOptionsView adChoice =
                        new AdOptionsView(removedView.getContext(), nativeAd, lp);
                adChoiceVP.removeAllViews();
                adChoiceVP.addView(adChoice);
                // Pulls the options view up by 2 dp, applied only when its layout params carry
                // margins.
                int marginAdChoice = DensityUtils.dp2px(removedView.getContext(), -2f);
                if (adChoice.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) adChoice.getLayoutParams())
                            .topMargin = marginAdChoice;
                    adChoice.requestLayout();
                }
            }
            List<View> clickViews = new ArrayList<>();
            // Only the CTA view goes into the clickable list; media and icon views are passed as
            // their own arguments.
            for (AdAssetType type : new AdAssetType[]{
                    AdAssetType.CTA
            }) {
                if (viewMap.get(type) != null) {
                    clickViews.add(viewMap.get(type));
                }
            }
            nativeAd.registerViewForInteraction(removedView, mediaView, nativeAdIcon, clickViews);
        } else {
            // With no asset views, the root alone is registered and no media view is given.
            nativeAd.registerViewForInteraction(removedView, null);
        }
        LogFactory.createLog().i("FBAdNative register view success ");
        return lp;
    }

    @Override
    public void registerAdView(AdModel adModel, View view) {
        // Ignores both arguments and unregisters this instance's ad views.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public void showAd(AdModel adModel, String scenario) {
        if (adCallback != null && adModel != null) {
            if (!TextUtils.isEmpty(scenario)) {
                // As in the other loader, a null or empty scenario keeps the last stored one
                // before onAdClicked is called.
                this.scenario = scenario;
            }
            adModel.scenario = this.scenario;
            adCallback.onAdClicked(adModel);
        }
    }

    @Override
    public void release() {
        // Only logs; it is also run when an interstitial is dismissed.
        LogFactory.createLog().i("onUnShow");
    }

    @Override
    public void start() {
        // Destroys and nulls both ad objects so later renders and shows find nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Examples: ("10",1) true, ("13",1) false, ("12",3) true, ("13",3) false, any adType 2 false,
     * placement "25" false for every type. With adType 3 a null placement reaches the string
     * switch and throws NullPointerException.
     */
    public static boolean isPlacementAllowedFb(String placement , int adType) {
        if( "25".equalsIgnoreCase(placement) || 5 == adType ){
            return false;
        }else if("22".equalsIgnoreCase(placement)){
            return false;
        } else if(1 == adType){
            if(!"13".equals(placement) ){
                return true;
            }else{
                return false;
            }
        } else if(2 == adType){
            return false;
        } else if(3 == adType){
            switch (placement) {
                case "12":
                case "17":
                case "24":
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public static void initAudienceNetwork( Context context ){
        // Initializes only when not yet done, always with the application context.
        if( !AudienceNetworkAds.isInitialized(context) ) {
            AudienceNetworkAds.initialize(context.getApplicationContext());
        }
    }

    private void populateNativeAd(int displayType) {
        // Common fields are written first, then the values taken from the ad.
        fillCommonFields();
        fillModelFromAd(adModel, adPlaceholder, nativeAd, displayType);
    }

    public static void fillModelFromAd(AdModel adModel, String placeholder, NativeAd nativeAd,
                                       int displayType) {
        if (nativeAd != null) {
            String adTitle = nativeAd.getAdHeadline();
            // A null headline or body leaves the model's earlier value, since the same model is
            // reused across loads.
            if (adTitle != null) {
                adModel.adTitle = UnicodeUtils.unicodeToString(adTitle);
            }
            String adDesc = nativeAd.getAdBodyText();
            if (adDesc != null) {
                adModel.adDesc = UnicodeUtils.unicodeToString(adDesc);
            }
            adModel.adId = nativeAd.getId();
            adModel.callToAction = nativeAd.getAdCallToAction();
            adModel.advertiser = nativeAd.getAdvertiserName();
        }
        // Special placeholders get displayType 2 and keep nativeStyle as it was; others get
        // displayType 23, e.g. placeholder "10" with displayType 5 gives nativeStyle 5, while "15"
        // or "23" give 27.
        if (AdOnceLoader.isSpecialPlaceHolder(placeholder)) {
            adModel.displayType = 2;
        } else {
            adModel.displayType = 23;
            if ("15".equals(placeholder) || "23".equals(placeholder)) {
                adModel.nativeStyle = 27;
            } else {
                adModel.nativeStyle = displayType;
            }
        }
    }

    private void prepareInterstitialModel(int displayType) {
        fillCommonFields();
        // For interstitials the requested displayType becomes nativeStyle, and displayType on the
        // model is left untouched.
        adModel.nativeStyle = displayType;
        adModel.adType = 3;
    }

    private void fillCommonFields() {
        adModel.adPlaceHolder = adPlaceholder;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Facebook";
        adModel.adOriginSource = adModel.adSource;
        // Uses the local clock at the moment the model is filled.
        adModel.serverTime = System.currentTimeMillis();
        adModel.scenario = scenario;
    }

    private void loadNativeAd(Context context, String placement, final int displayType) {
        // Uses adUnitId directly; the placement argument is not read here.
        nativeAd = new NativeAd(context, adUnitId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors after a delivered result are dropped, so the caller never sees an error
                // following a success.
                if (mediaDownloaded) {
                    return;
                }
                LogFactory.createLog().i("FBAdNative loadAd onError() " + adError.getErrorMessage());
                // Only the numeric error code reaches the callback; the message is logged.
                String errCode = "" + adError.getErrorCode();
                if (adCallback != null) {
                    adCallback.onAdError(errCode, adPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogFactory.createLog().i("FBAdNative loadAd success! ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click reports the model through onAdLoaded and then notifies the click
                // listener.
                if (adCallback != null) {
                    adCallback.onAdLoaded(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {}

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Invalidated ads are skipped without setting the flag, so a later valid download
                // can still be reported.
                if (mediaDownloaded || ad.isAdInvalidated()) {
                   return;
                }
                // Set before the checks, so even a failed match ends this path and its error is
                // the only result reported.
                mediaDownloaded = true;
                ArrayList<AdModel> adModels = null;
                // Requires the same NativeAd instance and a non-empty advertiser name; anything
                // else is reported as an error below.
                if (nativeAd != null && ad == nativeAd
                        && !TextUtils.isEmpty(nativeAd.getAdvertiserName())) {
                    LogFactory.createLog().i("FBAdNative loadAd and MediaDownloaded success! ");
                    populateNativeAd(displayType);
                    adModel.adType = 1;
                    adModel.setAdData(FBAdNative.this, nativeAd);
                    adModels = new ArrayList<>();
                    adModels.add(adModel);
                }

                if (adCallback != null) {
                    if (adModels != null) {
                        adCallback.onAdListLoaded(adModels, adPlaceholder);
                    } else {
                        adCallback.onAdError("onMediaDownloaded(): ad != mNativeAd.",
                                adPlaceholder);
                    }
                }
            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    private void loadInterstitialAd(Context context, String placement, final int displayType) {
        // placement here is the adUnitId passed by load().
        interstitialAd = new InterstitialAd(context, placement);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (fullScreenListener != null) {
                    fullScreenListener.onAdClosed();
                }
                release();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A null AdError still yields a code string for the callback.
                String errCode = adError == null ? "adError=null" : "" + adError.getErrorCode();
                if (adCallback != null) {
                    adCallback.onAdError(errCode, adPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ArrayList<AdModel> adModels = new ArrayList<>();
                // A mismatched ad leads to an empty list passed to onAdListLoaded, not to
                // onAdError as in the native path.
                if (interstitialAd == null || ad != interstitialAd) {
                    LogFactory.createLog().i("onAdLoaded()- mInterstitialAd == null || ad != "
                            + "mInterstitialAd");
                } else {
                    LogFactory.createLog().i("onAdLoaded()- loadInterstitialAd success! ");
                    prepareInterstitialModel(displayType);
                    adModel.setAdData(FBAdNative.this, interstitialAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModels.add(adModel);
                }
                if (adCallback != null) {
                    adCallback.onAdListLoaded(adModels, adPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (adCallback != null) {
                    adCallback.onAdLoaded(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        interstitialAd.loadAd();
    }

    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener listener) {
        boolean show = false;
        LogFactory.createLog().i("FB show interstitialAd isShow = " + adModel.isShow);
        // Shows only an interstitial that is loaded and not invalidated, and keeps the listener
        // only in that case.
        if (interstitialAd != null && interstitialAd.isAdLoaded() &&
                !interstitialAd.isAdInvalidated()) {
            fullScreenListener = listener;
            interstitialAd.show();
            show = true;
        }
        // When nothing was shown, the given listener's onAdOpened is still called at once.
        if (!show && listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public boolean isLoaded() {
        // Returns true whatever the load state.
        return true;
    }
}

/*
 * Adapts one ad provider slot to the host's AlnedexNativeAd contract, loading a native, banner,
 * interstitial or interactive ad as chosen by the provider's type and reporting results through an
 * AlnedexAdCallback. load() picks a loader. Each loader installs SDK listeners that, on success,
 * build an AdModel and hand it back as a one-element list, and on failure report an error string
 * with the placeholder. Interstitial and interactive ads go through process-wide SDK singletons
 * that hold one listener each, so initSdk() installs static dispatchers that forward each event to
 * the instance listener stored under its ad unit id. initSdk() therefore has to run before any
 * interstitial or interactive load, because those loaders write into maps that initSdk() creates.
 * renderAdView() binds a loaded native ad to host views, and start() tears down the SDK objects
 * and this instance's map entries.
 */
package com.misadex.ad.AdtimingAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.bannerad.BannerAd;
import com.norlanex.mdt.sdk.ad.bannerad.BannerAdListener;
import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAd;
import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAdListener;
import com.norlanex.mdt.sdk.ad.interstitialad.InterstitialAd;
import com.norlanex.mdt.sdk.ad.interstitialad.InterstitialAdListener;
import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * @desc Adtiming SDK implementation for {@link AlnedexNativeAd}.
 */
public class AdtimingAd implements AlnedexNativeAd {

    /**
     * Placeholder name sent back with every loaded list and error, and used by createModel() to
     * look up the model TTL.
     */
    private String placeHolder;
    private AdModel currentModel = null;
    private String adUnitId;
    /**
     * Selects the branch in load(), setFullScreenAdListener() and isLoaded(): 1 native, 2 banner,
     * 3 interstitial, 5 interactive. load() reports any other value as an error.
     */
    private int adType;
    /**
     * Set only by the interstitial and interactive loaders and cleared by start();
     * setFullScreenAdListener() shows nothing while it is null.
     */
    private Context context = null;
    private NativeAd nativeAd = null;
    private BannerAd bannerAd = null;
    /**
     * Copied onto banner models as adWidthRatioHeigh.
     */
    private String widthRatioHeight;

    private AlnedexAdCallback callback;

    private AlnedexFullScreenAdListener fullScreenListener;
    /**
     * Last non-empty scenario given to showAd(); createModel() copies it into each new model.
     */
    private String scenario;

    private AlnedexNativeAd.OnAdClickListener adClickListener;

    /**
     * Set as soon as initSdk() passes its checks, so further calls return early even while
     * isSdkInitialized() is still false.
     */
    private static boolean sdkInitStarted = false;
    private static String appKey;

    /**
     * Per-unit listeners reached through the static dispatchers. They stay null until initSdk()
     * runs, and a later load for the same unit id replaces the earlier listener.
     */
    private static Map<String, InterstitialAdListener> interstitialListeners;
    private static Map<String, InteractiveAdListener> interactiveListeners;

    public AdtimingAd(AdProvider provider, String placeHolder) {
        this.adUnitId = provider.unitId;
        this.adType = provider.type;
        this.placeHolder = placeHolder;
        this.widthRatioHeight = provider.widthRatioHeight;
    }

    @Override
    public void load(final Context context, final int displayType, AlnedexAdCallback callback) {
        // Announcing the loader before the switch means the callback holds this instance even when
        // the type is rejected at once.
        this.callback = callback;
        if(this.callback!=null){
            this.callback.onLoaderReady(this);
        }
        switch (adType) {
            case 1:
                // Every loader gets the application context, so the listeners and the saved
                // context field hold that context and not the caller's.
                loadNativeAd(context.getApplicationContext(), displayType);
                break;
            case 2:
                loadBannerAd(context.getApplicationContext(), displayType);
                break;
            case 3:
                loadInterstitialAd(context.getApplicationContext(), displayType);
                break;
            case 5:
                loadInteractiveAd(context.getApplicationContext(), displayType);
                break;
            default:
                if(this.callback!=null) {
                    callback.onAdError("loadAd() - Not support adType"+adType, placeHolder);
                }
                break;

        }
    }

    /**
     * Returns the container unchanged when no native ad has loaded or the container is null.
     * Otherwise the container's root is detached and placed inside a new SDK NativeAdView, and
     * that wrapper is returned with no parent. When no asset views are given, the wrapper is
     * returned without binding the ad.
     */
    @Override
    public View renderAdView (final AdModel model, String headline, String description, String callToAction, View container, Map<AdAssetType, View> adViews) {

        if(nativeAd == null || container == null){
            return container;
        }

        // Every asset lookup below uses this copy; a null or empty copy ends the method before any
        // binding.
        Map<AdAssetType, View> copyViews = AdUtils.copyNonNullViews(adViews);

        View adRoot = AdUtils.detachAdView(container);

        NativeAdView nativeAdView = new NativeAdView(adRoot.getContext());
        nativeAdView.addView(adRoot);

        if(copyViews == null || copyViews.size()<= 0){
            LogFactory.createLog().i("AdtimingAd register view success ");

            AdUtils.removeFromParent(nativeAdView);

            return nativeAdView;
        }

        // One-element array, so the anonymous callback can record the MediaView child it decides
        // to keep.
        final View[] coverImageView = {null};

        MediaView mediaView = null;

        View finalCoverImageView = copyViews.get(AdAssetType.IMAGE);
        ViewGroup mediaContainer = (ViewGroup) copyViews.get(AdAssetType.MEIDA_CONTAINER);

        if(mediaContainer != null){
            // Clears the media container except for the host's cover image and the first MediaView
            // already inside it, which is then reused instead of a new one.
            AdUtils.removeChildViews(mediaContainer, new AdUtils.OnRemoveViewCallback() {
                @Override
                public boolean shouldRemove(View child) {
                    if(child == finalCoverImageView) {
                        return false;
                    }

                    if(coverImageView[0] == null && child instanceof MediaView){
                        coverImageView[0] = child;
                        return false;
                    }

                    return  true;
                }
            });

            mediaView = (MediaView) coverImageView[0];
            // No MediaView was found among the children, so a centered one is created and added.
            if(mediaView == null){
                mediaView = new MediaView(adRoot.getContext());
                mediaView.setGravity(Gravity.CENTER);
                mediaContainer.addView(mediaView, AdUtils.createCenterLayoutParams());
            }

            AdUtils.showOnlyChild(mediaContainer, mediaView, true);
        }

        AdIconView adIconView = null;

        View iconView = copyViews.get(AdAssetType.ICON);
        ViewGroup iconContianer = (ViewGroup) copyViews.get(AdAssetType.ICON_CONTAINER);
        if (iconContianer != null) {
            // Every icon container child except the host icon view is removed. A new AdIconView is
            // always added here, unlike the media case, where an existing view is reused.
            AdUtils.removeChildViews(iconContianer, new AdUtils.OnRemoveViewCallback() {
                @Override
                public boolean shouldRemove(View child) {
                    if (child == iconView) {
                        return false;
                    }
                    return true;
                }
            });
            adIconView = new AdIconView(adRoot.getContext());
            adIconView.setGravity(Gravity.CENTER);
            iconContianer.addView(adIconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconContianer.setVisibility(View.VISIBLE);
            AdUtils.showOnlyChild(iconContianer, adIconView, true);

        }

        // The choice container is only emptied here; nothing is put into it.
        View choiceView = copyViews.get(AdAssetType.AD_CHOICE_CONTAINER);
        if(choiceView instanceof ViewGroup) {
            ((ViewGroup)choiceView).removeAllViews();
        }

        // Title, call-to-action and description may be null when the map lacks them. The ad itself
        // is attached last, after every asset view has been set.
        nativeAdView.setTitleView(copyViews.get(AdAssetType.TITLE));
        nativeAdView.setCallToActionView(copyViews.get(AdAssetType.CTA));
        nativeAdView.setAdIconView(adIconView);
        nativeAdView.setDescView(copyViews.get(AdAssetType.DESCRIPTION));
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setNativeAd(nativeAd);

        LogFactory.createLog().i("AdtimingAd register view success ");
        // Both return paths detach the wrapper from any parent before handing it back.
        AdUtils.removeFromParent(nativeAdView);
        return nativeAdView;
    }

    /**
     * Undoes the wrapping done by renderAdView(). When the container's parent is a NativeAdView,
     * that wrapper is destroyed and emptied, which also detaches the container.
     */
    @Override
    public void registerAdView(AdModel adModel, View container) {
        if(container != null && container.getParent() instanceof NativeAdView) {
            NativeAdView nativeAdView = (NativeAdView) container.getParent();
            nativeAdView.destroy();
            nativeAdView.removeAllViews();
        }
    }

    /**
     * Keeps the previous scenario when the given one is empty, stamps it on the model and reports
     * the model through onAdClicked. Nothing happens unless both a callback and a model are
     * present.
     */
    @Override
    public void showAd(AdModel model, String scenario) {
        if (callback != null && model != null) {
            if (!TextUtils.isEmpty(scenario)) {
                this.scenario = scenario;
            }
            model.scenario = this.scenario;
            callback.onAdClicked(model);
        }
    }

    /**
     * Shows the ad instead of only storing the listener. The listener is kept only when a context
     * was saved, which only the interstitial and interactive loaders do. For those two types, the
     * SDK singleton shows the unit if it reports it ready, and an interactive show also reports
     * currentModel through onAdLoaded.
     */
    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener fullScreenAdListener) {
        boolean show = false;
        if(context != null) {
            LogFactory.createLog().i("FB show interstitialAd isShow = " + (currentModel == null ? "null" : String.valueOf(currentModel.isShow)));
            fullScreenListener = fullScreenAdListener;
            switch (adType){
                case 3:
                    if(InterstitialAd.getInstance().isReady(adUnitId)) {
                        show = true;
                        InterstitialAd.getInstance().showAd(context, adUnitId);
                    }
                    break;

                case 5:
                    if(InteractiveAd.getInstance().isReady(adUnitId)) {
                        show = true;
                        InteractiveAd.getInstance().showAd(context, adUnitId);
                        if (callback != null) {
                            callback.onAdLoaded(currentModel);
                        }
                    }
                    break;

            }

        }

        // Covers every case where nothing was shown. For example, a banner (type 2) never saves a
        // context, so show stays false and onAdOpened fires at once, while the listener is never
        // stored and will not get a later onAdClosed.
        if(!show && fullScreenAdListener != null) {
            fullScreenAdListener.onAdOpened();
        }
    }

    /**
     * Only interstitial and interactive units ask the SDK; every other type returns true whether
     * or not a load has finished.
     */
    @Override
    public boolean isLoaded() {
        switch (adType){
            case 3:
                return InterstitialAd.getInstance().isReady(adUnitId);

            case 5:
                return InteractiveAd.getInstance().isReady(adUnitId);
        }

        return true;
    }

    /**
     * Has no body, so the onAdClosed handlers that call it change nothing; SDK objects and
     * listener entries are torn down by start().
     */
    @Override
    public void release() {

    }

    /**
     * Destroys and drops the native and banner objects, removes this unit's listeners so the
     * dispatchers stop forwarding to this instance, and clears the saved context. The null checks
     * on the maps cover a call made before initSdk().
     */
    @Override
    public void start() {
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if(bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }

        if(interstitialListeners != null) {
            interstitialListeners.remove(adUnitId);
        }

        if(interactiveListeners != null) {
            interactiveListeners.remove(adUnitId);
        }

        if(context != null){
            context = null;
        }

    }

    @Override
    public void setOnAdClickListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    /**
     * check if the adType is supported for the given adKey.
     * @return true is supported, otherwise return false.
     */
    public static boolean isAdTypeSupported(String adKey, int adType) {

        // Every key and type is unsupported until the SDK reports itself initialized.
        if(!isSdkInitialized()) {
            return false;
        }

        boolean res = false;
        // Key "25" and type 5 are accepted only as a pair: "25" with type 3 gives false, "7" with
        // type 5 gives false, and "25" with 5 gives true.
        if("25".equalsIgnoreCase(adKey) || 5 == adType) {
            res = ("25".equalsIgnoreCase(adKey) && 5 == adType);
        } else if("22".equalsIgnoreCase(adKey)) {
            // don't support adKey (22)
            res = false;
        } else {
            // Otherwise type 1 accepts any key except "13", types 2 and 3 accept only the keys
            // listed, and any other type gives false.
            switch (adType) {
                case 1:
                    res = !"13".equals(adKey);
                    break;
                case 2:
                    switch (adKey) {
                        case "2":
                        case "3":
                        case "13":
                        case "14":
                            res = true;
                            break;
                    }
                    break;
                case 3:
                    switch (adKey) {
                        case "12":
                        case "17":
                        case "24":
                            res = true;
                            break;
                    }
                    break;
            }
        }

        return res;
    }

    /**
     * Returns early when the SDK is already initialized, the key is empty or an init has already
     * started. Otherwise it starts SDK init, remembers the key, creates both listener maps and
     * installs the static dispatchers on the interstitial and interactive singletons.
     */
    public static void initSdk(Context context, String appKey) {
        if(isSdkInitialized() || TextUtils.isEmpty(appKey) || sdkInitStarted) {
            return;
        }

        sdkInitStarted = true;
        AdtimingAd.appKey = appKey;
        AdtAds.init(context, appKey);

        interstitialListeners = new WeakHashMap<>();
        interactiveListeners= new WeakHashMap<>();

        InterstitialAd.getInstance().setListener(interstitialDispatcher());
        InteractiveAd.getInstance().setListener(interactiveDispatcher());
    }

    public static boolean isSdkInitialized() {
        return AdtAds.isInitialized();
    }

    public static void initSdkWithDefaultKey(Context context) {
        initSdk(context, appKey);
    }

    /**
     * Each call replaces nativeAd with a fresh object for this unit and maps its SDK events onto
     * the callback.
     */
    private void loadNativeAd(final Context context, final int displayType) {
        nativeAd = new NativeAd(adUnitId);
        nativeAd.setListener(new NativeAdListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                // A ready event without AdInfo is turned into a failure, so the callback receives
                // the error string "-100".
                if(adInfo == null) {
                    onAdFailed(-100);
                    return;
                }

                // Replaces currentModel, so later clicks report this model.
                currentModel = createNativeModel(context, displayType, adInfo);
                currentModel.setAdData(AdtimingAd.this, adInfo);
                if (callback != null) {
                    ArrayList<AdModel> nativeAds = new ArrayList(1);
                    nativeAds.add(currentModel);

                    callback.onAdListLoaded(nativeAds, placeHolder);
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    // A click is reported to the callback through onAdLoaded with the current
                    // model, then to the host's click listener if one is set.
                    callback.onAdLoaded(currentModel);
                }

                if(adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                if (callback != null) {
                    // The numeric code becomes the error text; code 3, for example, is sent as
                    // "3".
                    callback.onAdError(errorCode + "", placeHolder);
                }
            }

        });

        nativeAd.loadAd(context);

    }

    /**
     * Keeps the banner in bannerAd so start() can destroy it.
     */
    private void loadBannerAd(final Context context, final int displayType) {
        bannerAd = new BannerAd(context, adUnitId);

        bannerAd.setListener(new BannerAdListener() {
            @Override
            public void onAdReady() {

                currentModel = createModel(context, displayType);
                currentModel.adType = 2;
                currentModel.adWidthRatioHeigh = widthRatioHeight;
                // The banner object is passed twice to setAdData, along with this loader.
                currentModel.setAdData(AdtimingAd.this, bannerAd, bannerAd);

                if (callback != null) {
                    ArrayList<AdModel> bannerAds = new ArrayList(1);
                    bannerAds.add(currentModel);

                    callback.onAdListLoaded(bannerAds, placeHolder);
                }
            }

            @Override
            public void onAdClicked() {

                if (callback != null) {
                    callback.onAdLoaded(currentModel);
                }

                if(adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void onAdFailed(int errCode) {

                if (callback != null) {
                    callback.onAdError(errCode + "", placeHolder);
                }
            }

        });

        bannerAd.loadAd();

    }

    private void loadInterstitialAd(final Context context, final int displayType) {
        // Saved so setFullScreenAdListener() can show the ad later.
        this.context = context;

        // Registers this instance under its unit id before loadAd runs, so the dispatcher finds it
        // when the SDK reports back. An earlier listener for the same unit is replaced.
        interstitialListeners.put(adUnitId, new InterstitialAdListener() {

            @Override
            public void onAdReady(String adUnit) {

                currentModel = createModel(context, displayType);
                currentModel.adType = 3;
                currentModel.setAdData(AdtimingAd.this, AdtimingAd.this);

                if (callback != null) {
                    ArrayList<AdModel> interstitialAds = new ArrayList(1);
                    interstitialAds.add(currentModel);

                    callback.onAdListLoaded(interstitialAds, placeHolder);
                }
            }

            @Override
            public void onAdFailed(String adUnit, int errorCode) {
                if (callback != null) {
                    callback.onAdError(errorCode + "", placeHolder);
                }
            }

            @Override
            public void onAdClosed(String adUnit) {
                if(fullScreenListener != null) {
                    fullScreenListener.onAdClosed();
                }
                // Runs after the full-screen listener has been told the ad closed.
                AdtimingAd.this.release();
            }

            @Override
            public void onAdClicked(String adUnit) {
                if (callback != null) {
                    callback.onAdLoaded(currentModel);
                }

                if(adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }
        });

        InterstitialAd.getInstance().loadAd(context, adUnitId);
    }

    private void loadInteractiveAd(final Context context, final int displayType) {

        // Saved so setFullScreenAdListener() can show the ad later.
        this.context = context;

        // Registered under the unit id before loadAd runs, so dispatched events reach this
        // instance.
        interactiveListeners.put(adUnitId, new InteractiveAdListener() {

            // Shared by both result handlers, so only the first of a ready or failed event reaches
            // the callback; later ones for this listener are ignored.
            boolean isAdLoaded = false;

            @Override
            public void onAdReady(String adUnit) {
                if(isAdLoaded) {
                    return;
                }

                isAdLoaded = true;
                currentModel = createModel(context, displayType);
                currentModel.adType = 5;
                currentModel.setAdData(AdtimingAd.this, InteractiveAd.getInstance());

                if (callback != null) {
                    ArrayList<AdModel> nativeAds = new ArrayList(1);
                    nativeAds.add(currentModel);

                    callback.onAdListLoaded(nativeAds, placeHolder);
                }
            }

            @Override
            public void onAdFailed(String adUnit, int errorCode) {
                if(isAdLoaded) {
                    return;
                }

                isAdLoaded = true;
                if (callback != null) {
                    // Passes the ad unit id as the error text; the SDK error code is not forwarded
                    // here.
                    callback.onAdError(adUnit, placeHolder);
                }
            }


            @Override
            public void onAdClosed(String adUnit) {
                if(fullScreenListener != null) {
                    fullScreenListener.onAdClosed();
                }

                // Runs after the full-screen listener has been told the ad closed.
                AdtimingAd.this.release();
            }

        });

        InteractiveAd.getInstance().loadAd(context, adUnitId);
    }

    /**
     * The TTL comes from AdSetting for this placeholder, serverTime is the current wall-clock
     * time, scenario is the last one recorded by showAd(), and displayType fills both displayType
     * and nativeStyle.
     */
    private AdModel createModel(Context context, final int displayType) {
        AdModel adModel = new AdModel(AdSetting.getInstance().getProviderTtl(placeHolder, "Adtiming"));
        adModel.adPlaceHolder = placeHolder;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Adtiming";
        adModel.adOriginSource = adModel.adSource;
        adModel.serverTime = System.currentTimeMillis();
        adModel.scenario = scenario;
        adModel.displayType = displayType;
        adModel.nativeStyle = displayType;

        return adModel;
    }

    /**
     * Adds the native type and the SDK's title, description and call-to-action text to the common
     * model fields.
     */
    private AdModel createNativeModel(Context context, final int displayType, AdInfo ad) {
        AdModel adModel = createModel(context, displayType);
        adModel.adType = 1;
        adModel.adTitle = ad.getTitle();
        adModel.adDesc = ad.getDesc();
        adModel.callToAction = ad.getCallToActionText();
        return adModel;
    }

    /**
     * The single listener installed on the interstitial singleton looks up the listener stored for
     * the event's unit id and forwards the event. Events for a unit with no entry, never loaded or
     * removed by start(), are dropped.
     */
    private static InterstitialAdListener interstitialDispatcher() {
        return new InterstitialAdListener() {
            @Override
            public void onAdReady(String adUnit) {
                InterstitialAdListener listener = interstitialListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdReady(adUnit);
                }
            }

            @Override
            public void onAdFailed(String adUnit, int errorCode) {
                InterstitialAdListener listener = interstitialListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdFailed(adUnit, errorCode);
                }
            }

            @Override
            public void onAdClosed(String adUnit) {
                InterstitialAdListener listener = interstitialListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdClosed(adUnit);
                }
            }

            @Override
            public void onAdClicked(String adUnit) {
                InterstitialAdListener listener = interstitialListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdClicked(adUnit);
                }
            }
        };
    }

    /**
     * Same lookup and forwarding for the interactive singleton, covering ready, failed and closed
     * events.
     */
    private static InteractiveAdListener interactiveDispatcher() {
        return new InteractiveAdListener() {

            @Override
            public void onAdReady(String adUnit) {
                InteractiveAdListener listener = interactiveListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdReady(adUnit);
                }
            }

            @Override
            public void onAdFailed(String adUnit, int errorCode) {
                InteractiveAdListener listener = interactiveListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdFailed(adUnit, errorCode);
                }
            }

            @Override
            public void onAdClosed(String adUnit) {
                InteractiveAdListener listener = interactiveListeners.get(adUnit);
                if(listener != null) {
                    listener.onAdClosed(adUnit);
                }
            }

        };
    }
}

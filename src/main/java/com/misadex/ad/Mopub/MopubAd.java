/*
 * Wraps the MoPub SDK behind the AlnedexNativeAd interface. The provider's type decides whether
 * load builds a native request, a banner view or an interstitial. Every outcome reaches the caller
 * through AlnedexAdCallback: onAdListLoaded with a list, onAdError with a message, or onAdLoaded
 * when the ad is clicked. load must run first, since it stores the callback that every SDK
 * listener reads, and start destroys the SDK objects that earlier loads kept in fields.
 * renderAdView later binds the stored native ad into a host view, and setFullScreenAdListener
 * records the close listener and shows a ready interstitial.
 */
package com.misadex.ad.Mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.R;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.VideoNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

/**
 * Adapter that loads one MoPub ad (native, banner or interstitial, picked by the provider's type)
 * for a single placeholder and reports results through AlnedexAdCallback. All loads share one
 * AdModel, so each successful load overwrites the fields of the previous one.
 */
public class MopubAd implements AlnedexNativeAd {

    /**
     * Built with the time-to-live AdSetting returns for this placeholder and the Mopub provider;
     * every success callback fills and hands out this same instance.
     */
    private AdModel model;

    /**
     * Set only by a successful native load; while it is null renderAdView returns null.
     */
    private NativeAd nativeAd = null;

    /**
     * Created by loadBannerAd and kept only so start can destroy it.
     */
    private MoPubView bannerView = null;

    /**
     * Stored by load and read inside every SDK listener, so listeners from an older load report to
     * whichever callback the newest load stored.
     */
    private AlnedexAdCallback adCallback;

    private AlnedexNativeAd.OnAdClickListener adClickListener;

    /**
     * Set by setFullScreenAdListener; only the interstitial dismiss handler calls its onAdClosed.
     */
    private AlnedexFullScreenAdListener fullScreenListener;

    private String placeHolder;

    private String adUnitId;

    private int adType;

    /**
     * Last non-empty scenario given to showAd; it is also copied into the model by
     * fillModelDefaults, so it carries over to later loads.
     */
    private String scenario;

    /**
     * Created only by loadInterstitialAd when it gets an Activity context; setFullScreenAdListener
     * shows it and start destroys it.
     */
    private MoPubInterstitial interstitial;

    public MopubAd(Context context, AdProvider provider,String placeHolder){
        this.placeHolder=placeHolder;
        this.adUnitId =provider.unitId;
        this.adType=provider.type;

        this.model=new AdModel(AdSetting.getInstance().getProviderTtl(placeHolder,"Mopub"));
    }
    @Override
    public void start() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if(interstitial!=null){
            interstitial.destroy();
            interstitial=null;
        }
    }

    /**
     * Returns true unconditionally, whether or not any load has finished.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Rejects type "25" with any style, every type with style 5, and type "22" before anything
     * else. Style 1 then accepts every type but "13", style 2 accepts only the ten listed codes,
     * style 3 only "17", "12" and "24", and any other style returns false. For example ("13", 1)
     * gives false while ("13", 2) gives true.
     */
    public static boolean isSupportedAdType(String adType,int viewStyle){
        if("25".equalsIgnoreCase(adType)
                ||5==viewStyle){
            return false;
        }
        if("22".equalsIgnoreCase(adType)){
            return false;
        }
        if(1==viewStyle){
            return !"13".equals(adType);
        }else if(2 ==viewStyle){
            switch (adType){
                case "8":
                case "2":
                case "12":
                case "14":
                case "24":
                case "21":
                case "20":
                case "17":
                case "3":
                case "13":
                    return true;
                default:
                    return false;
            }
        }
        else if(3==viewStyle ){
            switch (adType){
                case "17":
                case "12":
                case "24":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Uses the configured MoPub unit id as the SDK configuration id, with logging off and no
     * completion listener; it returns early when the SDK already reports itself initialised or no
     * id is configured.
     */
    public static void initSdk(Context context){
        if(isSdkInitialized() || TextUtils.isEmpty(AdSetting.getMopubUnitId())) return;
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(AdSetting.getMopubUnitId())
                        .withLogLevel(MoPubLog.LogLevel.NONE).build(),
                null
        );
    }

    public static boolean isSdkInitialized(){
        return MoPub.isSdkInitialized();
    }

    @Override
    public void load(Context context,int displayType,final AlnedexAdCallback adCallback) {
        this.adCallback=adCallback;
        if(adCallback!=null) {
            adCallback.onLoaderReady(this);
        }
        // 1: native, 2: banner, 3: interstitial
        switch (adType){
            case 1:
                loadNativeAd(context.getApplicationContext(),this.adUnitId,displayType);
                break;
            case 2:
                loadBannerAd(context.getApplicationContext(),this.adUnitId);
                break;
            case 3:
                loadInterstitialAd(context,this.adUnitId);
                break;
            default:
                if (this.adCallback != null) {
                    adCallback.onAdError("loadAd() - Not support adType" + adType, placeHolder);
                }
                break;
        }
    }

    @Override
    public View renderAdView(AdModel model, String placeholder, String unitId,String country, View convertView, Map<AdAssetType, View> assets) {
        if (null == nativeAd) {
            return null;
        }
        nativeAd.getBaseNativeAd();

        Map<AdAssetType, View> nonNullViews = AdUtils.copyNonNullViews(assets);
        View recycledConvertView = AdUtils.detachAdView(convertView);

        if (nativeAd.getMoPubAdRenderer() instanceof MoPubStaticNativeAdRenderer) {
            AdUtils.showOnlyChild(nonNullViews.get(AdAssetType.MEIDA_CONTAINER),nonNullViews.get(AdAssetType.IMAGE),true);
       } else {
            ViewGroup mediaLayoutContainer = (ViewGroup) nonNullViews.get(AdAssetType.MEIDA_CONTAINER);
            MediaLayout mediaLayout = null;
            if (mediaLayoutContainer != null) {
                if (nativeAd.getMoPubAdRenderer()
                        instanceof MoPubVideoNativeAdRenderer) {
                    mediaLayout = new MediaLayout(recycledConvertView.getContext());
                }
                final View imageView = nonNullViews.get(AdAssetType.IMAGE);
                // A MediaLayout child is passed to nativeAd.clear before removal so the ad stops
                // using that view; the image view is the only child kept.
                AdUtils.removeChildViews(mediaLayoutContainer,new AdUtils.OnRemoveViewCallback() {
                    @Override
                    public boolean shouldRemove(View view) {
                        //clear BaseNativeAd when remove it
                        if(view instanceof MediaLayout) {
                            nativeAd.clear(view);
                        }
                        return view!=imageView;
                    }
                });

                // Non-null only for the video renderer; for other non-static renderers
                // showOnlyChild is given null.
                if(mediaLayout!=null) {
                    mediaLayout.setId(R.id.ad_mopub_meida_view);
                    mediaLayoutContainer.addView(mediaLayout, AdUtils.createCenterLayoutParams());
                }
                AdUtils.showOnlyChild(mediaLayoutContainer, mediaLayout, true);
            }
       }

        if(nonNullViews.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
            ((ViewGroup) nonNullViews.get(AdAssetType.AD_CHOICE_CONTAINER)).removeAllViews();
        }
        nativeAd.prepare(recycledConvertView);

        nativeAd.renderAdView(recycledConvertView);

        return recycledConvertView;
    }
    @Override
    public void showAd(AdModel model, String from) {
        if(adCallback!=null && null!=model){
            if(!TextUtils.isEmpty(from)){
                scenario=from;
            }
            model.scenario=scenario;
            adCallback.onAdClicked(model);
        }
    }

    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener listener) {
        this.fullScreenListener=listener;
        boolean shown=false;
        // For type 3 the interstitial is null until a load has created it. For other types, or
        // when the interstitial is missing or not ready, the
        // listener's onAdOpened fires at once and the ad is not shown.
        if(adType==3){
            if(interstitial!=null && interstitial.isReady()) {
                interstitial.show();
                shown=true;
            }
        }
        if(!shown) {
            if (null != listener) {
                listener.onAdOpened();
            }
        }
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener listener) {
        this.adClickListener=listener;
    }

    @Override
    public void registerAdView(AdModel adModel, View adView) {

    }

    @Override
    public void release() {
    }

    /**
     * Builds a fresh MoPubNative for each call, asks for the five listed assets and registers both
     * renderers; the renderer the SDK picks for the returned ad is the one renderAdView later
     * checks. An exception from makeRequest becomes onAdError instead of escaping load.
     */
    private void loadNativeAd(Context context,final String adUnitId,final int displayType){
        EnumSet<RequestParameters.NativeAdAsset> desiredAssests = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        RequestParameters adRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssests).build();
        final MoPubNative mopubNative=new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                // A null ad is reported as a failure with a null code, so the error string passed
                // to onAdError is "null".
                if(ad==null){
                    onNativeFail(null);
                    return;
                }
                ad.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {
                        if (adCallback != null) {
                            adCallback.onAdLoaded(model);
                        }
                        if(null!=adClickListener) {
                            adClickListener.onAdClick();
                        }
                    }
                });
                // Stored before the model is filled and delivered, so renderAdView can bind this
                // ad once the caller gets the list.
                nativeAd = ad;
                applyNativeAd(model,displayType,ad);
                model.adType=1;
                model.setAdData(MopubAd.this,ad);
                if(adCallback!=null){
                    ArrayList<AdModel> adList=new ArrayList<>(1);
                    adList.add(model);
                    adCallback.onAdListLoaded(adList,placeHolder);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                LogFactory.createLog().i("Mopub Native onNativeFail() "+errorCode);
                String error=""+errorCode;
                if (adCallback != null) {
                    adCallback.onAdError(error, placeHolder);
                }
            }
        }) ;

        // Static is registered before video.
        mopubNative.registerAdRenderer(createStaticRenderer());
        mopubNative.registerAdRenderer(createVideoRenderer());

        try {
            mopubNative.makeRequest(adRequestParameters);
        }catch (Exception e){
            if (adCallback != null) {
                adCallback.onAdError("Mopub makeRequest failed.", placeHolder);
            }
            LogFactory.createLog().w(e);
        }
    }

    private void loadBannerAd(Context context,final String adUnitId) {
        bannerView=new MoPubView(context);
        bannerView.setAdUnitId(adUnitId);
        // With auto refresh off, a new banner is fetched only by the loadAd call at the end of
        // this method.
        bannerView.setAutorefreshEnabled(false);

        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                LogFactory.createLog().i("MopubAdBanner onAdLoaded");

                // When the SDK passes a null banner, the callback still gets onAdListLoaded, with
                // an empty list, and no onAdError.
                ArrayList<AdModel> adList=new ArrayList<AdModel>();
                if (banner != null) {
                    fillModelDefaults();
                    model.adType=2;
                    model.setAdData(MopubAd.this,banner,banner);
                    adList.add(model);
                }
                if(adCallback!=null){
                    adCallback.onAdListLoaded(adList,placeHolder);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                LogFactory.createLog().i("MopubAdBanner onAdFailedToLoad errorCode : " + errorCode);

                if(adCallback!=null) {
                    adCallback.onAdError("ErrorCode = "+errorCode,placeHolder);
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                if(adCallback!=null){
                    adCallback.onAdLoaded(model);
                }
                if(null!=adClickListener) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        bannerView.loadAd();
    }

    private void loadInterstitialAd(Context context,final String adUnitId){
        // Any context that is not an Activity fails at once through onAdError and no interstitial
        // is created, so a later setFullScreenAdListener only fires onAdOpened.
        if(!(context instanceof Activity)){
            if(null!=adCallback){
                adCallback.onAdError("Context isn't Activity",placeHolder);
            }
            return;
        }
        interstitial=new MoPubInterstitial((Activity) context,adUnitId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                fillModelDefaults();
                model.adType=3;
                model.setAdData(MopubAd.this,interstitial);
                if(adCallback!=null){
                    ArrayList<AdModel> adList=new ArrayList<AdModel>(1);
                    adList.add(model);
                    adCallback.onAdListLoaded(adList,placeHolder);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                if(adCallback!=null) {
                    adCallback.onAdError("ErrorCode = "+errorCode,placeHolder);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if(adCallback!=null) {
                    adCallback.onAdLoaded(model);
                }
                if(null!=adClickListener) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if(null!=fullScreenListener){
                    fullScreenListener.onAdClosed();
                }
                release();
            }
        });
        interstitial.load();
    }

    /**
     * Fills the shared model in order: defaults, then displayType copied into both displayType and
     * nativeStyle, then the assets chosen by the base ad's concrete class. A base ad that is
     * neither static nor video leaves the asset fields from any earlier load unchanged.
     */
    private void applyNativeAd(AdModel adModel, int displayType, NativeAd nativeAd) {
        if (null == adModel || null == nativeAd) {
            return;
        }
        fillModelDefaults();
        adModel.displayType=displayType;
        adModel.nativeStyle = displayType;
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            StaticNativeAd staticNativeAd =  (StaticNativeAd) nativeAd.getBaseNativeAd();
            fillStaticAssets(adModel,staticNativeAd);
        } else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd) {
            VideoNativeAd videoNativeAd = (VideoNativeAd)nativeAd.getBaseNativeAd();
            fillVideoAssets(adModel,videoNativeAd);
        }
    }

    private void fillStaticAssets(AdModel adModel, StaticNativeAd staticNativeAd) {
        adModel.adTitle=staticNativeAd.getTitle();
        adModel.adDesc=staticNativeAd.getText();
        adModel.callToAction=staticNativeAd.getCallToAction();
        adModel.iconUrl=staticNativeAd.getIconImageUrl();
        adModel.bgUrl=staticNativeAd.getMainImageUrl();
    }

    /**
     * No main image URL is read here, so bgUrl keeps whatever value the model already had.
     */
    private void fillVideoAssets(AdModel adModel, VideoNativeAd videoNativeAd) {
        adModel.adTitle=videoNativeAd.getTitle();
        adModel.adDesc=videoNativeAd.getText();
        adModel.callToAction=videoNativeAd.getCallToAction();
        adModel.iconUrl=videoNativeAd.getIconImageUrl();
    }

    /**
     * Runs on each successful load, stamping the placeholder, unit id, source name and the current
     * wall-clock time as serverTime; the scenario copied is whatever showAd last stored.
     */
    private void fillModelDefaults(){
        this.model.adPlaceHolder=placeHolder;
        this.model.adUnitid=adUnitId;
        this.model.adSource="Mopub";
        this.model.adOriginSource = this.model.adSource;
        this.model.serverTime = System.currentTimeMillis();
        this.model.scenario=scenario;
    }

    private static MoPubStaticNativeAdRenderer createStaticRenderer(){
        // Only the call-to-action view and the privacy icon view are mapped to ids in the host
        // layout.
        final ViewBinder viewBinder = new ViewBinder.Builder(0)
                .callToActionId(R.id.ad_cta_tv)
                .privacyInformationIconImageId(R.id.ad_platform_iv)
                .build();
        return new MoPubStaticNativeAdRenderer(viewBinder);
    }

    private static MoPubVideoNativeAdRenderer createVideoRenderer(){
        // Also maps the MediaLayout id that renderAdView gives the layout it inserts, which is how
        // the video renderer finds its media view.
        final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(0)
                .callToActionId(R.id.ad_cta_tv)
                .privacyInformationIconImageId(R.id.ad_platform_iv)
                .mediaLayoutId(R.id.ad_mopub_meida_view)
                .build();
        return new MoPubVideoNativeAdRenderer(mediaViewBinder);
    }
}

/*
 * Adapts the Malacca native SDK, through an AdNative subclass, to the AlnedexNativeAd interface.
 * load installs a listener that turns each returned Ads into an AdModel and passes the list or an
 * error to the callback, then starts the request with super.start(). renderAdView binds an Ads
 * object to a detached container, showAd records the scenario and schedules the show, and release
 * cancels a pending show. Clicks are reported once per Ads object through XZReportAgent, with the
 * report value chosen by link type, and then reach the click listener. create, registerListener
 * and createOfflineModel build and serve models outside load.
 */
package com.misadex.ad.MalaccaAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdReportTool;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.malacca.Ad.AdNative;
import com.misadex.malacca.Ad.AdParm;
import com.misadex.malacca.Ad.OnAdLisener;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.malacca.Ad.model.Imgs;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MalaccaAdNative extends AdNative implements AlnedexNativeAd {
    private OnAdClickListener clickListener;
    private AdParm adParm;
    private String adUnitId;
    private String adPlaceHolder;
    private AlnedexAdCallback callback;
    private Context context;
    /**
     * Starts empty. It is replaced by a non-empty scenario from showAd or by the SDK's onAdShown,
     * and it is used in click reports.
     */
    private String mScenario = "";  //native广告在当前被添加的场景

    public MalaccaAdNative(Context context, AdParm builder, String adPlaceHolder) {
        super(context, builder);
        adParm = builder;
        // Only the application context is kept; it is used later for the network type lookup and
        // the uid lookup in click reports.
        this.context = context.getApplicationContext();
        adUnitId = builder.posId;
        this.adPlaceHolder = adPlaceHolder;
        LogFactory.createLog().i("adParm adspace_id : "+builder.posId);
    }

    /**
     * The listener is installed before super.start(), so results of this load reach it.
     * onLoaderReady is sent before loading starts.
     */
    @Override
    public void load(Context context, int nativeStyle, AlnedexAdCallback callback) {
        this.callback = callback;
        OnAdLisener mAdLisener = new OnAdLisener() {
            @Override
            public void onAdLoaded(List<Ads> ads) {
                LogFactory.createLog().i("MalaccaAdNative loadAd onAdLoaded()");
                ArrayList<AdModel> adModelList = new ArrayList<>();
                // A null list counts as zero ads, and null entries are skipped, so toAdModel never
                // sees null here and never returns null.
                int count = ads != null ? ads.size() : 0;
                for (int i = 0; i < count; i++) {
                    Ads ad = ads.get(i);
                    if (ad != null) {
                        AdModel adModel = toAdModel(ad);
                        // The nativeStyle passed to load replaces the one createAdModel chose.
                        // Example: placeholder "15" first gets style 27, then is overwritten with
                        // the caller's style.
                        adModel.adType = 1;
                        adModel.nativeStyle = nativeStyle;
                        adModel.adUnitid = adUnitId;
                        adModel.adSource = getAdSource();
                        adModel.adOriginSource = adModel.adSource;
                        adModel.setAdData(MalaccaAdNative.this, ad);
                        adModelList.add(adModel);
                    }
                }

                if (MalaccaAdNative.this.callback != null) {
                    // An empty result, including one where every entry was null, is reported as
                    // the error "Malacca ads is null".
                    if (adModelList.size() > 0) {
                        MalaccaAdNative.this.callback.onAdListLoaded(adModelList, adPlaceHolder);
                    } else {
                        MalaccaAdNative.this.callback.onAdError("Malacca ads is null", adPlaceHolder);
                    }

                } else {
                    LogFactory.createLog().i("mAlnedexAdCallbackis null, can't callback");
                }
            }

            @Override
            public void onAdFailed(String msg) {
                // The message is prefixed with the current network type, giving "NetType: <type>,
                // <sdk message>".
                String network = "NetType: " + NetworkUtil.getNetworkType(MalaccaAdNative.this.context) + ", ";
                msg = network + msg;
                LogFactory.createLog("@@").i("MalaccaAdNative loadAd onError() " + msg);
                if (MalaccaAdNative.this.callback != null) {
                    MalaccaAdNative.this.callback.onAdError(msg, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("mAlnedexAdCallbackis null, can't callback");
                }
            }


            @Override
            public void onAdShown(String scenario, String server_time, String adId) {
                // The SDK's scenario overwrites mScenario even when it is empty, unlike showAd,
                // which ignores empty values.
                mScenario = scenario;
                LogFactory.createLog().i("MalaccaAdNative loadAd onShowed() scenario " + mScenario + " mAdId " + adId + " server_time " + server_time);
            }

            @Override
            public void onAdClicked(Ads ad) {
                LogFactory.createLog().i("MalaccaAdNative loadAd onAdClicked() scenario " + mScenario + " adPlaceHolder " + adPlaceHolder + " mAdUnitid " + adUnitId);
                // A null ad returns before the click listener is told anything.
                if (ad == null) {
                    return;
                }
                Map<String, String> extendMap = new HashMap<>();
                extendMap.put("adspace_id", adPlaceHolder);
                extendMap.put("t_adspace_id", adUnitId);
                extendMap.put("ad_title", ad.title);
                // The hash covers desc followed by title; a null field enters the concatenation as
                // the text "null".
                extendMap.put("ad_md5", MD5Util.getMD5(ad.desc + ad.title));
                extendMap.put("ad_desc", ad.desc);
                // Uses the first image URL, or an empty string when there are no images.
                extendMap.put("ad_img_url", ad.imgs != null && ad.imgs.size() > 0 ? ad.imgs.get(0).url : "");
                extendMap.put("ad_icon_url", ad.logo);
                LogFactory.createLog().i("NewsAdView click adTitle : " + ad.title);
                LogFactory.createLog().i("NewsAdView click AD_MD5 : " + MD5Util.getMD5(ad.desc + ad.title));
                // 广告点击上报
                if (!ad.isClick) { // 避免多次点击情况下，重复上报点击事件
                    ad.isClick = true;
                    // Link type "0x00000002" is reported as "2" and "0x00000004" as "3"; other
                    // link types send no report yet are still marked clicked.
                    if ("0x00000002".equals(ad.linkType)) {
                        XZReportAgent.reportListClick(mScenario, ad.adId, AdReportTool.buildDefaultReport(getAdSource()),
                                "2", null, null, extendMap, false);
                    } else if ("0x00000004".equals(ad.linkType)) {
                        XZReportAgent.reportListClick(mScenario, ad.adId, AdReportTool.buildDefaultReport(getAdSource()),
                                "3", null, null, extendMap, false);
                    }
                }

                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }
        };
        // Replaces whatever listener was set before, including the one installed by
        // registerListener through create.
        setAdListener(mAdLisener);

        if (callback != null) {
            callback.onLoaderReady(this);
        }
        // Calls the SDK's own start; this class overrides start() with an empty body, so calling
        // start() on this object does not load.
        super.start();
    }

    @Override
    public View renderAdView(AdModel adModel, String adTempName, String adPlaceHolder, String adUnitid, View adContainer, Map<AdAssetType, View> assets) {
        // Returns null when the model is not backed by an Ads object, so callers must handle a
        // null view.
        if (adModel != null && adModel.getAdObject() instanceof Ads) {
            Ads ad = (Ads) adModel.getAdObject();
            if (ad != null) {
                // The non-null assets are copied before the container is detached, and the copy is
                // what later steps use.
                Map<AdAssetType, View> copyAssets = AdUtils.copyNonNullViews(assets);
                // The detached container is what gets registered with the SDK, together with the
                // template name and placeholder, and it is also the view returned.
                adContainer = AdUtils.detachAdView(adContainer);
                registerView(adContainer, ad, adTempName, adPlaceHolder);
                if (copyAssets != null) {
                    AdUtils.showOnlyChild(copyAssets.get(AdAssetType.MEIDA_CONTAINER), copyAssets.get(AdAssetType.IMAGE), true);
                    // The ad-choice container is emptied only when it is a ViewGroup; any other
                    // view is left untouched.
                    if (copyAssets.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
                        ((ViewGroup) copyAssets.get(AdAssetType.AD_CHOICE_CONTAINER)).removeAllViews();
                    }
                }
                return adContainer;
            }
        }
        return null;
    }

    @Override
    public void registerAdView(AdModel AdModel, View adContainer) {
        unregisterView(adContainer);
    }

    @Override
    public void showAd(AdModel adModel, String scenario) {
        LogFactory.createLog().i("onShow mScenario : " + scenario);
        if (adModel != null) {
            // A null or empty scenario keeps the stored one, so the model always receives the
            // latest non-empty scenario.
            if (!TextUtils.isEmpty(scenario)) {
                mScenario = scenario;
            }
            adModel.scenario = mScenario;
            Ads ads = null;
            if (adModel.getAdObject() instanceof Ads) {
                ads = (Ads) adModel.getAdObject();
            }
            // The show is scheduled only while the Ads object is not yet marked shown; an already
            // shown or missing Ads object only logs.
            if (ads != null && !ads.isShow) {
                showDelayed(adModel, ads);
                LogFactory.createLog().i("onShow");
                if (callback != null) {
                    callback.onAdClicked(adModel);
                }
            } else {
                LogFactory.createLog().i("onShow ads is null");
            }
        }
    }

    @Override
    public void release() {
        // Cancels a show that showDelayed scheduled and that has not yet run.
        cancelPendingShow();
        LogFactory.createLog().i("onUnShow");
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener fullScreenAdListener) {

    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void start() {

    }

    public static boolean isSupportedAdPosition(String adPlaceholder, int adType) {
        // Placeholder "25", ad type 5 and placeholder "22" are rejected first. After that, type 1
        // passes for every placeholder except "13", and every other type fails. Example: ("5", 1)
        // is true, ("13", 1) and ("5", 2) are false.
        if ("25".equalsIgnoreCase(adPlaceholder) || 5 == adType) {
            return false;
        }
        if ("22".equalsIgnoreCase(adPlaceholder)) {
            return false;
        }
        if (1 == adType) {
            return !"13".equals(adPlaceholder);
        } else if (2 == adType) {
            return false;
        } else if (3 == adType) {
            return false;
        }

        return false;
    }

    private AdModel toAdModel(Ads ads) {
        AdModel model = createAdModel(ads, mScenario, adPlaceHolder);
        if (model != null) {
            model.adSource = getAdSource();
            model.adOriginSource = model.adSource;
        }
        return model;
    }

    public int getPosition() {
        // Defaults to 1 without parameters; a non-numeric or null position throws
        // NumberFormatException from parseInt.
        return adParm != null ? Integer.parseInt(adParm.position) : 1;
    }

    public static AdModel createAdModel(Ads mAds, String scenario, String adPlaceHolder) {
        if (mAds == null) {
            LogFactory.createLog().e("mAds is null, can't create AdModel !!!");
            return null;
        }
        // The model's TTL comes from the ad itself.
        AdModel model = new AdModel(mAds.ttl);
        model.adTitle = mAds.title;
        model.adDesc = mAds.desc;
        model.callToAction = mAds.cta;
        model.adId = mAds.adId;
        model.iconUrl = mAds.logo;
        model.adSource = "Malacca";
        model.adOriginSource = model.adSource;
        model.flag = mAds.flag;
        model.platform_icon = mAds.platform_icon;
        model.scenario = scenario;
        model.sizeType = mAds.sizeType;
        if (mAds.imgs != null && mAds.imgs.size() > 0) {
            Imgs imgs = mAds.imgs.get(0);
            model.bgUrl = imgs.url;
            // The sizes are parsed one after the other, so when the height fails to parse, bgWidth
            // stays set, bgHeight does not, and the error is only logged.
            if (imgs.width != null && imgs.height != null) {
                try {
                    model.bgWidth = Integer.parseInt(imgs.width);
                    model.bgHeight = Integer.parseInt(imgs.height);
                } catch (Exception e) {
                    LogFactory.createLog().i(e);
                }
            }
        }

        // Placeholders "15" and "23" always get style 27; any other placeholder gets 15 without a
        // background URL and 17 with one.
        if ("15".equals(adPlaceHolder) || "23".equals(adPlaceHolder)) {
            model.nativeStyle = 27;
        } else {
            if (TextUtils.isEmpty(model.bgUrl)) {
                model.nativeStyle = 15;
            } else {
                model.nativeStyle = 17;
            }
        }
        // The display type is fixed at 23 for every Malacca model.
        model.displayType = 23;
        model.adPlaceHolder = adPlaceHolder;
        model.serverTime = System.currentTimeMillis();
        return model;
    }

    public String getAdSource() {
        // The enabled flag of the parameters selects the source; toAdModel uses this to replace
        // the fixed "Malacca" set by createAdModel.
        return adParm.enabled ? "MalaccaOffline" : "Malacca";
    }

    public static boolean isMalaccaModel(AdModel model) {
        return model != null && model.getAdObject() instanceof Ads;
    }

    /**
     * Installs the registerListener listener, whose load and failure handlers do nothing, and sets
     * the callback directly without sending onLoaderReady.
     */
    public static MalaccaAdNative create(Context context, AdParm adParm, String adPlaceHolder, AlnedexAdCallback callback) {
        MalaccaAdNative malaccaAdNative = new MalaccaAdNative(context, adParm, adPlaceHolder);
        malaccaAdNative.registerListener();
        malaccaAdNative.callback = callback;
        return malaccaAdNative;
    }

    private void registerListener() {
        setAdListener(new OnAdLisener() {
            @Override
            public void onAdLoaded(List<Ads> ads) {

            }

            @Override
            public void onAdFailed(String msg) {

            }

            @Override
            public void onAdShown(String scenario, String server_time, String adId) {
                mScenario = scenario;
                LogFactory.createLog().i("MalaccaAdNative loadAd onShowed() scenario " + mScenario + " mAdId " + adId + " server_time " + server_time);
            }

            @Override
            public void onAdClicked(Ads ad) {
                if (ad == null) {
                    return;
                }
                LogFactory.createLog().i("MalaccaAdNative loadAd onAdClicked() scenario " + mScenario + " mAdId " + ad.adId + " adPlaceHolder " + adPlaceHolder + " mAdUnitid " + adUnitId);
                Map<String, String> extendMap = new HashMap<>();
                extendMap.put("adspace_id", adPlaceHolder);
                extendMap.put("t_adspace_id", adUnitId);
                extendMap.put("ad_title", ad.title);
                extendMap.put("ad_md5", MD5Util.getMD5(ad.desc + ad.title));
                extendMap.put("ad_desc", ad.desc);
                extendMap.put("ad_img_url", ad.imgs != null && ad.imgs.size() > 0 ? ad.imgs.get(0).url : "");
                extendMap.put("ad_icon_url", ad.logo);
                // 广告点击上报
                if (!ad.isClick) { // 避免多次点击情况下，重复上报点击事件
                    ad.isClick = true;
                    if ("0x00000002".equals(ad.linkType)) {
                        // Unlike the listener in load, this one passes the ad id through
                        // AdReportTool.resolveAdId together with the device uid from UidManger.
                        XZReportAgent.reportListClick(mScenario, AdReportTool.resolveAdId(ad.adId, UidManger.getInstance(context).getUid()), AdReportTool.buildDefaultReport(getAdSource()),
                                "2", null, null, extendMap, false);
                    } else if ("0x00000004".equals(ad.linkType)) {
                        XZReportAgent.reportListClick(mScenario, AdReportTool.resolveAdId(ad.adId, UidManger.getInstance(context).getUid()), AdReportTool.buildDefaultReport(getAdSource()),
                                "3", null, null, extendMap, false);
                    }
                }

                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }
        });
    }

    /**
     * Builds a model from the given scenario rather than mScenario and forces the source to
     * "MalaccaOffline" whatever the enabled flag says; a null ads yields null.
     */
    public AdModel createOfflineModel(Ads ads, String scenario, String adPlaceHolder) {
        AdModel model = createAdModel(ads, scenario, adPlaceHolder);
        if (model != null) {
            model.adType = 1;
            model.adUnitid = adUnitId;
            model.adSource = "MalaccaOffline";
            model.adOriginSource = model.adSource;
            model.setAdData(this, ads);
        }
        return model;
    }
}

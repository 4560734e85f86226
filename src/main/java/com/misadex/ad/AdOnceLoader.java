/*
 * Runs a single ad request against one provider and forwards the result to the caller, with no
 * caching, no request-state tracking and no move to another provider. Placements "1" and "5" keep
 * only ads whose title MD5 passes isShowAdByMd5. Other placements pass the list through and
 * preload images only when the provider's preloadMode is 1. An empty result, a fully filtered list
 * or an exception reaches the caller as an error, followed by start(). AdLoader also uses the
 * static getNativeAdType here for its statistics.
 */
package com.misadex.ad;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.ad.MalaccaAd.MalaccaAdNative;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

public class AdOnceLoader implements IAdLoader {
    public AlnedexNativeAd nativeAd;
    public AdProvider adProvider;
    public String requestSource;
    public String adPlaceHolder;

    public AdOnceLoader(String requestSource, String adPlaceHolder, AdProvider adProvider, AlnedexNativeAd nativeAd) {
        this.requestSource = requestSource;
        this.adPlaceHolder = adPlaceHolder;
        this.adProvider = adProvider;
        this.nativeAd = nativeAd;
    }

    @Override
    public void load(final Context context, int adCount, final AlnedexAdCallback callback) {
        if (!TextUtils.isEmpty(requestSource)) {
            AnalysisProxy.onEvent(context, "REQUEST_FROM" + adPlaceHolder, requestSource);
        }

        final int displayType = adProvider.display;
        try {
            // Unlike AdLoader, the requested adCount is passed to nativeAd.load.
            nativeAd.load(context, adCount, new AlnedexAdCallback() {
                @Override
                public void onAdListLoaded(ArrayList<AdModel> adList, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceHolder + " adProviderName " + adProvider.name);
                    if (adList != null && adList.size() > 0) {
                        if (!"1".equals(adPlaceHolder) && !"5".equals(adPlaceHolder)) { // 其他广位加载成功直接回调
                            // displayType is set only inside this preload loop, so when
                            // preloadMode is not 1 the models keep the displayType they arrived
                            // with.
                            if (1 == adProvider.preloadMode) { // 1代表预加载
                                // 非特殊广位才预加载图片
                                for (AdModel adModel : adList) {
                                    adModel.displayType = displayType;
                                    GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                    GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                    GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                                }
                            }
                            if (callback != null) {
                                callback.onAdListLoaded(adList, adPlaceHolder);
                            }
                        } else { // 频道ID为1&5的广位，判断md5是否已经存在于本地
                            ArrayList<AdModel> adModels = new ArrayList<>();
                            for (AdModel adModel : adList) {
                                adModel.displayType = displayType;
                                // Unlike AdLoader, adType is not checked. Every ad whose title MD5
                                // passes isShowAdByMd5 is kept and preloaded, whatever the
                                // provider's preloadMode.
                                if (DuplicateRemoval.getInstance(context.getApplicationContext()).isShowAdByMd5(MD5Util.getMD5(adModel.adTitle))) {
                                    GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                    GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                    GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                                    adModels.add(adModel);
                                }
                            }
                            if (adModels.size() > 0) {
                                if (callback != null) {
                                    // 广位1&5直接回调成功
                                    callback.onAdListLoaded(adModels, adPlaceHolder);
                                }
                            } else {
                                // All ads filtered out counts as no fill and goes through
                                // onAdError.
                                onAdError("no fill", adPlaceHolder);
                            }
                        }
                    } else {
                        // A null or empty list is treated the same way.
                        onAdError("no fill", adPlaceHolder);
                    }
                }

                @Override
                public void onAdError(String errMsg, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceHolder + " adProviderName " + adProvider.name + " errMsg " + errMsg);
                    if (callback != null) {
                        callback.onAdError(errMsg, adPlaceHolder);
                    }
                    // start() runs only after the caller has been told of the error.
                    start();
                }

                @Override
                public void onAdLoaded(AdModel adModel) {
                    // isClick limits the click report and forwarding to one per model;
                    // notifyAdClick still runs on every call.
                    if (!adModel.isClick) {
                        adModel.isClick = true;
                        AdStatistics.reportAdClick(context, adModel);
                        if (callback != null) {
                            callback.onAdLoaded(adModel);
                        }
                    }
                    AdStatistics.notifyAdClick(context, adPlaceHolder, adModel.getOriginSource());
                }

                @Override
                public void onAdClicked(AdModel adModel) {
                    // isShow makes the show report and the forwarded onAdClicked happen only once
                    // per model.
                    if (!adModel.isShow) {
                        adModel.isShow = true;
                        LogFactory.createLog().d("AdLoader - Report ad show. adPlaceHolder=" + adPlaceHolder);
                        AdStatistics.reportAdShowed(context, adModel);
                        if (callback != null) {
                            callback.onAdClicked(adModel);
                        }
                    }
                }

                @Override
                public void onLoaderReady(IAdLoader adLoader) {
                    if (callback != null) {
                        // The caller gets this AdOnceLoader rather than the loader argument.
                        callback.onLoaderReady(AdOnceLoader.this);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from nativeAd.load is logged and forwarded with its message,
            // which may be null, and then start() runs, matching the asynchronous error path.
            String errMsg = e.getMessage();
            LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceHolder + " adProviderName " + adProvider.name + " errMsg " + errMsg);
            if (callback != null) {
                callback.onAdError(errMsg, adPlaceHolder);
            }
            start();
        }
    }

    @Override
    public void start() {
        nativeAd.start();
    }

    /**
     * Returns true only for "2", "3", "13" and "14". A null or any other ID gives false, since
     * equalsIgnoreCase returns false for a null argument.
     */
    public static boolean isSpecialPlaceHolder(String adPlaceHolder) {
        return "2".equalsIgnoreCase(adPlaceHolder)
                || "3".equalsIgnoreCase(adPlaceHolder)
                || "13".equalsIgnoreCase(adPlaceHolder)
                || "14".equalsIgnoreCase(adPlaceHolder);
    }

    /**
     * A MalaccaAdNative reports its own position. Any other ad gives 1, and so does null, because
     * instanceof is false for it.
     */
    public static int getNativeAdType(AlnedexNativeAd nativeAd) {
        if (nativeAd instanceof MalaccaAdNative) {
            return ((MalaccaAdNative) nativeAd).getPosition();
        }
        return 1;
    }
}

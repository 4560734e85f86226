/*
 * Runs one ad request for a placement against a single provider and drives a provider chain
 * through the shared AlnedexAdCache singleton. load hands the native ad a wrapper callback. A fill
 * stores the ads in the cache, broadcasts ACTION_ON_AD_BACK, forwards them to the caller and asks
 * the cache to load again from index 0. An error or empty result reports statistics, forwards the
 * error and asks for retryCount + 1, unless a set strategy has run through the placement's
 * providers. Each outcome first removes this loader from the cache's request state for the
 * placement.
 */
package com.misadex.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Priority;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

/**
 * Loads one provider's ads for a placement and, on failure, hands off to the next provider through
 * AlnedexAdCache using retryCount as the provider index; a fill also triggers another
 * switch-provider call with retry 0.
 */
public class AdLoader implements IAdLoader {
    public AdProvider adProvider;
    public String requestSource;
    public String adPlaceHolder;
    /**
     * Index of this provider in the placement's chain; the failure paths ask the cache for
     * retryCount + 1.
     */
    public int retryCount;
    private AlnedexNativeAd nativeAd;
    /**
     * Start of the whole chain, used for fill and no-fill durations; it is handed unchanged to the
     * next provider on failure.
     */
    private long startTime;
    /**
     * When empty, the end-of-chain check in the failure paths never fires.
     */
    private String loadStrategy;
    private String requestTag;
    /**
     * Run when the chain ends here, either on a fill or when a set strategy has no provider left;
     * the exception path does not run it.
     */
    private Runnable finishListener;

    public AdLoader(String requestSource, String adPlaceHolder, AdProvider adProvider, int retryCount, AlnedexNativeAd nativeAd, long startTime, String loadStrategy, String requestTag) {
        this.requestSource = requestSource;
        this.adPlaceHolder = adPlaceHolder;
        this.adProvider = adProvider;
        this.retryCount = retryCount;
        this.nativeAd = nativeAd;
        // A non-positive value, such as -1, is replaced by the current time.
        this.startTime = startTime <= 0 ? System.currentTimeMillis() : startTime;
        this.loadStrategy = loadStrategy;
        this.requestTag = requestTag;
    }

    @Override
    public void load(final Context context, int adCount, final AlnedexAdCallback callback) {
        if (!TextUtils.isEmpty(requestSource)) {
            AnalysisProxy.onEvent(context, "REQUEST_FROM"+adPlaceHolder, requestSource);
        }
        final int displayType = adProvider.display;
        // Computed once, so every statistics call from the callback and from the catch block uses
        // the same type.
        final int nativeAdType = AdOnceLoader.getNativeAdType(nativeAd);
        try {
            // 加载广告
            nativeAd.load(context, displayType, new AlnedexAdCallback() {
                // Set when the wrapper is built, just before nativeAd.load, so response times
                // cover only this provider's request.
                long requestStartTime = System.currentTimeMillis();//请求的开始时间

                @Override
                public void onAdListLoaded(ArrayList<AdModel> adList, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceHolder + " adProviderName " + adProvider.name);
                    // Removal happens before any branch, so the loader leaves the request state on
                    // fill and on no fill alike; the no-fill route reaches removeLoader a second
                    // time through onAdError.
                    AlnedexAdCache.AdRequestState adState = AlnedexAdCache.getInstance().requestStates.get(adPlaceHolder);
                    if (null != adState) {
                        adState.removeLoader(AdLoader.this);
                    }
                    boolean needContinue = false;
                    if (adList != null && adList.size() > 0) {
                        AdStatistics.reportRequestResponse(adPlaceHolder, nativeAdType, adList.size(), adProvider.getDisplayName(), adProvider.unitId, System.currentTimeMillis() - requestStartTime);
                        AdStatistics.reportRequestFill(adPlaceHolder, (System.currentTimeMillis() - startTime));
                        // Placements other than "1" and "5" take every ad; those two keep only the
                        // filtered ads built below.
                        if (!"1".equals(adPlaceHolder) && !"5".equals(adPlaceHolder)) {
                            for (AdModel adModel : adList) {
                                adModel.displayType = adProvider.display;
                                // Background images load at IMMEDIATE priority and both icons at
                                // LOW, so the main image is requested ahead of the icons.
                                GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                            }
                            // The ads are cached before observers and the caller are told about
                            // them.
                            AlnedexAdCache.getInstance().putAdsToCache(adPlaceHolder, adList);
                            Bundle bundle = new Bundle();
                            bundle.putString("adPlaceHolder", adPlaceHolder);
                            bundle.putInt("AdCount", adList.size());
                            EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                            if (callback != null) {
                                callback.onAdListLoaded(adList, adPlaceHolder);
                            }
                            needContinue = true;
                        } else {
                            // 针对频道ID为1&5的广位，判断md5是否已经存在于本地
                            ArrayList<AdModel> adModels = new ArrayList<>();
                            for (AdModel adModel : adList) {
                                adModel.displayType = adProvider.display;
                                // Only ads with adType 1 whose title MD5 passes isShowAdByMd5 are
                                // kept. For example, 4 ads, one with another adType and one
                                // failing the check, leave 2 to cache and forward.
                                if (1 == adModel.adType && DuplicateRemoval.getInstance(context.getApplicationContext()).isShowAdByMd5(MD5Util.getMD5(adModel.adTitle))) {
                                    GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                    GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                    GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                                    adModels.add(adModel);
                                }
                            }
                            // If every ad was filtered out, needContinue stays false and the
                            // result is handled as no fill.
                            if (adModels.size() > 0) {
                                AlnedexAdCache.getInstance().putAdsToCache(adPlaceHolder, adModels);
                                Bundle bundle = new Bundle();
                                bundle.putString("adPlaceHolder", adPlaceHolder);
                                bundle.putInt("AdCount", adModels.size());
                                EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                                if (callback != null) {
                                    // 广位1&5直接回调成功
                                    callback.onAdListLoaded(adModels, adPlaceHolder);
                                }
                                needContinue = true;
                            }
                        }
                    }
                    // On a fill the listener runs first, then the cache is asked to load again
                    // from provider index 0 with start time -1, an empty strategy and the same
                    // tag.
                    if (needContinue) {
                        if (finishListener != null) {
                            finishListener.run();
                        }
                        AlnedexAdCache.getInstance().loadAdSwitchProvider(context, requestSource, adPlaceHolder, 0, -1, "", requestTag);
                    } else {
                        // An empty list or a fully filtered one takes the same failure path as a
                        // provider error, including the move to the next provider.
                        onAdError("no fill", adPlaceHolder);
                    }
                }

                @Override
                public void onAdError(String errMsg, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceHolder + " adProviderName " + adProvider.name + " errMsg " + errMsg);
                    AlnedexAdCache.AdRequestState adState = AlnedexAdCache.getInstance().requestStates.get(adPlaceHolder);
                    if (null != adState) {
                        adState.removeLoader(AdLoader.this);
                    }
                    // Calls nativeAd.start() through start() before reporting and before the
                    // caller hears of the error.
                    start();
                    AdStatistics.reportRequestResponse(adPlaceHolder, nativeAdType, 0, adProvider.getDisplayName(), adProvider.unitId, errMsg, System.currentTimeMillis() - requestStartTime);
                    if (callback != null) {
                        callback.onAdError(errMsg, adPlaceHolder);
                    }
                    // A set strategy stops the chain once the next index reaches the provider
                    // count. With 3 providers and retryCount 2, nextRetry is 3, so the listener
                    // runs and no fill is reported. Otherwise the cache gets nextRetry with the
                    // same start time, strategy and tag.
                    final int nextRetry = retryCount + 1;
                    if (!TextUtils.isEmpty(loadStrategy) && (nextRetry >= AdSetting.getInstance().getProviderCount(adPlaceHolder))) {
                        if (finishListener != null) {
                            finishListener.run();
                        }
                        AdStatistics.reportNoFill(adPlaceHolder, requestTag, (System.currentTimeMillis() - startTime), loadStrategy);
                    } else {
                        AlnedexAdCache.getInstance().loadAdSwitchProvider(context, requestSource, adPlaceHolder, nextRetry, startTime, loadStrategy, requestTag);
                    }
                }

                @Override
                public void onAdLoaded(AdModel adModel) {
                    // isClick limits the click report and the forwarded onAdLoaded to the first
                    // call for a model, while notifyAdClick runs on every call.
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
                    // isShow limits the show report and the forwarded onAdClicked to the first
                    // call for a model.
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
                        // The caller receives this AdLoader, not the loader the native ad passed
                        // in.
                        callback.onLoaderReady(AdLoader.this);
                    }

                }
            });
        } catch (Exception e) {
            // Only an exception thrown synchronously by nativeAd.load lands here; results reported
            // later arrive through the wrapper callback.
            String errMsg = e.getMessage();
            AlnedexAdCache.AdRequestState adState = AlnedexAdCache.getInstance().requestStates.get(adPlaceHolder);
            if (null != adState) {
                adState.removeLoader(AdLoader.this);
            }
            // The response is reported with 0 ads and a fixed duration of 1 instead of a measured
            // time.
            AdStatistics.reportRequestResponse(adPlaceHolder, nativeAdType, 0, adProvider.getDisplayName(), adProvider.unitId, errMsg, 1);
            final int nextRetry = retryCount + 1;
            // No fill is reported when a set strategy has run out of providers. Unlike onAdError,
            // the finish listener is not run here and the cache is still asked for nextRetry.
            if (!TextUtils.isEmpty(loadStrategy) && (nextRetry >= AdSetting.getInstance().getProviderCount(adPlaceHolder))) {
                AdStatistics.reportNoFill(adPlaceHolder, requestTag, (System.currentTimeMillis() - startTime), loadStrategy);
            }
            if (callback != null) {
                callback.onAdError(errMsg, adPlaceHolder);
            }
            start();
            AlnedexAdCache.getInstance().loadAdSwitchProvider(context, requestSource, adPlaceHolder, nextRetry, startTime, loadStrategy, requestTag);
        }
    }

    @Override
    public void start() {
        nativeAd.start();
    }

    /**
     * The listener is read only when the request completes, so it has to be set before the native
     * ad reports back.
     */
    public void setFinishListener(Runnable finishListener) {
        this.finishListener = finishListener;
    }
}

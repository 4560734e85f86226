/*
 * Keeps an in-memory cache of loaded native ads per placeholder and drives the provider chain that
 * fills it. `placeholderAdUuids` holds, for each placeholder an ad was loaded for, an ordered list
 * of ad UUIDs, and `adModelCache` maps each UUID to its `AdModel`; every lookup, removal and
 * clean-up keeps these two maps in step. Loads go through `loadAdInternal`, which counts cached
 * ads plus in-flight `AdLoader`s in `requestStates` against the configured buffer size, or through
 * `loadAdFromProviders` for a one-off load that returns its result by callback. Reads come from
 * `getAd`/`takeAd`, which try a UUID, then the placeholder's own list, then other placeholders'
 * lists under cross-placeholder rules. Interstitial show frequency is tracked per placeholder in
 * shared preferences as a daily count plus a last-shown time.
 */
package com.misadex.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.R;
import com.misadex.ad.AdtimingAd.AdtimingAd;
import com.misadex.ad.BaiduAd.BaiduAd;
import com.misadex.ad.FacebookAd.FBAdNative;
import com.misadex.ad.GoogleAd.GoogleAdNative;
import com.misadex.ad.KikaAd.KikaAd;
import com.misadex.ad.MalaccaAd.MalaccaAdNative;
import com.misadex.ad.Mopub.MopubAd;
import com.misadex.malacca.Ad.AdParm;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlnedexAdCache {

    private CommonLog log = LogFactory.createLog();
    private static AlnedexAdCache instance = null;
    /**
     * Bound to the main looper; request bookkeeping in `loadAdInternal`, the request timeouts and
     * most callbacks are run through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Adtiming reinit throttle to avoid rapid repeated calls
    private long lastAdtimingInitTime = 0;

    /**
     * Offline Cache to keep native Ad Objects.
     * Cache Ads in AdModelCache, group them with adPlaceHolder, for load read from cache...
     */
    public HashMap<String, List<String>> placeholderAdUuids = new HashMap<>();//PlaceHolder & adUUID
    /**
     * An ad can stay here after its UUID leaves its placeholder list (for example after
     * `getUnreadAd` or `removeCachedAd`); `clearExpiredCache` drops such unreferenced models.
     */
    public HashMap<String, AdModel> adModelCache = new HashMap<>();//AdUUID & AdModel
    /**
     * Created lazily in `loadAdInternal` and never removed here; its loader count is part of the
     * buffer check.
     */
    public HashMap<String, AdRequestState> requestStates = new HashMap<>();//PlaceHolder & AdRequestState

    private AlnedexAdCache() {
    }

    /**
     * Lazy singleton: the check is repeated inside the class lock so that two threads arriving
     * together create only one instance.
     */
    public static AlnedexAdCache getInstance() {
        if (null == instance) {
            synchronized (AlnedexAdCache.class) {
                if (null == instance) {
                    instance = new AlnedexAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Initializes each SDK whose provider name appears in the ad settings, with keys read from
     * string resources. The Adtiming and AdMob branches are exclusive: AdMob is initialized only
     * when no Adtiming provider is configured.
     */
    public void initAdSdks(Context context) {
        if (AdSetting.getInstance().hasProviderName("Facebook")) {
            FBAdNative.initAudienceNetwork(context);
        }

        if (AdSetting.getInstance().hasProviderName("Adtiming")) {
            AdtimingAd.initSdk(context, context.getString(R.string.adtiming_appkey));
        }else if(AdSetting.getInstance().hasProviderName("AdMob")) {
            GoogleAdNative.initAd(context, context.getString(R.string.admob_appkey));
        }

        if (AdSetting.getInstance().hasProviderName("Baidu")) {
            BaiduAd.initSdk(context);
        }

        if (AdSetting.getInstance().hasProviderName("Kika")) {
            KikaAd.initIfNeeded(context,context.getString(R.string.kika_appkey),context.getString(R.string.kika_secret));
        }

        if (AdSetting.getInstance().hasProviderName("Mopub")) {
            MopubAd.initSdk(context);
        }
    }

    /**
     * 检查广告 SDK 是否已经初始化完成
     */
    public static boolean isProviderReady(String name) {
        // Answers only from SDK state: four names always report ready, four ask their SDK, and any
        // other name, including "Google", returns false. A null name would make the String switch
        // throw `NullPointerException`.
        switch (name) {
            case "Adtiming":
                return AdtimingAd.isSdkInitialized();
            case "Baidu":
                return BaiduAd.isInitialized();
            case "AdMob":
                return true;
            case "Facebook":
                return true;
            case "Kika":
                return KikaAd.isKikaInitialized();
            case "Mopub":
                return MopubAd.isSdkInitialized();
            case "Malacca":
                return true;
            case "DoubleClick":
                return true;
        }
        return false;
    }

    /**
     * Lookup order is: exact UUID via `reqID` (left in its placeholder list), then the first
     * usable ad in this placeholder's list, then an ad borrowed from another placeholder. The
     * chosen ad is tagged with `adPlaceHolder` as its show placeholder, which `resolveNativeStyle`
     * later reads. With `needWaterfallReport`, demand is always reported and fill only on a hit,
     * with the lookup time in milliseconds.
     */
    public AdModel getAd(final String reqID, final String adPlaceHolder, final String scenario, boolean needWaterfallReport) {
        long startTime = System.currentTimeMillis();
        AdModel adModel = null;
        if (!TextUtils.isEmpty(reqID)) {
            adModel = getAdFromCache(reqID);
        }
        if (adModel == null) {
            adModel = getUnreadAd(adPlaceHolder);
        }
        if (adModel == null) {
            adModel = getAdFromAnyPlaceholder(adPlaceHolder);
        }
        if (adModel != null) {
            adModel.setShowPlaceHolder(adPlaceHolder);
        }
        if (needWaterfallReport) {
            AdStatistics.reportOriginalDemand(adPlaceHolder, scenario);
            if (adModel != null) {
                AdStatistics.reportFillSuccess(adModel, adPlaceHolder, scenario, System.currentTimeMillis() - startTime);
            }
        }
        LogFactory.createLog().i("getAd() adModel isNull=" + (adModel == null));
        return adModel;
    }

    /**
     * Same as getAd, but also removes the ad's UUID from the list of the placeholder it was
     * loaded for. That may differ from the placeholder it will show in.
     */
    public AdModel takeAd(final String reqID, final String adPlaceHolder, final String scenario, final boolean needWaterfallReport) {
        // `removeCachedAd` works on the ad's load placeholder, so an ad borrowed from placeholder
        // "3" for "13" is removed from list "3"; its model stays in `adModelCache`.
        final AdModel adModel = getAd(reqID, adPlaceHolder, scenario, needWaterfallReport);
        if (adModel != null) {
            removeCachedAd(adModel);
        }
        return adModel;
    }

    /*
       添加拉前判断
       1.当前拉到广告
       2.对应广告位需要gap 5 8 12 17
    * */
    public void preLoadAfterGetAd(Context context, String requestFrom, String adPlaceHolder, String placeholderTag, AdModel adModel, String loadAdStrategy) {
        // When the buffer size is 0, a reload happens only if no ad was obtained. Otherwise it
        // always happens, except for placeholders "5", "8", "12" and "17", which reload only on a
        // miss. The load strategy is passed along only on a miss, so only then can
        // `loadAdInternal` report a no-fill.
        boolean shouldLoad = false;
        //0的不走 8 5 不走
        if (isBufferSizeZero(context, adPlaceHolder)) {
            if (adModel == null) {
                shouldLoad = true;
            }
        } else {
            if (isNotExcludedPlaceholder(adPlaceHolder)) {
                shouldLoad = true;
            } else if (adModel == null) {
                shouldLoad = true;
            }
        }
        if (shouldLoad) {
            log.i("pre load after get ad !!!");
            loadAdInternal(context, requestFrom, adPlaceHolder, 0, -1, (adModel == null) ? loadAdStrategy : "", placeholderTag);
        }
    }

    /**
     * Loads only while the cache for this placeholder is below its target size; see
     * `shouldPreLoad`.
     */
    public void preLoadAd(final Context context, final String requestFrom, final String adPlaceHolder, final String placeholderTag) {
        preLoadAdIfNeeded(context, requestFrom, adPlaceHolder, placeholderTag, false);
    }

    /**
     * Pre-load an ad from the waterfall, optionally bypassing the buffer-size check.
     */
    public void preLoadAdIfNeeded(final Context context, final String requestFrom, final String adPlaceHolder, final String placeholderTag, final boolean force) {
        // `force` skips both the provider check and the size check in `shouldPreLoad`, though
        // `loadAdInternal` still applies its own buffer rule.
        if (force || shouldPreLoad(adPlaceHolder)) {
            log.i("preLoadAd adPlaceHolder: " + adPlaceHolder);
            loadAdInternal(context, requestFrom, adPlaceHolder, 0, -1, "", placeholderTag);
        }
    }

    /**
     * 按配置的优先级链加载一次广告，结果通过 callback 返回
     */
    public void loadAdWithCallback(final Context context, final String requestFrom, String adPlaceHolder, final AlnedexAdCallback callback) {
        //request一次
        final int curPosition = 0;
        // A start time of 0 makes the first `onLoaderReady` in `loadAdFromProviders` take the
        // `currentStartTime <= 0` branch, so the request is reported and the caller is told about
        // the loader.
        final long requestStartTime = 0;
        // With no explicit list, providers come from `AdSetting` by position. A loader that cannot
        // be created still moves on to the next position, but a failed load ends the chain with
        // `onAdError`.
        final ArrayList<AdProvider> providers = null;
        loadAdFromProviders(context, requestFrom, curPosition, adPlaceHolder, providers, requestStartTime, callback);
    }

    /**
     * 按 provider 顺序加载：provider 无法创建时尝试下一个；
     * 传入 providers 时，加载失败也会尝试下一个 provider；
     * onLoaderReady 仅在首个 loader 就绪时回调，并上报请求
     */
    public void loadAdFromProviders(final Context context, final String requestFrom, final int curPosition, final String adPlaceHolder,final ArrayList<AdProvider> providers, long requestStartTime, final AlnedexAdCallback callback) {

        final AdProvider adProvider;
        // An explicit list is indexed directly, and an index outside it gives a null provider.
        // Otherwise `AdSetting` chooses, and returns null past the end of its chain.
        if (providers != null && providers.size() > 0) {
            if (providers.size() > curPosition && curPosition >= 0) {
                adProvider = providers.get(curPosition);
            } else {
                adProvider = null;
            }
        } else {
            adProvider = AdSetting.getInstance().getProvider(adPlaceHolder, curPosition);
        }
        // A null provider ends the chain; the error is posted to the main thread so callers get it
        // on the same thread as the other results.
        if (adProvider == null) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdError("AdProvider is null, end request. curAdProviderPosition: " + curPosition + ", adPlaceHolder: " + adPlaceHolder, adPlaceHolder);
                    }
                });
            }
            return;
        }

        AdOnceLoader adOnceLoader = createOnceLoader(context, requestFrom, adPlaceHolder, adProvider);
        // Skips providers whose SDK cannot serve this placeholder; the recursion keeps the same
        // start time and ends at the first null provider.
        if (adOnceLoader == null) {
            loadAdFromProviders(context, requestFrom, curPosition + 1, adPlaceHolder, providers, requestStartTime, callback);
            return;
        }

        // Read once here so both success and failure reports carry the same type.
        final int adType = AdOnceLoader.getNativeAdType(adOnceLoader.nativeAd);
        adOnceLoader.load(context, -1, new AlnedexAdCallback() {
            // These two fields are per provider attempt, since each recursive call builds a new
            // anonymous callback. `currentStartTime` is carried into the next provider on failure,
            // so the fill time covers the whole chain.
            private long currentStartTime = requestStartTime;
            private long currentLoaderFactoryEndTime = 0;

            @Override
            public void onAdListLoaded(ArrayList<AdModel> adList, String placeHolder) {
                if (adList != null && adList.size() > 0) {
                    LogFactory.createLog().d("load()-onSuccess()");
                    // Cached under the placeholder reported by the loader before the caller hears
                    // about it, so a caller that then calls `getAd` finds these ads.
                    AlnedexAdCache.getInstance().putAdsToCache(placeHolder, adList);

                    // The response time is measured from `onLoaderReady`, and the fill time from
                    // the chain start. For example, with a chain start at t=1000, loader ready at
                    // t=1200 and fill at t=1500, the reports get 300 ms and 500 ms.
                    AdStatistics.reportRequestResponse(placeHolder, adType, adList.size(), adProvider.getDisplayName(), adProvider.unitId, System.currentTimeMillis() - currentLoaderFactoryEndTime);
                    AdStatistics.reportRequestFill(placeHolder, System.currentTimeMillis() - currentStartTime);

                    Bundle eventParams = new Bundle();
                    eventParams.putString("adPlaceHolder", placeHolder);
                    EventEye.notifyObservers("ACTION_ON_AD_BACK", null, eventParams);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAdListLoaded(adList, placeHolder);
                                }
                            });
                    }
                } else {
                    // An empty or null list is handled as a failure, which reports a response of 0
                    // and may move on to the next provider.
                    mainHandler.post(new Runnable() {
                            public void run() {
                                onAdError("no ad", placeHolder);
                            }
                        });
                }
            }

            @Override
            public void onAdError(final String errMsg, final String placeHolder) {
                LogFactory.createLog().d("load()-onFailure() - errMsg:" + errMsg);
                AdStatistics.reportRequestResponse(placeHolder, adType, 0, adProvider.getDisplayName(), adProvider.unitId, errMsg, System.currentTimeMillis() - currentLoaderFactoryEndTime);
                // Fail-over runs on the main thread and advances one position. For example, with
                // three explicit providers, a failure at position 2 has no position 3, so the
                // caller gets "No more adProvider" with the last error.
                mainHandler.post(new Runnable() {
                        public void run() {
                            if (providers != null && curPosition + 1 < providers.size()) {
                                loadAdFromProviders(context, requestFrom, curPosition + 1, adPlaceHolder, providers, currentStartTime, callback);
                            } else if (callback != null) {
                                // This second post makes the caller's `onAdError` run one
                                // main-loop turn after the fail-over decision.
                                mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onAdError("No more adProvider, last errMsg=" + errMsg, placeHolder);
                                        }
                                    });
                            }
                        }
                    });
            }

            @Override
            public void onAdLoaded(AdModel adModel) {
                if (callback != null) {
                    callback.onAdLoaded(adModel);
                }
            }

            @Override
            public void onAdClicked(AdModel adModel) {
                if (callback != null) {
                    callback.onAdClicked(adModel);
                }
            }

            @Override
            public void onLoaderReady(IAdLoader adOnceLoader) {
                // Refreshed on every ready signal, so the response latency in
                // `onAdListLoaded`/`onAdError` is measured from this provider's loader start.
                currentLoaderFactoryEndTime = System.currentTimeMillis();
                // When the chain started with 0 (as from `loadAdWithCallback`), the first ready
                // signal fixes the chain start time. Later providers inherit a positive
                // `currentStartTime`, so they neither report again nor call the caller's
                // `onLoaderReady`.
                if (currentStartTime <= 0) {
                    currentStartTime = currentLoaderFactoryEndTime;
                    AdStatistics.reportAdRequest(adPlaceHolder);
                    if (callback != null) {
                        callback.onLoaderReady(adOnceLoader);
                    }
                }
            }
        });
    }

    public void preLoadInterstitialAd(Context context, String requestFrom, final String adPlaceHolder, final String placeholderTag) {
        // Both the daily frequency rule and the cache-size rule must pass before anything is
        // loaded.
        if (isInterstitialAllowed(context, adPlaceHolder) && shouldPreLoad(adPlaceHolder)) {
            LogFactory.createLog().d("preLoadInterstitialAd() requestFrom=" + requestFrom + " adPlaceHolder=" + adPlaceHolder);
            loadAdInternal(context, requestFrom, adPlaceHolder, 0, -1, "", placeholderTag);
        }
    }


    /*
    *
    * 判断当前广告位广告缓存是否有值，
    * 1.有值 则不走拉前
    * 2.0值 走拉前
    * */
    public void loadAdIfNotFilled(Context context, String requestFrom, String adPlaceHolder, String placeholderTag, String loadAdStrategy) {
        // `getCacheSize` first cleans stale leading entries, so a list holding only expired or
        // shown ads counts as empty and triggers a load.
        if (getCacheSize(adPlaceHolder) <= 0) {
            log.i("load ad not fill cache !!!");
            loadAdInternal(context, requestFrom, adPlaceHolder, 0, -1, loadAdStrategy, placeholderTag);
        }
    }

    /**
     * Tracks the `AdLoader`s still in flight for one placeholder. Their count, plus the cached
     * ads, is what `loadAdInternal` compares with the buffer size.
     */
    public static class AdRequestState{
        private ArrayList<AdLoader> loaders = new ArrayList<>();

        private AdRequestState(){}

        public void addLoader(AdLoader loader) {
            if (loader != null) {
                loaders.add(loader);
            }
        }

        public void removeLoader(AdLoader loader) {
            if (loader != null) {
                loaders.remove(loader);
            }
        }

        /**
         * Uses identity (`==`), not `equals`, so only the exact loader instance that was added
         * counts.
         */
        public boolean containsLoader(AdLoader loader) {
            if (loader == null) {
                return false;
            }
            boolean contains = false;
            for (AdLoader existed : loaders) {
                if (existed == loader) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        private int getRequestCount() {
            return loaders.size();
        }
    }

    public void loadAdInternal(final Context context, final String requestFrom, final String adPlaceHolder, final int curPosition, final long requestStartTime, final String loadAdStrategy, final String placeholderTag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 marks a fresh request that starts now; a positive value continues an earlier
                // request (for example from `loadAdSwitchProvider`) so the timing covers the whole
                // waterfall.
                final long startTime = requestStartTime == -1 ? System.currentTimeMillis() : requestStartTime;
                final AdRequestState adRequestState;
                if (requestStates.get(adPlaceHolder) != null) {
                    adRequestState = requestStates.get(adPlaceHolder);
                } else {
                    adRequestState = new AdRequestState();
                    requestStates.put(adPlaceHolder, adRequestState);
                }
                int bufferSize = AdSetting.getInstance().getBufferSize(adPlaceHolder);
                int cacheSize = getCacheSize(adPlaceHolder);
                // In-flight loaders count as future cache entries. For example, a buffer size of 3
                // with 1 cached ad and 1 pending loader gives allSize 2 < 3, so one more loader
                // starts; at 2 cached and 1 pending, no load starts unless `isWithinLimit` allows
                // it.
                int allSize = cacheSize + adRequestState.getRequestCount();
                AdLoader adLoader = null;

                // `&&` binds tighter than `||`, so the first clause is "buffer 0 and nothing
                // cached or pending". A zero-buffer placeholder therefore still gets one load when
                // empty.
                if (bufferSize == 0 && allSize == 0 || allSize < bufferSize || AdSetting.getInstance().isWithinLimit(allSize, bufferSize, adPlaceHolder)) {
                    adLoader = createAdLoader(context, requestFrom, adPlaceHolder, curPosition, startTime, loadAdStrategy, placeholderTag);
                    // A no-fill is reported only for strategy-tagged loads; plain preloads that
                    // find no provider stay silent.
                    if (adLoader == null && !TextUtils.isEmpty(loadAdStrategy)) {
                        AdStatistics.reportNoFill(adPlaceHolder, placeholderTag, System.currentTimeMillis() - startTime, loadAdStrategy);
                    }
                }

                if (adLoader != null) {
                    // Only a fresh request is counted as an ad request; continued waterfall steps
                    // were already counted.
                    if (requestStartTime == -1) {
                        AdStatistics.reportAdRequest(adPlaceHolder);
                    }

                    // Added before `load` so that a second call arriving before this load finishes
                    // sees it in `allSize`.
                    adRequestState.addLoader(adLoader);

                    // The timeout and finish listener are attached before `load`, so a loader that
                    // finishes at once still cancels its timeout.
                    startRequestTimeout(adLoader, placeholderTag, startTime, loadAdStrategy, adRequestState);
                    log.i("Begin to load AD !!!");
                    adLoader.load(context, -1, null);
                }
                log.i("loadAd adPlaceHolde=" + adPlaceHolder
                        +", bufferSize=" + bufferSize
                        +", cacheSize=" + cacheSize
                        +", getRequestCount=" + adRequestState.getRequestCount()
                        +", allSize=" + allSize
                        +", hasAdLoader=" + (adLoader != null)
                        );
            }
        });
    }

    /**
     * Arms a 30-second timeout per loader. If the loader is still registered when the timeout
     * fires, it is removed from the request state, which frees its slot in the buffer count, and a
     * fill timeout is reported with the elapsed time.
     */
    private void startRequestTimeout(final AdLoader loader, final String placeholderTag, final long startTime, final String loadAdStrategy, final AdRequestState adRequestState) {
        final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (adRequestState.containsLoader(loader)) {
                        LogFactory.createLog().i("loadAd() AdRequest timeout, force return failed!");
                        adRequestState.removeLoader(loader);
                        AdStatistics.reportFillTimeout(loader.adPlaceHolder, placeholderTag, System.currentTimeMillis() - startTime, loadAdStrategy);
                    }
                }
            };
        if (mainHandler != null) {
            mainHandler.postDelayed(timeoutRunnable, 30 * 1000);
        }
        // Cancels the pending timeout when the loader reports that it has finished; the timeout is
        // removed from the handler by `Runnable` identity.
        loader.setFinishListener(new Runnable() {
                @Override
                public void run() {
                    if (mainHandler != null) {
                        mainHandler.removeCallbacks(timeoutRunnable);
                    }
                }
            });
    }

    public void loadAdView(String requestFrom, final Context context,final String scenario, final String adPlaceHolder, final AlnedexAdCallback callback) {
        LogFactory.createLog().d("loadAdView() - adPlaceholder：" + adPlaceHolder + ", scenario：" + scenario);
        // Passes a null reqID and no waterfall report, so only the placeholder list and
        // cross-placeholder rules are tried.
        final AdModel adModel = getAd(null, adPlaceHolder, scenario, false);
        if (adModel != null) {
            if (callback != null) {
                // On a cache hit `onLoaderReady` runs on the calling thread, while binding and
                // `onAdListLoaded` are posted to the main thread.
                callback.onLoaderReady(adModel.getNativeAd());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindAdView(context, adModel, adPlaceHolder, scenario);
                        final ArrayList<AdModel> adList = new ArrayList<>(1);
                        adList.add(adModel);
                        callback.onAdListLoaded(adList, adPlaceHolder);
                    }
                });
            }
            return;
        }

        loadAdWithCallback(context, requestFrom, adPlaceHolder, new AlnedexAdCallback() {
            @Override
            public void onLoaderReady(IAdLoader adOnceLoader) {
                if (callback != null) {
                    callback.onLoaderReady(adOnceLoader);
                }
            }

            @Override
            public void onAdListLoaded(ArrayList<AdModel> adList, String placeHolder) {
                // When the context is a finishing Activity, views are not built and the ads stay
                // cached, but the caller still gets `onAdListLoaded`.
                boolean isFinishing = context instanceof Activity && ((Activity)context).isFinishing();
                if (!isFinishing) {
                    for (AdModel adModel : adList) {
                        // Removes the freshly cached ad from `adModelCache` and from this
                        // placeholder's list so it cannot be handed out again, then builds its
                        // view.
                        AlnedexAdCache.getInstance().removeAd(adPlaceHolder, adModel.adUUID, false);
                        bindAdView(context, adModel, adPlaceHolder, scenario);
                    }
                }
                if (callback != null) {
                    callback.onAdListLoaded(adList, adPlaceHolder);
                }
            }

            @Override
            public void onAdError(String errMsg, String placeHolder) {
                if (callback != null) {
                    callback.onAdError(errMsg, placeHolder);
                }
            }

            @Override
            public void onAdLoaded(AdModel adModel) {
                if (callback != null) {
                    callback.onAdLoaded(adModel);
                }
            }

            @Override
            public void onAdClicked(AdModel adModel) {
                if (callback != null) {
                    callback.onAdClicked(adModel);
                }
            }
        });
    }

    /**
     * Does nothing if the model already has a view. An ad object that is itself a View is used as
     * is; otherwise a layout is chosen from the native style. Unregistered type-1 ads are then
     * passed through the native ad's `renderAdView` with an asset map, and whatever view results
     * is stored back with `setAdData`.
     */
    private void bindAdView(final Context context, AdModel adModel, final String adPlaceHolder, final String scenario) {
        adModel.scenario = scenario;
        View adView = adModel.getAdView();
        LogFactory.createLog().d("loadAdView() - scenario：" + scenario + "，displayType=" + adModel.displayType + ", adView is null=" + (adView == null));
        if (adView == null) {
            View adContentView;
            if (adModel.getAdObject() instanceof View) {
                adContentView = (View) adModel.getAdObject();
                LogFactory.createLog().d("loadAdView() - View: AdResponse");
            } else {
                adContentView = createAdView(context, adModel, adPlaceHolder);
                LogFactory.createLog().d("loadAdView() - View: Create " + adContentView);
            }
            if (adContentView != null) {
                LogFactory.createLog().d("loadAdView() - reset adView");
                if (1 == adModel.adType && !adModel.isRegister) {
                    HashMap<AlnedexNativeAd.AdAssetType, View> map = AdUtils.createAssetViewMap(adContentView);
                    // A millisecond timestamp used as the view id; two renders in the same
                    // millisecond get the same id.
                    String adVId = "" + System.currentTimeMillis();
                    adContentView = adModel.getNativeAd().renderAdView(adModel, scenario, adVId, null, adContentView, map);
                }
                adModel.setAdData(adModel.getNativeAd(), adModel.getAdObject(), adContentView);
            }
        }
    }

    /**
     * `resolveNativeStyle` is called here, so the show placeholder must already be set (as `getAd`
     * does). Only styles 15, 27, 17 and 19 produce a view; any other style, including 0, 43 and
     * 47, returns null, and `bindAdView` then leaves the model without a view.
     */
    private View createAdView(final Context context, AdModel adModel, final String adPlaceHolder) {
        View adView = null;
        int nativeStyle = resolveNativeStyle(adModel);
        switch (nativeStyle) {
            case 15:
            case 27:
                adView = AdUtils.createView(context, adModel);
                break;
            case 17:
                adView = AdUtils.createFullImageView(context, adModel);
                break;
            case 19:
                adView = AdUtils.createFallbackView(context, adModel);
                break;
        }
        return adView;
    }

    /**
     * A non-negative position skips the providers before it, and a start time other than -1 keeps
     * the request from being counted again.
     */
    public void loadAdSwitchProvider(final Context context, final String requestFrom, final String adPlaceHolder, final int curAdSetPosition, final long requestStartTime, String adStatsStr, String placeholderTag) {
        log.i("loadAdSwitchProvider requestFrom: " + requestFrom + ", adPlaceHolder: " + adPlaceHolder + ", curAdSetPosition: " + curAdSetPosition);
        loadAdInternal(context, requestFrom, adPlaceHolder, curAdSetPosition, requestStartTime, adStatsStr, placeholderTag);
    }

    private boolean isNotExcludedPlaceholder(String adPlaceHolder) {
        return !"5".equals(adPlaceHolder) && !"8".equals(adPlaceHolder) && !"12".equals(adPlaceHolder) && !"17".equals(adPlaceHolder);
    }

    /**
     * `context` is not used; the answer depends only on the configured buffer size.
     */
    private boolean isBufferSizeZero(Context context, String adPlaceHolder) {
        return AdSetting.getInstance().getBufferSize(adPlaceHolder) == 0;
    }


    // Maps the placeholder the ad is shown in to its native style; 0 means no style
    public static int resolveNativeStyle(AdModel adModel) {
        // The show placeholder must be non-null, since a String switch on null throws
        // `NullPointerException`. The result is also written into `adModel.nativeStyle`. For
        // example, show placeholder "5" with displayType 1 gives 47, and "2" with displayType 0
        // gives 17.
        if (adModel == null) {
            return 0;
        }
        String placeHolder = adModel.getShowPlaceHolder();
        switch (placeHolder) {
            case "15":
            case "23": {
                adModel.nativeStyle = 27;
                break;
            }
            case "1":
            case "5": {
                adModel.nativeStyle = (adModel.displayType == 1) ? 47 : 43;
                break;
            }
            case "13": {
                adModel.nativeStyle = 15;
                break;
            }
            case "3":
            case "2": {
                adModel.nativeStyle = (adModel.displayType != 1) ? 17 : 15;
                break;
            }
            case "14": {
                adModel.nativeStyle = 19;
                break;
            }
            default: {
                adModel.nativeStyle = 0;
                break;
            }
        }
        return adModel.nativeStyle;
    }

    /**
     * Cleaning only drops the leading run of stale entries, so the count can still include expired
     * or shown ads behind the first live one.
     */
    public int getCacheSize(String adPlaceHolder) {
        cleanExpiredAds(adPlaceHolder);
        List<String> adUuids = placeholderAdUuids.get(adPlaceHolder);
        return (adUuids != null) ? adUuids.size() : 0;
    }

    /**
     * Always returns a new list, empty for an empty placeholder or a placeholder with no list;
     * UUIDs whose models are missing or expired are left out.
     */
    public List<AdModel> getCachedAds(String adPlaceHolder) {
        List<AdModel> adList;
        if (TextUtils.isEmpty(adPlaceHolder)) {
            adList = new ArrayList<>();
            return adList;
        }
        cleanExpiredAds(adPlaceHolder);
        List<String> adUuids = placeholderAdUuids.get(adPlaceHolder);
        if (adUuids == null) {
            adList = new ArrayList<>();
            return adList;
        }
        adList = new ArrayList<>();
        for (String adUuid : adUuids) {
            AdModel adModel = getAdFromCache(adUuid);
            if (adModel != null) {
                adList.add(adModel);
            }
        }
        return adList;
    }

    /**
     * An expired model is purged from `adModelCache` and from the list of the placeholder it was
     * loaded for, which can differ from the list being read.
     */
    private AdModel getAdFromCache(String adUuid) {
        log.i("get ad from AdModelCache...");
        AdModel adModel = adModelCache.get(adUuid);
        if (adModel == null) {
            log.i("adModel is null");
            return null;
        }
        if (adModel.isExpired()) {
            adModelCache.remove(adUuid);
            List<String> adPlaceHolderAdUUids = placeholderAdUuids.get(adModel.adPlaceHolder);
            int adPlaceHolderCacheSize = (adPlaceHolderAdUUids != null) ? adPlaceHolderAdUUids.size() : 0;
            if (adPlaceHolderCacheSize > 0) {
                adPlaceHolderAdUUids.remove(adModel.adUUID);
            }
            return null;
        }
        log.i("adModel is not timeout, invalid !!!");
        return adModel;
    }

    /**
     * Consumes the list from the front: each UUID examined, including the one returned, is removed
     * from the list. For example, with [a(expired), b(shown), c(valid), d], this returns c and
     * leaves [d]. The models for a and b remain in `adModelCache`.
     */
    private AdModel getUnreadAd(String filterAdPlaceHolder) {
         List<String> adUuids = placeholderAdUuids.get(filterAdPlaceHolder);
         int adUuidSize = (adUuids != null) ? adUuids.size() : 0;
         AdModel mAdModel = null;
         while (adUuidSize > 0) {
             String adUuid = adUuids.remove(0);
             mAdModel = adModelCache.get(adUuid);
             if (mAdModel != null && !mAdModel.isExpired() && !mAdModel.isShow) {
                 break;
             }
             mAdModel = null;
             adUuidSize--;
         }
         if (mAdModel != null) {
             log.i("get Ad from UnreadCache, and the ad is valid !!! mAdModel.toString(): " + mAdModel.toString());
             return mAdModel;
         }
        return null;
    }

    /**
     * Cross-placeholder rules: targets "20" and "8" try list "8" first, and "8" is never borrowed
     * from otherwise. Lists "24" and "17" are closed to targets 13, 3, 14, 2, 15 and 23. Target
     * "1" skips lists "14" and "13" when placeholder "13" has providers, and targets "14"/"13"
     * skip list "3". Lists are visited in `HashMap` key order, which is unspecified, so which
     * placeholder lends an ad is not fixed.
     */
    private AdModel getAdFromAnyPlaceholder(String adPlaceHolder) {
        AdModel adModel = null;
        Set<String> placeholders = placeholderAdUuids.keySet();
        if ("20".equals(adPlaceHolder) || "8".equals(adPlaceHolder)) {
            adModel = getAdForSource("8", adPlaceHolder);
            if (adModel != null) {
                return adModel;
            }
        }
        boolean enableShoppingSearches = AdSetting.getInstance().hasProviders("13");
        for (String placeholder : placeholders) {
            if ("8".equals(placeholder)) {
                continue;
            }
            if (("24".equals(placeholder) || "17".equals(placeholder))
                    && ("13".equals(adPlaceHolder) || "3".equals(adPlaceHolder) || "14".equals(adPlaceHolder) || "2".equals(adPlaceHolder) || "15".equals(adPlaceHolder) || "23".equals(adPlaceHolder))) {
                continue;
            }
            if ("1".equals(adPlaceHolder)) {
                if (enableShoppingSearches && ("14".equals(placeholder) || "13".equals(placeholder))) continue;
            } else if (("14".equals(adPlaceHolder) || "13".equals(adPlaceHolder)) && "3".equals(placeholder)) {
                continue;
            }
            adModel = getAdForSource(placeholder, adPlaceHolder);
            if (adModel != null) {
                return adModel;
            }
        }
        return null;
    }


    /**
     * Checks only the head of the source list; if that ad is expired, shown, unsupported for the
     * target or the wrong size, null is returned even if later entries would fit. A match is
     * removed from the source list but stays in `adModelCache`.
     */
    private AdModel getAdForSource(String fromPlaceholder, String targetPlaceholder) {
        List<String> adUuids = placeholderAdUuids.get(fromPlaceholder);
        if (ListUtils.isEmpty(adUuids)) {
            return null;
        }

        String adUuid = adUuids.get(0);
        if (adUuid != null) {
            AdModel adModel = adModelCache.get(adUuid);
            if (adModel == null || adModel.isExpired() || adModel.isShow) {
                return null;
            }

            boolean isSdkReady = isAdSourceReady(targetPlaceholder, adModel.adSource, adModel.adType);
            boolean isTypeMatch = isAdTypeMatch(targetPlaceholder, adModel);

            if (isSdkReady && isTypeMatch) {
                adUuids.remove(adUuid);
                return adModel;
            }
        }
        return null;
    }

    /**
     * adType 为 2 的广告在 13/20/8/17/12 位需要特定宽高比，不匹配时返回 false
     */
    private boolean isAdTypeMatch(String targetPlaceholder, AdModel adModel) {
        // Only type-2 ads are constrained; other types and other target placeholders always match.
        // The ratio is compared as an exact string, so "300:250" passes while "300x250" does not.
        if (adModel.adType == 2) {
            switch (targetPlaceholder) {
                case "13":
                    return "320:50".equals(adModel.adWidthRatioHeigh);
                case "20":
                case "8":
                case "17":
                case "12":
                    return "300:250".equals(adModel.adWidthRatioHeigh) && !"Adtiming".equals(adModel.adSource);
            }
        }
        return true;
    }

    /**
     * `getAdFromAnyPlaceholder` removes the found UUID from its source list; `putAdToCache` then
     * re-appends it under the ad's load placeholder. For example, source list [a, b] with a found
     * ends as [b, a], so the check keeps the ad but moves it to the back.
     */
    public boolean hasAvailableAd(String adPlaceHolder) {
        AdModel adModel = getAdFromAnyPlaceholder(adPlaceHolder);
        boolean isValid = adModel != null && !adModel.isExpired();
        if (isValid) {
            putAdToCache(adModel.adPlaceHolder, adModel);
        }
        return isValid;
    }
    /**
     * Dispatches on the ad's source name to that SDK's own support rule; unknown sources return
     * false, and a null source makes the switch throw.
     */
    private static boolean isAdSourceReady(String placeholder, String adSource, int adType) {
        switch (adSource) {
            case "Adtiming":
                return AdtimingAd.isAdTypeSupported(placeholder, adType);

            case "Kika":
                return KikaAd.isSupportedAdType(placeholder, adType);

            case "Baidu":
                return BaiduAd.isPlacementAllowed(placeholder, adType);

            case "Google":
            case "AdMob":
            case "DoubleClick":
                return GoogleAdNative.supportsAdType(placeholder, adType);

            case "Facebook":
                return FBAdNative.isPlacementAllowedFb(placeholder, adType);

            case "Malacca":
                return MalaccaAdNative.isSupportedAdPosition(placeholder, adType);

            case "Mopub":
                return MopubAd.isSupportedAdType(placeholder, adType);
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, so loading the same UUID twice lists it twice under
     * the placeholder; a later model with the same UUID replaces the earlier one in
     * `adModelCache`.
     */
    public void putAdsToCache(String placeHolder, ArrayList<AdModel> adList) {
        int curFillSize = (adList != null) ? adList.size() : 0;
        if (TextUtils.isEmpty(placeHolder) || curFillSize <= 0) {
            log.i("adPlaceHolder is null or adSize = " + curFillSize);
            return;
        }

        List<String> adUuids = placeholderAdUuids.get(placeHolder);
        if (adUuids == null) {
            adUuids = new ArrayList<String>();
            placeholderAdUuids.put(placeHolder, adUuids);
        }
        log.i("put Ad To UnreadCache, adSize: " + curFillSize);
        for (int i = 0; i < curFillSize; i++) {
            adUuids.add(adList.get(i).adUUID);
            adModelCache.put(adList.get(i).adUUID, adList.get(i));
        }
    }

    /**
     * Unlike `putAdsToCache`, skips UUIDs already listed for this placeholder and then leaves
     * `adModelCache` unchanged for them.
     */
    public void putAdToCache(String placeholder, AdModel adModel) {
        if (TextUtils.isEmpty(placeholder) || adModel == null) {
            return;
        }
        List<String> adUuids = placeholderAdUuids.get(placeholder);
        if (adUuids == null) {
            adUuids = new ArrayList<String>();
            placeholderAdUuids.put(placeholder, adUuids);
        }
        if (!adUuids.contains(adModel.adUUID)) {
            adUuids.add(adModel.adUUID);
            adModelCache.put(adModel.adUUID, adModel);
        }
    }

    /**
     * Only the UUID is taken out of the load placeholder's list; the model stays in `adModelCache`
     * until `removeAd`, `removeShownAd` or `clearExpiredCache` drops it.
     */
    public void removeCachedAd(AdModel adModel) {
        if (adModel != null) {
            List<String> adUuids = placeholderAdUuids.get(adModel.adPlaceHolder);
            int adUuidsSize = (adUuids != null) ? adUuids.size() : 0;
            if (adUuidsSize > 0) {
                adUuids.remove(adModel.adUUID);
            }
        }
    }

    /**
     * Scans from the front and stops at the first live ad, so only the leading run of missing,
     * expired or shown entries is removed. For example, [x(expired), y(valid), z(expired)] becomes
     * [y, z]. Entries are first set to null and then removed through the iterator, which avoids
     * shifting indexes during the scan.
     */
    private void cleanExpiredAds(String adPlaceHolder) {
        List<String> adUuids = placeholderAdUuids.get(adPlaceHolder);
        int adUuidsSize = (adUuids != null) ? adUuids.size() : 0;
        if (adUuidsSize > 0) {
            List<String> adIdsToRemove = new ArrayList<String>();
            int i;
            for (i = 0; i < adUuidsSize; i++) {
                String adUuid = adUuids.get(i);
                AdModel adModel = adModelCache.get(adUuid);
                if (adModel != null) {
                    if (adModel.isExpired() || adModel.isShow) {
                        adUuids.set(i, null);
                        adIdsToRemove.add(adUuid);
                        continue;
                    }
                    break;
                }
                adUuids.set(i, null);
                adIdsToRemove.add(adUuid);
            }
            if (adIdsToRemove.size() > 0) {
                for (String adId: adIdsToRemove) {
                    adModelCache.remove(adId);
                }

                Iterator<String> iterator = adUuids.iterator();
                while (iterator.hasNext()) {
                    String adUuid = iterator.next();
                    if (adUuid == null) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Walks the provider chain from `curPosition` until one yields a native ad, and the returned
     * loader records that position. For example, if position 0 is unsupported for this placeholder
     * and position 1 works, the loader gets position 1. The loop ends with null when `getProvider`
     * runs past the chain.
     */
    private AdLoader createAdLoader(Context context, String requestFrom, final String adPlaceHolder, int curPosition, long requestStartTime, String adStatsStr, String placeholderTag) {
        if (TextUtils.isEmpty(adPlaceHolder)) {
            log.i("adPlaceHolder is null !!!");
            return null;
        }

        while (true) {
            AdProvider adProvider = AdSetting.getInstance().getProvider(adPlaceHolder, curPosition);
            if (adProvider != null) {
                log.i("createAdLoader ad adPlaceholder: "+ adPlaceHolder + ", adProvider: " + adProvider);

                AlnedexNativeAd nativeAd = createNativeAd(context, adPlaceHolder, adProvider);
                if (nativeAd != null) {
                    return new AdLoader(requestFrom, adPlaceHolder, adProvider, curPosition, nativeAd, requestStartTime, adStatsStr, placeholderTag);
                }

                curPosition++;
            } else {
                log.i("mAdProvider is null !!!");
                return null;
            }
        }
    }

    /*
     * 只会拉取一次 该次拉取的 AdProvider 由外部指定
     * */
    private AdOnceLoader createOnceLoader(Context context, String requestFrom, final String adPlaceHolder, AdProvider adProvider) {
        // Returns null here only when both are missing; a provider that is present with an empty
        // placeholder still goes on to `createNativeAd`.
        if (TextUtils.isEmpty(adPlaceHolder) && adProvider == null) {
            log.i("adPlaceHolder or adProvider is null !!!");
            return null;
        }

        log.i("createAdLoader ad adPlaceholder: "+ adPlaceHolder + ", adProvider: " + adProvider);

        AlnedexNativeAd nativeAd = createNativeAd(context, adPlaceHolder, adProvider);
        if (nativeAd != null) {
            return new AdOnceLoader(requestFrom, adPlaceHolder, adProvider, nativeAd);
        }
        return null;
    }


    /**
     * Support is checked with the provider's display name, while the SDK is chosen by its `name`
     * field. A provider whose name matches no case, or whose SDK cannot be used right now, returns
     * null, and callers then move to the next provider.
     */
    private AlnedexNativeAd createNativeAd(Context context, String adPlaceHolder, AdProvider adProvider) {
        AlnedexNativeAd nativeAd = null;
        boolean adSupport = isAdSourceReady(adPlaceHolder, adProvider.getDisplayName(), adProvider.type);
        if (!adSupport) {
            log.d("createRealAdNative failed! adPlaceHolder: " + adPlaceHolder + ", adProvider: " + adProvider);
            return null;
        }

        switch (adProvider.name) {
            case "Adtiming":
                // While the SDK is not initialized, no ad is created, and re-init runs at most
                // once per 10 seconds. For example, re-init at t=0 s, null with no init at t=5 s,
                // and re-init again at t=12 s.
                if (AdtimingAd.isSdkInitialized()) {
                    nativeAd = new AdtimingAd(adProvider, adPlaceHolder);
                } else if (System.currentTimeMillis() - lastAdtimingInitTime > 10_000L) {
                    lastAdtimingInitTime = System.currentTimeMillis();
                    AdtimingAd.initSdkWithDefaultKey(context);
                }
                break;

            case "Baidu":
                if (!BaiduAd.isInitialized()) BaiduAd.initSdk(context);
                nativeAd = new BaiduAd(adProvider, adPlaceHolder);
                break;

            case "Google":
                // For these placeholders, type-2 providers must have a parsed ratio whose second
                // value is from 166 to 480, and at most 250 for "8". For example, a second value
                // of 300 gives a Google ad for "20" but null for "8".
                if ("8".equals(adPlaceHolder)
                        || "20".equals(adPlaceHolder)
                        || "12".equals(adPlaceHolder)
                        || "17".equals(adPlaceHolder)
                        || "24".equals(adPlaceHolder)) {
                    if (2 == adProvider.type) {
                        int[] size = AdSetting.getInstance().parseRatio(adProvider);
                        if (size != null && size.length >= 2 && size[1] <= 480 && size[1] >= 166
                                && (!"8".equalsIgnoreCase(adPlaceHolder) || size[1] <= 250)) {

                            nativeAd = new GoogleAdNative(context, adProvider, adPlaceHolder);
                        }
                    } else {
                        nativeAd = new GoogleAdNative(context, adProvider, adPlaceHolder);
                    }
                } else {
                    nativeAd = new GoogleAdNative(context, adProvider, adPlaceHolder);
                }
                break;

            case "Facebook":
                nativeAd = new FBAdNative(context, adProvider, adPlaceHolder);
                break;

            case "Kika":
                nativeAd = new KikaAd(context, adProvider, adPlaceHolder);
                break;

            case "Malacca":
                nativeAd = new MalaccaAdNative(context, new AdParm(context, adProvider.unitId, 1, adPlaceHolder), adPlaceHolder);
                break;

            case "Mopub":
                if (!MopubAd.isSdkInitialized()) MopubAd.initSdk(context);
                nativeAd = new MopubAd(context, adProvider, adPlaceHolder);
                break;
        }
        log.d("createRealAdNative " + ((nativeAd == null) ? "failed" : "success") + "! adPlaceHolder: " + adPlaceHolder + ", adProvider: " + adProvider);
        return nativeAd;
    }

    /**
     * Returns false when the placeholder has no providers. Placeholder "15" is filled up to its
     * show limit and every other placeholder up to its buffer size. For example, a buffer size of
     * 2 with 1 clean cached ad gives true.
     */
    private boolean shouldPreLoad(String adPlaceholder) {
        boolean ret = false;
        boolean isEnable = AdSetting.getInstance().hasProviders(adPlaceholder);
        int bufferSize = 0;
        int cacheSize = 0;
        if (isEnable) {
            bufferSize = AdSetting.getInstance().getBufferSize(adPlaceholder);
            cacheSize = getCacheSize(adPlaceholder);
            if ("15".equals(adPlaceholder)) {
                ret = (cacheSize < AdSetting.getInstance().getShowLimit(adPlaceholder));
            } else {
                ret = (cacheSize < bufferSize);
            }
            LogFactory.createLog().i("isShouldPreLoadAd adPlaceHoler=" + adPlaceholder
                    + " isEnable=" + isEnable
                    + " bufferSize=" + bufferSize
                    + " cacheSize=" + cacheSize
                    + " ret=" + ret);
        }

        return ret;
    }

    /**
     * Acts only on ads flagged as shown: the model leaves `adModelCache`, and the UUID leaves the
     * given placeholder's list if one is given.
     */
    public void removeShownAd(String adPlaceholder, String adUuid) {
        if (TextUtils.isEmpty(adUuid)) {
            return;
        }
        AdModel adModel = adModelCache.get(adUuid);
        if (adModel == null || !adModel.isShow) {
            return;
        }
        adModelCache.remove(adUuid);
        if (!TextUtils.isEmpty(adPlaceholder)) {
            List<String> adUuids = placeholderAdUuids.get(adPlaceholder);
            int adUuidsSize = (adUuids != null) ? adUuids.size() : 0;
            if (adUuidsSize > 0) {
                adUuids.remove(adUuid);
            }
        }
    }

    /**
     * Returns whether the model was removed from `adModelCache`. With `shownOnly` false, any
     * cached ad is removed, as `loadAdView` does for ads it binds right away.
     */
    public boolean removeAd(String adPlaceholder, String adUuid, boolean shownOnly) {
        if (TextUtils.isEmpty(adUuid)) {
            return false;
        }
        AdModel adModel = adModelCache.get(adUuid);
        if (adModel == null) {
            return false;
        }
        if (shownOnly && !adModel.isShow) {
            return false;
        }
        boolean removed = (adModelCache.remove(adUuid) != null);
        if (!TextUtils.isEmpty(adPlaceholder)) {
            List<String> adUuids = placeholderAdUuids.get(adPlaceholder);
            int adUuidsSize = (adUuids != null) ? adUuids.size() : 0;
            if (adUuidsSize > 0) {
                adUuids.remove(adUuid);
            }
        }
        return removed;
    }

    /**
     * Drops shown models and models that no placeholder list references. It does not test expiry
     * and does not touch the lists themselves, so a listed expired ad survives until a lookup
     * purges it. It also clears pending statistics and calls `BaiduAd.resetInitialized`.
     */
    public void clearExpiredCache() {
        for (Iterator<Map.Entry<String, AdModel>> iterator = adModelCache.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, AdModel> entry = iterator.next();
            AdModel adModel = entry.getValue();
            if (adModel == null || adModel.isShow) {
                iterator.remove();
                continue;
            }
            boolean hasCache = false;
            for (Map.Entry<String, List<String>> entryPlaceholder : placeholderAdUuids.entrySet()) {
                List<String> adUuids = entryPlaceholder.getValue();
                if (adUuids != null && adUuids.contains(adModel.adUUID)) {
                    hasCache = true;
                    break;
                }
            }
            if (!hasCache) {
                iterator.remove();
            }
        }
        AdStatistics.clearPending();
        BaiduAd.resetInitialized();
    }

    public boolean isInterstitialAllowed(Context context, String adPlaceholder) {
        // Each placeholder gets its own pair of preference keys, so frequency is tracked per
        // placeholder.
        String timeKey = String.format("interstitial_time_%s", adPlaceholder);
        String countKey = String.format("interstitial_count_%s", adPlaceholder);
        return checkInterstitialFrequency(context, adPlaceholder, timeKey, countKey);
    }

    public void recordInterstitialShown(Context context, String adPlaceholder) {
        String timeKey = String.format("interstitial_time_%s", adPlaceholder);
        String countKey = String.format("interstitial_count_%s", adPlaceholder);
        incrementInterstitialCount(context, timeKey, countKey);
    }

    /**
     * Sets the count to offset + 1, which by `checkInterstitialFrequency`'s rule is the slot just
     * after the first allowed show.
     */
    public void forceRecordInterstitialShown(Context context, String adPlaceholder) {
        String timeKey = String.format("interstitial_time_%s", adPlaceholder);
        String countKey = String.format("interstitial_count_%s", adPlaceholder);
        int offset = AdSetting.getInstance().getOffset(adPlaceholder);
        SharedPreferenceStorage.putIntAsync(context, countKey, offset + 1);
        SharedPreferenceStorage.putLongAsync(context, timeKey, System.currentTimeMillis());
    }

    /**
     * No providers or a negative frequency blocks, and 0 allows every time. Otherwise the count
     * must reach `offset`, and then every (frequency + 1)-th count is allowed. For example, with
     * frequency 2 and offset 1: count 0 gives false, 1 gives true, 2 and 3 give false, and 4 gives
     * true. The count counts as 0 when the last show was not on today's date.
     */
    private boolean checkInterstitialFrequency(Context context, String adPlaceholder, String timeKey, String countKey) {
        if (!AdSetting.getInstance().hasProviders(adPlaceholder)) {
            return false;
        }

        int frequency = AdSetting.getInstance().getFrequency(adPlaceholder);
        int offset = AdSetting.getInstance().getOffset(adPlaceholder);
        if (frequency < 0) {
            return false;
        }
        if (frequency == 0) {
            return true;
        }

        long lastShownTime = SharedPreferenceStorage.getLong(context, timeKey);
        int currentCount;
        if (DatesUtils.areSameDayMill(System.currentTimeMillis(), lastShownTime)) {
            currentCount = SharedPreferenceStorage.getInt(context, countKey);
        } else {
            currentCount = 0;
        }

        boolean shouldShow;
        if (currentCount < offset) {
            shouldShow = false;
        } else if (currentCount == offset || currentCount % (frequency + 1) == offset % (frequency + 1)) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }
        return shouldShow;
    }

    /**
     * The count restarts at 1 on the first show of a new day. Both values are written
     * asynchronously, so a check made right after may still read the old values.
     */
    private void incrementInterstitialCount(Context context, String timeKey, String countKey) {
        long lastShownTime = SharedPreferenceStorage.getLong(context, timeKey);
        int currentCount;
        if (DatesUtils.areSameDayMill(System.currentTimeMillis(), lastShownTime)) {
            currentCount = SharedPreferenceStorage.getInt(context, countKey);
        } else {
            currentCount = 0;
        }
        currentCount++;
        SharedPreferenceStorage.putIntAsync(context, countKey, currentCount);
        SharedPreferenceStorage.putLongAsync(context, timeKey, System.currentTimeMillis());
    }

}

/*
 * Keeps an in-memory list of offline ads, backed by a file cache named "OfflineAdCache", and hands
 * them out by size type. hasAd and getOfflineAd first require a network, then lazily reload the
 * list from disk, then look up an ad; getOfflineAd also removes the ad it returns and wraps it as
 * an AdModel. When no usable ad of the asked type is left, triggerFill requests more through a
 * one-shot loader, appends the returned Ads objects, preloads their background images and writes
 * the list back to disk. All state is static, so init must run first to give disk reads and writes
 * a context.
 */
package com.misadex.ad.OfflineAd;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.AlnedexAdFillCallback;
import com.misadex.ad.AdOnceLoader;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.MalaccaAd.MalaccaAdNative;
import com.misadex.malacca.Ad.AdParm;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线广告管理者
 * <p>
 *
 * 计算有无离线广告
 * <p>
 * <p>
 */

public class OfflineAdManager {
    /**
     * Application context from init; while it is null, disk reads return an empty list and saves
     * are skipped.
     */
    private static Context appContext = null;
    /**
     * Stays null until the first reload; after that a disk read or fill always sets it to a list,
     * possibly empty.
     */
    private static ArrayList<Ads> offlineAds = null;
    private static ArrayList<String> adTypes = null;
    /**
     * Set while an async write is in flight and cleared in its callback; reads that happen
     * meanwhile return an empty list instead of the file contents.
     */
    private static boolean saving = false;

    static void saveCache() {
        saveCacheToDisk();
    }

    /**
     * Keeps the application context rather than the caller's, so the static field does not hold on
     * to an activity.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();

    }

    public static void persist() {
        saveCacheToDisk();
    }

    /**
     * These two throttle triggerFill: at most one fill request runs at a time, and a new one
     * starts at least 15000 ms after the last start.
     */
    private static boolean fillInProgress = false;
    private static long lastFillTime = 0;

    /**
     * Checks without consuming: the ad found stays in the list. Expired or unusable ads met while
     * searching are pruned as a side effect, and a miss starts a background fill.
     */
    public static boolean hasAd(String sizeType) {
        boolean hasEnv = NetworkUtil.isNetworkAvailable(appContext);
        if(!hasEnv) return  false;

        // Maps the caller's size code to an offline type, for example "24" becomes "3". A code
        // outside the switch gives null, so the method returns false. sizeType must be non-null,
        // because the switch throws NullPointerException on null.
        sizeType = normalizeSizeType(sizeType);
        if (TextUtils.isEmpty(sizeType)) return false;
        if (!isLoaded()) reloadOfflineAds();
        Ads ads = findAd(sizeType);
        boolean result = ads != null;
        if (!result) {
            triggerFill(appContext, sizeType);
        }
        return result;
    }

    /**
     * Unlike hasAd, a size code that does not map gives a null filter, and the refill below then
     * asks for all types.
     */
    public static AdModel getOfflineAd(final Context context, String serviceUrl, String sizeType) {
        boolean hasEnv = NetworkUtil.isNetworkAvailable(context);
        if(!hasEnv) return  null;

        if (!isLoaded()) reloadOfflineAds();
        String filterSize = normalizeSizeType(sizeType);

        // Removes the ad from the list before anything else, so two calls never hand out the same
        // cached ad.
        final Ads bestAd = pollAd(filterSize);
        LogFactory.createLog().d("getOfflineAd: ads = " + bestAd);

        // Looks again after the removal, so taking the last ad of a type starts a refill at once.
        Ads recheck = findAd(filterSize);
        if (recheck == null) {
            triggerFill(context, filterSize);
        }

        // The type check uses the ad's own sizeType. Source "3" passes only for filter "3" or "2".
        // Source "2" or "1" passes for any filter, and any other source fails.
        if (bestAd != null && isSizeTypeMatch(bestAd.sizeType, filterSize)) {
            // Passes null size types because this native object only turns a cached Ads into a
            // model here; it is not used to make a request.
            AdParm parm = buildAdParm(context,null);
            MalaccaAdNative adNative = MalaccaAdNative.create(context, parm, sizeType, new AlnedexAdCallback() {
                @Override
                public void onLoaderReady(IAdLoader loader) {
                }

                @Override
                public void onAdLoaded(AdModel adModel) {
                }

                @Override
                public void onAdClicked(AdModel adModel) {
                    // isShow works as a once-only flag, so repeated clicks on the same model
                    // report the show a single time.
                    if (adModel != null && !adModel.isShow) {
                        adModel.isShow = true;
                        AdStatistics.reportAdShowed(context, adModel);
                    }
                }

                @Override
                public void onAdListLoaded(ArrayList<AdModel> adModels, String requestId) {
                }

                @Override
                public void onAdError(String error, String requestId) {
                }
            });
            // Uses the caller's original sizeType, not the normalized one.
            AdModel retAdModel = adNative.createOfflineModel(bestAd, serviceUrl, sizeType);
            LogFactory.createLog().d("getOfflineAd: retAdModel = " + retAdModel);
            return retAdModel;
        }
        return null;
    }

    /**
     * Requires offlineAds to be loaded. The empty check avoids a search, and when findAd returns
     * null, removing null leaves the list unchanged.
     */
    private static Ads pollAd(String sizeType) {
        // 取得的广告从缓存中删除
        if (offlineAds.size() == 0) {
            return null;
        }

        Ads bestAd = findAd(sizeType);

        offlineAds.remove(bestAd);

        return bestAd;
    }

    /**
     * With sizeType null the request asks for every known type, which gives "2,3,5" through
     * joinTypes. The first call always passes the time check because lastFillTime starts at 0.
     */
    private static void triggerFill(final Context context, String sizeType) {
        long nowTime = System.currentTimeMillis();
        boolean pullApi = (!fillInProgress && (nowTime - lastFillTime >= 15000));
        if (pullApi) {
            fillInProgress = true;
            lastFillTime = nowTime;
            String typeArg = sizeType != null ? sizeType : joinTypes(getAdTypes());
            LogFactory.createLog().d("triggerFillAds: 离线广告开始补仓");

            requestFill(context, typeArg, new AlnedexAdFillCallback() {
                @Override
                public void onAdsLoaded(ArrayList<AdModel> adModels) {
                    LogFactory.createLog().d("triggerFillAds: 离线广告补仓成功");
                    // Covers a fill that returns before any disk reload has set the list.
                    if(offlineAds == null){
                        offlineAds = new ArrayList<>(adModels.size());
                    }
                    for (AdModel adModel : adModels) {
                        Object adObject = adModel.getAdObject();
                        // Only results whose ad object is an Ads are kept. Other models are
                        // dropped and their images are not preloaded.
                        if(adObject instanceof Ads){
                            offlineAds.add((Ads)adObject);
                            GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                        }
                    }
                    // Persists right after appending. If a write is already in flight, this save
                    // is skipped rather than queued.
                    saveCache();
                    fillInProgress = false;
                }

                @Override
                public void onAdFailed() {
                    LogFactory.createLog().d("triggerFillAds: 离线广告补仓失败");
                    fillInProgress = false;
                }
            });
        }
    }

    /**
     * Returns the first usable ad matching sizeType and stops there, so unusable ads after the
     * match are only pruned on a later search. They are collected and removed after the loop,
     * because removing inside the for-each would throw ConcurrentModificationException.
     */
    private static Ads findAd(String sizeType) {
        Ads bestAd = null;
        List<Ads> expiredAds = null;
        for (Ads ad : offlineAds) {
            if (!isUsable(ad)) {
                if (expiredAds == null) {
                    expiredAds = new ArrayList<>();
                }
                expiredAds.add(ad);
                continue;
            }
            if (ad.matchesOfflineType(sizeType)) {
                bestAd = ad;
                break;
            }
        }
        if (expiredAds != null) {
            offlineAds.removeAll(expiredAds);
        }
        return bestAd;
    }

    /**
     * Built lazily once. It serves as the set of types a cached ad must match to stay usable, and
     * as the default request list.
     */
    private static List<String> getAdTypes() {
        if (adTypes == null) {
            adTypes = new ArrayList<>();
            adTypes.add("2");
            adTypes.add("3");
            adTypes.add("5");
        }
        return adTypes;
    }

    /**
     * Several codes collapse to the same offline type, for example "12", "8" and "17" all map to
     * "3", and "20" maps to "2".
     */
    private static String normalizeSizeType(String sizeType) {
        switch (sizeType) {
            case "20":
                return "2";
            case "24":
            case "12":
                return "3";
            case "8":
            case "17":
                return "3";
            default:
                return null;
        }
    }

    /**
     * Returns null for an empty list. For example, ["2","3","5"] gives "2,3,5". The builder size
     * is only an initial capacity.
     */
    private static String joinTypes(List<String> types) {
        if (types == null || types.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(types.size());
        sb.append(types.get(0));
        for (int i = 1, count = types.size(); i < count; i++) {
            sb.append(",");
            sb.append(types.get(i));
        }
        return sb.toString();
    }

    private static boolean isLoaded() {
        return offlineAds != null;
    }

    /**
     * An ad stays usable only if it lists offline types, matches at least one of 2, 3 or 5, and is
     * not expired.
     */
    private static boolean isUsable(Ads ad) {
        if (ad == null) return false;
        if (TextUtils.isEmpty(ad.offlineAdTypes)) return false;

        boolean matched = false;
        for (String type : getAdTypes()) {
            if (ad.matchesOfflineType(type)) {
                matched = true;
                break;
            }
        }
        return matched && !ad.isExpired();
    }

    private static boolean isSizeTypeMatch(String source, String filter) {
        if ("3".equalsIgnoreCase(source)) {
            return "3".equalsIgnoreCase(filter) || "2".equalsIgnoreCase(filter);
        }
        return "2".equalsIgnoreCase(source) || "1".equalsIgnoreCase(source);
    }

    /**
     * Replaces the whole in-memory list, so this runs only while the list is null.
     */
    private static void reloadOfflineAds() {
        offlineAds = readOfflineAdsFromDisk();
    }

    private static ArrayList<Ads> readOfflineAdsFromDisk() {
        LogFactory.createLog().d("loadOfflineAdFromDisk");
        if (appContext == null) {
            LogFactory.createLog().d("离线广告模块未初始化，加载磁盘数据失败");
            return new ArrayList<>();
        }
        // Skips the read while a save is running and returns an empty list instead.
        Object json = saving ? null : ObjectSaveUtils.readFromFileCache(appContext, "OfflineAdCache");
        ArrayList<Ads> ads = null;
        if (json != null) {
            try {
                ads = (ArrayList<Ads>) json;
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
        }
        // Never returns null, so after any reload isLoaded is true and the file is not read again
        // in this process.
        return (ads == null ? new ArrayList<Ads>() : ads);
    }

    private static void saveCacheToDisk() {
        LogFactory.createLog().d("saveCacheToDisk");
        if (offlineAds == null || appContext == null) {
            return;
        }
        // Checking and setting saving under the class lock lets only one of several callers start
        // a write.
        synchronized (OfflineAdManager.class) {
            if (saving) {
                return;
            }
            saving = true;
            // Writes a snapshot copy, so later additions or removals on offlineAds do not change
            // the data being written.
            ObjectSaveUtils.asyncWriteToFileCache(appContext, "OfflineAdCache", new ArrayList<>(offlineAds), new ObjectSaveUtils.IFileCache() {
                @Override
                public void onCacheResponse(int resultCode, Object data) {
                    saving = false;
                    LogFactory.createLog().d("asyncWriteToFileCache: resultCode = " + resultCode);
                }
            });
        }
    }

    /**
     * Loads once through a fixed provider and sends the result to callback: onAdsLoaded for a
     * list, onAdFailed for an error. Request, response and fill statistics are reported along the
     * way.
     */
    private static void requestFill(final Context context, final String sizeTypes, final AlnedexAdFillCallback callback) {
        AdProvider provider = buildProvider();
        AdParm parm = buildAdParm(context, sizeTypes);
        MalaccaAdNative originNative = new MalaccaAdNative(context, parm, "-1");
        AdOnceLoader loader = new AdOnceLoader(
                "-1",
                "OFFLINE_AD",
                provider,
                originNative);
        loader.load(context, 0, new AlnedexAdCallback() {
            // Captured when the callback is created, just before load starts, so durations span
            // the whole request.
            private long startTime = System.currentTimeMillis();

            @Override
            public void onLoaderReady(IAdLoader loader) {
                AdStatistics.reportAdRequest("-1");
            }

            @Override
            public void onAdLoaded(AdModel adModel) {
            }

            @Override
            public void onAdListLoaded(ArrayList<AdModel> adModels, String requestId) {
                long duration = System.currentTimeMillis() - startTime;
                AdStatistics.reportRequestResponse(requestId, 10, adModels.size(),
                        "MalaccaOffline", "-1", duration);
                AdStatistics.reportRequestFill("-1", duration);
                if (callback != null) {
                    callback.onAdsLoaded(adModels);
                }
            }

            @Override
            public void onAdClicked(AdModel adModel) {
            }

            @Override
            public void onAdError(String errMsg, String requestId) {
                // Reports a response with zero ads so failed requests are counted next to the
                // successful ones.
                AdStatistics.reportRequestResponse(requestId, 10,
                        0,
                        "MalaccaOffline", "-1",
                        System.currentTimeMillis() - startTime);
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
    }

    private static AdProvider buildProvider() {
        AdProvider provider = new AdProvider();
        provider.unitId = "-1";
        provider.name = "MalaccaOffline";
        return provider;
    }

    /**
     * Every offline request uses the same fixed arguments. Only sizeTypes changes: a type list for
     * fills, null for wrapping a cached ad.
     */
    private static AdParm buildAdParm(Context context, String sizeTypes) {
        return new AdParm(context, "-1", 10, true, sizeTypes, "-1");
    }
}

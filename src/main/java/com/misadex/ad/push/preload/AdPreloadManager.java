/*
 * Preloads ads for ad spaces named in push messages, keeping each space's cache at its configured
 * buffer size. preload checks each model: the space must have providers, no load or retry may be
 * pending for it, and its valid cache must not be full. Only then does startLoad fetch ads from
 * the model's providers. A successful load stores the ads and loads again while the buffer is
 * still short. A failure schedules delayed retries on the main looper, up to the model's retry
 * count. The loading list, pending retry tasks and retry counts are plain collections with no
 * locking, and together they keep each space to one active load or wait.
 */
package com.misadex.ad.push.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misadex.AdModel;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送广告加载、缓存管理者
 * <p>
 * <p>
 */

public class AdPreloadManager {

    private static final AdPreloadManager instance = new AdPreloadManager();

    /**
     * Space IDs with a load in flight; one is added in startLoad and removed when a result or
     * error arrives.
     */
    private List<String> loadingSpaces;
    /**
     * Pending retry Runnables by space ID; an entry blocks new preloads for that space until its
     * task runs.
     */
    private HashMap<String, Runnable> delayedTasks;
    /**
     * Failed attempts per space. Cleared only when loading ends, so re-loads after success do not
     * reset it.
     */
    private HashMap<String, Integer> retryCounts;
    private Handler handler;

    private AdPreloadManager() {
        loadingSpaces = new ArrayList<>();
        delayedTasks = new HashMap<>();
        retryCounts = new HashMap<>();
        // Bound to the main looper, so retry tasks run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static AdPreloadManager getInstance() {
        return instance;
    }

    public void preload(Context context, List<AdPreloadModel> models) {
        if (models == null || models.size() == 0) return;

        for (AdPreloadModel model : models) {
            preloadOne(context, model);
        }
    }

    private void preloadOne(final Context context, final AdPreloadModel model) {
        if (model == null) return;
        // Rejects models without an ad space ID.
        if (!model.isValid()) return;

        final String spaceId = model.getAdSpaceId();

        if (!AdSetting.getInstance().hasProviders(spaceId)) {
            LogFactory.createLog().d(spaceId + " 广告位未开启，忽略指令");
            return;
        }

        if (isLoading(spaceId) || isDelayed(spaceId)) {
            LogFactory.createLog().d(spaceId + " 广告位正在加载或正在等待，忽略指令");
            return;
        }

        if (isBufferFull(context, model)) {
            LogFactory.createLog().d(spaceId + " 广告位缓存已满，忽略指令");
            return;
        }

        startLoad(context, model);
    }

    private boolean isLoading(String spaceId) {
        return loadingSpaces.contains(spaceId);
    }

    private boolean isDelayed(String spaceId) {
        return delayedTasks.containsKey(spaceId);
    }

    /**
     * Ads expiring within the model's TTL are not counted. For example, with bufferSize 3, four
     * cached ads and two expiring soon, 4 − 2 = 2 < 3, so the buffer is not full.
     */
    private boolean isBufferFull(Context context, AdPreloadModel model) {
        String spaceId = model.getAdSpaceId();
        List<AdModel> cachedAds = AlnedexAdCache.getInstance().getCachedAds(spaceId);
        final int bufferSize = AdSetting.getInstance().getBufferSize(spaceId);
        LogFactory.createLog().d(spaceId + " 广告位bufferSize = " + bufferSize + " 缓存数 = " + (cachedAds == null ? 0 : cachedAds.size()));
        // The quick path skips counting when there are plainly fewer cached ads than the buffer
        // size.
        if (cachedAds == null || cachedAds.size() < bufferSize) {
            LogFactory.createLog().d(spaceId + " 广告位缓存未满");
            return false;
        }
        // 缓存已满
        // 排除即将过期的广告
        int expiredCount = 0;
        for (AdModel ad : cachedAds) {
            if (ad.isExpiringWithin(model.getTtlLeft())) {
                expiredCount++;
            }
        }
        boolean isBufferFull = (cachedAds.size() - expiredCount) >= bufferSize;
        LogFactory.createLog().d(spaceId + " 缓存数：" + cachedAds.size() + " 将过期缓存数 " + expiredCount + " 有效缓存是否已满：" + isBufferFull);
        return isBufferFull;
    }

    private void startLoad(final Context context, final AdPreloadModel model) {
        final String spaceId = model.getAdSpaceId();
        // Marked before the request starts, so a preload arriving during the load is ignored.
        loadingSpaces.add(spaceId); // 标记正在加载
        LogFactory.createLog().d(spaceId + " 广告位开始加载");

        AlnedexAdCallback callback = new AlnedexAdCallback() {
            @Override
            public void onLoaderReady(IAdLoader loader) {
            }

            @Override
            public void onAdListLoaded(ArrayList<AdModel> adModels, String requestId) {
                // An empty result takes the error path, so it uses up a retry like a failure.
                if (adModels == null || adModels.size() == 0) {
                    onAdError("No fill!", requestId);
                    return;
                }
                removeLoading(spaceId);
                LogFactory.createLog().d(spaceId + " 广告位加载到" + adModels.size() + "个广告");
                // 缓存加载得到的广告
                cacheLoadedAds(adModels);
                // Loads again until the valid cache reaches the buffer size, as long as each load
                // brings at least one ad outlasting the TTL. Each such load counts toward this
                // without using up a retry.
                if (isBufferFull(context, model)) {
                    LogFactory.createLog().d(spaceId + " 广告位缓存已满，预加载完成，（如果有）清除重试标记");
                    removeRetryCount(spaceId);
                } else if (hasAdOutlastingTtl(adModels, model)) {
                    LogFactory.createLog().d(spaceId + " 广告位缓存未满，继续加载");
                    startLoad(context, model); // 再加载
                } else {
                    LogFactory.createLog().d(spaceId + " 广告位加载的广告均将过期，停止加载");
                    removeRetryCount(spaceId);
                }
            }

            @Override
            public void onAdError(String errMsg, String requestId) {
                removeLoading(spaceId);
                LogFactory.createLog().d(spaceId + " 广告位加载失败");
                // For example, with retryTimes 2 the first two failures schedule retries and store
                // counts 1 and 2. The third failure finds 2, not below 2, so it stops and clears
                // the count.
                int retryCount = retryCounts.containsKey(spaceId) ? retryCounts.get(spaceId) : 0;
                if (retryCount < model.getRetryTimes()) {
                    LogFactory.createLog().d(spaceId + " 开始延时任务");
                    scheduleRetry(context, model); // 设置延迟重试
                    retryCounts.put(spaceId, retryCount + 1); // 记录已重试次数
                } else {
                    LogFactory.createLog().d(spaceId + " 重试次数已用尽，清除重试标记");
                    removeRetryCount(spaceId); // 重试次数已耗尽
                }
            }

            @Override
            public void onAdLoaded(AdModel adModel) {
            }

            @Override
            public void onAdClicked(AdModel adModel) {
            }

            // Makes room only by evicting ads that expire within the TTL. outDegree is how far the
            // new total would go over the buffer. For example, 3 cached, 2 loaded and bufferSize 3
            // give 2, so up to two soon-expiring ads are removed. Ads that are still good are
            // kept, so the cache can grow past the buffer size.
            private void cacheLoadedAds(ArrayList<AdModel> adModels) {
                List<AdModel> cachedAds = AlnedexAdCache.getInstance().getCachedAds(spaceId);
                if (cachedAds != null) {
                    int bufferSize = AdSetting.getInstance().getBufferSize(spaceId);
                    int outDegree = adModels.size() + cachedAds.size() - bufferSize;
                    if (outDegree > 0) {
                        int count = 0;
                        for (AdModel adModel : cachedAds) {
                            if (adModel.isExpiringWithin(model.getTtlLeft())) {
                                // Counts only removals that succeed, so eviction continues until
                                // outDegree ads are actually gone.
                                if (AlnedexAdCache.getInstance().removeAd(spaceId, adModel.adUUID, false)) {
                                    count++;
                                }
                            }
                            if (count >= outDegree) {
                                break;
                            }
                        }
                    }
                }
                AlnedexAdCache.getInstance().putAdsToCache(spaceId, adModels);
            }
        };

        AlnedexAdCache.getInstance().loadAdFromProviders(context,
                "PUSH_ARRIVE",
                0,
                spaceId,
                model.getAdProviders(),
                0L,
                callback);
    }

    /**
     * The task clears its own delayed mark before calling preloadOne; otherwise isDelayed would
     * reject the retry. The retry goes back through every gate, so it is skipped if the buffer has
     * filled meanwhile.
     */
    private void scheduleRetry(final Context context, final AdPreloadModel model) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LogFactory.createLog().d(model.getAdSpaceId() + " 定时到");
                delayedTasks.remove(model.getAdSpaceId()); // 任务不再延迟
                preloadOne(context, model);
            }
        };
        delayedTasks.put(model.getAdSpaceId(), task); // 标记正在延迟
        // The Long from getRetryInterval is unboxed; an interval of 0 still runs the task on a
        // later pass of the main looper.
        handler.postDelayed(task, model.getRetryInterval());
    }

    private void removeLoading(String spaceId) {
        loadingSpaces.remove(spaceId);
    }

    /**
     * Returns true as soon as one ad lasts beyond ttlLeft, and false for an empty list.
     */
    private boolean hasAdOutlastingTtl(List<AdModel> ads, AdPreloadModel model) {
        for (AdModel ad : ads) {
            if (!ad.isExpiringWithin(model.getTtlLeft())) {
                return true;
            }
        }
        return false;
    }

    private void removeRetryCount(String spaceId) {
        retryCounts.remove(spaceId);
    }
}

/*
 * Loads lock-screen news from NewsCacheMgr and wraps each item in a LockFlowNewsInfo. It attaches
 * a matching source card, picks a display type, and sends the list to ILockView. The scenario's
 * expiry in ExpireManager decides whether to fetch from the network, and whether scheduleRefresh
 * clears the cache now or arms LockRequestTimer. saveCache writes the last 10 items to a file
 * cache and the last-read content id to preferences. readCache and findReadPosition read them back
 * to resume, and clearCache deletes both, so findReadPosition then returns 0.
 */
package com.module.news.lock.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.module.base.application.BaseMainApplication;
import com.module.news.list.cache.news.ICacheResponseListener;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.lock.ILockView;
import com.module.news.lock.biz.LockFlowNewsInfo;
import com.module.news.lock.biz.LockRequestTimer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LockNewsPresenter {

    private ILockView view;
    private CommonLog log = LogFactory.createLog();
    private String scenario;
    private LockSourceCardPresenter sourceCardPresenter;

    public LockNewsPresenter(ILockView view) {
        this.view = view;
        // Fixed scenario key used for expiry checks, cache loading and the scenario field of each
        // item.
        this.scenario = "0x0713ff";
        // Source card config is read once here, so cards changed later are not seen by this
        // presenter.
        sourceCardPresenter = new LockSourceCardPresenter();
    }

    /**
     * Static so LockRequestTimer can call it without an instance; it deletes both the saved item
     * list and the saved read position.
     */
    public static void clearCache() {
        ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), "key_lock_cache_file_name");
        SharedPreferenceStorage.remove(BaseMainApplication.getInstance(), "key_lock_current_item");
    }

    /**
     * Volatile so a callback on another thread makes its reset visible. It is reset only at the
     * end of a delivered callback. If the view is gone when data arrives, it stays true and later
     * loadData calls on this instance return at once.
     */
    private volatile boolean loading;

    public void loadData() {
        if (loading) return;
        loading = true;

        log.i("锁屏加载数据...");
        long time = System.currentTimeMillis();
        // When the scenario has expired, the cache manager is asked to fetch new data and not
        // serve only cached items.
        final boolean needRequest = ExpireManager.getInstance().isExpired(scenario);
        NewsCacheMgr.getInstance().loadCachedList(time, needRequest, scenario, false, 8,
                2, new ICacheResponseListener() {

                    @Override
                    public void onListLoaded(long time, int status, ArrayList<FlowNewsinfo> list) {
                        // The view is null after detachView; a finishing activity must not be
                        // updated either.
                        if (view == null || (view instanceof Activity
                                && ((Activity) view).isFinishing())) {
                            log.i("Activity is finish !!!");
                            return;
                        }

                        // Items in the raw list can be filtered out below, so this list may be
                        // shorter than the list received.
                        final ArrayList<LockFlowNewsInfo> newsList = new ArrayList<>();

                        if (list != null) {
                            for (FlowNewsinfo flowNewsinfo : list) {
                                if (flowNewsinfo == null) {
                                    continue;
                                }
                                flowNewsinfo.scenario = scenario;

                                LockFlowNewsInfo lockFlowNewsInfo = new LockFlowNewsInfo(flowNewsinfo);

                                // 锁屏资讯来源卡片
                                sourceCardPresenter.attachSourceCard(lockFlowNewsInfo);

                                // Type mapping: card style "1" gives 4, "2" gives 5, and any other
                                // style gives 3. With no card, display 0x40000 gives 11 if the
                                // first image has a URL. That item is dropped if it has no images,
                                // or if the first image is null or has an empty URL. Every other
                                // item gets 3.
                                if (lockFlowNewsInfo.sourceCard != null) {
                                    // 源卡片
                                    switch (lockFlowNewsInfo.sourceCard.cardStyle) {
                                        case "1":
                                            lockFlowNewsInfo.dataType = 4;
                                            break;
                                        case "2":
                                            lockFlowNewsInfo.dataType = 5;
                                            break;
                                        default:
                                            lockFlowNewsInfo.dataType = 3;
                                            break;
                                    }
                                } else {
                                    // 内容类型
                                    log.i("lockFlowNewsInfo.flowNewsinfo.display: " + lockFlowNewsInfo.flowNewsinfo.display);
                                    if (lockFlowNewsInfo.flowNewsinfo.display == 0x40000) {
                                        if (lockFlowNewsInfo.flowNewsinfo.list_images == null) {
                                            log.i("lockFlowNewsInfo.flowNewsinfo.list_images is null !!!");
                                            continue;
                                        }

                                        Imgs img = null;
                                        // An empty image list leaves img null, so the item is
                                        // dropped by the check below.
                                        if (lockFlowNewsInfo.flowNewsinfo.list_images.size() > 0) {
                                            img = lockFlowNewsInfo.flowNewsinfo.list_images.get(0);
                                        }
                                        if (img == null || TextUtils.isEmpty(img.img_url)) {
                                            log.i("img obj is null, remove !!!");
                                            continue;
                                        }
                                        lockFlowNewsInfo.dataType = 11;
                                    } else {
                                        lockFlowNewsInfo.dataType = 3;
                                    }
                                }

                                newsList.add(lockFlowNewsInfo);
                            }

                        }

                        // Emptiness is judged on the raw list. If every item was filtered out,
                        // showNews is still called with an empty list instead of loadFailOrOver.
                        boolean isEmpty = ListUtils.isEmpty(list);
                        if (isEmpty) {
                            log.i("加载无数据...");

                            if (view == null || (view instanceof Activity
                                    && ((Activity) view).isFinishing())) {
                                log.i("Activity is finish !!!");
                                return;
                            }

                            view.loadFailOrOver();

                        } else {
                            log.i("加载有数据... lockFlowNewsInfoArrayList.size(): " + newsList.size());

                            if (view == null || (view instanceof Activity
                                    && ((Activity) view).isFinishing())) {
                                log.i("Activity is finish !!!");
                                return;
                            }

                            view.showNews(newsList);
                        }

                        loading = false;
                    }
                });
    }

    /**
     * Pushes the expiry forward first, then drops any pending timed reload.
     */
    public void stopRefresh() {
        ExpireManager.getInstance().refreshExpireTime(scenario);
        cancelTimer();
    }

    /**
     * 取消定时的锁屏新闻资讯请求操作
     */
    public void cancelTimer() {
        LockRequestTimer.getInstance().cancelRequest();
    }

    /**
     * If expired, the cache is cleared and the refresh event sent at once. Otherwise a reload is
     * timed for the remaining lifetime, which LockRequestTimer ignores if one is already pending.
     */
    public void scheduleRefresh() {
        if (ExpireManager.getInstance().isExpired(scenario)) {
            clearCache();
            log.i("锁屏资讯过期 清除锁屏缓存");
            EventEye.notifyObservers("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", null);
        } else {
            long delayRequestTime = ExpireManager.getInstance().getRemainingTime(scenario);
            LockRequestTimer.getInstance().scheduleRequest(delayRequestTime);
        }
    }

    /**
     * Returns what saveCache last wrote (at most 10 items), cast without checking.
     */
    public List<LockFlowNewsInfo> readCache(Context context) {
        return (List<LockFlowNewsInfo>) ObjectSaveUtils.readFromFileCache(context, "key_lock_cache_file_name");
    }

    /**
     * get targetPosition
     *
     * @return 注意targetPosition = 阅读位置的后一个。
     */
    public int findReadPosition(Context context, List<LockFlowNewsInfo> list) {
        int targetPosition = 0;

        // saveCache stores a trimmed content id, so the entry's id is trimmed before comparing. A
        // missing saved value never matches.
        String savePosition = SharedPreferenceStorage.getString(context, "key_lock_current_item");
        for (int i = 0; i < list.size(); i++) {
            LockFlowNewsInfo lockFlowNewsInfo = list.get(i);
            if (lockFlowNewsInfo == null) {
                continue;
            }
            if (lockFlowNewsInfo.flowNewsinfo == null
                    || TextUtils.isEmpty(lockFlowNewsInfo.flowNewsinfo.content_id)) {
                continue;
            }
            // Returns the index just after the matching item. For example, a match at index 3
            // gives 4, and a match at the last index gives list.size(). With no match, it returns
            // 0.
            if (lockFlowNewsInfo.flowNewsinfo.content_id.trim().equals(savePosition)) {
                //我们要定位到最后阅读item的下一个
                targetPosition = i + 1;
                break;
            }
        }

        LogFactory.createLog().i("get read targetPosition: " + targetPosition);
        return targetPosition;
    }

    /**
     * Reused across calls: it is cleared and refilled each time rather than replaced.
     */
    private List<LockFlowNewsInfo> cachedList;

    /**
     * save cache
     */
    public void saveCache(final List<LockFlowNewsInfo> newsInfoList, int lastPosition) {

        // An empty or null list leaves both the file cache and the saved position unchanged.
        if (ListUtils.isEmpty(newsInfoList)) {
            return;
        }

        if (cachedList == null) {
            cachedList = new ArrayList<>();
        } else {
            cachedList.clear();
        }

        //只取后10个数据
        for (int i = newsInfoList.size() - 1; i >= 0; i--) {
            // Walking from the end and inserting at index 0 keeps the original order. Of 25 valid
            // items, indices 15 to 24 are kept, and null entries are skipped without using up a
            // slot.
            LockFlowNewsInfo tempLockFlowNewsInfo = newsInfoList.get(i);
            if (tempLockFlowNewsInfo == null || tempLockFlowNewsInfo.flowNewsinfo == null) {
                log.i("lockFlowNewsInfo is null !!!");
                continue;
            }

            if (cachedList.size() >= 10) {
                break;
            }
            cachedList.add(0, tempLockFlowNewsInfo);
        }

        // The write runs asynchronously, and the result code is ignored.
        ObjectSaveUtils.asyncWriteToFileCache(BaseMainApplication.getInstance(), "key_lock_cache_file_name", (Serializable) cachedList, new ObjectSaveUtils.IFileCache() {
            @Override
            public void onCacheResponse(int errCode, Object object) {
            }
        });

        // lastPosition minus one, clamped to the list. For example, 4 gives 3, 0 gives -1 then 0,
        // and 30 with 25 items gives 29 then 24.
        int readPosition = lastPosition;
        //将保存位置定位到最后阅读item
        readPosition--;
        int targetPosition = 0;
        if (readPosition >= newsInfoList.size()) {
            targetPosition = newsInfoList.size() - 1;
        } else if (readPosition < 0) {
            targetPosition = 0;
        } else {
            targetPosition = readPosition;
        }

        LockFlowNewsInfo flowNewsinfo = newsInfoList.get(targetPosition);
        if (targetPosition < 0 || targetPosition >= newsInfoList.size()) {
            log.i("targetPosition error !!!");
            return;
        }

        if (newsInfoList.get(targetPosition) == null || newsInfoList.get(targetPosition).flowNewsinfo == null ||
                TextUtils.isEmpty(newsInfoList.get(targetPosition).flowNewsinfo.content_id)) {
            return;
        }

        LogFactory.createLog().i("save read position: " + targetPosition + ", newsInfoList.get(targetPosition).flowNewsinfo.content_id: " + newsInfoList.get(targetPosition).flowNewsinfo.content_id);
        // Saving the id rather than an index lets findReadPosition find the item even when the
        // list order changes. The write is asynchronous.
        SharedPreferenceStorage.putStringAsync(BaseMainApplication.getInstance(), "key_lock_current_item", newsInfoList.get(targetPosition).flowNewsinfo.content_id.trim());
    }

    /**
     * Once the view is null, an outstanding load callback returns without touching the UI.
     */
    public void detachView() {
        view = null;
    }
}

/*
 * Static entry points for offline news: saving a list through OfflineManager, reading stored news
 * back for one fixed subscription id, counting stored items off the main thread, and a
 * process-wide offline-mode flag that views read and set. It also maps a news item's display value
 * to a small index.
 */
package com.module.news.offline;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

/**
 * Description: 离线新闻的工具方法</p>
 */
public class OfflineManagerTools {

    public final int maxOfflineItems = 10;
    private static boolean offlineModeEnabled = false;

    /**
     * 保存离线新闻
     *
     * @param list 需要保存的离线新闻列表
     */
    public static void saveOfflineNews(String scenarioId, ArrayList<FlowNewsinfo> list) {
        // An empty scenario id or null list saves nothing; the id itself is not passed on.
        if (TextUtils.isEmpty(scenarioId) || list == null) {
            return;
        }
        OfflineManager.getInstance().saveNews(list);
    }

    /**
     * 获取离线新闻的方法
     *
     * @param id       订阅的id
     * @param listener 后台获取离线信息流接口
     * @return 始终为null，结果通过listener返回
     */
    public static ArrayList<FlowNewsinfo> getOfflineNews(final String id,
                                                         final OfflineManager.OfflineManagerGetDataCallback listener) {
        // id must not be null. Only this fixed id reads the database; any other id gets null at
        // once on the caller's thread.
        if (id.equalsIgnoreCase("0x010100")) {
            OfflineManager.getInstance().queryOfflineNews(true, new IOfflineDBCallback() {

                @Override
                public void onOfflineLoaded(ArrayList<FlowNewsinfo> newsList) {
                    if (newsList != null && newsList.size() > 0) {
                        for (FlowNewsinfo newsinfo : newsList) {
                            // Items missing a scenario take the requested id, and every item is
                            // marked offline, before the listener sees the list.
                            if (newsinfo.scenario == null || (newsinfo.scenario != null && newsinfo.scenario.isEmpty())) {
                                newsinfo.scenario = id;
                            }
                            newsinfo.isOffline = true;
                        }
                    }
                    // Called even when the list is null or empty.
                    listener.onDataLoaded(newsList);
                }

                @Override
                public void onDbOperationDone() {
                }
            });
        } else {
            listener.onDataLoaded(null);
        }
        // The data arrives only through listener; the return value is always null.
        return null;
    }

    public static void fetchOfflineNews(final String id,
                                        final OfflineManager.OfflineManagerGetDataCallback listener
    ) {
        getOfflineNews(id, listener);
    }

    /**
     * 删除全部离线文件
     */
    public static boolean deleteAllOfflineFiles() {
        return OfflineStorageUtils.deleteAllFiles();
    }

    /**
     * isOfflineMode 是否处于离线模式下
     */
    public static boolean isOfflineMode() {
        return offlineModeEnabled;
    }

    /**
     * setOfflineMode
     */
    public static void setOfflineMode(boolean offlineMode) {
        offlineModeEnabled = offlineMode;
    }

    public static void requestOfflineDataSize(final OfflineManager.OfflineManagerGetDataSizeCallback callback) {
        if (callback == null) {
            return;
        }
        // Each call starts a new thread, and onDataSize runs on that background thread, so callers
        // must switch to the main thread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = OfflineManager.getInstance().getCountByLanguage();
                callback.onDataSize(size);
            }
        }).start();
    }


    public static int getDisplayIndex(FlowNewsinfo news) {
        // Maps known display values to an index, e.g. 1024 gives 4 and 4096 gives 7; 1 and any
        // value not listed give 0.
        switch (news.display) {
            case 4:
                return 13;
            case 8:
                return 2;
            case 16:
                return 3;
            case 1024:
                return 4;
            case 4096:
                return 7;
            case 524288:
                return 6;
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

}

package com.module.news.offline;

/**
 * Description: OfflineManager脱机管理接口</p>
 */
public interface OfflineManagerListener {
    /**
     * @param state 当前的状态码
     */
    void onStateChanged(int state);

    /**
     * @param hasDownloaded 已经下载完成
     * @param currentSize   当前下载尺寸
     */
    void onProgressUpdated(int hasDownloaded, int currentSize);
}

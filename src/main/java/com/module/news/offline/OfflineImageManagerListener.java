package com.module.news.offline;

/**
 * 图片下载状态的监听接口
 */
public interface OfflineImageManagerListener {

    /**
     * 单张图片下载完成会进入到当前方法中
     */
    void onImageDownloaded();

    /**
     * 剩余未下载的图片队列下载完成了。
     */
    void onDownloadFinished();
}

package com.module.news.detail.webcache;

/**
 * Told when a download in DownloadManager fails.
 */
public interface DownloadListener {

    void onError(Exception e);
}

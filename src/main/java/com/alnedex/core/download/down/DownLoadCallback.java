package com.alnedex.core.download.down;

/**
 * Progress of a DownloadManager task, called on the main thread: onAdd when the task is taken,
 * onStart when the transfer starts, onLoading as bytes arrive, then onSuccess or onFailure, and
 * onFinish last.
 */
public abstract class DownLoadCallback {

    public void onStart() {
    }

    /**
     * @param isRunning whether the task was started (false when the same URL is loading already)
     */
    public void onAdd(String url, Boolean isRunning) {
    }

    /**
     * @param fileSize   total size for display, e.g. "2.40MB" ("" while unknown)
     * @param downloaded bytes received so far
     * @param percent    0 to 100
     */
    public void onLoading(String url, String fileSize, long downloaded, int percent) {
    }

    public void onSuccess(String url) {
    }

    public void onFailure(String url, String strMsg) {
    }

    public void onFinish(String url) {
    }
}

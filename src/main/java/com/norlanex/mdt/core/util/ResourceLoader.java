/*
 * Singleton that gives a URL's bytes to a callback. The bytes come from the local cache when
 * CacheChecker finds a valid entry; otherwise they are downloaded through DownloadCache on
 * LoadExecutor. Cache hits call back on the caller's thread, and downloads call back on the
 * executor's thread. A null callback is allowed and simply receives nothing.
 */
package com.norlanex.mdt.core.util;

import com.norlanex.mdt.sdk.executor.LoadExecutor;
import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.File;

public class ResourceLoader {

    private final static ResourceLoader INSTANCE = new ResourceLoader();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    /**
     * An empty result from readCachedBytes counts as a miss, including a valid entry whose file
     * yields no bytes, and starts a download.
     */
    public void load(final String url, final LoadCallback callback) {

        byte[] data = readCachedBytes(url);
        if (data.length > 0) {
            if (callback != null) {
                callback.onSuccess(data);
            }
        }else {
            downloadAndNotify(url, callback);
        }
    }

    private void downloadAndNotify(final String url, final LoadCallback callback) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes the MD5 hex of the URL, the same name CacheChecker uses for the data
                    // file.
                    File file = DownloadCache.getInstance().downloadFile(url, HashUtil.md5Hex(url));
                    if (callback != null) {
                        if (file != null) {
                            callback.onSuccess(IOUtil.toBytes(file));
                        } else {
                            callback.onError("download img response error");
                        }
                    }
                } catch (Exception e) {

                    AdLogger.d("" + e.toString());

                    if (callback != null) {
                        callback.onError(String.format("response error %s", e.toString()));
                    }
                }
            }
        };

        // If the executor rejects the task, onError is called at once on the caller's thread.
        try {

            LoadExecutor.execute(task);
        } catch (Exception e) {

            AdLogger.d("load execute error " + e.toString());

            if (callback != null) {
                callback.onError("execute error");
            }
        }
    }

    /**
     * Returns an empty array, never null, to signal that the cache cannot be used.
     */
    private byte[] readCachedBytes(String url) {
        if (!CacheChecker.isCacheValid(FileUtil.getRootFile(), url)) {
            return new byte[0];
        }
        return IOUtil.toBytes(FileUtil.getCacheFile(FileUtil.getRootFile(), url));
    }


    public interface LoadCallback {
        void onSuccess(byte[] bytes);

        void onError(String message);
    }

}

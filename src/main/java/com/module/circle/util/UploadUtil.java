/*
 * Uploads local files through XZDataAgent and reports results as a map from each local path to its
 * remote URL. Each call on the singleton starts a fresh UploadTask, so per-call counters stay
 * separate. The singleton's urlCache remembers paths that were uploaded successfully, and later
 * calls skip them. Callers get onProgress with a running count of handled paths, then onComplete
 * once every new path has answered.
 */
package com.module.circle.util;

import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传数据工具类
 */
public final class UploadUtil {

    private static UploadUtil instance = null;

    /**
     * Maps a local path to the remote URL of an earlier successful upload. Only non-empty URLs are
     * stored.
     */
    private HashMap<String, String> urlCache = new HashMap<>();

    public static UploadUtil getInstance() {
        if (null == instance) {
            synchronized (UploadUtil.class) {
                if (null == instance) {
                    instance = new UploadUtil();
                }
            }
        }
        return instance;
    }

    private UploadUtil() {
    }

    public interface IUploadResult {
        void onProgress(int completeCount);

        void onComplete(boolean success, HashMap<String, String> results);
    }

    /**
     * Drops the singleton, so the next getInstance builds one with an empty cache. Callbacks of
     * tasks still running look up the instance at that moment, so they write into the new cache.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * 上传文件
     * @param path 待上传的文件
     */
    public void uploadFile(String path, IUploadResult result) {
        new UploadTask().uploadFile(path, result);
    }

    /**
     * 上传多个文件
     * @param pathList 待上传的文件列表
     */
    public void uploadFiles(ArrayList<String> pathList, IUploadResult result) {
        new UploadTask().uploadFiles(pathList, result);
    }

    public static final class UploadTask {
        /**
         * Counts answers, successes and errors alike, for this one call. It is compared with the
         * number of new paths to detect the last answer.
         */
        private int completedCount = 0;// 完成个数

        public void uploadFile(String path, IUploadResult result) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(path);
            uploadFiles(list, result);
        }

        public void uploadFiles(final ArrayList<String> imageUrls, final IUploadResult callback) {
            // Null or empty input fails at once with a null result map.
            if (imageUrls == null || imageUrls.size() == 0) {
                if (callback != null) {
                    callback.onComplete(false, null);
                }
                return;
            }
            final ArrayList<String> newUrls = new ArrayList<>();// 需要上传的路径
            final HashMap<String, String> results = new HashMap<>(imageUrls.size());

            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                // A null path is recorded with a null URL, which HashMap accepts as a key, and is
                // never uploaded.
                if (url == null) {
                    results.put(url, null);
                    continue;
                }

                String cache = UploadUtil.getInstance().urlCache.get(url);
                if (!TextUtils.isEmpty(cache)) {// 缓存中已上传
                    results.put(url, cache);
                } else {
                    // A repeated path is uploaded only once, but every copy later reads the same
                    // entry in results.
                    if (!newUrls.contains(url)) {
                        newUrls.add(url);
                    }
                }
            }

            final int newUrlSize = newUrls.size();
            // offset counts cached, null and repeated entries, so progress covers all of
            // imageUrls. For [a, b, b] with a cached, newUrls is [b] and offset is 2, so the
            // single upload reports 3.
            final int offset = imageUrls.size() - newUrlSize;// 已经完成的个数
            // When nothing needs uploading, the call completes as a success at once, even if a
            // null path left a null URL.
            if (newUrlSize == 0) {
                if (callback != null) {
                    callback.onComplete(true, results);
                }
                return;
            }

            for (int i = 0; i < newUrlSize; i++) {
                final String imageUrl = newUrls.get(i);
                XZDataAgent.uploadFile(new File(imageUrl), new OnDataLoadCallBack<String>() {
                    @Override
                    public void onSuccess(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            UploadUtil.getInstance().urlCache.put(imageUrl, url);
                        }
                        results.put(imageUrl, url);

                        completedCount++;
                        if (callback != null) {
                            callback.onProgress(offset + completedCount);
                        }

                        // Succeeds only if every requested path, repeats included, now has a
                        // non-empty URL. An empty URL from the server counts as a failure.
                        if (completedCount >= newUrlSize && callback != null) {
                            int successCount = 0;
                            for (int i = 0; i < imageUrls.size(); i++) {
                                String path = imageUrls.get(i);
                                String uploadedUrl = results.get(path);
                                if (!TextUtils.isEmpty(uploadedUrl)) {
                                    successCount++;
                                }
                            }
                            callback.onComplete(imageUrls.size() == successCount, results);
                        }
                    }

                    @Override
                    public void onError(int i, JSONObject jsonObject, String s) {
                        results.put(imageUrl, null);

                        completedCount++;
                        if (callback != null) {
                            callback.onProgress(offset + completedCount);
                        }

                        // Reached only when the last answer is an error. An earlier error still
                        // makes the success check fail, because its path maps to null.
                        if (completedCount >= newUrlSize && callback != null) {
                            callback.onComplete(false, results);
                        }
                    }
                });
            }
        }
    }
}

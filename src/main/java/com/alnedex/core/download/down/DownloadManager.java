package com.alnedex.core.download.down;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads files over HTTP into the app's download folder, one task per URL. The file of a URL
 * is "getRootPath(context, FILE_ROOT) + StringUtils.getApkNameFromUrl(url)"; it is written under a
 * ".tmp" name and only renamed when the whole body has arrived, so a failed download leaves no
 * file of that name.
 */
public class DownloadManager {
    private static final CommonLog log = LogFactory.createLog("DownloadManager");

    /**
     * Folder of downloaded apps.
     */
    public static final String FILE_ROOT = AppConfig.DOWNLOAD_APP_PATH;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static DownloadManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final HashMap<String, Future<?>> mTasks = new HashMap<String, Future<?>>();
    private final HashSet<String> mRunning = new HashSet<String>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * The folder of that name for downloads, created when missing, ending in "/": on the external
     * storage of the app when available, else in its files dir.
     */
    public String getRootPath(Context context, String root) {
        File dir = context.getExternalFilesDir(root);
        if (dir == null) {
            dir = new File(context.getFilesDir(), root);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Whether the URL is downloading now.
     */
    public synchronized boolean hasHandler(String url) {
        Future<?> task = mTasks.get(url);
        return (task != null && !task.isDone()) || mRunning.contains(url);
    }

    /**
     * Starts downloading url in the background.
     *
     * @param name   what is downloaded (for the log)
     * @param taskId the caller's id of the task (for the log)
     */
    public synchronized void addHandler(final String url, String name, int taskId, final DownLoadCallback callback) {
        if (hasHandler(url)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdd(url, false);
                }
            });
            return;
        }
        log.i("addHandler id: " + taskId + ", name: " + name + ", url: " + url);
        final File target = new File(getRootPath(mContext, FILE_ROOT) + StringUtils.getApkNameFromUrl(url));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdd(url, true);
            }
        });
        Future<?> task = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                download(url, target, callback);
            }
        });
        mTasks.put(url, task);
    }

    private void download(final String url, File target, final DownLoadCallback callback) {
        synchronized (this) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            mRunning.add(url);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        String error = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            final long total = connection.getContentLength();
            final String fileSize = total > 0 ? FileUtil.FormetFileSize(total) : "";
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long received = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, len);
                received += len;
                final int percent = total > 0 ? (int) (received * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long done = received;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoading(url, fileSize, done, percent);
                        }
                    });
                }
            }
            out.close();
            out = null;
            if (total > 0 && received != total) {
                throw new IOException("incomplete: " + received + " of " + total + " bytes");
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } catch (Exception e) {
            error = e.toString();
            log.e("download failed: " + url + ", " + error);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
            if (error != null) {
                temp.delete();
            }
            synchronized (this) {
                mRunning.remove(url);
                mTasks.remove(url);
            }
        }
        final String failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailure(url, failure);
                }
                callback.onFinish(url);
            }
        });
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Stops every running download; callbacks of stopped tasks report a failure.
     */
    public synchronized void relase() {
        for (Future<?> task : mTasks.values()) {
            task.cancel(true);
        }
        mTasks.clear();
    }
}

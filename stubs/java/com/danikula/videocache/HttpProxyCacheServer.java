// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache, not served): caches a url to a file.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * There is no local proxy here: a url that is not cached yet is handed back unchanged while a
 * background download copies it into the cache directory; once that file is complete the url is
 * answered with the file's uri. Listeners hear the progress of the url they registered for.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> caching = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean shutdown;

    public HttpProxyCacheServer(Context context) {
        this.cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The cached file's uri when the url is fully cached, else the url itself (and caching starts).
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        startCaching(url);
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(url, set);
        }
        set.add(cacheListener);
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(cacheListener);
        }
    }

    public void shutdown() {
        shutdown = true;
        listeners.clear();
        executor.shutdownNow();
    }

    private void startCaching(final String url) {
        synchronized (caching) {
            if (shutdown || !url.startsWith("http") || !caching.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } catch (IOException e) {
                    // The url stays uncached; the next request tries again.
                } finally {
                    synchronized (caching) {
                        caching.remove(url);
                    }
                }
            }
        });
    }

    private void download(String url) throws IOException {
        File file = getCacheFile(url);
        File temp = new File(file.getPath() + ".download");
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            throw new IOException("Cannot create " + cacheRoot);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (shutdown || Thread.currentThread().isInterrupted()) {
                        throw new IOException("Caching of " + url + " stopped");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(temp, url, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot complete " + file);
            }
            notifyListeners(file, url, 100);
        } finally {
            connection.disconnect();
            temp.delete();
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<CacheListener> set = listeners.get(url);
                if (set != null) {
                    for (CacheListener cacheListener : set) {
                        cacheListener.onCacheAvailable(file, url, percents);
                    }
                }
            }
        });
    }

    private File getCacheFile(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = md5(url);
        return new File(cacheRoot, TextUtils.isEmpty(extension) ? name : name + "." + extension);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.open.appwall.webcache;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Disk cache for the static resources (scripts, styles, images, fonts) of the app wall's web pages;
 * entries older than three days are dropped.
 */
public class WebCacheManager {
    private static final long MAX_AGE = 3 * 24 * 3600 * 1000L;
    private static WebCacheManager instance;
    private final File cacheDir;

    private WebCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "appwall_webcache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static WebCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null) {
                    instance = new WebCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only GET requests for static resources are served from the cache; null lets the WebView load.
     */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return getCachedResponse(request.getUrl().toString());
    }

    /**
     * The cached copy of a static resource, fetched and stored on first use; null when not cacheable.
     */
    public WebResourceResponse getCachedResponse(String url) {
        String mime = mimeType(url);
        if (mime == null) {
            return null;
        }
        File file = new File(cacheDir, md5(url));
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > MAX_AGE) {
            file.delete();
        }
        if (!file.exists() && !fetch(url, file)) {
            return null;
        }
        try {
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    private static String mimeType(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        switch (ext) {
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
            case "woff":
            case "woff2":
            case "ttf":
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return mime != null ? mime : "application/octet-stream";
            default:
                return null;
        }
    }

    private static boolean fetch(String url, File file) {
        HttpURLConnection connection = null;
        File tmp = new File(file.getPath() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Log.w("AwWebCache", "fetch " + url + " failed: " + e);
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}

/*
 * Downloads a URI into a directory and keeps a small JSON file of selected response headers per
 * URL, so later requests can be sent as conditional GETs with If-None-Match or If-Modified-Since.
 * download checks disk space first, then branches on the status code. A 200 streams into a
 * temporary sibling file that is renamed to the target. Redirects are followed by calling
 * downloadFile again. A 304 returns the existing file only if CacheChecker accepts it. Failures
 * return null and delete the partial files and header file; the singleton itself holds no mutable
 * state.
 */
package com.norlanex.mdt.core.util;

import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadCache {
    /**
     * Only these headers are kept, and only the first value of each, cut at the first ';' and
     * trimmed; for example "Content-Type: text/html; charset=utf-8" is stored as "text/html".
     */
    private static final String[] CACHE_HEADERS = new String[]{"Cache-Control", "Content-Type", "ETag", "Last-Modified", "Location"};
    private static final DownloadCache INSTANCE = new DownloadCache();

    private DownloadCache() {
    }

    public static DownloadCache getInstance() {
        return INSTANCE;
    }

    /**
     * Throws URISyntaxException for an unparsable url and always saves under
     * FileUtil.getRootFile().
     */
    public File downloadFile(String url, String fileName) throws URISyntaxException {
        return download(new URI(url), FileUtil.getRootFile(), fileName);
    }

    public File download(URI uri, File rootDir, String fileName) {
        // The space probe runs before any network work, so a full disk costs no request.
        if (!hasFreeSpace(rootDir, fileName)) {
            AdLogger.d("no more space");
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        int responseCode = 0;
        File targetFile = null;
        File cacheFile = null;
        try {
            httpURLConnection = (HttpURLConnection) uri.toURL().openConnection();
            httpURLConnection.setConnectTimeout(30000);
            // 30 s to connect, but up to 600000 ms (10 minutes) between reads, so large bodies on
            // slow links are not cut off.
            httpURLConnection.setReadTimeout(600000);
            httpURLConnection.setUseCaches(true);
            // Redirects are handled by hand so each hop's headers are recorded under that hop's
            // own URL.
            httpURLConnection.setInstanceFollowRedirects(false);
            File headerFile = FileUtil.getHeaderFile(uri.toString());
            // ETag is preferred, and only one validator is sent; Last-Modified is used only when
            // no ETag was stored.
            if (headerFile.exists()) {
                String validator = FileUtil.readStringFromFile(headerFile, "ETag");
                if (!TextUtils.isEmpty(validator)) {
                    httpURLConnection.setRequestProperty("If-None-Match", validator);
                } else {
                    validator = FileUtil.readStringFromFile(headerFile, "Last-Modified");
                    if (!TextUtils.isEmpty(validator)) {
                        httpURLConnection.setRequestProperty("If-Modified-Since", validator);
                    }
                }
            }
            httpURLConnection.connect();
            responseCode = httpURLConnection.getResponseCode();
            AdLogger.d("url:" + uri.toString() + "\nfileName:" + fileName + "\nresponseCode:" + responseCode);
            switch (responseCode) {
                case 200:
                    targetFile = new File(rootDir, fileName);
                    if (targetFile.exists()) {
                        AdLogger.d("delete old file " + targetFile.delete());
                    }
                    // The body goes to fileName + "cache" first, so the target name only appears
                    // after the rename.
                    cacheFile = new File(rootDir, fileName + "cache");
                    if (cacheFile.exists()) {
                        AdLogger.d("delete cache file " + cacheFile.delete());
                    }
                    IOUtil.writeToFile(httpURLConnection.getInputStream(), cacheFile);
                    IOUtil.close(httpURLConnection.getInputStream());
                    AdLogger.d("rename file " + cacheFile.renameTo(targetFile));
                    int contentLength = httpURLConnection.getContentLength();
                    // A Content-Length of -1 means unknown, and the size check is skipped;
                    // otherwise, for example, a 1000-byte header with 900 bytes on disk returns
                    // null.
                    if (contentLength != -1 && targetFile.length() != ((long) contentLength)) {
                        AdLogger.d("download file write error url :" + uri);
                        return null;
                    }
                    // Headers are saved only after the size check passes, so a short download
                    // leaves no validators for the next request.
                    writeHeaderFile(rootDir, uri.toString(), httpURLConnection.getHeaderFields());
                    return targetFile;
                case 301:
                case 302:
                case 303:
                case 307:
                    AdLogger.d("url:" + uri.toString());
                    String location = httpURLConnection.getHeaderField("Location");
                    AdLogger.d("redirect code:" + responseCode);
                    AdLogger.d("redirectUrl:" + location);
                    writeHeaderFile(rootDir, uri.toString(), httpURLConnection.getHeaderFields());
                    String redirectUrl = new URL(uri.toURL(), location).toString();
                    return downloadFile(redirectUrl, HashUtil.md5Hex(redirectUrl));
                case 304:
                    // Dropping the header file when the cache is rejected makes the next request
                    // unconditional, so it can fetch a full 200.
                    if (CacheChecker.isCacheValid(rootDir, uri.toString())) {
                        return new File(rootDir, fileName);
                    }
                    AdLogger.d("download file error while update from server response code :" + responseCode);
                    deleteFilesOnError(null, null, new File(rootDir, HashUtil.md5Hex(uri.toString()) + "-header"));
                    return null;
                default:
                    AdLogger.d(String.format(Locale.getDefault(), "Http response error code:%d info:%s url:%s", new Object[]{Integer.valueOf(responseCode), httpURLConnection.getHeaderFields().toString(), uri.toString()}));
                    return null;
            }
        } catch (Exception e) {
            AdLogger.d("download file exception ", e);
            // targetFile and cacheFile are still null unless the 200 branch was reached, and
            // deleteFilesOnError skips nulls.
            deleteFilesOnError(targetFile, cacheFile, new File(rootDir, HashUtil.md5Hex(uri.toString()) + "-header"));
            return null;
        } finally {
            // The body stream is only opened on a 200, so it is closed here only in that case.
            if (httpURLConnection != null && responseCode == 200) {
                try {
                    IOUtil.close(httpURLConnection.getInputStream());
                } catch (IOException e) {
                    AdLogger.d("download close inputStream error : ", e);
                }
            }
            IOUtil.close(httpURLConnection);
        }
    }

    /**
     * Does nothing for null or empty headers. The file name is md5Hex(url) + "-header", the same
     * name the 304 and error paths delete.
     */
    private void writeHeaderFile(File rootDir, String url, Map<String, List<String>> headers) throws JSONException {
        if (headers != null && !headers.isEmpty()) {
            File file = new File(rootDir, HashUtil.md5Hex(url) + "-header");
            if (file.length() > 0) {
                AdLogger.d("delete ole header " + file.delete());
            }
            JSONObject json = new JSONObject();
            for (String name : CACHE_HEADERS) {
                if (headers.containsKey(name)) {
                    json.put(name, headers.get(name).get(0).split(";")[0].trim());
                }
            }
            // The fetch time in epoch milliseconds is stored as a string next to the headers.
            json.put("request_time", String.valueOf(System.currentTimeMillis()));
            IOUtil.writeToFile(json.toString().getBytes(Charset.forName("utf-8")), file);
        }
    }

    /**
     * Each argument may be null or name a file that does not exist; only files that exist are
     * deleted.
     */
    private void deleteFilesOnError(File targetFile, File cacheFile, File headerFile) {
        if (targetFile != null && targetFile.exists()) {
            AdLogger.d("deleteFileWhenError file" + targetFile.delete());
        }
        if (cacheFile != null && cacheFile.exists()) {
            AdLogger.d("deleteFileWhenError cache" + cacheFile.delete());
        }
        if (headerFile != null && headerFile.exists()) {
            AdLogger.d("deleteFileWhenError header" + headerFile.delete());
        }
    }

    // Checks free space by briefly allocating a 512000-byte temp file.
    private boolean hasFreeSpace(File rootDir, String fileName) {
        RandomAccessFile randomAccessFile = null;
        File file = null;
        try {
            // Requires more than 512000 bytes of usable space before trying to allocate.
            if (rootDir.getUsableSpace() <= 512000L) {
                return false;
            }
            // The probe uses the same fileName + "cache" name as the download's temporary file.
            file = new File(rootDir, String.format("%scache", new Object[]{fileName}));
            randomAccessFile = new RandomAccessFile(file, "");
            randomAccessFile.setLength(512000L);
            randomAccessFile.close();
            return true;
        } catch (Exception e) {
            AdLogger.d("check file size error", e);
            return false;
        } finally {
            IOUtil.close(randomAccessFile);
            // The probe file is deleted whether allocation succeeded or failed.
            if (file != null && file.exists()) {
                AdLogger.d("delete tmp file " + file.delete());
            }
        }
    }
}

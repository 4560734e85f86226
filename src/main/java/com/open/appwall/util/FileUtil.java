package com.open.appwall.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * File helpers of the app wall: existence checks, asset copy, download, unzip and recursive delete.
 */
public class FileUtil {
    private static final String TAG = "AwFileUtil";

    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path).exists();
    }

    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Copies an asset to the target path; false when the asset is missing.
     */
    public static boolean copyAssets(Context context, String assetName, String targetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return writeStream(in, new File(targetPath));
        } catch (IOException e) {
            Log.w(TAG, "copyAssets " + assetName + " failed: " + e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Downloads the url into dir/fileName; false on any failure.
     */
    public static boolean downloadFile(String url, String dir, String fileName) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            return writeStream(in, new File(dir, fileName));
        } catch (Exception e) {
            Log.w(TAG, "downloadFile " + url + " failed: " + e);
            return false;
        } finally {
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unzips the archive into dir; entries that would land outside dir are refused.
     */
    public static boolean unzip(String zipPath, String dir) {
        ZipInputStream zis = null;
        try {
            File target = new File(dir);
            String base = target.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (!writeStream(zis, out)) {
                    return false;
                }
                zis.closeEntry();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "unzip " + zipPath + " failed: " + e);
            return false;
        } finally {
            close(zis);
        }
    }

    private static boolean writeStream(InputStream in, File file) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + file + " failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

package com.alnedex.core.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileIsExist(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteWithPath(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Deletes everything in the folder except the entry named keepName.
     */
    public static void deleteWithOut(String dirPath, String keepName) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals(keepName)) {
                delete(child);
            }
        }
    }

    /**
     * Size in bytes of a file, or of everything in a folder.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getFileSizeWithPath(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    /**
     * Size for display: "0B", "512B", "1.50KB", "2.00MB", "1.00GB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    /**
     * Copies the file to destPath, creating its folder.
     */
    public static boolean copyFile(File src, String destPath) {
        if (src == null || !src.isFile() || destPath == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Downloads url into dir/fileName (blocking; call off the main thread). A failed download
     * leaves no file behind.
     */
    public static boolean downloadFile(String url, String dir, String fileName) {
        if (url == null || dir == null || fileName == null) {
            return false;
        }
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = new BufferedInputStream(connection.getInputStream());
            if (writeStream(in, target)) {
                return true;
            }
        } catch (IOException e) {
            // failed below
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        target.delete();
        return false;
    }

    /**
     * Unpacks the zip file into destDir; entries leaving destDir are refused.
     */
    public static boolean unZipFile(String zipPath, String destDir) {
        if (zipPath == null || destDir == null || !new File(zipPath).isFile()) {
            return false;
        }
        ZipInputStream zin = null;
        try {
            File root = new File(destDir);
            String rootPath = root.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (!writeStream(zin, out)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zin);
        }
    }

    /**
     * Writes the stream (left open) to the file, creating its folder.
     */
    private static boolean writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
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
}

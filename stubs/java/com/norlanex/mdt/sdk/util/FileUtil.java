// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the ad cache folder and its JSON header files.
package com.norlanex.mdt.sdk.util;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public final class FileUtil {
    private FileUtil() {
    }

    public static File getRootFile() {
        Application app = ApplicationUtil.getApplication();
        File root = new File(app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "adt");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    public static File getHeaderFile(String url) {
        return new File(getRootFile(), md5(url) + "-header");
    }

    public static File getCacheFile(File root, String url) {
        return new File(root, md5(url));
    }

    /** Reads one key of a header file, which holds a JSON object; "" when absent. */
    public static String readStringFromFile(File file, String key) throws IOException, JSONException {
        byte[] bytes = IOUtil.toBytes(file);
        if (bytes.length == 0) {
            return "";
        }
        return new JSONObject(new String(bytes, Constants.UTF_8)).optString(key, "");
    }

    public static void updateFileTime(File file) {
        if (file != null && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Constants.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}

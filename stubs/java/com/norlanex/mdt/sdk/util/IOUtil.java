// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): stream and file helpers.
package com.norlanex.mdt.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class IOUtil {
    private IOUtil() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AdLogger.d("close error", e);
            }
        }
    }

    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** The file's bytes; an empty array when it cannot be read. */
    public static byte[] toBytes(File file) {
        if (file == null || !file.exists()) {
            return new byte[0];
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            AdLogger.d("toBytes error", e);
            return new byte[0];
        } finally {
            close(in);
        }
    }

    public static boolean writeToFile(byte[] data, File file) {
        return writeToFile(new ByteArrayInputStream(data == null ? new byte[0] : data), file);
    }

    public static boolean writeToFile(InputStream in, File file) {
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            AdLogger.d("writeToFile error", e);
            return false;
        } finally {
            close(out);
        }
    }
}

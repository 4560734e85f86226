package com.alnedex.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background tasks and a file cache of serialized objects, one file per key in the app's files
 * dir.
 */
public class ObjectSaveUtils {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Result of a cache read or write: RESULT_OK with the object read (null for writes), or
     * RESULT_FAIL with null. Called on the background thread.
     */
    public interface IFileCache {
        void onCacheResponse(int resultCode, Object data);
    }

    public static void asyncTask(Runnable task) {
        asyncTask(task, null);
    }

    /**
     * Runs task in the background, then onDone (if any) on the same thread.
     */
    public static void asyncTask(final Runnable task, final Runnable onDone) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    private static File getCacheFile(Context context, String key) {
        return new File(context.getFilesDir(), key);
    }

    /**
     * Writes the object (which must be Serializable) under the key; false on failure.
     */
    public static synchronized boolean writeToFileCache(Context context, String key, Object object) {
        File file = getCacheFile(context, key);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The object stored under the key, or null when there is none or it cannot be read.
     */
    public static synchronized Object readFromFileCache(Context context, String key) {
        File file = getCacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public static synchronized boolean deleteFileCache(Context context, String key) {
        return getCacheFile(context, key).delete();
    }

    public static void asyncWriteToFileCache(final Context context, final String key, final Object object,
                                             final IFileCache callback) {
        asyncTask(new Runnable() {
            @Override
            public void run() {
                boolean ok = writeToFileCache(context, key, object);
                if (callback != null) {
                    callback.onCacheResponse(ok ? RESULT_OK : RESULT_FAIL, null);
                }
            }
        });
    }

    public static void asyncReadFromFileCache(final Context context, final String key, final IFileCache callback) {
        asyncTask(new Runnable() {
            @Override
            public void run() {
                Object data = readFromFileCache(context, key);
                if (callback != null) {
                    callback.onCacheResponse(data != null ? RESULT_OK : RESULT_FAIL, data);
                }
            }
        });
    }
}

/*
 * Keeps Parcelable state out of the saved-state Bundle by writing it, gzip-compressed, to a file
 * named by the key under the app cache's state directory, and putting only a boolean marker in the
 * Bundle. init must run first, since it sets that directory and the target SDK level that gates
 * file use at Android N and above. onSaveInstanceStateAsync caches the object under a weak
 * reference, sets the marker and hands the file write to a background task. onRestoreInstanceState
 * returns the cached object if it is still reachable, otherwise it reads and unmarshalls the file
 * when the marker is present.
 */
package com.alnedex.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 保存/恢复状态时，将状态数据压缩存储到本地文件，恢复时从本地文件读取。
 */
@SuppressWarnings("ALL")
public final class IssueTransactionTooLargeException {
    /**
     * Ends in a slash, so each key is appended directly as a file name; it is set only by init.
     */
    private static String STATE_FILE_DIR;
    /**
     * Bundle key of the marker that tells restore a state file may exist.
     */
    private static final String KEY_FLAG_INSTANCE_SAVED = "InstanceStatSaved";
    /**
     * Holds Build.VERSION_CODES.O until init replaces it with the app's targetSdkVersion.
     */
    private static int TARGET_SDK_VERSION = Build.VERSION_CODES.O;
    /**
     * In-memory cache by key; weak references let the garbage collector drop objects, and a miss
     * then falls back to the file.
     */
    private static HashMap<String, WeakReference<Parcelable>> stateHashMap = new HashMap<>();
    private static boolean isHuaweiPreinstall = false;

    public static void init(Context applicationContext) {
        TARGET_SDK_VERSION = applicationContext.getApplicationInfo().targetSdkVersion;
        // 缓存实例状态
        STATE_FILE_DIR = applicationContext.getCacheDir().getPath() + "/state/";

        File dir = new File(STATE_FILE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Drops cache entries left from an earlier init.
        stateHashMap.clear();
        isHuaweiPreinstall = "gp".equals("huawei_preinstall");
    }

    private static void onSaveInstanceState(Bundle outState, String key, Parcelable savedState) {
        if (TARGET_SDK_VERSION < Build.VERSION_CODES.N) {
            return;
        }
        if (outState == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }

        final File file = new File(STATE_FILE_DIR + key);
        FileOutputStream fos = null;
        GZIPOutputStream gzip = null;

        try {
            if (!file.exists()) {
                file.createNewFile();

            }

            fos = new FileOutputStream(file);
            gzip = new GZIPOutputStream(fos);
            // marshall produces the raw Parcel bytes, and the gzip stream compresses them as it
            // writes.
            gzip.write(marshall(savedState));
            gzip.flush();
            outState.putBoolean(KEY_FLAG_INSTANCE_SAVED, true);
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted, so a later restore finds no file and returns null
            // instead of unmarshalling truncated data.
            file.delete();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ignore) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
            }
        }

    }

    public static Parcelable onRestoreInstanceState(Bundle savedState, String key) {
        // Uses the flag computed in init to decide whether files may be read.
        return onRestoreInstanceState(savedState, key, isHuaweiPreinstall);
    }

    /**
     * 恢复Activity、Fragment存储的对象信息。
     *
     * @param savedState               保存的可序列化cache。
     * @param key                      文件的名称，读取state目录下对应的文件。
     * @param isHuaweiPreinstallMarket 为true时只从内存中恢复，不读取本地文件。
     * @return 返回恢复的缓存的可序列化cache对象。
     */
    public static Parcelable onRestoreInstanceState(Bundle savedState, String key, boolean isHuaweiPreinstallMarket) {

        if (!TextUtils.isEmpty(key)) {
            WeakReference<Parcelable> parcelableWeakReference = stateHashMap.get(key);
            // A reference whose object has been collected yields null, and its stale entry is then
            // removed.
            Parcelable parcelable = parcelableWeakReference != null ? parcelableWeakReference.get() : null;
            if (parcelable != null) {
                return parcelable;
            } else {
                stateHashMap.remove(key);
            }
        }

        // When the flag is true, only the memory cache is consulted.
        if (isHuaweiPreinstallMarket) {
            return null;
        }
        if (TARGET_SDK_VERSION < Build.VERSION_CODES.N) {
            return null;
        }

        // Without the marker no file is read, even if an older file for this key is still on disk.
        boolean instanceStateSave = savedState != null && savedState.getBoolean(KEY_FLAG_INSTANCE_SAVED, false);
        if (!instanceStateSave) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }


        File file = new File(STATE_FILE_DIR + key);

        Parcelable object = null;
        if (!file.exists()) {
            return null;
        }

        FileInputStream inputStream = null;
        GZIPInputStream gzip = null;
        try {
            inputStream = new FileInputStream(file);
            gzip = new GZIPInputStream(inputStream);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int readBytes;
            byte[] buffer = new byte[1024];
            // Decompresses in 1024-byte chunks until read returns -1, collecting the bytes in a
            // growable buffer.
            while ((readBytes = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }

            byte[] data = out.toByteArray();

            object = data != null ? unmarshall(data) : null;
        } catch (Exception e) {
            e.printStackTrace();
            // A corrupt or unreadable file is deleted so the next restore does not fail on it
            // again.
            file.delete();
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (Exception ignore) {
                }
            }
        }
        return object;
    }

    /**
     * 异步保存Activity、Fragment中存储的对象信息。
     *
     * @param outState 保存的Bundle状态
     * @param key      保存文件的key.当Fragment和Activity同时存在保存对象时，请尽量命名上加上区分特征。
     * @param object   保存的可序列化对象。
     */
    public static void onSaveInstanceStateAsync(final Bundle outState, final String key, final Parcelable object) {
        // Caches only a usable key and non-null object, but the marker is set in every case,
        // before the file write has run.
        if (!TextUtils.isEmpty(key) && object != null) {
            stateHashMap.put(key, new WeakReference<Parcelable>(object));
        }
        outState.putBoolean(KEY_FLAG_INSTANCE_SAVED, true);

        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                onSaveInstanceState(outState, key, object);
            }
        });
    }

    public static void clearStateFile() {
        // listFiles returns null when the directory is missing; only plain files are deleted and
        // subdirectories are kept.
        File[] files = new File(STATE_FILE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static <T extends Parcelable> byte[] marshall(T parceable) {
        Parcel parcel = Parcel.obtain();
        // writeValue records a type tag and class name with the data, so readValue can recreate
        // the concrete class.
        parcel.writeValue(parceable);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static <T extends Parcelable> T unmarshall(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Parcel.unmarshall leaves the position at the end of the data; without resetting to 0,
        // readValue would read nothing.
        parcel.setDataPosition(0);
        // This class's loader is used to find the Parcelable class; the cast to T is unchecked.
        T result = (T) parcel.readValue(IssueTransactionTooLargeException.class.getClassLoader());
        parcel.recycle();

        return result;
    }
}

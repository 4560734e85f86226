package com.alnedex.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

    private static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes free for this app on the external storage, 0 when it is not mounted.
     */
    public static long getSdcardUsableSpace() {
        if (!isSDCardEnable()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Path of a file or folder of that name in the app's cache dir, on the external storage when
     * it is mounted.
     */
    public static String getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (isSDCardEnable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getPath() + File.separator + name;
    }
}

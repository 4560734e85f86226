/*
 * Clears the crop_and_compress working folders under the app's external and internal cache
 * directories after resetting UploadUtil. It can be called directly or through the routed
 * call("clean").
 */
package com.module.circle.util;

import android.content.Context;
import android.os.Environment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.utils.FileUtil;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;

import java.io.File;

@Route(path = "/circle/CircleCleaner")
public class CircleCleaner implements BaseProvider {

    /**
     * Resets UploadUtil first, then deletes the folders on the calling thread.
     */
    public static void clearCaches(Context context) {

        // 重置状态
        UploadUtil.reset();

        clearCacheDirs(context);
    }

    static void clearCacheDirs(Context context) {

        // The external cache is tried only when storage is mounted or not removable, and
        // getExternalCacheDir can still return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                String path = cacheDir.getPath() + "/crop_and_compress";
                FileUtil.delete(new File(path));
            }
        }
        // The internal cache folder is deleted whatever the external storage state is.
        String path = context.getCacheDir().getPath() + "/crop_and_compress";
        FileUtil.delete(new File(path));
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Object call(String method, Object... objects) {
        // method must be non-null. Any other name does nothing, and null is returned in every
        // case.
        if (method.equals("clean")) {
            clearCaches(BaseMainApplication.getInstance());
        }
        return null;
    }

    static final class ClearCacheDirsTask implements Runnable {

        Context context;

        @Override
        public void run() {
            CircleCleaner.clearCacheDirs(context);
        }
    }
}

// Stand-in for com.luck.picture.lib.tools.PictureFileUtils (picture picker, not served): the picker's cache folder.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    /**
     * @return the external cache folder when there is one, else the internal one
     */
    public static String getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }
}

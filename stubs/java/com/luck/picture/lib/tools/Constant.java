// Stand-in for com.luck.picture.lib.tools.Constant (picture picker, not served): the picker's folders, set once at start.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class Constant {

    /** Folder where the camera writes its pictures and videos; set by init. */
    public static String outputCameraPath = "";

    public static void init(Context context) {
        File dir = new File(PictureFileUtils.getDiskCacheDir(context), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        outputCameraPath = dir.getAbsolutePath();
    }
}

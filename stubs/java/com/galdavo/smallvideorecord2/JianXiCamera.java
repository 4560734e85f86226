// Stand-in for com.galdavo.smallvideorecord2.JianXiCamera (video compressor, native FFmpeg not available here): keeps the recorder's settings.
package com.galdavo.smallvideorecord2;

import android.content.Context;

import java.io.File;

public class JianXiCamera {

    private static String videoCachePath;
    private static boolean debug;

    /**
     * Sets the folder for recorded and compressed videos; the native library is not loaded as
     * there is none here.
     */
    public static void initialize(Context context, boolean isDebug, String commandLogPath) {
        debug = isDebug;
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File videoDir = new File(dir, "video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        videoCachePath = videoDir.getAbsolutePath() + File.separator;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static boolean isDebug() {
        return debug;
    }
}

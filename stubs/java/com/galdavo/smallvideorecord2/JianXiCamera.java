// Stand-in for com.galdavo.smallvideorecord2.JianXiCamera (video compressor): keeps the folder the compressor writes to.
package com.galdavo.smallvideorecord2;

import android.content.Context;

import java.io.File;

public class JianXiCamera {

    static String videoCachePath;

    /**
     * Sets the folder for compressed videos and their thumbnails (ffmpeg is run, not loaded, so
     * there is nothing else to set up).
     */
    public static void initialize(Context context, boolean isDebug, String commandLogPath) {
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
}

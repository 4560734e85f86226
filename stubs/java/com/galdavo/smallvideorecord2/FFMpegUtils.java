// Stand-in for com.galdavo.smallvideorecord2.FFMpegUtils (video compressor, native FFmpeg not available here): reports that it cannot run.
package com.galdavo.smallvideorecord2;

import android.util.Log;

public class FFMpegUtils {

    private static final String TAG = "FFMpegUtils";

    /**
     * Would write a frame of the video at the given second to outputPath; without FFmpeg it
     * writes nothing and answers false, so callers take their fallback.
     */
    public static boolean captureThumbnails(String videoPath, String outputPath, String time) {
        Log.w(TAG, "FFmpeg is not available: no thumbnail for " + videoPath);
        return false;
    }

    /**
     * Would run an FFmpeg command line; without FFmpeg it answers false.
     */
    public static boolean runCommand(String cmd) {
        Log.w(TAG, "FFmpeg is not available: " + cmd);
        return false;
    }
}

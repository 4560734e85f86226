// Stand-in for com.galdavo.smallvideorecord2.FFMpegUtils (video compressor): hands the work on to Debian's ffmpeg (on PATH).
package com.galdavo.smallvideorecord2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFMpegUtils {

    private static final String TAG = "FFMpegUtils";

    /**
     * Writes the frame of the video at the given second to outputPath (a JPEG by its name); true
     * when ffmpeg wrote it.
     */
    public static boolean captureThumbnails(String videoPath, String outputPath, String time) {
        return ffmpeg("-ss", time, "-i", videoPath, "-frames:v", "1", outputPath);
    }

    /**
     * Runs ffmpeg with these arguments (its errors go to this process's output), overwriting its
     * output; true when it ends without error.
     */
    static boolean ffmpeg(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        try {
            if (new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0) {
                return true;
            }
            Log.w(TAG, "failed: " + cmd);
        } catch (Exception e) {
            Log.w(TAG, cmd + ": " + e);
        }
        return false;
    }
}

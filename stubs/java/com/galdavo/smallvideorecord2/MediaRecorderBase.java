// Stand-in for com.galdavo.smallvideorecord2.MediaRecorderBase (video compressor, native FFmpeg not available here): base of the recorders.
package com.galdavo.smallvideorecord2;

import android.util.Log;

import com.galdavo.smallvideorecord2.model.MediaObject;

public abstract class MediaRecorderBase {

    private static final String TAG = "MediaRecorderBase";

    public abstract MediaObject.MediaPart startRecord();

    /**
     * Would crop the video to width x height into outputPath with FFmpeg; there is none here, so
     * it answers false and the caller keeps the input.
     */
    protected boolean cropVideo(String inputPath, String outputPath, int width, int height) {
        Log.w(TAG, "FFmpeg is not available: cannot crop " + inputPath);
        return false;
    }
}

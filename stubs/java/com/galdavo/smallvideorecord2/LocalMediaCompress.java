// Stand-in for com.galdavo.smallvideorecord2.LocalMediaCompress (video compressor, native FFmpeg not available here): reports that it cannot compress.
package com.galdavo.smallvideorecord2;

import android.util.Log;

import com.galdavo.smallvideorecord2.model.LocalMediaConfig;
import com.galdavo.smallvideorecord2.model.MediaObject;
import com.galdavo.smallvideorecord2.model.OnlyCompressOverBean;

public class LocalMediaCompress extends MediaRecorderBase {

    private static final String TAG = "LocalMediaCompress";

    private final LocalMediaConfig localMediaConfig;
    private final OnlyCompressOverBean result = new OnlyCompressOverBean();
    private int targetWidth;
    private int targetHeight;

    public LocalMediaCompress(LocalMediaConfig localMediaConfig) {
        this.localMediaConfig = localMediaConfig;
        result.setVideoPath(localMediaConfig.getVideoPath());
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * Without FFmpeg nothing is compressed: the result says it failed and keeps the input path.
     */
    public OnlyCompressOverBean startCompress() {
        Log.w(TAG, "FFmpeg is not available: cannot compress " + localMediaConfig.getVideoPath()
                + " to " + targetWidth + "x" + targetHeight);
        result.setSucceed(false);
        return result;
    }

    @Override
    public MediaObject.MediaPart startRecord() {
        return null;
    }
}

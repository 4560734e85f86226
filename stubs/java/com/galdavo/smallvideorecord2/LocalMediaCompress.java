// Stand-in for com.galdavo.smallvideorecord2.LocalMediaCompress (video compressor): re-encodes a video with ffmpeg and takes its thumbnail.
package com.galdavo.smallvideorecord2;

import com.galdavo.smallvideorecord2.model.LocalMediaConfig;
import com.galdavo.smallvideorecord2.model.MediaObject;
import com.galdavo.smallvideorecord2.model.OnlyCompressOverBean;

public class LocalMediaCompress extends MediaRecorderBase {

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
     * Re-encodes the video (H.264 at the config's CRF and frame rate) to the target size divided by
     * the config's scale (the video's own size when no target is set) into the recorder's folder,
     * then writes the frame at the config's thumbnail second next to it. On failure the result
     * keeps the input path.
     */
    public OnlyCompressOverBean startCompress() {
        String name = JianXiCamera.videoCachePath + System.currentTimeMillis();
        String scale = "/" + localMediaConfig.getScale() + "/2)*2";
        String size = "scale=trunc(" + (targetWidth > 0 ? targetWidth : "iw") + scale
                + ":trunc(" + (targetHeight > 0 ? targetHeight : "ih") + scale;
        boolean done = FFMpegUtils.ffmpeg("-i", localMediaConfig.getVideoPath(), "-vf", size,
                "-r", String.valueOf(localMediaConfig.getFrameRate()), "-c:v", "libx264", "-preset", "veryfast",
                "-crf", String.valueOf(localMediaConfig.getCompressConfig().getCrfSize()), "-pix_fmt", "yuv420p", name + ".mp4");
        result.setSucceed(done);
        if (done) {
            result.setVideoPath(name + ".mp4");
            if (FFMpegUtils.captureThumbnails(name + ".mp4", name + ".jpg", String.valueOf(localMediaConfig.getCaptureThumbnailsTime()))) {
                result.setPicPath(name + ".jpg");
            }
        }
        return result;
    }

    @Override
    public MediaObject.MediaPart startRecord() {
        return null;
    }
}

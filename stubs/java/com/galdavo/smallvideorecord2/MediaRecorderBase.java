// Stand-in for com.galdavo.smallvideorecord2.MediaRecorderBase (video compressor): base of the recorders, cropping with ffmpeg.
package com.galdavo.smallvideorecord2;

import com.galdavo.smallvideorecord2.model.MediaObject;

public abstract class MediaRecorderBase {

    public abstract MediaObject.MediaPart startRecord();

    /**
     * Crops the middle width x height of the video into outputPath; false when ffmpeg could not.
     */
    protected boolean cropVideo(String inputPath, String outputPath, int width, int height) {
        return FFMpegUtils.ffmpeg("-i", inputPath, "-vf", "crop=" + width + ":" + height, outputPath);
    }
}

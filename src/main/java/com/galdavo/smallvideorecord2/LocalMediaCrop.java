/*
 * Runs one crop of a local video and reports the outcome in a result bean. The constructor fixes
 * the input path, output path and target size, and startCrop calls the base class's cropVideo
 * once. The bean points at the input path until a crop succeeds, and then at the output path.
 */
package com.galdavo.smallvideorecord2;

import android.text.TextUtils;

import com.galdavo.smallvideorecord2.model.MediaObject;
import com.galdavo.smallvideorecord2.model.OnlyCompressOverBean;

public class LocalMediaCrop extends MediaRecorderBase {

    private final static String TAG = "LocalMediaCrop";

    private String inputPath;
    private String outputPath;

    private final OnlyCompressOverBean result;
    private final int width;
    private final int height;


    public LocalMediaCrop(String inputPath, String outputPath, int width, int height) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;

        this.width = width;
        this.height = height;

        result = new OnlyCompressOverBean();
        result.setVideoPath(this.inputPath);
    }

    public OnlyCompressOverBean startCrop() {
        // With an empty input path, nothing is cropped and setSucceed is never called, so the bean
        // still holds the input path.
        if (TextUtils.isEmpty(inputPath)) {
            return result;
        }
        boolean isSuccess = cropVideo(inputPath, outputPath, width,height);

        result.setSucceed(isSuccess);

        if (isSuccess) {
            result.setVideoPath(outputPath);
        }

        return result;
    }

    /**
     * This subclass does not record, so this always returns null.
     */
    @Override
    public MediaObject.MediaPart startRecord() {
        return null;
    }
}

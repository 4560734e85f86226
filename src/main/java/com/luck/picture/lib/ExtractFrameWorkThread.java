package com.luck.picture.lib;

import com.luck.picture.lib.tools.VideoExtractFrameAsyncUtils;

public class ExtractFrameWorkThread extends Thread {

    private VideoExtractFrameAsyncUtils asyncUtils;
    private String videoPath;
    private String outputDir;
    private long startMillis;
    private long intervalMillis;
    private int frameCount;

    @Override
    public void run() {
        super.run();
        // Hands all extraction to asyncUtils on this thread; the fields must be set before start.
        asyncUtils.getVideoThumbnailsInfoForEdit(videoPath, outputDir, startMillis, intervalMillis, frameCount);
    }
}

/*
 * Runs video frame extraction off the calling thread: the constructor binds a
 * VideoExtractFrameAsyncUtils to the extraction size and handler, and run passes it the path,
 * output folder, time range and frame count.
 */
package com.luck.picture.lib;

import android.os.Handler;

import com.luck.picture.lib.tools.VideoExtractFrameAsyncUtils;

public class ExtractFrameWorkThread extends Thread {

    private VideoExtractFrameAsyncUtils asyncUtils;
    private String videoPath;
    private String outputDir;
    private long startMillis;
    private long endMillis;
    private int frameCount;

    public ExtractFrameWorkThread(int extractWidth, int extractHeight, Handler handler, String videoPath, String outputDir,
            long startMillis, long endMillis, int frameCount) {
        this.asyncUtils = new VideoExtractFrameAsyncUtils(extractWidth, extractHeight, handler);
        this.videoPath = videoPath;
        this.outputDir = outputDir;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.frameCount = frameCount;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because this thread is built without a Runnable.
        super.run();
        // Hands all extraction to asyncUtils on this thread, with the fields the constructor set.
        asyncUtils.getVideoThumbnailsInfoForEdit(videoPath, outputDir, startMillis, endMillis, frameCount);
    }
}

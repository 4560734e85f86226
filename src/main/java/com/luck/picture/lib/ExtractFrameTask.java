/*
 * Extracts frameCount video frames at offsetMillis + i * intervalMillis using two threads that
 * share one MediaMetadataRetriever, splitting indices into even and odd. Each frame is read at the
 * nearest sync frame, scaled to targetWidth, saved as a JPEG under outputDir and posted to the
 * handler as a VideoFrameInfo. The first thread to arrive creates the retriever, and the second
 * thread to finish releases it, counted in finishedThreads. cancel() stops both loops before their
 * next frame, and messages may arrive out of index order.
 */
package com.luck.picture.lib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.luck.picture.lib.tools.PictureUtils;
import com.luck.picture.lib.tools.VideoFrameInfo;

public class ExtractFrameTask {

    private int targetWidth;
    private int targetHeight;
    private String videoPath;
    private String outputDir;
    private long offsetMillis;
    private long durationMillis;
    private long intervalMillis;
    private int frameCount;
    /**
     * The split relies on exactly two workers: extractFrames steps indices by 2 and
     * releaseRetriever waits for 2 finishes.
     */
    private final int threadCount = 2;
    private final Handler handler;
    private MediaMetadataRetriever retriever;
    private int finishedThreads;
    /**
     * volatile so the worker loops see a flag set by cancel() from another thread.
     */
    private volatile boolean cancelled = false;
    long startMillis;

    public ExtractFrameTask(int targetWidth, int targetHeight, Handler handler, String videoPath, String outputDir, long offset,
            long durationMillis, long interval, int frameCount) {
        this.handler = handler;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.videoPath = videoPath;
        this.outputDir = outputDir;
        this.offsetMillis = offset;
        this.durationMillis = durationMillis;
        this.intervalMillis = interval;
        this.frameCount = frameCount;
    }

    /**
     * Returns at once; results arrive later as handler messages.
     */
    public void startExtracting() {
        startMillis = System.currentTimeMillis();
        finishedThreads = 0;
        for (int i = 0; i < threadCount; i++) {
            IndexThread thread = new IndexThread(this, i);
            thread.start();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * synchronized so both threads share one retriever; if setDataSource throws, retriever stays
     * null and the half-built instance is released.
     */
    private synchronized void initRetriever() {
        if (retriever == null) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(videoPath);
                retriever = r;
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    r.release();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each thread calls this once on exit; only the second call releases, so the first to finish
     * cannot free the retriever the other is still using.
     */
    private synchronized void releaseRetriever() {
        finishedThreads++;
        if (finishedThreads == 2) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                retriever = null;
                finishedThreads = 0;
            }
        }
    }

    public void extractFrames(int index) {
        initRetriever();
        // A thread with no retriever still counts itself finished and sends no frames.
        if (retriever == null) {
            releaseRetriever();
            return;
        }
        // With frameCount 5, thread 0 takes 0, 2, 4 and thread 1 takes 1, 3; cancelled is
        // rechecked before each frame, so a frame in progress still completes.
        for (int i = index; i < frameCount && !cancelled; i+=2) {
            // The value is in milliseconds; with offset 1000 and interval 500,
            // frame 3 is at 2500.
            long currTimeMillis = this.offsetMillis + this.intervalMillis * i;
            String path = saveFrame(retriever, currTimeMillis, this.outputDir);
            // When no bitmap is read, the message is still sent with a null path, so each index
            // processed is reported.
            sendFrameInfo(path, currTimeMillis, i);
        }
        releaseRetriever();

    }

    private String saveFrame(MediaMetadataRetriever retriever, long currTimeMillis, String outputDir) {
        // getFrameAtTime takes microseconds, hence the factor 1000; OPTION_CLOSEST_SYNC returns
        // the nearest key frame, which may lie before or after the requested time.
        Bitmap bitmap = retriever.getFrameAtTime(currTimeMillis * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        String path = null;
        if (bitmap != null) {
            Bitmap scaledBitmap = scaleBitmap(bitmap);
            long millis = System.currentTimeMillis();
            String filename = millis + "_" + currTimeMillis + ".jpeg";
            path = PictureUtils.saveBitmapFile(scaledBitmap, outputDir, filename);
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        return path;
    }


    /**
     * The scale is taken from width alone, so the aspect ratio holds: 1920x1080 with targetWidth
     * 96 gives scale 0.05 and 96x54. The source bitmap is recycled afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int originW = bitmap.getWidth();
        int originH = bitmap.getHeight();

        float scale =  targetWidth * 1.0f / originW;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, originW, originH, matrix, true);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return scaledBitmap;
    }

    private void sendFrameInfo(String path, long timeMills, int i) {
        VideoFrameInfo frameInfo = new VideoFrameInfo();
        frameInfo.index = i;
        frameInfo.path = path;
        frameInfo.time = timeMills;
        // The message is delivered on the handler's looper thread, not on this worker.
        Message msg = handler.obtainMessage(0);
        msg.obj = frameInfo;
        handler.sendMessage(msg);
    }

    public class IndexThread extends Thread {

        private ExtractFrameTask task;
        private int index;

        public IndexThread(ExtractFrameTask task, int index) {
            this.task = task;
            this.index = index;
        }

        @Override
        public void run() {
            super.run();
            task.extractFrames(index);
        }
    }
}

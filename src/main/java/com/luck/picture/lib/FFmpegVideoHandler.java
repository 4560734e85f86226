/*
 * Runs video cropping, compression and thumbnail extraction one task at a time on a background
 * pool, and reports results through FFmpegListener callbacks. Callers build an FFmpegTask with one
 * of its factory methods and pass it to enqueue. They may call cancel before the task starts.
 * enqueue adds the task to a shared concurrent queue and submits a drain runnable that polls the
 * queue and runs each ready task it finds. A task's state goes from 1 to 2 when it starts and to 3
 * in a finally block. Callbacks fire on the pool thread, not on the caller's thread.
 */
package com.luck.picture.lib;

import android.text.TextUtils;

import com.alnedex.core.utils.VideoUtil;
import com.luck.picture.lib.tools.BitmapUtil;
import com.galdavo.smallvideorecord2.FFMpegUtils;
import com.galdavo.smallvideorecord2.LocalMediaCompress;
import com.galdavo.smallvideorecord2.LocalMediaCrop;
import com.galdavo.smallvideorecord2.model.AutoVBRMode;
import com.galdavo.smallvideorecord2.model.LocalMediaConfig;
import com.galdavo.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FFmpegVideoHandler {

    /**
     * Created lazily by getInstance under a class lock; the second null check keeps two threads
     * that both saw null from building two handlers.
     */
    private static FFmpegVideoHandler instance = null;
    /**
     * The pool has at most one thread, so two tasks never run at the same time.
     */
    private ThreadPoolExecutor executor;
    /**
     * Holds tasks between enqueue and the drain loop, and is touched by both the calling threads
     * and the pool thread, hence a concurrent queue.
     */
    private ConcurrentLinkedQueue<FFmpegTask> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * 获取单例对象
     */
    public static FFmpegVideoHandler getInstance() {
        if (instance == null) {
            synchronized (FFmpegVideoHandler.class) {
                if (instance == null) {
                    instance = new FFmpegVideoHandler();
                }
            }
        }
        return instance;
    }

    private FFmpegVideoHandler() {
        // Core size 0 with a 10-second keep-alive lets the single thread exit when idle. The work
        // queue holds one pending runnable, and DiscardPolicy silently drops further submissions.
        // Their tasks are still in taskQueue, where the pending or running drain runnable polls
        // them.
        executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * A compress task may call onThumbnailReady before onCompressed, a crop task calls only
     * onCropped, and a thumbnail task calls only onThumbnailReady. Failure callbacks pass an empty
     * path and zero sizes.
     */
    public interface FFmpegListener {

        void onThumbnailReady(boolean succeeded, String path, int width, int height, long fileSize);

        void onCompressed(boolean succeeded, String path, long fileSize);

        void onCropped(boolean succeeded, String path, long fileSize, int duration);
    }

    /**
     * A null task is ignored. The task is queued before execute so that, if this runnable is
     * discarded, a drain pass that is already pending or running still reaches it.
     */
    public void enqueue(final FFmpegTask task) {
        if (task == null) {
            return;
        }
        taskQueue.add(task);

        executor.execute(new Runnable() {
            @Override public void run() {
                if (taskQueue.isEmpty()) {
                    return;
                }
                // The loop drains until the queue is empty, so tasks added while this runnable
                // runs are handled in the same pass. A polled task that is no longer ready, such
                // as a cancelled one, is dropped without any callback.
                while (!taskQueue.isEmpty()) {
                    FFmpegTask task = taskQueue.poll();
                    if (task.isReady()) {
                        task.run();
                    }
                }
            }
        });
    }

    /**
     * Only a task still in state 1 becomes cancelled (4). A running or finished task keeps its
     * state and still reports its result.
     */
    public void cancel(FFmpegTask task) {
        if (task != null) {
            if (task.state == 1)
                task.state = 4;
        }
    }

    /**
     * One unit of work whose type picks the branch in run: 1 crops, 2 compresses, 3 extracts a
     * thumbnail. state is a plain field written by the pool thread and by cancel without
     * synchronization.
     */
    public static class FFmpegTask {
        // 1 = ready, 2 = running, 3 = finished, 4 = cancelled
        public int state = 1;
        private String sourcePath;
        private FFmpegListener listener;
        /**
         * Stays -1 only until a constructor sets 1, 2 or 3; run picks its branch from this value.
         */
        private int type = -1;
        private int targetWidth = 0;
        private int targetHeight = 0;
        /**
         * Used by type 3, and by type 2 when the source is too small to compress. run may
         * overwrite it with the path that the fallback thumbnail generator returns.
         */
        private String thumbnailPath;
        private String outputPath;
        private int cropWidth;
        private int cropHeight;

        private FFmpegTask(String sourcePath, int targetWidth, int targetHeight, FFmpegListener listener) {
            this.type = 2;
            this.sourcePath = sourcePath;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.listener = listener;
        }

        private FFmpegTask(String sourcePath, String outputPath, int cropWidth, int cropHeight, FFmpegListener listener) {
            this.type = 1;
            this.sourcePath = sourcePath;
            this.outputPath = outputPath;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.listener = listener;
        }

        public FFmpegTask(String sourcePath, String thumbnailPath, FFmpegListener listener) {
            this.type = 3;
            this.sourcePath = sourcePath;
            this.thumbnailPath = thumbnailPath;
            this.listener = listener;
        }

        public boolean isReady() {
            return state == 1;
        }

        public static FFmpegTask createThumbnail(String sourcePath, String thumbnailPath, FFmpegListener listener) {
            return new FFmpegTask(sourcePath, thumbnailPath, listener);
        }

        public static FFmpegTask createCrop(String inputPath, String outputPath, int width, int height, FFmpegListener listener) {
            return new FFmpegTask(inputPath, outputPath, width, height, listener);
        }

        /**
         * The compress constructor takes no thumbnail path, so it is set afterwards; it is used
         * only when run skips compression for a small source.
         */
        public static FFmpegTask createCompress(String inputPath, int width, int height, String thumbnail, FFmpegListener listener) {
            FFmpegTask task = new FFmpegTask(inputPath, width, height, listener);
            task.thumbnailPath = thumbnail;
            return task;
        }

        /**
         * The finally block marks the task finished (3) on every exit. That includes a null
         * listener, which returns before any work, and any exception, which is printed and
         * produces no callback.
         */
        public void run() {
            state = 2;
            try {
                if (listener == null) {
                    return;
                }
                if (type == 1) {//裁剪
                    LocalMediaCrop crop = new LocalMediaCrop(sourcePath, outputPath, cropWidth, cropHeight);
                    OnlyCompressOverBean bean = crop.startCrop();
                    if (bean.isSucceed()) {
                        listener.onCropped(true, bean.getVideoPath(), new File(bean.getVideoPath()).length(), cropHeight);
                    } else {
                        listener.onCropped(false, "", 0, 0);
                    }
                } else if (type == 2) {//压缩
                    File sourceFile = new File(sourcePath);
                    // Only an existing regular file larger than 5 MiB (5 × 1024 × 1024 = 5,242,880
                    // bytes) is compressed. A 4 MB clip, a missing path or a directory goes to the
                    // else branch, which only makes a thumbnail and reports onCompressed(false).
                    if (sourceFile.exists() && sourceFile.isFile() && sourceFile.length() > 5 * 1024 * 1024) {
                        // The encoder settings are fixed here; only the target size set below
                        // comes from the task.
                        LocalMediaConfig config = new LocalMediaConfig.Buidler().setVideoPath(sourcePath).captureThumbnailsTime(1).doH264Compress(new AutoVBRMode(28)).setFramerate(20).setScale(1.5f).build();
                        LocalMediaCompress compress = new LocalMediaCompress(config);
                        compress.setTargetSize(targetWidth, targetHeight);
                        OnlyCompressOverBean bean = compress.startCompress();
                        if (bean.isSucceed()) {
                            String thumbnail = bean.getPicPath();
                            // The compressor's thumbnail is reported only when it has a path and
                            // decodes to a positive width and height. Otherwise no
                            // onThumbnailReady call is made, but onCompressed(true) still follows.
                            if (!TextUtils.isEmpty(thumbnail)) {
                                int[] sizes = BitmapUtil.getImageSize(thumbnail);
                                if (sizes[0] > 0 && sizes[1] > 0) {
                                    listener.onThumbnailReady(true, thumbnail, sizes[0], sizes[1], new File(thumbnail).length());
                                }
                            }
                            listener.onCompressed(true, bean.getVideoPath(), new File(bean.getVideoPath()).length());
                        } else {
                            listener.onCompressed(false, "", 0);
                        }
                    } else {
                        // First attempt: FFMpegUtils writes a frame to thumbnailPath. It counts
                        // only if the call returns true, the file exists and it decodes to a
                        // positive width and height. A file that fails to decode is deleted.
                        boolean isThumbnailExists = FFMpegUtils.captureThumbnails(sourcePath, thumbnailPath, String.valueOf(1));
                        File file = new File(thumbnailPath);
                        boolean ready = false;
                        long fileSize = 0;
                        int width = 0;
                        int height = 0;
                        if (isThumbnailExists && file.exists()) {
                            int[] sizes = BitmapUtil.getImageSize(thumbnailPath);
                            if (sizes[0] > 0 && sizes[1] > 0) {
                                width = sizes[0];
                                height = sizes[1];
                                fileSize = new File(thumbnailPath).length();
                                ready = true;
                            } else {
                                file.delete();
                            }
                        }
                        // Second attempt through VideoUtil. Its returned path replaces
                        // thumbnailPath, so the reported path can differ from the requested one.
                        if (!ready) {
                            thumbnailPath = VideoUtil.generateVideoThumbnail(sourcePath, thumbnailPath).thumbnailPath;
                            file = new File(thumbnailPath);
                            if (file.exists()) {
                                int[] sizes = BitmapUtil.getImageSize(thumbnailPath);
                                if (sizes[0] > 0 && sizes[1] > 0) {
                                    width = sizes[0];
                                    height = sizes[1];
                                    fileSize = new File(thumbnailPath).length();
                                    ready = true;
                                } else {
                                    file.delete();
                                }
                            }
                        }
                        listener.onThumbnailReady(ready, ready ? thumbnailPath : "", width, height, fileSize);
                        // The source was not compressed, so this branch always reports compression
                        // failure, even when a thumbnail was produced.
                        listener.onCompressed(false, "", 0);
                    }
                } else if (type == 3) {//生成封面
                    // Same two-step thumbnail logic as the small-source compress branch, but
                    // without the onCompressed call.
                    boolean isThumbnailExists = FFMpegUtils.captureThumbnails(sourcePath, thumbnailPath, String.valueOf(1));
                    File file = new File(thumbnailPath);
                    boolean ready = false;
                    long fileSize = 0;
                    int width = 0;
                    int height = 0;
                    if (isThumbnailExists && file.exists()) {
                        int[] sizes = BitmapUtil.getImageSize(thumbnailPath);
                        if (sizes[0] > 0 && sizes[1] > 0) {
                            width = sizes[0];
                            height = sizes[1];
                            fileSize = new File(thumbnailPath).length();
                            ready = true;
                        } else {
                            file.delete();
                        }
                    }
                    if (!ready) {
                        thumbnailPath = VideoUtil.generateVideoThumbnail(sourcePath, thumbnailPath).thumbnailPath;
                        file = new File(thumbnailPath);
                        if (file.exists()) {
                            int[] sizes = BitmapUtil.getImageSize(thumbnailPath);
                            if (sizes[0] > 0 && sizes[1] > 0) {
                                width = sizes[0];
                                height = sizes[1];
                                fileSize = new File(thumbnailPath).length();
                                ready = true;
                            } else {
                                file.delete();
                            }
                        }
                    }
                    listener.onThumbnailReady(ready, ready ? thumbnailPath : "", width, height, fileSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                state = 3;
            }
        }
    }
}

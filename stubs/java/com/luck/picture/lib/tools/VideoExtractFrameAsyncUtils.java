// Stand-in for com.luck.picture.lib.tools.VideoExtractFrameAsyncUtils (picture picker, not served): extracts frames of a video into files.
package com.luck.picture.lib.tools;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

public class VideoExtractFrameAsyncUtils {

    private final Handler handler;
    private final int extractW;

    public VideoExtractFrameAsyncUtils(int extractW, int extractH, Handler handler) {
        this.handler = handler;
        this.extractW = extractW;
    }

    /**
     * Saves thumbnailsCount frames between startPosition and endPosition (ms) into outputDir and
     * sends each as a VideoFrameInfo (what 0) to the handler.
     */
    public void getVideoThumbnailsInfoForEdit(String videoPath, String outputDir, long startPosition, long endPosition, int thumbnailsCount) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long interval = thumbnailsCount > 1 ? (endPosition - startPosition) / (thumbnailsCount - 1) : 0;
            for (int i = 0; i < thumbnailsCount; i++) {
                long time = startPosition + interval * i;
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                String path = null;
                if (frame != null) {
                    Bitmap scaled = frame;
                    if (extractW > 0 && frame.getWidth() > 0) {
                        int h = Math.max(1, frame.getHeight() * extractW / frame.getWidth());
                        scaled = Bitmap.createScaledBitmap(frame, extractW, h, true);
                    }
                    path = PictureUtils.saveBitmapFile(scaled, outputDir, System.currentTimeMillis() + "_" + time + ".jpeg");
                }
                VideoFrameInfo info = new VideoFrameInfo();
                info.index = i;
                info.path = path;
                info.time = time;
                if (handler != null) {
                    Message msg = handler.obtainMessage(0);
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

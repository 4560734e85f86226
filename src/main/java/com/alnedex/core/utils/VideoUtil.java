package com.alnedex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

public class VideoUtil {

    /**
     * Result of generateVideoThumbnail; thumbnailPath is the path given, which holds the JPEG only when a frame
     * was decoded.
     */
    public static class VideoThumbnail {
        public String thumbnailPath;
    }

    /**
     * Where the thumbnail of a video file of that name is kept: "<cache>/video_thumb/<name>.jpg".
     */
    public static String getThumbnailPath(Context context, String videoFileName) {
        File dir = new File(context.getCacheDir(), "video_thumb");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, videoFileName + ".jpg").getPath();
    }

    /**
     * Writes the first frame of the video as a JPEG to thumbnailPath.
     */
    public static VideoThumbnail generateVideoThumbnail(String videoPath, String thumbnailPath) {
        VideoThumbnail result = new VideoThumbnail();
        result.thumbnailPath = thumbnailPath;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null) {
                File file = new File(thumbnailPath);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
        return result;
    }
}

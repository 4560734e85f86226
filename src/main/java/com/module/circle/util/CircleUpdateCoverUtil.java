/*
 * Uploads a circle's cover and submits it through XZDataAgent.updateCircle, reporting progress and
 * a pass or fail result per request id to registered listeners. A caller registers an
 * OnCircleResultListener on the singleton, then calls startUpdate, which builds a CircleTask and
 * starts it. The task may submit ready content at once. Otherwise it prepares a video through
 * FFmpegVideoHandler or an image through ImageHandler, uploads the files with UploadUtil, turns
 * the uploaded URLs and sizes into Gson JSON as the content, and submits that. Tasks report
 * through the singleton's dispatch methods, which move callbacks onto the handler's thread, and
 * they change the LocalMedia they were given.
 */
package com.module.circle.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class CircleUpdateCoverUtil {

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have a Looper (the constructor throws otherwise), and dispatches from other
     * threads are posted to it.
     */
    private final Handler handler = new Handler();
    /**
     * Shared by every task, so each listener hears events from all running requests until
     * removeListener is called.
     */
    private ArrayList<OnCircleResultListener> listeners = new ArrayList<>();
    private static CircleUpdateCoverUtil instance;

    /**
     * Lazily creates the single instance under a class lock; whichever thread calls this first
     * fixes the handler's Looper for the whole process.
     */
    public static CircleUpdateCoverUtil getInstance() {
        if (instance == null) {
            synchronized (CircleUpdateCoverUtil.class) {
                if (instance == null) {
                    instance = new CircleUpdateCoverUtil();
                }
            }
        }
        return instance;
    }

    private CircleUpdateCoverUtil() {
    }

    public void addListener(OnCircleResultListener listener) {
        // Null and an already registered listener are ignored, so a listener is called at most
        // once per event.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(OnCircleResultListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    private void dispatchProgress(final int progress) {
        // On the handler's own thread listeners run at once; from any other thread the loop is
        // posted, so they run later, in post order.
        if (Looper.myLooper() == handler.getLooper()) {
            for (OnCircleResultListener listener : listeners) {
                listener.onProgress(progress);
            }
        } else {
            handler.post(() -> {
                for (OnCircleResultListener listener : listeners) {
                    listener.onProgress(progress);
                }
            });
        }
    }

    private void dispatchResult(final long requestId, final boolean result) {
        if (Looper.myLooper() == handler.getLooper()) {
            // Iterates a copy, so a listener may remove itself inside onResult without disturbing
            // the loop over the others.
            for (OnCircleResultListener listener : new ArrayList<>(listeners)) {
                listener.onResult(requestId, result);
            }
        } else {
            handler.post(() -> {
                for (OnCircleResultListener listener : new ArrayList<>(listeners)) {
                    listener.onResult(requestId, result);
                }
            });
        }
    }

    /**
     * Each call starts an independent task with nothing queued or merged; the requestId is echoed
     * in onResult and is the only way listeners can tell concurrent requests apart.
     */
    public void startUpdate(String circleId, int type, String content, LocalMedia media, long requestId) {
        CircleTask task = new CircleTask(circleId, type, content, media, requestId);
        task.start();
    }

    /**
     * onProgress carries no request id, so progress from overlapping tasks is interleaved; the
     * values sent are 10, 20, upload values of at least 20, then 90 and 100.
     */
    public interface OnCircleResultListener {
        void onProgress(final int total);

        void onResult(final long requestId, final boolean result);
    }

    /**
     * Holds one request's inputs; content starts as the caller's text and is replaced by the JSON
     * built after an upload, which is what submitCover sends.
     */
    public static final class CircleTask {

        private String circleId;
        private int type;
        private String content;
        private LocalMedia media;
        private long requestId;

        private CircleTask(String circleId, int type, String content, LocalMedia media, long requestId) {
            this.circleId = circleId;
            this.type = type;
            this.content = content;
            this.media = media;
            this.requestId = requestId;
        }

        private void prepare() {
        }

        public void start() {
            // Non-empty content wins even when media is also set, and the media is then not
            // uploaded. With empty content and null media the task returns without any progress or
            // result, so a listener waiting on that requestId never hears back.
            if (!TextUtils.isEmpty(this.content)) {
                submitCover();
            } else if (this.media != null) {
                // 2: video
                if (PictureMimeType.isPictureType(media.getPictureType()) == 2) {
                    processVideo();
                } else {
                    processImage();
                }
            }
        }

        //video
        private void processVideo() {
            // hasGenerateThumb means a compressed file already exists and hasCut means a cover
            // image already exists; together they decide how much FFmpeg work is still needed.
            getInstance().dispatchProgress(10);
            final LocalMedia localMedia = media;
            boolean hasGenerateThumb = localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath());
            boolean hasCut = localMedia.hasCover() && !TextUtils.isEmpty(localMedia.getCoverPath());
            String compressVideoPath;
            int thumbnailWidth, thumbnailHeight;
            // The path is chosen in a fixed order: the compressed path, then the cut path, then the original.
            // uploadVideoCover and uploadImageCover use the same order, so the file processed here
            // is the one uploaded later.
            if (localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath())) {
                compressVideoPath = localMedia.getCompressPath();
                thumbnailWidth = localMedia.getCompressWidth();
                thumbnailHeight = localMedia.getCompressHeight();
            } else if (localMedia.isCut() && !TextUtils.isEmpty(localMedia.getCutPath())) {
                compressVideoPath = localMedia.getCutPath();
                thumbnailWidth = localMedia.getCutWidth();
                thumbnailHeight = localMedia.getCutHeight();
            } else {
                compressVideoPath = localMedia.getPath();
                thumbnailWidth = localMedia.getWidth();
                thumbnailHeight = localMedia.getHeight();
            }
            // For example, compressed media with a cover goes straight to upload, uncompressed
            // media gets one compress task that also reports a thumbnail, and compressed media
            // without a cover gets a thumbnail-only task.
            if (hasGenerateThumb && hasCut) {
                uploadVideoCover();
            } else if (!hasGenerateThumb) {
                // The compress task gets the chosen source path, its dimensions and a thumbnail
                // path derived from the file name; its listener copies whatever the handler
                // reports onto the LocalMedia.
                FFmpegVideoHandler.FFmpegTask generateThumbTask = FFmpegVideoHandler.FFmpegTask.createCompress(compressVideoPath, thumbnailWidth, thumbnailHeight, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(compressVideoPath).getName()), new FFmpegVideoHandler.FFmpegListener() {
                    @Override
                    public void onThumbnailReady(boolean result, String filePath, int width, int height, long size) {
                        if (result) {
                            localMedia.setHasCover(true);
                            localMedia.setCoverPath(filePath);
                            localMedia.setCoverWidth(width);
                            localMedia.setCoverHeight(height);
                            localMedia.setCoverSize(size);
                        }
                    }

                    @Override
                    public void onCompressed(boolean result, String filePath, long size) {
                        if (result) {
                            localMedia.setCompressed(true);
                            localMedia.setCompressPath(filePath);
                            localMedia.setCompressSize(size);
                            // The cut duration is used when the media was cut, otherwise the full
                            // duration, because uploadVideoCover reads getCompressDuration when it
                            // picks the compressed file.
                            localMedia.setCompressDuration(localMedia.isCut() ? localMedia.getCutDuration() : localMedia.getDuration());
                        }

                        // This check runs whether or not compression succeeded: a failed compress
                        // still uploads if a cover is recorded, and uploadVideoCover then falls
                        // back to the cut or original file. The cover must already be recorded,
                        // earlier or by onThumbnailReady, before this callback, or the request
                        // fails here.
                        boolean hasCut = localMedia.hasCover() && !TextUtils.isEmpty(localMedia.getCoverPath());
                        if (hasCut) {
                            uploadVideoCover();
                        } else {
                            // 通知失败
                            getInstance().dispatchResult(requestId, false);
                        }
                    }

                    @Override
                    public void onCropped(boolean result, String filePath, long size, int duration) {
                    }
                });
                FFmpegVideoHandler.getInstance().enqueue(generateThumbTask);
            } else {
                // Reached when a compressed file exists but no cover: only a thumbnail is made
                // from that file, and success goes straight to upload.
                FFmpegVideoHandler.FFmpegTask cutVideoCoverTask = FFmpegVideoHandler.FFmpegTask.createThumbnail(compressVideoPath, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(compressVideoPath).getName()), new FFmpegVideoHandler.FFmpegListener() {
                    @Override
                    public void onThumbnailReady(boolean result, String filePath, int width, int height, long size) {
                        if (result) {
                            localMedia.setHasCover(true);
                            localMedia.setCoverPath(filePath);
                            localMedia.setCoverWidth(width);
                            localMedia.setCoverHeight(height);
                            localMedia.setCoverSize(size);
                        }
                        if (result) {
                            uploadVideoCover();
                        } else {
                            // 通知失败
                            getInstance().dispatchResult(requestId, false);
                        }
                    }

                    @Override
                    public void onCompressed(boolean result, String filePath, long size) {
                    }

                    @Override
                    public void onCropped(boolean result, String filePath, long size, int duration) {
                    }
                });
                FFmpegVideoHandler.getInstance().enqueue(cutVideoCoverTask);
            }
        }

        private void uploadVideoCover() {
            prepare();
            // Progress 20 marks the start of the upload, whichever branch led here.
            getInstance().dispatchProgress(20);

            //upload video、image
            String videoUrl;
            int videoWidth;
            long videoSize;
            final LocalMedia mediaItem = this.media;
            if (mediaItem.isCompressed() && !TextUtils.isEmpty(mediaItem.getCompressPath())) {
                videoUrl = mediaItem.getCompressPath();
                // videoWidth receives the duration of the chosen source, and it becomes the first
                // argument of ConfigCircle.Video below.
                videoWidth = mediaItem.getCompressDuration();
                videoSize = mediaItem.getCompressSize();
            } else if (mediaItem.isCut() && !TextUtils.isEmpty(mediaItem.getCutPath())) {
                videoUrl = mediaItem.getCutPath();
                videoWidth = mediaItem.getCutDuration();
                videoSize = mediaItem.getCutSize();
            } else {
                videoUrl = mediaItem.getPath();
                videoWidth = mediaItem.getDuration();
                videoSize = mediaItem.getSize();
            }
            final String coverUrl = mediaItem.getCoverPath();
            final int coverWidth = mediaItem.getCoverWidth();
            final int coverHeight = mediaItem.getCoverHeight();
            final long coverSize = mediaItem.getCoverSize();

            // The video comes first and the cover second; the urlMap returned by UploadUtil is
            // read back by these same local paths to find each remote URL.
            ArrayList<String> paths = new ArrayList<>(2);
            paths.add(videoUrl);
            paths.add(coverUrl);
            UploadUtil.getInstance().uploadFiles(paths, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // The upload value is multiplied by 85 and divided by the number of files with
                    // integer arithmetic, then floored at 20 so progress never drops below the
                    // value already sent; a value of 0 still reports 20.
                    getInstance().dispatchProgress(Math.max(20, (progress * 85) / paths.size()));
                }

                @Override
                public void onComplete(boolean resultRes, HashMap<String, String> urlMap) {
                    if (resultRes) {
                        //push circle
                        Gson gson = new Gson();
                        // The video entry holds duration, size and the uploaded video URL, with
                        // the cover nested as an Image of its width, height, size and URL.
                        ConfigCircle.Video video = new ConfigCircle.Video(videoWidth, videoSize, urlMap.get(videoUrl), new ConfigCircle.Image(coverWidth, coverHeight, coverSize, urlMap.get(coverUrl)));
                        // Overwriting content is what makes submitCover send this JSON rather than
                        // the caller's empty text.
                        content = gson.toJson(video);
                        submitCover();
                    } else {
                        // Any upload failure ends the request as failed; nothing is retried.
                        getInstance().dispatchResult(requestId, false);
                    }
                }
            });
        }

        //image
        private void processImage() {
            getInstance().dispatchProgress(10);
            // This local list shadows the media field and holds at most one item, the task's own
            // media.
            ArrayList<LocalMedia> media = new ArrayList<>();
            // The image is queued for ImageHandler only when the first check fails. Otherwise it
            // goes straight to upload with the existing compressed path.
            if (!this.media.isCompressed() || TextUtils.isEmpty(this.media.getCompressPath())) {
                media.add(this.media);
            }
            if (media.size() > 0) {
                // The compression runs with the application context and
                // PictureSelectionConfig.getCleanInstance(), and it reports through the listener
                // below.
                ImageHandler.getInstance().compressImages(BaseMainApplication.getInstance(), PictureSelectionConfig.getCleanInstance(), media, new ImageHandler.OnImageResultListener() {
                    @Override
                    public void onResult(boolean result, List<LocalMedia> originalList, List<LocalMedia> resultList) {
                        if (result && resultList != null && resultList.size() > 0) {
                            for (LocalMedia item : resultList) {
                                if (item.isCompressed()) {
                                    // A result item is copied back only when it has a compressed path and
                                    // its original path matches this task's media.
                                    if (!TextUtils.isEmpty(item.getCompressPath()) && CircleTask.this.media.getPath().equals(item.getPath())) {
                                        CircleTask.this.media.setCompressed(item.isCompressed());
                                        CircleTask.this.media.setCompressPath(item.getCompressPath());
                                        CircleTask.this.media.setCompressWidth(item.getCompressWidth());
                                        CircleTask.this.media.setCompressHeight(item.getCompressHeight());
                                        CircleTask.this.media.setCompressSize(item.getCompressSize());
                                    }
                                }
                            }
                        }
                        // Upload runs whatever the compression result; when nothing was copied
                        // back, uploadImageCover falls back to the cut path or the original.
                        uploadImageCover();
                    }
                });
            } else {
                uploadImageCover();
            }
        }

        private void uploadImageCover() {
            prepare();
            // Progress 20 marks the start of the image upload, as in the video route.
            getInstance().dispatchProgress(20);

            //upload image
            String path;
            int imageWidth, imageHeight;
            long imageSize;
            // A single path, so the progress divisor below is 1.
            ArrayList<String> paths = new ArrayList<>(1);
            final LocalMedia mediaItem = this.media;
            if (mediaItem.isCompressed() && !TextUtils.isEmpty(mediaItem.getCompressPath())) {
                path = mediaItem.getCompressPath();
                imageWidth = mediaItem.getCompressWidth();
                imageHeight = mediaItem.getCompressHeight();
                imageSize = mediaItem.getCompressSize();
            } else if (mediaItem.isCut() && !TextUtils.isEmpty(mediaItem.getCutPath())) {
                path = mediaItem.getCutPath();
                imageWidth = mediaItem.getCutWidth();
                imageHeight = mediaItem.getCutHeight();
                imageSize = mediaItem.getCutSize();
            } else {
                path = mediaItem.getPath();
                imageWidth = mediaItem.getWidth();
                imageHeight = mediaItem.getHeight();
                imageSize = mediaItem.getSize();
            }
            paths.add(path);
            UploadUtil.getInstance().uploadFiles(paths, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // With one file the upload value is scaled by 85 and floored at 20, so 0
                    // reports 20.
                    getInstance().dispatchProgress(Math.max(20, (progress * 85) / paths.size()));
                }

                @Override
                public void onComplete(boolean resultRes, HashMap<String, String> urlMap) {
                    if (resultRes) {
                        //push circle
                        Gson gson = new Gson();
                        // The image JSON holds width, height, size and the remote URL found under
                        // the local path that was uploaded.
                        ConfigCircle.Image image = new ConfigCircle.Image(imageWidth, imageHeight, imageSize, urlMap.get(path));
                        content = gson.toJson(image);
                        submitCover();
                    } else {
                        getInstance().dispatchResult(requestId, false);
                    }
                }
            });
        }

        private void submitCover() {
            // Progress 90 is sent before the request on every route, including content passed
            // straight from start.
            getInstance().dispatchProgress(90);
            // Only circleId, type and content come from the task; the other arguments are fixed as
            // null or 0. A false callback value is treated as failure, like an error.
            XZDataAgent.updateCircle(this.circleId, null, null, this.type, this.content, 0, null, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean bean) {
                    if (bean) {
                        // Progress 100 is dispatched before the success result and both go through
                        // the same handler, so listeners see full progress first.
                        getInstance().dispatchProgress(100);
                        getInstance().dispatchResult(requestId, true);
                    } else {
                        getInstance().dispatchResult(requestId, false);
                    }
                }

                @Override
                public void onError(int code, JSONObject response, String msg) {
                    // The error code and message are dropped; listeners only receive false for
                    // this requestId.
                    getInstance().dispatchResult(requestId, false);
                }
            });
        }
    }
}

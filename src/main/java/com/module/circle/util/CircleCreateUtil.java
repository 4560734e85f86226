/*
 * Runs the client side of creating a circle. A CircleTask builds a local placeholder model,
 * prepares its single video or image (FFmpeg compression or thumbnail, or image compression),
 * uploads the files, turns the upload into a cover JSON string and sends the create request. One
 * shared instance keeps the placeholder list and the listener list, and routes list changes and
 * listener callbacks through one Handler, so listeners get added, progress and result events on
 * that Handler's thread. Placeholders are keyed by a local id, and a result event removes the
 * matching placeholder. A task is started through createCircle and reports back only through the
 * listeners.
 */
package com.module.circle.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigCircle;
import com.module.base.util.CircleCoreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class CircleCreateUtil {

    /**
     * Shared by every CircleTask, which reaches the lists and the handler only through
     * getInstance.
     */
    private static CircleCreateUtil instance;


    private CircleCreateUtil() {
    }

    public static CircleCreateUtil getInstance() {
        if (instance == null) {
            synchronized (CircleCreateUtil.class) {
                if (instance == null) {
                    instance = new CircleCreateUtil();
                }
            }
        }
        return instance;
    }


    /**
     * The no-argument constructor binds this to the looper of the thread that first calls
     * getInstance, so that thread needs a Looper. The notify methods compare Looper.myLooper()
     * with it to choose between running at once and posting.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Holds no duplicates or nulls, and each event is delivered by walking this list in order.
     */
    private ArrayList<OnCircleResultListener> listeners = new ArrayList<>();
    /**
     * Placeholder circles still being created, newest at index 0. An entry leaves only when
     * notifyResult or dispatchResult sees its id.
     */
    private ArrayList<CirCircleModel> circles = new ArrayList<>();

    /**
     * A new listener gets onCirclesLoaded at once with the list object itself, not a copy, so it
     * sees placeholders added before it registered.
     */
    public void addListener(OnCircleResultListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        listener.onCirclesLoaded(circles);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(OnCircleResultListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * For every callback, circleId is the local placeholder id made in buildCircleModel, never the
     * server id, which arrives in CircleResult.circleId.
     */
    public interface OnCircleResultListener {

        void onCirclesLoaded(ArrayList<CirCircleModel> list);

        void onCircleAdded(CirCircleModel circle);

        // 进度 0~100
        void onProgress(String circleId, int progress);

        /**
         * succeed is true only after the create request's onResult. result can still be null then,
         * when the response had no code 200. error carries the JSON from onError and is null for
         * upload and FFmpeg failures.
         */
        void onResult(long requestId, String circleId, boolean succeed, CircleResult result, JSONObject error);
    }

    /**
     * Off the handler's thread it posts addCircleToList, which does the same insert and callbacks,
     * so the circles list is only changed on the handler's thread.
     */
    private void notifyCircleAdded(CirCircleModel circle) {
        if (circle == null) {
            return;
        }

        if (Looper.myLooper() != mainHandler.getLooper()) { // 子线程
            mainHandler.post(() -> addCircleToList(circle));
        } else {
            // Index 0 puts the newest placeholder first.
            circles.add(0, circle); // 最前面插入

            for (OnCircleResultListener listener : listeners) {
                listener.onCircleAdded(circle);
            }
        }
    }

    private void addCircleToList(final CirCircleModel circle) {
        circles.add(0, circle);
        for (OnCircleResultListener listener : listeners) {
            listener.onCircleAdded(circle);
        }
    }

    /**
     * Follows the same thread rule as notifyCircleAdded. The task sends 10 and 20, then
     * upload-derived values, then 90 and 100.
     */
    private void notifyProgress(final String circleId, final int progress) {
        if (Looper.myLooper() == mainHandler.getLooper()) { // 主线程
            for (OnCircleResultListener listener : listeners) {
                listener.onProgress(circleId, progress);
            }
            return;
        }
        mainHandler.post(() -> dispatchProgress(circleId, progress));
    }

    private void dispatchProgress(final String circleId, final int progress) {
        for (OnCircleResultListener listener : listeners) {
            listener.onProgress(circleId, progress);
        }
    }

    /**
     * Removes the placeholder before telling listeners, so a listener reading its list during
     * onResult no longer finds it. Only the first match is removed.
     */
    private void notifyResult(final long requestId, final String circleId, final boolean succeed, CircleResult result, final JSONObject error) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            // 主线程

            for (CirCircleModel circle : circles) {
                // equals is called on the stored id, so each placeholder needs a non-null id,
                // which buildCircleModel always sets.
                if (circle.getCircleId().equals(circleId)) {
                    circles.remove(circle);
                    // Breaking right after remove ends the for-each before the iterator's next
                    // step, which would otherwise throw ConcurrentModificationException.
                    break;
                }
            }

            for (OnCircleResultListener listener : listeners) {
                listener.onResult(requestId, circleId, succeed, result, error);
            }
            return;
        }
        // dispatchResult takes circleId before requestId, unlike this method.
        mainHandler.post(() -> dispatchResult(circleId, requestId, succeed, result, error));
    }

    private void dispatchResult(String circleId, long requestId, boolean succeed, CircleResult result, JSONObject error) {
        for (CirCircleModel circle : circles) {
            if (circle.getCircleId().equals(circleId)) {
                circles.remove(circle);
                break;
            }
        }

        for (OnCircleResultListener listener : listeners) {
            listener.onResult(requestId, circleId, succeed, result, error);
        }
    }

    /**
     * Filled in parseResponse only when the response code is 200. Keys missing from the JSON
     * become an empty string or 0 through optString and optInt.
     */
    public static final class CircleResult {
        public String circleId;
        public String cpack;
        public String shareUrl;
        public int updateTime;
    }

    /**
     * One creation run. The constructor fields stay fixed except coverJson, which the upload steps
     * overwrite. circleId is set by buildCircleModel, and the media's compress and cover fields
     * are filled by the FFmpeg and image callbacks. Steps chain through those callbacks, and
     * failures end in notifyResult with succeed false.
     */
    public static final class CircleTask {

        private CircleTask(String title, String description, int coverType, String coverJson, int categoryId, String extra, ArrayList<ConfigCircle.Tag> tags, String extraInfo, LocalMedia media, long requestId) {

            this.title = title;
            this.description = description;
            this.coverType = coverType;
            this.coverJson = coverJson;
            this.categoryId = categoryId;
            this.extra = extra;
            this.tags = tags;
            this.extraInfo = extraInfo;

            this.media = media;

            this.requestId = requestId;
        }

        private String title;
        private String description;
        private int coverType;
        private String coverJson;
        private int categoryId;
        private String extra;
        private ArrayList<ConfigCircle.Tag> tags;
        private String extraInfo;
        private LocalMedia media;
        private long requestId;
        private String circleId;

        /**
         * buildCircleModel must run first because it sets circleId, which every later progress and
         * result call uses. A non-empty coverJson skips media handling and is submitted as given,
         * even when media is set.
         */
        public void start() {
            buildCircleModel();

            if (!TextUtils.isEmpty(coverJson)) {
                submitCircle();
                return;
            }

            if (this.media != null) {

                // 2: 视频
                if (PictureMimeType.isPictureType(this.media.getPictureType()) == 2) {
                    handleVideo();
                } else {
                    handleImages();
                }
                return;
            }
        }

        private void buildCircleModel() {
            // One timestamp feeds the id and both times. For example, t = 12345678 gives the id
            // LOCAL_ID_PREFIX + "12345678" and an updateTime and createTime of 12345 seconds.
            long t = System.currentTimeMillis();
            final String circleId = CircleCoreUtil.LOCAL_ID_PREFIX + t;

            CirCircleModel circle= new CirCircleModel();

            circle.setUserName(CircleUserUtil.getUserAccount());
            circle.setIcon(CircleUserUtil.getUserAvatar()); // 圈子创建人头像
            circle.setCircleId(circleId); // 圈子id
            circle.setTitle(this.title);
            circle.setDescription(this.description);
            circle.setPostCount(0); // 贴子数量
            circle.setFansCount(0); // 粉丝数
            ArrayList<String> tags = new ArrayList<>();
            if (this.tags != null) {
                for (ConfigCircle.Tag tag : this.tags) {
                    tags.add(tag.tag);
                }
            }
            circle.setTags(tags);

            circle.setCoverType(this.coverType);

            int updateTime = (int)(t / 1000);

            circle.setUpdateTime(updateTime);
            circle.setCreateTime(updateTime);
            circle.setIsAttention(true);
            circle.setUserId(CircleUserUtil.getUserId()); // 最后更新人id
            circle.setOwnerUserId(CircleUserUtil.getUserId()); // 创建人id

            circle.setRoleId(1);

            // Without media, the cover is parsed from coverJson and coverType. A parse failure,
            // including on an empty coverJson, is only logged and leaves the cover null. With
            // media, the cover is built from the media's fields, even if a non-empty coverJson is
            // what gets submitted.
            CirCircleModel.Cover cover = null;

            if (media == null) {
                // cover
                try {
                    cover = CirCircleModel.Cover.parse(new JSONObject(coverJson), coverType);
                } catch (Exception e) {
                    LogFactory.createLog().w(e);
                }
            } else {
                cover = new CirCircleModel.Cover();
                if (2 == PictureMimeType.isPictureType(this.media.getPictureType())) {
                    String cpath, cover_image_cpath;
                    long cfileSize;
                    int cduration;
                    long cfileSize_image;
                    int cwidth_image, cheight_image;

                    // The path is chosen in a fixed order: the compressed path if that flag is set
                    // and the path is not empty, then the cut path under the cut flag, then the
                    // original path.
                    if (this.media.isCompressed() && !TextUtils.isEmpty(this.media.getCompressPath())) {
                        cpath = this.media.getCompressPath();
                        cduration = this.media.getCompressDuration();
                        cfileSize = this.media.getCompressSize();
                    } else if (this.media.isCut() && !TextUtils.isEmpty(this.media.getCutPath())) {
                        cpath = this.media.getCutPath();
                        cduration = this.media.getCutDuration();
                        cfileSize = this.media.getCutSize();
                    } else {
                        cpath = this.media.getPath();
                        cduration = this.media.getDuration();
                        cfileSize = this.media.getSize();
                    }

                    // 视频封面已经裁剪过了
                    if (this.media.hasCover() && !TextUtils.isEmpty(this.media.getCoverPath())) {
                        cover_image_cpath = this.media.getCoverPath();
                        cwidth_image = this.media.getCoverWidth();
                        cheight_image = this.media.getCoverHeight();
                        cfileSize_image = this.media.getCoverSize();
                    } else {
                        cover_image_cpath = cpath;
                        cfileSize_image = 0;
                        cwidth_image = 0;
                        cheight_image = 0;
                    }

                    CirVideo video = new CirVideo();
                    video.setUrl(cpath);
                    video.setDuration(cduration);
                    video.setFileSize(cfileSize);

                    CirImg image = new CirImg();
                    image.setUrl(cover_image_cpath);
                    image.setWidth(cwidth_image);
                    image.setHeight(cheight_image);
                    image.setFileSize(cfileSize_image);

                    video.setImage(image);

                    cover.setVideo(video);
                } else {
                    String cpath;
                    int cwidth, cheight;
                    long cfileSize;

                    // Uses the same compressed, then cut, then original precedence as the video
                    // branch, here with width and height.
                    if (this.media.isCompressed() && !TextUtils.isEmpty(this.media.getCompressPath())) {
                        cpath = this.media.getCompressPath();
                        cheight = this.media.getCompressHeight();
                        cwidth = this.media.getCompressWidth();
                        cfileSize = this.media.getCompressSize();
                    } else if (this.media.isCut() && !TextUtils.isEmpty(this.media.getCutPath())) {
                        cpath = this.media.getCutPath();
                        cheight = this.media.getCutHeight();
                        cwidth = this.media.getCutWidth();
                        cfileSize = this.media.getCutSize();
                    } else {
                        cpath = this.media.getPath();
                        cheight = this.media.getHeight();
                        cwidth = this.media.getWidth();
                        cfileSize = this.media.getSize();
                    }

                    CirImg image = new CirImg();
                    image.setUrl(cpath);
                    image.setWidth(cwidth);
                    image.setHeight(cheight);
                    image.setFileSize(cfileSize);

                    cover.setImage(image);
                }
            }

            circle.setcover(cover);

            // Stored on the task for the later progress and result calls. It is set before
            // notifyCircleAdded, whose list insert may only be posted.
            this.circleId = circleId;
            CircleCreateUtil.getInstance().notifyCircleAdded(circle); // 通知UI更新
        }

        /**
         * There are three routes. A video with both a compressed file and a cover uploads at once.
         * A video without a compressed file is compressed, with a thumbnail made alongside. A
         * compressed video without a cover only gets a thumbnail.
         */
        private void handleVideo() {
            CircleCreateUtil.getInstance().notifyProgress(this.circleId, 10);

            final LocalMedia media = this.media;

            boolean compressed = media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath());
            // The cover check here is the same one uploadVideo relies on for a usable cover path.
            boolean cropped = media.hasCover() && !TextUtils.isEmpty(media.getCoverPath());

            String path;
            int height;
            int width;
            // Because the compress branch below runs only when compressed is false, it reads the
            // cut or original file, while the thumbnail branch gets the compressed file.
            if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                path = media.getCompressPath();
                width = media.getCompressWidth();
                height = media.getCompressHeight();
            } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                path = media.getCutPath();
                width = media.getCutWidth();
                height = media.getCutHeight();
            } else {
                path = media.getPath();
                width = media.getWidth();
                height = media.getHeight();
            }

            if (compressed && cropped) {
                // 封面已处理完成 不需要压缩
                uploadVideo();
            } else {
                if (!compressed) {
                    // The thumbnail path is derived from the input file name, and one listener
                    // receives both the compression and thumbnail results.
                    FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createCompress(path, width, height, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), (new File(path)).getName()), new FFmpegVideoHandler.FFmpegListener() {
                        @Override
                        public void onCompressed(boolean succeed, String outPath, long length) {
                            // On failure the compress fields stay untouched, so uploadVideo falls
                            // back to the cut or original file.
                            if (succeed) {
                                media.setCompressed(true);
                                media.setCompressPath(outPath);
                                media.setCompressSize(length);

                                // The duration copied into the compressed-video fields comes from
                                // the cut source when the cut flag is set, and from the original otherwise.
                                int duration = media.isCut() ? media.getCutDuration() : media.getDuration();
                                media.setCompressDuration(duration);
                            }

                            // The upload goes ahead whenever a cover exists at this point, even if
                            // compression failed. With no cover, the task ends with a failed
                            // result and no error JSON.
                            if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
                                uploadVideo();
                            } else {
                                CircleCreateUtil.getInstance().notifyResult(CircleTask.this.requestId, CircleTask.this.circleId, false, null, null);
                            }
                        }

                        @Override
                        public void onCropped(boolean succeed, String outPath, long size, int duration) {

                        }

                        @Override
                        public void onThumbnailReady(boolean succeed, String outPath, int width, int height, long size) {
                            // Records the thumbnail as the cover, which uploadVideo and a later
                            // onCompressed check read.
                            if (succeed) {
                                media.setHasCover(true);
                                media.setCoverPath(outPath);
                                media.setCoverWidth(width);
                                media.setCoverHeight(height);
                                media.setCoverSize(size);
                            }
                        }
                    });

                    FFmpegVideoHandler.getInstance().enqueue(task);
                } else {
                    // Already compressed but without a cover, so only a thumbnail is made, from
                    // the compressed file.
                    FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createThumbnail(path, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), (new File(path)).getName()), new FFmpegVideoHandler.FFmpegListener() {
                        @Override
                        public void onCompressed(boolean succeed, String outPath, long length) {

                        }

                        @Override
                        public void onCropped(boolean succeed, String outPath, long size, int duration) {

                        }

                        @Override
                        public void onThumbnailReady(boolean succeed, String outPath, int width, int height, long size) {
                            if (succeed) {
                                media.setHasCover(true);
                                media.setCoverPath(outPath);
                                media.setCoverWidth(width);
                                media.setCoverHeight(height);
                                media.setCoverSize(size);
                            }
                            // Only a successful thumbnail leads to the upload; a failure ends the
                            // task with succeed false.
                            if (succeed) {
                                uploadVideo();
                            } else {
                                CircleCreateUtil.getInstance().notifyResult(CircleTask.this.requestId, CircleTask.this.circleId, false, null, null);
                            }
                        }
                    });

                    FFmpegVideoHandler.getInstance().enqueue(task);
                }
            }
        }

        private void uploadVideo() {
            // 上传视频 封面

            prepareUpload();

            // After a successful compression the precedence below picks the compressed file.
            CircleCreateUtil.getInstance().notifyProgress(this.circleId, 20);

            String path;
            int duration;
            long fileSize;

            final LocalMedia media = this.media;

            if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                path = media.getCompressPath();
                duration = media.getCompressDuration();
                fileSize = media.getCompressSize();
            } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                path = media.getCutPath();
                duration = media.getCutDuration();
                fileSize = media.getCutSize();
            } else {
                path = media.getPath();
                duration = media.getDuration();
                fileSize = media.getSize();
            }
            final String videoPath = path;
            final int videoDuration = duration;
            final long videoSize = fileSize;

            // Read without a hasCover check, because each caller reaches this only once a cover
            // with a non-empty path is recorded.
            String coverPath = media.getCoverPath();

            final int coverWidth = media.getCoverWidth();
            final int coverHeight = media.getCoverHeight();
            final long coverSize = media.getCoverSize();

            final ArrayList<String> files = new ArrayList<>(2);
            files.add(videoPath);
            // Uploaded URLs are read back from the result map by local path, not by position.
            files.add(coverPath);

            UploadUtil.getInstance().uploadFiles(files, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // Computes progress * 85 divided by the file count, in integer division, and
                    // never goes below 20. For example, a progress of 0 gives 0, which is raised
                    // to 20.
                    CircleCreateUtil.getInstance().notifyProgress(circleId, Math.max(20, (progress * 85) / files.size()));
                }

                @Override
                public void onComplete(boolean success, HashMap<String, String> data) {
                    if (success) {
                        // Builds a Video JSON with duration, size and the uploaded video URL,
                        // nesting an Image for the cover with its uploaded URL. It overwrites
                        // coverJson before submitCircle reads it.
                        coverJson = (new Gson()).toJson(new ConfigCircle.Video(videoDuration, videoSize, data.get(videoPath), new ConfigCircle.Image(coverWidth, coverHeight, coverSize, data.get(coverPath)))); // 更新cover
                        submitCircle();
                    } else {
                        CircleCreateUtil.getInstance().notifyResult(requestId, circleId, false, null, null);
                    }
                }
            });
        }

        /**
         * Compresses only when no compressed file exists yet, so the list holds at most the task's
         * one media.
         */
        private void handleImages() {
            CircleCreateUtil.getInstance().notifyProgress(this.circleId, 10);

            ArrayList<LocalMedia> medias = new ArrayList<>();
            if (!media.isCompressed() || TextUtils.isEmpty(media.getCompressPath())) {
                medias.add(media);
            }
            if (medias.size() > 0) {
                ImageHandler.getInstance().compressImages(BaseMainApplication.getInstance(), PictureSelectionConfig.getCleanInstance(), medias, new ImageHandler.OnImageResultListener() {
                    @Override
                    public void onResult(boolean succeed, List<LocalMedia> currentMedias, List<LocalMedia> list) {
                        if (succeed) {
                            if (list != null && list.size() > 0) {
                                for (LocalMedia m : list) {
                                    // Copies compress data only from an entry that has it and
                                    // whose original path equals the task media's path.
                                    if (m.isCompressed() && !TextUtils.isEmpty(m.getCompressPath()) && media.getPath().equals(m.getPath())) {
                                        media.setCompressed(m.isCompressed());
                                        media.setCompressPath(m.getCompressPath());
                                        media.setCompressWidth(m.getCompressWidth());
                                        media.setCompressHeight(m.getCompressHeight());
                                        media.setCompressSize(m.getCompressSize());
                                    }
                                }
                            }
                        }
                        // The upload runs whether or not compression succeeded. Without compress
                        // fields, uploadImages falls back to the cut or original file.
                        uploadImages();
                    }
                });
            } else {
                uploadImages();
            }
        }

        private void uploadImages() {
            prepareUpload();

            CircleCreateUtil.getInstance().notifyProgress(this.circleId, 20);

            final ArrayList<String> imageFiles = new ArrayList<>(1);

            String path;
            int width;
            int height;
            long fileSize;

            // Uses the same compressed, cut, original precedence as buildCircleModel, so the
            // uploaded file matches the placeholder's cover in most cases.
            if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                path = media.getCompressPath();
                width = media.getCompressWidth();
                height = media.getCompressHeight();
                fileSize = media.getCompressSize();
            } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                path = media.getCutPath();
                width = media.getCutWidth();
                height = media.getCutHeight();
                fileSize = media.getCutSize();
            } else {
                path = media.getPath();
                width = media.getWidth();
                height = media.getHeight();
                fileSize = media.getSize();
            }

            final String imagePath = path;
            final int imageWidth = width;
            final int imageHeight = height;
            final long imageSize = fileSize;

            imageFiles.add(imagePath);

            UploadUtil.getInstance().uploadFiles(imageFiles, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // With the single file, this is progress * 85, floored at 20.
                    CircleCreateUtil.getInstance().notifyProgress(circleId, Math.max(20, (progress * 85) / imageFiles.size()));
                }

                @Override
                public void onComplete(boolean success, HashMap<String, String> data) {
                    if (success) {
                        // Replaces coverJson with the Image JSON that holds the uploaded URL,
                        // which is looked up by local path.
                        coverJson = (new Gson()).toJson(new ConfigCircle.Image(imageWidth, imageHeight, imageSize, data.get(imagePath))); // 更新cover
                        submitCircle();
                    } else {
                        CircleCreateUtil.getInstance().notifyResult(requestId, circleId, false, null, null);
                    }
                }
            });
        }

        private void prepareUpload() {
        }

        /**
         * Sends whatever coverJson holds now: either the caller's string or the one built after
         * the upload.
         */
        private void submitCircle() {
            CircleCreateUtil.getInstance().notifyProgress(circleId, 90);

            ArrayList<String> tagIdList = new ArrayList<>();
            if (tags != null) {
                for (ConfigCircle.Tag tag : tags) {
                    // Tag ids are sent as strings; for example, tagId 7 becomes "7".
                    tagIdList.add("" + tag.tagId);
                }
            }

            // The adapter is built with the task's requestId. Results go out with the task's local
            // circleId.
            XZDataAgent.createCircle(title, description, coverType, coverJson, categoryId, extra, tagIdList, extraInfo, new IRequestCallback.IRequestCallbackAdapter(requestId){
                @Override
                public Object parseResponse(long requestId, JSONObject data) {
                    CircleResult circleResult = null;
                    if (data == null) {
                        return null;
                    }
                    // Only code 200 builds a CircleResult. Any other code returns null, and the
                    // request can still reach onResult.
                    if (data.optInt("code") == 200) {
                        circleResult = new CircleResult();
                        circleResult.circleId = data.optString("circleId");
                        circleResult.cpack = data.optString("cpack");
                        circleResult.shareUrl = data.optString("shareUrl");
                        circleResult.updateTime = data.optInt("updateTime");
                    }
                    return circleResult;
                }

                @Override
                public void onResult(long requestId, Result result) {
                    CircleResult circleResult= null;
                    // Casts the data to CircleResult, the type parseResponse returns.
                    if (result.getData() != null) {
                        circleResult = (CircleResult) result.getData();
                    }
                    // 100 goes out before the result, so listeners see full progress before the
                    // placeholder is removed.
                    CircleCreateUtil.getInstance().notifyProgress(circleId, 100);
                    CircleCreateUtil.getInstance().notifyResult(requestId, circleId, true, circleResult, null);
                }

                @Override
                public void onError(long requestId, int errCode, JSONObject data, String errMsg) {
                    // The error JSON goes to listeners unchanged, with no CircleResult.
                    CircleCreateUtil.getInstance().notifyResult(requestId, circleId, false, null, data);
                }
            });
        }
    }

    /**
     * Each call makes and starts a new task on the calling thread. buildCircleModel and, for a
     * non-empty coverJson, the request call run there, and the rest follows the media handlers'
     * and upload callbacks.
     */
    public void createCircle(String title, String description, int coverType, String coverJson, int categoryId, String extra, ArrayList<ConfigCircle.Tag> tags, String extraInfo, LocalMedia media, long requestId) {

        (new CircleTask(title, description, coverType, coverJson, categoryId, extra, tags, extraInfo, media, requestId)).start();
    }
}

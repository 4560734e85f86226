/*
 * Publishes a circle post in the background and keeps a list of posts still being uploaded, which
 * UI listeners can show and update. publish creates a PostTask. The task builds a placeholder
 * CirPostModel under a temporary ID and announces it, then prepares any media (FFmpeg compression
 * and a cover for a video, ImageHandler compression for pictures). It then uploads the files
 * through UploadUtil and sends the post with the returned URLs. Each stage reports through the
 * singleton's notify methods, which run listener callbacks on the Handler's looper and keep
 * pendingPosts in step: a model is added when a task starts and removed when it finishes, whether
 * it succeeds or fails. Reported progress values are 10 when media preparation starts, 20 before
 * upload, up to 85 during upload, 90 at submit and 100 on success.
 */
package com.module.circle.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigCircle;
import com.module.circle.XZCircleDataAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 帖子发布
 */
public final class PostUtil {
    /**
     * 帖子发布中添加假ID，用于区别真实帖子ID
     */
    private static String postIdPrefix = "virId";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static PostUtil instance = null;

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs it,
     * which is whichever thread first calls getInstance. The notify methods compare against this
     * looper to decide whether to run callbacks at once or post them to it.
     */
    private final Handler mainHandler = new Handler();

    private ArrayList<OnPostResultListener> listeners = new ArrayList<>();
    /**
     * Placeholder models of posts that have started but not finished, newest first.
     * notifyPostAdded adds them, and notifyPostFinished removes them by temporary ID.
     */
    private ArrayList<CirPostModel> pendingPosts = new ArrayList<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static PostUtil getInstance() {
        if (null == instance) {
            synchronized (PostUtil.class) {
                if (null == instance) {
                    instance = new PostUtil();
                }
            }
        }
        return instance;
    }

    private PostUtil() {
    }

    /**
     * A new listener immediately gets onPostsLoaded with the pendingPosts list itself, so a screen
     * opened mid-upload can show posts still in progress. Null is ignored, and adding the same
     * listener twice does nothing.
     */
    public void addListener(OnPostResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onPostsLoaded(pendingPosts);
        }
    }

    /**
     * A listener that was never added is simply not found, and nothing changes.
     */
    public void removeListener(OnPostResultListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 初始发布CirPostModel
     *
     * @param model
     */
    private void notifyPostAdded(final CirPostModel model) {
        // A null model is dropped without any callback.
        if (null == model) {
            return;
        }
        // Runs inline when already on the Handler's looper and otherwise posts the same work to
        // it, so pendingPosts and listener callbacks are only touched from that one thread.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            // Inserting at index 0 keeps the newest post first in the list that listeners display.
            pendingPosts.add(0, model);
            for (OnPostResultListener listener : listeners) {
                listener.onPostAdded(model);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pendingPosts.add(0, model);
                    for (OnPostResultListener listener : listeners) {
                        listener.onPostAdded(model);
                    }
                }
            });
        }
    }

    /**
     * Forwards the progress value for a temporary post ID to every listener on the Handler's
     * looper. It does not change pendingPosts.
     */
    private void notifyProgress(final String postId, final int progress) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            for (OnPostResultListener listener : listeners) {
                listener.onProgress(postId, progress);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnPostResultListener listener : listeners) {
                        listener.onProgress(postId, progress);
                    }
                }
            });
        }
    }

    /**
     * Every failure call in PostTask passes null for result. Only the success path from submitPost
     * hands over parsed server data.
     */
    private void notifyPostFinished(final String postId, final boolean success, final PostResult result) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            for (CirPostModel model : pendingPosts) {
                if (model.getPostId().equals(postId)) {
                    // Breaking right after remove is required, because continuing the for-each
                    // over a list that was just modified would throw
                    // ConcurrentModificationException. Only the first model with this ID is
                    // removed.
                    pendingPosts.remove(model);
                    break;
                }
            }
            // Listeners are told after the removal, so a listener that reads pendingPosts in its
            // callback no longer sees the finished post.
            for (OnPostResultListener listener : listeners) {
                listener.onPostFinished(postId, success, result);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CirPostModel model : pendingPosts) {
                        if (model.getPostId().equals(postId)) {
                            pendingPosts.remove(model);
                            break;
                        }
                    }
                    for (OnPostResultListener listener : listeners) {
                        listener.onPostFinished(postId, success, result);
                    }
                }
            });
        }
    }

    /**
     * Returns as soon as the work is started; the outcome arrives only through listeners, keyed by
     * the temporary ID. medias must not be null, since execute calls size() on it. An empty list
     * publishes text only.
     */
    public void publish(String circleId, String text, ArrayList<LocalMedia> medias) {
        new PostTask(circleId, text, medias).execute();
    }

    /**
     * All four callbacks arrive on the looper of PostUtil's Handler, whichever thread the task
     * step ran on.
     */
    public interface OnPostResultListener {
        /**
         * 刚进来时调用，用于显示等待上传完成的帖子
         *
         * @param posts 用于显示上传中的帖子于列表
         */
        void onPostsLoaded(ArrayList<CirPostModel> posts);

        /**
         * 初始发布或重试发布
         *
         * @param post
         */
        void onPostAdded(CirPostModel post);

        /**
         * 更新上传进度
         *
         * @param progress [10,100]
         */
        void onProgress(String postId, int progress);

        /**
         * 上传完成
         *
         * @param postId  假ID
         * @param success 上传是否成功
         * @param result  成功上传时的数据
         */
        void onPostFinished(String postId, boolean success, PostResult result);
    }

    /**
     * Filled by submitPost's parseResponse from the JSON fields of the same names when the
     * response code is 200.
     */
    public static final class PostResult {
        /**
         * 真实ID
         */
        public String postId;
        /**
         * 为"cpack"
         */
        public String cpack;
        /**
         * 分享URL
         */
        public String shareUrl;
        /**
         * 发布时间
         */
        public int postTime;
    }

    /**
     * 单个帖子发布任务
     */
    public static final class PostTask {

        private String circleId;// 圈子ID
        private String text;// 待发布的内容
        private ArrayList<LocalMedia> medias; // 待发布的媒体文件

        /**
         * Set by buildPostModel, which execute runs first. Every later notify call identifies this
         * post by it.
         */
        private String postId;// 当前帖子发布的假ID

        /**
         * Private, so only PostUtil code can create tasks; publish does so for each post.
         */
        private PostTask(String circleId, String text, ArrayList<LocalMedia> medias) {
            this.circleId = circleId;
            this.text = text;
            this.medias = medias;
        }

        /**
         * 开始执行
         */
        public void execute() {
            // Announcing the placeholder first lets the list show the post before any slow
            // compression or upload begins.
            buildPostModel();

            // Only the first media's type chooses the path. A video post uses medias.get(0) alone,
            // while a picture post treats every entry as an image. A type value other than 1 or 2
            // starts no further work after the placeholder.
            if (0 < medias.size()) {
                if (2 == PictureMimeType.isPictureType(medias.get(0).getPictureType())) {// 视频
                    handleVideo();
                } else if (1 == PictureMimeType.isPictureType(medias.get(0).getPictureType())) {// 图片
                    // 多图片发帖
                    handleImages();
                }
            } else {
                // 发布文字微博(微博仅文字)
                submitPost(null, null);
            }
        }

        private void prepare() {
        }

        /**
         * 根据text和media构建帖子Model
         */
        private void buildPostModel() {
            // Example: a currentTime of 5000123 gives postId "virId5000123" and a postTime of 5000
            // seconds. The division truncates, and the result is cast to int.
            long currentTime = System.currentTimeMillis();
            // 暂时使用假postId，发布成功后返回真实的postId
            postId = postIdPrefix + currentTime;
            // 发帖
            CirPostModel model = new CirPostModel();
            model.setUserName(CircleUserUtil.getUserAccount());
            model.setIcon(CircleUserUtil.getUserAvatar());
            model.setCircleId(circleId);
            model.setPostId(postId);
            model.setText(text);
            model.setUserId(CircleUserUtil.getUserId());
            int postTime = (int) (currentTime / 1000);
            model.setPostTime(postTime);
            // Media fields follow the same preference of compressed, then cut, then original that
            // the later upload uses, so the placeholder shows the files that will actually be
            // sent.
            if (0 < medias.size()) {
                if (2 == PictureMimeType.isPictureType(medias.get(0).getPictureType())) {// 视频
                    LocalMedia media = medias.get(0);
                    // 优先使用压缩后的信息，然后是裁剪后的信息，最后是原始信息
                    String uri;
                    int width;
                    int height;
                    int duration;
                    long fileSize;
                    if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {// 压缩后
                        uri = media.getCompressPath();
                        width = media.getCompressWidth();
                        height = media.getCompressHeight();
                        duration = media.getCompressDuration();
                        fileSize = media.getCompressSize();
                    } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {// 裁剪后
                        uri = media.getCutPath();
                        width = media.getCutWidth();
                        height = media.getCutHeight();
                        duration = media.getCutDuration();
                        fileSize = media.getCutSize();
                    } else {// 原始信息
                        uri = media.getPath();
                        width = media.getWidth();
                        height = media.getHeight();
                        duration = media.getDuration();
                        fileSize = media.getSize();
                    }

                    // With no usable cover, the placeholder's image falls back to the video file
                    // itself, with the video's width and height and a fileSize of 0.
                    String imageUri = uri;
                    int imageWidth = width;
                    int imageHeight = height;
                    long imageSize = 0;
                    if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
                        imageUri = media.getCoverPath();// URI
                        imageWidth = media.getCoverWidth();// 宽
                        imageHeight = media.getCoverHeight();// 高
                        imageSize = media.getCoverSize();// 图片文件大小
                    }

                    CirVideo video = new CirVideo();
                    video.setUrl(uri);
                    video.setDuration(duration);
                    video.setFileSize(fileSize);

                    CirImg imgObj = new CirImg();
                    imgObj.setUrl(imageUri);
                    imgObj.setWidth(imageWidth);
                    imgObj.setHeight(imageHeight);
                    imgObj.setFileSize(imageSize);

                    video.setImage(imgObj);
                    model.setVideo(video);
                } else {
                    // One CirImg is built per entry, in the same order as medias, duplicates
                    // included.
                    ArrayList<CirImg> list = new ArrayList<>(medias.size());
                    for (int i = 0; i < medias.size(); i++) {
                        LocalMedia media = medias.get(i);
                        // 优先使用压缩后的信息，然后是裁剪后的信息，最后是原始信息
                        String uri;
                        int width;
                        int height;
                        long fileSize;
                        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {// 压缩后
                            uri = media.getCompressPath();
                            width = media.getCompressWidth();
                            height = media.getCompressHeight();
                            fileSize = media.getCompressSize();
                        } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {// 裁剪后
                            uri = media.getCutPath();
                            width = media.getCutWidth();
                            height = media.getCutHeight();
                            fileSize = media.getCutSize();
                        } else {// 原始信息
                            uri = media.getPath();
                            width = media.getWidth();
                            height = media.getHeight();
                            fileSize = media.getSize();
                        }

                        CirImg image = new CirImg();
                        image.setUrl(uri);
                        image.setWidth(width);
                        image.setHeight(height);
                        image.setFileSize(fileSize);

                        list.add(image);
                    }
                    model.setImages(list);
                }
            }
            model.setPostTime(postTime);

            // Adds the model to pendingPosts and notifies listeners. If the caller is not on the
            // Handler's looper, this happens later through a posted Runnable.
            PostUtil.getInstance().notifyPostAdded(model);
        }

        /**
         * Works out which FFmpeg step is still needed before upload. No step is needed when both a
         * compressed file and a cover exist. An uncompressed video gets a compression job that
         * also writes a thumbnail. A compressed video without a cover gets a thumbnail-only job.
         * Exactly one of these three branches runs.
         */
        private void handleVideo() {
            PostUtil.getInstance().notifyProgress(postId, 10);
            final LocalMedia media = medias.get(0);
            // Both flags accept a path only when it is non-empty, matching the checks used
            // wherever the media is read later.
            boolean isCompressed = media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath());
            boolean hasCover = media.hasCover() && !TextUtils.isEmpty(media.getCoverPath());

            // 优先使用压缩后的信息，然后是裁剪后的信息，最后是原始信息
            String savePath = media.getPath();
            // savePath is the FFmpeg input. In the uncompressed branch it is the cut file if there
            // is one, or else the original.
            int width = media.getWidth();
            int height = media.getHeight();
            if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                savePath = media.getCompressPath();
                width = media.getCompressWidth();
                height = media.getCompressHeight();
            } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                savePath = media.getCutPath();
                width = media.getCutWidth();
                height = media.getCutHeight();
            }
            if (isCompressed && hasCover) {
                // 已压缩且已有封面，直接上传
                uploadVideo();
            } else if (!isCompressed) {
                // 未压缩
                FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createCompress(savePath, width, height,
                        VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(savePath).getName()), new FFmpegVideoHandler.FFmpegListener() {
                            @Override
                            public void onCompressed(boolean success, String resultPath, long fileSize) {
                                // A failed compression leaves the compress fields untouched, so
                                // uploadVideo falls back to the cut or original file. The duration
                                // is copied from the cut or original because this callback
                                // provides none.
                                if (success) {
                                    media.setCompressed(success);
                                    media.setCompressPath(resultPath);
                                    media.setCompressSize(fileSize);
                                    media.setCompressDuration(media.isCut() ? media.getCutDuration() : media.getDuration());
                                }
                                // Upload needs a cover already recorded on media by
                                // onThumbnailReady. If none is present when this runs, the post is
                                // reported as failed instead of being uploaded.
                                if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
                                    // 已有封面，直接上传
                                    uploadVideo();
                                } else {
                                    // 无封面，发布失败
                                    PostUtil.getInstance().notifyPostFinished(postId, false, null);
                                }
                            }

                            @Override
                            public void onCropped(boolean success, String resultPath, long fileSize, int duration) {

                            }

                            @Override
                            public void onThumbnailReady(boolean success, String resultPath, int width, int height, long fileSize) {
                                // Here the callback only stores the cover; the decision to upload
                                // is left to onCompressed.
                                if (success) {
                                    media.setHasCover(success);
                                    media.setCoverPath(resultPath);
                                    media.setCoverWidth(width);
                                    media.setCoverHeight(height);
                                    media.setCoverSize(fileSize);
                                }
                            }
                        });
                // enqueue returns right away, so handleVideo ends before any callback runs, and
                // the rest of the post continues from the listener.
                FFmpegVideoHandler.getInstance().enqueue(task);
            } else if (!hasCover) {
                // 已压缩，无封面
                FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createThumbnail(savePath,
                        VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(savePath).getName()), new FFmpegVideoHandler.FFmpegListener() {
                            @Override
                            public void onCompressed(boolean success, String resultPath, long fileSize) {

                            }

                            @Override
                            public void onCropped(boolean success, String resultPath, long fileSize, int duration) {

                            }

                            @Override
                            public void onThumbnailReady(boolean success, String resultPath, int width, int height, long fileSize) {
                                // In this branch the thumbnail is the last step, so its success
                                // alone decides between uploading and failing.
                                if (success) {
                                    media.setHasCover(success);
                                    media.setCoverPath(resultPath);
                                    media.setCoverWidth(width);
                                    media.setCoverHeight(height);
                                    media.setCoverSize(fileSize);
                                }
                                if (success) {
                                    // 封面已生成，直接上传
                                    uploadVideo();
                                } else {
                                    PostUtil.getInstance().notifyPostFinished(postId, false, null);
                                }
                            }
                        });
                FFmpegVideoHandler.getInstance().enqueue(task);
            }
        }

        /**
         * Uploads the video and its cover in one call, then submits a post whose video JSON
         * carries the remote URLs. The URLs are looked up in the upload results by local path.
         */
        private void uploadVideo() {
            prepare();
            PostUtil.getInstance().notifyProgress(postId, 20);

            final LocalMedia media = medias.get(0);
            // 优先使用压缩后的信息，然后是裁剪后的信息，最后是原始信息
            String videoUri;
            int duration;
            long fileSize;
            if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                videoUri = media.getCompressPath();
                duration = media.getCompressDuration();
                fileSize = media.getCompressSize();
            } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                videoUri = media.getCutPath();
                duration = media.getCutDuration();
                fileSize = media.getCutSize();
            } else {
                videoUri = media.getPath();
                duration = media.getDuration();
                fileSize = media.getSize();
            }

            // 上传视频时，也要上传封面，所以分为上传视频和视频封面
            String url1 = videoUri;// 视频
            String url2 = media.getCoverPath();// 视频封面
            int width2 = media.getCoverWidth();// 视频封面宽
            int height2 = media.getCoverHeight();// 视频封面高
            long size2 = media.getCoverSize();// 视频封面文件大小

            // The order is irrelevant to the result, which is keyed by path. The size of 2 is the
            // divisor for progress.
            final ArrayList<String> paths = new ArrayList<>(2);
            paths.add(url1);
            paths.add(url2);
            UploadUtil.getInstance().uploadFiles(paths, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // progress is a count of finished files, not a percentage. With 2 paths, 1
                    // done gives 1*85/2 = 42 and 2 done gives 85. Math.max keeps the value from
                    // dropping below the 20 already reported.
                    PostUtil.getInstance().notifyProgress(postId, Math.max(20, progress * 85 / paths.size()));
                }

                @Override
                public void onComplete(boolean success, HashMap<String, String> results) {
                    if (success) {
                        // Duration and size come from the chosen video file, while width, height
                        // and size inside the Image come from the cover.
                        ConfigCircle.Video video = new ConfigCircle.Video(
                                duration,
                                fileSize,
                                results.get(videoUri),
                                new ConfigCircle.Image(width2, height2, size2, results.get(url2)));
                        submitPost(video, null);
                    } else {
                        // If either file fails, the post fails. A file that did upload stays in
                        // UploadUtil's cache, so a later upload of the same path skips it.
                        PostUtil.getInstance().notifyPostFinished(postId, false, null);
                    }
                }
            });
        }

        /**
         * Compresses each picture not yet compressed, once per original path, and then uploads.
         * Compression is skipped entirely when every picture is already compressed.
         */
        private void handleImages() {
            PostUtil.getInstance().notifyProgress(postId, 10);
            ArrayList<LocalMedia> list;// 待压缩的图片列表
            list = new ArrayList<LocalMedia>();
            for (int i = 0; i < medias.size(); i++) {
                LocalMedia m = medias.get(i);
                if (m.isCompressed() && !TextUtils.isEmpty(m.getCompressPath())) {
                    continue;
                }
                boolean isExist = false;
                for (LocalMedia m2 : list) {
                    // When the same original path was selected more than once, it is queued for
                    // compression only once.
                    if (m.getPath().equals(m2.getPath())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    list.add(m);
                }
            }
            if (0 < list.size()) {
                ImageHandler.getInstance()
                        .compressImages(BaseMainApplication.getInstance(), PictureSelectionConfig.getCleanInstance(), list, new ImageHandler.OnImageResultListener() {
                            @Override
                            public void onResult(boolean success, List<LocalMedia> sourceList, List<LocalMedia> targetList) {
                                // A failed or empty result leaves medias unchanged, and the upload
                                // still goes ahead with cut or original files.
                                if (success && targetList != null && targetList.size() > 0) {
                                    for (LocalMedia media : targetList) {
                                        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                                            for (int i = 0; i < medias.size(); i++) {
                                                LocalMedia m2 = medias.get(i);
                                                // Matching by original path copies the compressed
                                                // result onto every entry with that path, including
                                                // duplicates skipped above.
                                                if (m2.getPath().equals(media.getPath())) {
                                                    m2.setCompressed(media.isCompressed());
                                                    m2.setCompressPath(media.getCompressPath());
                                                    m2.setCompressWidth(media.getCompressWidth());
                                                    m2.setCompressHeight(media.getCompressHeight());
                                                    m2.setCompressSize(media.getCompressSize());
                                                }
                                            }
                                        }
                                    }
                                }

                                // Runs whatever the compression outcome, so compression failure
                                // never fails the post by itself.
                                uploadImages();
                            }
                        });
            } else {
                uploadImages();
            }
        }

        /**
         * Builds one upload path per media in medias order, then turns the upload results back
         * into ConfigCircle.Image entries by the same index.
         */
        private void uploadImages() {
            prepare();
            PostUtil.getInstance().notifyProgress(postId, 20);

            // Each path follows the preference of compressed, then cut, then original, which
            // matches the size fields chosen in onComplete.
            final ArrayList<String> readyPathList = new ArrayList<>(medias.size());
            for (int i = 0; i < medias.size(); i++) {
                LocalMedia m = medias.get(i);
                String path;
                if (m.isCompressed() && !TextUtils.isEmpty(m.getCompressPath())) {
                    path = m.getCompressPath();
                } else if (m.isCut() && !TextUtils.isEmpty(m.getCutPath())) {
                    path = m.getCutPath();
                } else {
                    path = m.getPath();
                }
                readyPathList.add(path);
            }

            UploadUtil.getInstance().uploadFiles(readyPathList, new UploadUtil.IUploadResult() {
                @Override
                public void onProgress(int progress) {
                    // Example with 3 pictures: counts 1, 2 and 3 give 28, 56 and 85. With 9
                    // pictures, the first count gives 9, which is raised to 20.
                    PostUtil.getInstance().notifyProgress(postId, Math.max(20, progress * 85 / readyPathList.size()));
                }

                @Override
                public void onComplete(boolean success, HashMap<String, String> results) {
                    if (success) {
                        int size = readyPathList.size();
                        ArrayList<ConfigCircle.Image> imageList = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            // Index i pairs medias.get(i) with readyPathList.get(i). This holds
                            // because both lists were filled in the same order and size equals
                            // medias.size().
                            LocalMedia m = medias.get(i);
                            // 优先使用压缩后的信息，然后是裁剪后的信息，最后是原始信息
                            int width;
                            int height;
                            long fileSize;
                            if (m.isCompressed() && !TextUtils.isEmpty(m.getCompressPath())) {
                                width = m.getCompressWidth();
                                height = m.getCompressHeight();
                                fileSize = m.getCompressSize();
                            } else if (m.isCut() && !TextUtils.isEmpty(m.getCutPath())) {
                                width = m.getCutWidth();
                                height = m.getCutHeight();
                                fileSize = m.getCutSize();
                            } else {
                                width = m.getWidth();
                                height = m.getHeight();
                                fileSize = m.getSize();
                            }
                            // Duplicate paths each get their own entry, all pointing to the same
                            // remote URL.
                            imageList.add(new ConfigCircle.Image(width, height, fileSize, results.get(readyPathList.get(i))));
                        }
                        submitPost(null, imageList);
                    } else {
                        PostUtil.getInstance().notifyPostFinished(postId, false, null);
                    }
                }
            });
        }

        /**
         * The last step for every post type. A text-only post comes straight from execute with
         * both arguments null, so neither video nor image JSON is sent.
         */
        private void submitPost(ConfigCircle.Video video, ArrayList<ConfigCircle.Image> imageList) {
            // 提交Post
            PostUtil.getInstance().notifyProgress(postId, 90);
            XZCircleDataAgent.publishPost(circleId, text,
                    video != null ? new Gson().toJson(video) : null,
                    imageList != null ? new Gson().toJson(imageList) : null,
                    "0x0819ff",
                    new IRequestCallback.IRequestCallbackAdapter(-1L) {
                        @Override
                        public Object parseResponse(long requestId, JSONObject retJson) {
                            PostResult result = null;
                            // Only a response with code 200 yields a PostResult; any other body,
                            // or a null one, makes parsing return null.
                            if (retJson!=null && retJson.optInt("code") ==200) {
                                result = new PostResult();
                                result.postId = retJson.optString("postId");
                                result.cpack = retJson.optString("cpack");
                                result.shareUrl = retJson.optString("shareUrl");
                                result.postTime = retJson.optInt("postTime");
                            }

                            return result;
                        }

                        @Override
                        public void onResult(long requestId, Result result) {
                            PostResult postResult = (PostResult) result.getData();
                            // Both notify calls go through the same looper in order, so listeners
                            // see 100 before the pending model is removed.
                            PostUtil.getInstance().notifyProgress(postId, 100);
                            PostUtil.getInstance().notifyPostFinished(postId, true, postResult);
                        }

                        @Override
                        public void onError(long requestId, int error_code, JSONObject jsonObject, String errorInfo) {
                            // Any request error is reported as a failure under the temporary ID,
                            // with no result.
                            PostUtil.getInstance().notifyPostFinished(postId, false, null);
                        }
                    });
        }
    }
}

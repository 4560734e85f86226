/*
 * Compresses a list of picked or captured images off the main thread with Luban, stores the
 * compressed file's details on each LocalMedia, and reports back on the main thread.
 * compressImages wraps the list in a single-item Observable and maps it on the io scheduler. There
 * each item is compressed in turn and changed in place. The same list object is then delivered to
 * OnImageResultListener. Any exception during compression ends the stream in onError, which
 * reports failure.
 */
package com.luck.picture.lib;

import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.BitmapUtil;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

public class ImageHandler {
    private static ImageHandler instance;

    private ImageHandler() {
    }

    /**
     * 单例获取
     */
    public static ImageHandler getInstance() {
        if (instance == null) {
            synchronized (ImageHandler.class) {
                if (instance == null) {
                    instance = new ImageHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 图片拍摄的压缩处理
     */
    public void compressImages(final Context ctx, final PictureSelectionConfig config, final ArrayList<LocalMedia> originImages, final OnImageResultListener listener) {
        // Items are changed in place, so on success the images argument is the same list object as
        // originImages.
        Observable.just(originImages)
            .subscribeOn(Schedulers.io())
            .map(new Function<ArrayList<LocalMedia>, ArrayList<LocalMedia>>() {
                @Override public ArrayList<LocalMedia> apply(ArrayList<LocalMedia> ms) throws Exception {
                    // Output goes to a fixed subfolder of the disk cache directory; the rename
                    // callback creates the folder when it is missing.
                    String path = PictureFileUtils.getDiskCacheDir(ctx) + "/crop_and_compress";
                    int size = ms.size();
                    for (int i = 0; i < size; i++) {
                        LocalMedia media = ms.get(i);
                        String compressedPath = "";
                        // A cut image with a non-empty cut path is compressed from
                        // that path instead of getPath().
                        if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                            compressedPath = media.getCutPath();
                        } else {
                            compressedPath = media.getPath();
                        }
                        // Luban writes into the crop_and_compress directory with a target size
                        // argument of 150. The renamer adds the current time to avoid name
                        // clashes, for example "a.jpg" becomes "a.compressed.1700000000000" plus
                        // the suffix from PictureMimeType.getLastImgType.
                        File compressedFile = Luban.with(ctx).load(compressedPath).ignoreBy(150).setTargetDir(path).setRenameListener(new OnRenameListener() {
                            @Override public String rename(String filePath) {
                                String name = "";
                                // Takes the part after the last slash, or the whole path when it
                                // has no slash.
                                int indexOfSlash = filePath.lastIndexOf("/");
                                if (indexOfSlash != -1) {
                                    name = filePath.substring(indexOfSlash + 1);
                                } else {
                                    name = filePath.substring(0);
                                }
                                String type = PictureMimeType.getLastImgType(name);
                                // indexOf finds the first dot, so "a.b.jpg" keeps only "a". A name
                                // that starts with a dot or has none gets just the timestamp and
                                // suffix.
                                int indexOfDot = name.indexOf(".");
                                String newFileName = "";
                                if (indexOfDot > 0) {
                                    newFileName = name.substring(0, indexOfDot) + ".compressed." + System.currentTimeMillis() + type;
                                } else {
                                    newFileName = System.currentTimeMillis() + type;
                                }
                                File sandboxFile = new File(path, newFileName);
                                // An existing file with the new name is deleted before Luban
                                // writes. When there is none, the target directory is created if
                                // it is missing.
                                if (sandboxFile.exists()) {
                                    sandboxFile.delete();
                                } else {
                                    File parentFile = sandboxFile.getParentFile();
                                    if (!parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }
                                }
                                return newFileName;
                            }
                        }).get().get(0);

                        // One path was loaded, so the first file of the returned list is its
                        // result.
                        String compressedFilePath = compressedFile.getAbsolutePath();
                        // When the returned path equals the input path, the media gets no
                        // compression data. Otherwise the compressed path, flag, decoded width and
                        // height, and byte size are stored.
                        if (!compressedPath.equals(compressedFilePath)) {
                            media.setCompressPath(compressedFilePath);
                            media.setCompressed(true);
                            int[] imageSize = BitmapUtil.getImageSize(compressedFilePath);
                            media.setCompressWidth(imageSize[0]);
                            media.setCompressHeight(imageSize[1]);
                            media.setCompressSize(new File(compressedFilePath).length());
                        }
                    }
                    return ms;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ArrayList<LocalMedia>>() {
                @Override
                public void onNext(ArrayList<LocalMedia> o) {
                    handleResult(o);
                }

                void handleResult(ArrayList<LocalMedia> images) {
                    if (listener != null) {
                        listener.onResult(true, originImages, images);
                    }
                }

                // Any exception thrown in map ends here. Items processed before the failure have
                // already been changed in place, but the listener receives null for images.
                @Override public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onResult(false, originImages, null);
                    }
                }

                @Override public void onComplete() {

                }

                @Override public void onSubscribe(Disposable d) {

                }
            });
    }

    public interface OnImageResultListener {

        void onResult(boolean success, final List<LocalMedia> originImages, final List<LocalMedia> images);
    }
}

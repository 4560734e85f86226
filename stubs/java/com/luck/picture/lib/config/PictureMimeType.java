// Stand-in for com.luck.picture.lib.config.PictureMimeType (picture picker, not served): media kinds and file types.
package com.luck.picture.lib.config;

import android.text.TextUtils;

public final class PictureMimeType {

    public static final String JPEG = ".jpg";
    public static final String PNG = ".png";

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /**
     * @param pictureType a mime type such as "image/jpeg" or "video/mp4"
     * @return 1 image, 2 video, 3 audio
     */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return 1;
        }
        if (pictureType.startsWith("video")) {
            return 2;
        } else if (pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }

    /**
     * @return the image extension of a file name (".png", ".jpg", ...), ".png" when it has none
     */
    public static String getLastImgType(String path) {
        if (TextUtils.isEmpty(path)) {
            return PNG;
        }
        int index = path.lastIndexOf(".");
        if (index > 0) {
            String type = path.substring(index).toLowerCase();
            switch (type) {
                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".bmp":
                case ".gif":
                case ".webp":
                    return type;
                default:
                    return PNG;
            }
        }
        return PNG;
    }
}

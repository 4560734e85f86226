package com.alnedex.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Image URLs with a size for the image server, and saving pictures for the user.
 */
public class ImageUtils {
    private static final String SAVE_DIR_NAME = "pictures";

    /**
     * Folder pictures are saved to, found on first use.
     */
    private static File sSaveDir;

    /**
     * Factor that scales a length down to base (never up): (200, 800) gives 0.25.
     */
    public static double Geometric(int base, int length) {
        if (length <= base || length <= 0) {
            return 1.0;
        }
        return (double) base / length;
    }

    /**
     * The URL with the query parameters appended ("&width=..&height=.."), after "?" or "&" as the
     * URL needs.
     */
    public static String composeImgUrl(String url, String params) {
        if (url == null || url.length() == 0 || params == null || params.length() == 0) {
            return url;
        }
        String query = params.startsWith("&") ? params.substring(1) : params;
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    public static String composeImgUrl(String url, int width, int height) {
        return composeImgUrl(url, sizeParams(width, height));
    }

    /**
     * URL of a large image (a picture of a multi-image item or a GIF) at this size.
     */
    public static String composeLargeImgUrl(String url, int width, int height) {
        return composeImgUrl(url, sizeParams(width, height));
    }

    /**
     * URL of a thumbnail at this size.
     */
    public static String composeSmallImgUrl(String url, int width, int height) {
        return composeImgUrl(url, sizeParams(width, height));
    }

    private static String sizeParams(int width, int height) {
        if (width <= 0 || height <= 0) {
            return "";
        }
        return "&width=" + width + "&height=" + height;
    }

    private static synchronized File getSaveDir(Context context) {
        if (sSaveDir == null) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), SAVE_DIR_NAME);
            }
            sSaveDir = dir;
        }
        if (!sSaveDir.exists()) {
            sSaveDir.mkdirs();
        }
        return sSaveDir;
    }

    /**
     * Whether a picture of this name has been saved already.
     */
    public static boolean checkFileIsExits(Context context, String fileName) {
        return new File(getSaveDir(context), fileName).exists();
    }

    /**
     * Downloads the picture at url and saves it under fileName (blocking).
     */
    public static boolean saveFile(Context context, String url, String fileName) {
        return FileUtil.downloadFile(url, getSaveDir(context).getPath(), fileName);
    }

    /**
     * Forgets the save folder (found again on next use).
     */
    public static synchronized void release() {
        sSaveDir = null;
    }
}

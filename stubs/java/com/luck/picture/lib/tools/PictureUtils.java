// Stand-in for com.luck.picture.lib.tools.PictureUtils (picture picker, not served): writes a bitmap to a JPEG file.
package com.luck.picture.lib.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class PictureUtils {

    /**
     * @return the written file's path, or null when it could not be written
     */
    public static String saveBitmapFile(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

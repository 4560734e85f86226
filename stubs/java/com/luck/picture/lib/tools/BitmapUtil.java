// Stand-in for com.luck.picture.lib.tools.BitmapUtil (picture picker, not served): reads an image file's size.
package com.luck.picture.lib.tools;

import android.graphics.BitmapFactory;

public final class BitmapUtil {

    /**
     * @return {width, height} of the image file, {0, 0} when it cannot be decoded
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}

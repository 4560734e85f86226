// Stand-in for com.luck.picture.lib.camera.lisenter.OnTakePictureListener (picture picker camera, not served): picture taken.
package com.luck.picture.lib.camera.lisenter;

import android.graphics.Bitmap;

public interface OnTakePictureListener {
    void onPictureTaken(Bitmap bitmap, boolean isVertical);
}

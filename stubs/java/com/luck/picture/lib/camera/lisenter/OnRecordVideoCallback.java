// Stand-in for com.luck.picture.lib.camera.lisenter.OnRecordVideoCallback (picture picker camera, not served): recording finished.
package com.luck.picture.lib.camera.lisenter;

import android.graphics.Bitmap;

public interface OnRecordVideoCallback {
    void onRecordFinished(boolean success, String url, Bitmap firstFrame, Bitmap coverBitmap, boolean isVertical);
}

// Stand-in for com.luck.picture.lib.camera.lisenter.JCameraLisenter (picture picker camera, not served): results of the camera view.
package com.luck.picture.lib.camera.lisenter;

import android.graphics.Bitmap;

public interface JCameraLisenter {
    void captureSuccess(Bitmap bitmap);
    void recordSuccess(String url, Bitmap firstFrame);
    void quit();
}

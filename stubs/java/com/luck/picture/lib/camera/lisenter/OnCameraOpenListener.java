// Stand-in for com.luck.picture.lib.camera.lisenter.OnCameraOpenListener (picture picker camera, not served): what the camera needs from its view while opening.
package com.luck.picture.lib.camera.lisenter;

import android.view.SurfaceHolder;

public interface OnCameraOpenListener {
    SurfaceHolder onGetSurfaceHolder();
    float getAspectRatio();
    void onCameraOpened(boolean success);
    void onCameraInitialized();
}

// Stand-in for com.luck.picture.lib.camera.lisenter.OnCameraCloseListener (picture picker camera, not served): camera closed.
package com.luck.picture.lib.camera.lisenter;

public interface OnCameraCloseListener {
    void onCameraClosed();
}

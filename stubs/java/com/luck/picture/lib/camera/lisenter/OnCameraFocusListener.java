// Stand-in for com.luck.picture.lib.camera.lisenter.OnCameraFocusListener (picture picker camera, not served): focus result.
package com.luck.picture.lib.camera.lisenter;

public interface OnCameraFocusListener {
    void onFocused(boolean success);
}

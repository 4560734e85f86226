// Stand-in for com.luck.picture.lib.camera.lisenter.OnCameraSwitchListener (picture picker camera, not served): front/back switch done.
package com.luck.picture.lib.camera.lisenter;

public interface OnCameraSwitchListener {
    void onSwitched(boolean isReverted);
}

// Stand-in for com.luck.picture.lib.camera.lisenter.IPrepareRecorderListener (picture picker camera, not served): recorder start-up result.
package com.luck.picture.lib.camera.lisenter;

public interface IPrepareRecorderListener {
    void onPrepared(boolean success, boolean keepPreview);
}

// Stand-in for com.luck.picture.lib.camera.lisenter.CaptureLisenter (picture picker camera, not served): what the capture button reports.
package com.luck.picture.lib.camera.lisenter;

public interface CaptureLisenter {
    void takePictures();
    void recordShort(long time);
    void recordStart(IPrepareRecorderListener listener);
    void recordEnd(long time);
    void recordZoom(float zoom);
    void recordError();
    boolean isRecorderOrTaking();
}

// Stand-in for com.luck.picture.lib.camera.CameraImpl (picture picker camera engine, a device): there is no camera on this host, so every operation reports failure.
package com.luck.picture.lib.camera;

import android.content.Context;
import android.view.Surface;
import android.widget.ImageView;

import com.luck.picture.lib.camera.lisenter.ErrorLisenter;
import com.luck.picture.lib.camera.lisenter.IPrepareRecorderListener;
import com.luck.picture.lib.camera.lisenter.OnCameraCloseListener;
import com.luck.picture.lib.camera.lisenter.OnCameraFocusListener;
import com.luck.picture.lib.camera.lisenter.OnCameraOpenListener;
import com.luck.picture.lib.camera.lisenter.OnCameraSwitchListener;
import com.luck.picture.lib.camera.lisenter.OnRecordVideoCallback;
import com.luck.picture.lib.camera.lisenter.OnTakePictureListener;

public class CameraImpl {

    private static CameraImpl instance;

    private ErrorLisenter errorLisenter;
    private ImageView switchView;
    private String saveVideoPath;
    private int mediaQuality;

    public static synchronized CameraImpl getInstance() {
        if (instance == null) {
            instance = new CameraImpl();
        }
        return instance;
    }

    public boolean isCameraReady() {
        return false;
    }

    /**
     * No camera device: the view is told the open failed.
     */
    public void openCamera(OnCameraOpenListener listener) {
        if (listener != null) {
            listener.onCameraOpened(false);
        }
        if (errorLisenter != null) {
            errorLisenter.onError();
        }
    }

    public void closeCamera(OnCameraCloseListener listener) {
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    public void releaseCamera() {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void switchCamera(OnCameraSwitchListener listener) {
        if (listener != null) {
            listener.onSwitched(false);
        }
    }

    public void takePicture(OnTakePictureListener listener) {
        if (listener != null) {
            listener.onPictureTaken(null, true);
        }
    }

    public void startRecord(Surface surface, IPrepareRecorderListener listener) {
        if (listener != null) {
            listener.onPrepared(false, true);
        }
    }

    public void stopRecord(boolean isShort, long delayMillis, OnRecordVideoCallback callback) {
        if (callback != null) {
            callback.onRecordFinished(false, null, null, null, true);
        }
    }

    public void handleFocus(Context context, float x, float y, OnCameraFocusListener listener) {
        if (listener != null) {
            listener.onFocused(false);
        }
    }

    public void setZoom(float zoom, int type) {
    }

    public void setErrorLisenter(ErrorLisenter errorLisenter) {
        this.errorLisenter = errorLisenter;
    }

    public void setSwitchCameraView(ImageView switchView) {
        this.switchView = switchView;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }
}

/*
 * A full-screen camera widget that stacks a camera preview surface, a looping video player, a
 * still-image view, a camera-switch icon, the capture controls and a focus indicator in one
 * FrameLayout. Button presses from CaptureLayout and touches on the view are turned into calls on
 * the CameraImpl singleton, whose callbacks come back here and call changeStatus to move between
 * live camera, picture preview and video preview. The fields CAMERA_STATE, cameraOperation,
 * isBorrow and view_controller_status are read and written by all these callbacks and decide which
 * new actions are accepted. The host must forward onResume and onPause, because resetDefault does
 * nothing until onResume has run, while creation and destruction of the preview surface open and
 * release the camera.
 */
package com.luck.picture.lib.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alnedex.analysis.AnalysisProxy;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.luck.picture.lib.R;
import com.luck.picture.lib.camera.lisenter.CaptureLisenter;
import com.luck.picture.lib.camera.lisenter.ErrorLisenter;
import com.luck.picture.lib.camera.lisenter.IPrepareRecorderListener;
import com.luck.picture.lib.camera.lisenter.JCameraLisenter;
import com.luck.picture.lib.camera.lisenter.OnCameraCloseListener;
import com.luck.picture.lib.camera.lisenter.OnCameraFocusListener;
import com.luck.picture.lib.camera.lisenter.OnCameraOpenListener;
import com.luck.picture.lib.camera.lisenter.OnCameraSwitchListener;
import com.luck.picture.lib.camera.lisenter.OnPermitListener;
import com.luck.picture.lib.camera.lisenter.OnRecordVideoCallback;
import com.luck.picture.lib.camera.lisenter.OnTakePictureListener;
import com.luck.picture.lib.camera.lisenter.ReturnLisenter;
import com.luck.picture.lib.camera.lisenter.TypeLisenter;
import com.luck.picture.lib.tools.DebugUtil;

import java.io.File;

/**
 * Serves as the SurfaceHolder.Callback of its own preview surface and as the OnCameraOpenListener
 * given to CameraImpl.openCamera, so the camera reads the surface and aspect ratio from this view
 * and reports back through onCameraOpened and onCameraInitialized.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback, OnCameraOpenListener {

    private static final String TAG = "JCameraView";

    private Context mContext;

    private VideoView mCameraPreviewView;

    private CaptureLayout mCaptureLayout;

    private ImageView mPreviewPicture;

    private FoucsView mFocusView;

    private VideoView mPreviewVideo;

    private FrameLayout mPreviewVideoContainer;

    private ImageView mSwitchCamera;

    /**
     * Width of the whole display in pixels from initData, not the measured width of this view; the
     * focus clamp in FocusRunnable uses it as the right edge, and fouce_size is a quarter of it,
     * e.g. 1080 gives 270.
     */
    private int layout_width;
    private int fouce_size;

    private JCameraLisenter jCameraLisenter;
    private ErrorLisenter errorLisenter;
    private Bitmap capture_picture;
    private Bitmap capture_video_first_frame;
    private String capture_video_path;
    /**
     * Holds -1 when nothing is captured, else TYPE_PICTURE or TYPE_VIDEO; confirm uses it to
     * choose between captureSuccess and recordSuccess.
     */
    private int type = -1;

    private boolean onlyPause = false;
    /**
     * isResumed is true between onResume and onPause and gates resetDefault, so a cancel or a
     * failed capture while paused does not reopen the camera.
     */
    private boolean isResumed = false;

    //切换摄像头按钮的参数
    private int iconSize = 0;
    private int iconMargin = 0;
    private int iconSrc = 0;
    private int duration = 0;

    /**
     * Height divided by width from the last onMeasure, handed to the camera through
     * getAspectRatio; a 1080 by 1920 view gives about 1.78, and a zero width gives infinity or NaN
     * from float division rather than an exception.
     */
    private float aspectRatio;

    //view controller status
    public static final int STATUS_CAMERA = 1;
    public static final int STATUS_PREVIEW_IMAGE = 2;
    public static final int STATUS_PREVIEW_VIDEO = 3;

    //controller status
    public static final int CONTROLLER_STATUS_DEFAULT = 1;
    public static final int CONTROLLER_STATUS_PREVIEW_PICTURE = 2;
    public static final int CONTROLLER_STATUS_PREVIEW_VIDEO = 3;
    /**
     * Passed to changeStatus after a confirm; the view side resets as for STATUS_CAMERA, but the
     * data side drops its references without recycling bitmaps or deleting the video file, since
     * they now belong to the listener.
     */
    public static final int CONTROLLER_STATUS_RESOURCE_SELECTED = 4;

    /**
     * Set by changeDataStatus to DEFAULT, PREVIEW_PICTURE or PREVIEW_VIDEO, never to
     * RESOURCE_SELECTED, and read by surfaceCreated and onResume to keep a preview alive instead
     * of reopening the camera; current_controller_status stores the raw last code, 4 included.
     */
    private int view_controller_status = CONTROLLER_STATUS_DEFAULT;
    public int current_controller_status;

    private static final int TYPE_PICTURE = 0x001;
    private static final int TYPE_VIDEO = 0x002;

    //拍照按钮的功能类型
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;


    /**
     * Values handed unchanged to the camera by setMediaQuality, ordered from HIGH, the largest at
     * 4000000, down to SORRY, the smallest at 80000.
     */
    public static final int MEDIA_QUALITY_HIGH = 40 * 100000;
    public static final int MEDIA_QUALITY_MIDDLE = 25 * 100000;
    public static final int MEDIA_QUALITY_LOW = 12 * 100000;
    public static final int MEDIA_QUALITY_POOR = 8 * 100000;
    public static final int MEDIA_QUALITY_FUNNY = 4 * 100000;
    public static final int MEDIA_QUALITY_DESPAIR = 2 * 100000;
    public static final int MEDIA_QUALITY_SORRY = 8 * 10000;

    public static final int COLOR_FOCUS_VIEW = 0xFFFDC300;
    public static final int COLOR_CAPTURE_BUTTON_INSIDE_CIRCLE = 0xFFFFFFFF;
    public static final int COLOR_CAPTURE_BUTTON_OUT_CIRCLE = 0xFFDDDDDD;
    public static final int COLOR_CAPTURE_BUTTON_RECORDING_PROGRESS = 0xFF1AAD19;
    public static final int COLOR_TYPE_BUTTON_CANCEL_BACKGROUND = 0xFFDDDDDD;
    public static final int COLOR_TYPE_BUTTON_CANCEL_OBJECT = 0xFF2C2C2C;
    public static final int COLOR_TYPE_BUTTON_CONFIRM_BACKGROUND = 0xFFFFFFFF;
    public static final int COLOR_TYPE_BUTTON_CONFIRM_OBJECT = 0xFF1AAD19;

    /**
     * IDLE accepts a new picture or recording, RUNNING covers a picture being taken or a recording
     * in progress, and WAIT covers a shown capture waiting for confirm or cancel.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_WAIT = 3;

    /**
     * Tracks which camera call is in flight; these are instance constants, and the capture
     * handlers set the operating values before starting the asynchronous call.
     */
    public final int CAMERA_OPERATION_NONE = 0;
    public final int CAMERA_OPERATION_OPENING = 1;
    public final int CAMERA_OPERATION_OPEN_SUCCESS = 2;
    public final int CAMERA_OPERATION_TAKE_PICTURING = 3;
    public final int CAMERA_OPERATION_START_RECORDING = 4;
    public final int CAMERA_OPERATION_STOP_RECORDING = 5;
    public final int CAMERA_OPERATION_SWITCHING = 6;

    public int cameraOperation = CAMERA_OPERATION_NONE;

    /**
     * NONE, OPENING and OPEN_SUCCESS do not count as operating, so only a picture, a recording
     * start or stop, or a switch blocks a new capture in the CaptureLayout handlers.
     */
    public boolean isCameraOperating() {
        return cameraOperation == CAMERA_OPERATION_TAKE_PICTURING
            || cameraOperation == CAMERA_OPERATION_START_RECORDING
            || cameraOperation == CAMERA_OPERATION_STOP_RECORDING
            || cameraOperation == CAMERA_OPERATION_SWITCHING;
    }

    /**
     * Only the two operations that end in a result callback count here; CaptureLayout asks for
     * this through isRecorderOrTaking.
     */
    public boolean isCameraOperatingWaitEnding() {
        return cameraOperation == CAMERA_OPERATION_TAKE_PICTURING
            || cameraOperation == CAMERA_OPERATION_STOP_RECORDING;
    }

    private int CAMERA_STATE = STATE_IDLE;

    /**
     * True while a recording runs or a capture is previewed; it blocks camera switching and focus
     * taps, and changeDataStatus clears it on a return to the camera.
     */
    private boolean isBorrow = false;

    private boolean forbiddenSwitch = false;

    /**
     * Set when the switch icon is clicked and cleared by onSwitched or onCameraInitialized, so
     * only one switch can be pending; forbiddenSwitch above is set from outside through
     * forbiddenSwitchCamera.
     */
    private boolean switching = false;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // Reads the styled attributes with defaults of 35sp for the icon size, 15sp for its margin
        // and 15 * 1000 for the maximum duration; the TypedArray is recycled once all values are
        // read.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
            attrs, R.styleable.JCameraView, defStyleAttr, 0);
        iconSize = a.getDimensionPixelSize(R.styleable.JCameraView_iconSize,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                35, getResources().getDisplayMetrics()));
        iconMargin = a.getDimensionPixelSize(R.styleable.JCameraView_iconMargin,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, getResources().getDisplayMetrics()));
        iconSrc = a.getResourceId(R.styleable.JCameraView_iconSrc, R.drawable.ic_sync_black_24dp);
        duration = a.getInteger(R.styleable.JCameraView_duration_max, 15 * 1000);
        a.recycle();
        // initData must run first because initView builds the FoucsView from fouce_size.
        initData();
        initView();
    }

    private void initData() {

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        layout_width = metrics.widthPixels;
        fouce_size = layout_width / 4;

        CAMERA_STATE = STATE_IDLE;
        cameraOperation = CAMERA_OPERATION_NONE;
    }

    private void initView() {

        setWillNotDraw(false);
        setBackgroundColor(0xFF000000);
        // This VideoView only supplies the SurfaceHolder the camera draws into; its callback is
        // registered at the end of initView.
        mCameraPreviewView = new VideoView(mContext);
        LayoutParams textureParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCameraPreviewView.setLayoutParams(textureParam);

        mPreviewVideo = new VideoView(mContext);
        LayoutParams vParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vParam.gravity = Gravity.CENTER;
        mPreviewVideo.setLayoutParams(vParam);
        // The black container is what changeViewStatus shows for a video preview, giving a
        // backdrop when the player is resized to a letterbox height by updateVideoViewSize.
        mPreviewVideoContainer = new FrameLayout(mContext);
        mPreviewVideoContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPreviewVideoContainer.addView(mPreviewVideo);
        mPreviewVideoContainer.setBackgroundColor(0xFF000000);
        mPreviewVideoContainer.setVisibility(GONE);

        mPreviewPicture = new ImageView(mContext);
        LayoutParams imgViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPreviewPicture.setLayoutParams(imgViewParam);
        mPreviewPicture.setBackgroundColor(0xFF000000);
        mPreviewPicture.setVisibility(GONE);

        // Shrinks the icon to three quarters and sizes the touch area around it; with iconSize 40
        // and iconMargin 15 the icon becomes 30, the view 60 by 75, with 22 pixels of top padding
        // from integer division.
        iconSize = iconSize * 3 / 4;
        mSwitchCamera = new ImageView(mContext);
        LayoutParams imageViewParam = new LayoutParams(iconSize + 2 * iconMargin, iconSize + 3 * iconMargin);
        imageViewParam.gravity = Gravity.RIGHT;
        mSwitchCamera.setPadding(iconMargin, iconMargin * 3 / 2, iconMargin, iconMargin);
        mSwitchCamera.setLayoutParams(imageViewParam);
        mSwitchCamera.setImageResource(iconSrc);
        mSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while recording or previewing, while a switch is pending, or
                // when switching is forbidden; the switching flag is cleared only when the camera
                // reports back.
                if (isBorrow || switching || forbiddenSwitch) {
                    return;
                }
                switching = true;
                AnalysisProxy.onEvent(getContext(), "Cover_photo_b+a_button");
                CameraImpl.getInstance().switchCamera(new OnCameraSwitchListener() {
                    @Override
                    public void onSwitched(boolean isReverted) {
                        switching = false;
                    }
                });
            }
        });

        mCaptureLayout = new CaptureLayout(mContext);
        LayoutParams layout_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_param.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mCaptureLayout.setLayoutParams(layout_param);
        mCaptureLayout.setDuration(duration);

        mFocusView = new FoucsView(mContext, fouce_size);
        LayoutParams focus_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        focus_param.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(focus_param);
        mFocusView.setVisibility(INVISIBLE);

        // Children added later draw above earlier ones, so the controls, the switch icon and the
        // focus ring sit over the previews.
        addView(mCameraPreviewView);
        addView(mPreviewVideoContainer);
        addView(mPreviewPicture);
        addView(mSwitchCamera);
        addView(mCaptureLayout);
        addView(mFocusView);

        mCaptureLayout.setCaptureLisenter(new CaptureLisenter() {
            @Override
            public void takePictures() {

                // The state is changed before the asynchronous call so that further taps are
                // dropped until the result arrives.
                if (CAMERA_STATE == STATE_IDLE && !isCameraOperating()) {
                    CAMERA_STATE = STATE_RUNNING;
                    cameraOperation = CAMERA_OPERATION_TAKE_PICTURING;
                    mFocusView.setVisibility(GONE);
                    CameraImpl.getInstance().takePicture(new OnTakePictureListener() {
                        @Override
                        public void onPictureTaken(final Bitmap bitmap, final boolean isVertical) {
                            Log.v("Testing", "mPhotoW " + mPreviewPicture.getWidth() + " mPhotoH " + mPreviewPicture.getHeight() +
                                " BitmapW " + (bitmap != null ? bitmap.getWidth() : "null") + " BitmapH " + (bitmap != null ? bitmap.getHeight() : "null"));
                            // A null bitmap goes to resetDefault, whose reopened camera calls
                            // onCameraOpened and so returns all state to idle; a real bitmap is
                            // shown as a preview and the camera is closed since the still replaces
                            // the live view.
                            if (bitmap != null) {
                                AnalysisProxy.onEvent(getContext(), "Cover_photo_touch_button");
                                changeStatus(STATUS_PREVIEW_IMAGE, bitmap, isVertical, null, null);
                                CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
                            } else {
                                resetDefault();
                            }
                        }
                    });
                }

            }

            @Override
            public void recordStart(final IPrepareRecorderListener listener) {

                // Only cameraOperation marks the start here; CAMERA_STATE stays IDLE until
                // onPrepared reports success, and the operation flag alone blocks a second start
                // meanwhile.
                if (CAMERA_STATE == STATE_IDLE && !isCameraOperating()) {
                    cameraOperation = CAMERA_OPERATION_START_RECORDING;
                    CameraImpl.getInstance().startRecord(mCameraPreviewView.getHolder().getSurface(), new IPrepareRecorderListener() {
                        @Override
                        public void onPrepared(boolean success, boolean keepPreview) {
                            // On failure the view goes back to idle, and unless keepPreview is set
                            // the camera is closed and reopened so the live preview comes back.
                            if (!success) {
                                CAMERA_STATE = STATE_IDLE;
                                isBorrow = false;

                                cameraOperation = CAMERA_OPERATION_NONE;
                                mCaptureLayout.isRecord(false);
                                mCaptureLayout.startAlphaAnimation();

                                mHandler.removeCallbacks(mFocusRunnable);
                                if (!keepPreview) {
                                    CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
                                    mFocusView.setVisibility(GONE);
                                    mSwitchCamera.setRotation(0f);
                                    CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);
                                    CameraImpl.getInstance().openCamera(JCameraView.this);
                                }
                            } else {
                                // On success the view is RUNNING and isBorrow is set, which blocks
                                // focus taps and the switch icon during recording.
                                CAMERA_STATE = STATE_RUNNING;
                                isBorrow = true;

                                mCaptureLayout.isRecord(true);
                                mSwitchCamera.setVisibility(GONE);
                                mFocusView.setVisibility(View.GONE);
                                mCaptureLayout.startAlphaAnimation();
                            }
                            // The caller's listener is told only after this view has updated its
                            // own state.
                            if (listener != null) {
                                listener.onPrepared(success, keepPreview);
                            }
                        }
                    });
                }
            }

            @Override
            public void recordShort(long time) {

                mSwitchCamera.setRotation(0f);
                CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);

                cameraOperation = CAMERA_OPERATION_STOP_RECORDING;
                mHandler.removeCallbacks(mFocusRunnable);
                CameraImpl.getInstance().stopRecord(true, 0, new OnRecordVideoCallback() {
                    @Override
                    public void onRecordFinished(boolean success, final String url, Bitmap firstFrame, Bitmap coverBitmap, final boolean isVertical) {
                        if (coverBitmap != null) {
                            AnalysisProxy.onEvent(getContext(), "Cover_photo_touch_button");
                            changeStatus(STATUS_PREVIEW_IMAGE, coverBitmap, isVertical, null, null);
                            CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
                        } else {
                            resetDefault();
                        }
                    }
                });
            }

            @Override
            public void recordEnd(long time) {

                // On success the file path from the result and its first frame become the video to
                // confirm, and the camera is closed; on failure the camera is reset.
                cameraOperation = CAMERA_OPERATION_STOP_RECORDING;
                mHandler.removeCallbacks(mFocusRunnable);
                CameraImpl.getInstance().stopRecord(false, 300, new OnRecordVideoCallback() {
                    @Override
                    public void onRecordFinished(boolean success, final String url, Bitmap firstFrame, Bitmap coverBitmap, final boolean isVertical) {
                        AnalysisProxy.onEvent(getContext(), "Cover_photo_press_button");
                        if (success) {
                            changeStatus(STATUS_PREVIEW_VIDEO, null, false, firstFrame, url);
                            CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
                        } else {
                            resetDefault();
                        }
                    }
                });
            }

            @Override
            public void recordZoom(float zoom) {
                CameraImpl.getInstance().setZoom(zoom, 144);
            }

            @Override
            public void recordError() {
                if (errorLisenter != null) {
                    errorLisenter.onError();
                }
            }

            @Override
            public boolean isRecorderOrTaking() {
                return isCameraOperatingWaitEnding();
            }
        });
        mCaptureLayout.setTypeLisenter(new TypeLisenter() {
            @Override
            public void cancel() {
                resetDefault();
            }

            @Override
            public void confirm() {

                // Playback is stopped before the recorded path is handed to the listener.
                closeVideo();

                boolean result = false;
                if (jCameraLisenter != null) {
                    // A listener that is missing, or a missing bitmap or path, falls through to a
                    // reset.
                    if (type == TYPE_PICTURE && capture_picture != null) {
                        jCameraLisenter.captureSuccess(capture_picture);
                        result = true;
                    } else if (type == TYPE_VIDEO && !TextUtils.isEmpty(capture_video_path)) {
                        jCameraLisenter.recordSuccess(capture_video_path, capture_video_first_frame);
                        result = true;
                    }
                }

                // After a successful hand-over the layout resets but the camera, closed after the
                // capture, is not reopened here; with no listener or no capture it goes through
                // resetDefault instead.
                if (result) {
                    changeStatus(CONTROLLER_STATUS_RESOURCE_SELECTED, null, false, null, null);
                } else {
                    resetDefault();
                }
            }
        });
        mCaptureLayout.setReturnLisenter(new ReturnLisenter() {
            @Override
            public void onReturn() {
                AnalysisProxy.onEvent(getContext(), "Cover_photo_close_button");
                if (jCameraLisenter != null) {
                    jCameraLisenter.quit();
                }
            }
        });
        mCameraPreviewView.getHolder().addCallback(this);
    }

    /**
     * The view step runs first so the preview image is cleared and playback stopped before the
     * data step recycles the bitmaps and deletes the video file they came from.
     */
    private void changeStatus(int viewStatus, Bitmap bitmap, boolean isVertical, Bitmap firstFrame, String firstFramePath) {
        changeViewStatus(viewStatus, bitmap, isVertical, firstFrame, firstFramePath);
        changeDataStatus(viewStatus, bitmap, firstFrame, firstFramePath);
    }

    private void changeViewStatus(int viewStatus, Bitmap bitmap, boolean isVertical, Bitmap firstFrame, String firstFramePath) {

        // RESOURCE_SELECTED shares this layout reset with the live-camera state.
        if (viewStatus == STATUS_CAMERA || viewStatus == CONTROLLER_STATUS_RESOURCE_SELECTED) {
            mSwitchCamera.setVisibility(VISIBLE);
            mFocusView.setVisibility(GONE);
            mPreviewPicture.setVisibility(View.GONE);
            mPreviewVideo.setVisibility(View.GONE);
            mPreviewVideoContainer.setVisibility(View.GONE);
            mSwitchCamera.setRotation(0f);
            closeVideo();
            mPreviewPicture.setImageBitmap(null);
            LayoutParams textureParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCameraPreviewView.setLayoutParams(textureParam);
            LayoutParams vParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vParam.gravity = Gravity.CENTER;
            mPreviewVideo.setLayoutParams(vParam);
            mCaptureLayout.isRecord(false);

        } else if (viewStatus == STATUS_PREVIEW_IMAGE) {

            mSwitchCamera.setVisibility(GONE);
            mFocusView.setVisibility(GONE);
            mPreviewPicture.setVisibility(View.VISIBLE);
            mPreviewVideo.setVisibility(View.GONE);
            mPreviewVideoContainer.setVisibility(GONE);

            mCaptureLayout.startAlphaAnimation();
            mCaptureLayout.startTypeBtnAnimator();
            // A vertical capture is stretched to fill the view; any other is scaled to fit inside
            // it with its proportions kept.
            if (isVertical) {
                mPreviewPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                mPreviewPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            mPreviewPicture.setImageBitmap(bitmap);

        } else if (viewStatus == STATUS_PREVIEW_VIDEO) {
            mSwitchCamera.setVisibility(GONE);
            mFocusView.setVisibility(GONE);
            mPreviewPicture.setVisibility(GONE);
            mPreviewVideoContainer.setVisibility(View.VISIBLE);
            mCaptureLayout.startAlphaAnimation();
            mCaptureLayout.startTypeBtnAnimator();
            // For this state the firstFramePath argument carries the recorded video path passed in
            // from recordEnd.
            openVideo(firstFramePath);
        }
    }

    private void changeDataStatus(int dataStatus, Bitmap bitmap, Bitmap firstFrame, String firstFramePath) {

        // Returning to the camera discards the capture: bitmaps that are not yet recycled are
        // recycled and the recorded file is deleted; this branch is reached through onCameraOpened
        // after a cancel or failure reopens the camera.
        if (dataStatus == STATUS_CAMERA) {
            isBorrow = false;
            type = -1;
            CAMERA_STATE = STATE_IDLE;
            cameraOperation = CAMERA_OPERATION_NONE;
            view_controller_status = CONTROLLER_STATUS_DEFAULT;
            mHandler.removeCallbacks(mFocusRunnable);
            if (capture_picture != null && !capture_picture.isRecycled()) {
                capture_picture.recycle();
            }
            capture_picture = null;
            if (capture_video_first_frame != null && !capture_video_first_frame.isRecycled()) {
                capture_video_first_frame.recycle();
            }
            capture_video_first_frame = null;
            if (capture_video_path != null) {
                File file = new File(capture_video_path);
                if (file.exists()) {
                    file.delete();
                }
            }
            capture_video_path = null;
        } else if (dataStatus == CONTROLLER_STATUS_RESOURCE_SELECTED) {
            // the selected resource has been handed over, so it is kept
            capture_picture = null;
            capture_video_first_frame = null;
            capture_video_path = null;
            isBorrow = false;
            type = -1;
            CAMERA_STATE = STATE_IDLE;
            cameraOperation = CAMERA_OPERATION_NONE;
            view_controller_status = CONTROLLER_STATUS_DEFAULT;
            mHandler.removeCallbacks(mFocusRunnable);
        }

        // This is a separate if, but 1 and 4 never equal 2 or 3, so at most one branch of each
        // chain runs per call.
        if (dataStatus == CONTROLLER_STATUS_PREVIEW_PICTURE) {
            isBorrow = true;
            type = TYPE_PICTURE;
            CAMERA_STATE = STATE_WAIT;
            cameraOperation = CAMERA_OPERATION_NONE;
            view_controller_status = CONTROLLER_STATUS_PREVIEW_PICTURE;
            mHandler.removeCallbacks(mFocusRunnable);
            capture_picture = bitmap;
        } else if (dataStatus == CONTROLLER_STATUS_PREVIEW_VIDEO) {
            isBorrow = true;
            type = TYPE_VIDEO;
            CAMERA_STATE = STATE_WAIT;
            cameraOperation = CAMERA_OPERATION_NONE;
            view_controller_status = CONTROLLER_STATUS_PREVIEW_VIDEO;
            mHandler.removeCallbacks(mFocusRunnable);
            capture_video_first_frame = firstFrame;
            capture_video_path = firstFramePath;
        }

        current_controller_status = dataStatus;
    }

    /**
     * The actual state reset does not happen here: it comes when the reopened camera calls
     * onCameraOpened, which runs changeStatus with STATUS_CAMERA.
     */
    private void resetDefault() {
        if (!isResumed) {
            return;
        }
        CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
        CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);
        CameraImpl.getInstance().openCamera(this);
    }

    /**
     * An empty or null path leaves the player untouched.
     */
    private void openVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        /* 设置播放视频源 */
        mPreviewVideo.setVideoPath(videoPath);
        /* 显示视频 */
        mPreviewVideo.setVisibility(VISIBLE);
        mPreviewVideo.requestFocus();
        // The player and the camera preview are both SurfaceViews, so the player's surface is put
        // on top for the recorded video to show over the camera surface.
        mPreviewVideo.setZOrderOnTop(true);
        mPreviewVideo.setZOrderMediaOverlay(true);
        mPreviewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                updateVideoViewSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            }
        });
        // After the first play ends, playback restarts and looping is switched on, so the preview
        // repeats until closeVideo stops it.
        mPreviewVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        mPreviewVideo.start();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    LoadingDialog loadingDialog;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Recomputed on every measure pass, so the camera always reads the latest ratio through
        // getAspectRatio.
        aspectRatio = (float) height / (float) width;
    }

    @Override
    public SurfaceHolder onGetSurfaceHolder() {
        return mCameraPreviewView.getHolder();
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onCameraOpened(boolean success) {
        Log.v(TAG, "JCameraView cameraHasOpened ===");
        changeStatus(STATUS_CAMERA, null, false, null, null);
    }

    @Override
    public void onCameraInitialized() {
        mSwitchCamera.setVisibility(VISIBLE);
        setFocusViewWidthAnimation(getWidth() / 2, getHeight() / 2);
        switching = false;
    }

    public void onResume() {
        isResumed = true;
        // The camera helper is resumed and given the switch icon before any reopen below, since
        // openCamera follows in the fallback branch.
        CameraImpl.getInstance().onResume(mContext);
        CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);
        // onlyPause is true only after onPause with no later surface destruction. In that case the
        // surface still exists, surfaceCreated will not fire, and the camera must be reopened
        // here unless a capture is being previewed.
        if (onlyPause && view_controller_status == CONTROLLER_STATUS_PREVIEW_VIDEO && !TextUtils.isEmpty(capture_video_path)) {
            openVideo(capture_video_path);
        } else if (onlyPause && view_controller_status != CONTROLLER_STATUS_PREVIEW_PICTURE) {
            mHandler.removeCallbacks(mFocusRunnable);
            mFocusView.setVisibility(GONE);
            mSwitchCamera.setRotation(0f);
            CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);
            CameraImpl.getInstance().openCamera(JCameraView.this);
        }
    }

    /**
     * Clears isResumed first so that callbacks arriving during the pause cannot reopen the camera
     * through resetDefault; removeCallbacksAndMessages(null) drops any pending focus retry.
     */
    public void onPause() {
        isResumed = false;
        onlyPause = true;
        CameraImpl.getInstance().onPause(mContext);
        mHandler.removeCallbacksAndMessages(null);
        CameraImpl.getInstance().closeCamera((OnCameraCloseListener) null);
        closeVideo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, which keeps the view receiving the MOVE and UP events of a gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() == 1) {
                    Log.v(TAG, "=== onTouchEvent setFocusViewWidthAnimation ===");
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                if (event.getPointerCount() == 2) {
                    DebugUtil.debug(TAG, "ACTION_DOWN = 2");
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                firstTouch = true;
            }
            break;
            //两根手指移动时，记录下第一次两根手指之间的长度，以作后续缩放判断
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1) {
                    firstTouch = true;
                }
                // With two fingers the first MOVE records their distance as the anchor; later
                // moves compare against it.
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float value = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)); //两指间的距离
                    if (firstTouch) {
                        firstTouchLength = value;
                        firstTouch = false;
                    }
                    // The cast applies to the difference before integer division, so zoom fires
                    // only once the spread changes by 40 pixels or more; anchor 200 and distance
                    // 245 give 45 / 40 = 1 and zoom by 45, 230 gives 0 and nothing, 155 gives -1
                    // and a negative zoom, and firstTouch is reset so the next move takes a new
                    // anchor.
                    if ((int) (value - firstTouchLength) / 40 != 0) {
                        firstTouch = true;
                        CameraImpl.getInstance().setZoom(value - firstTouchLength, 145);
                    }
                    DebugUtil.debug(TAG, "result = " + (value - firstTouchLength));
                }
            }
            break;
        }
        return true;
    }

    /**
     * firstTouchLength is the finger distance at the anchor; firstTouch marks that a new anchor is
     * due and is reset on UP, on one-finger moves and after each zoom step.
     */
    private float firstTouchLength = 0;
    private boolean firstTouch = true;
    private int zoomScale = 0;

    /**
     * 对焦点显示动画相关
     */
    private void setFocusViewWidthAnimation(float x, float y) {
        // Taps during recording or preview, or below the top of the capture controls, are ignored;
        // the work is posted rather than run directly so FocusRunnable can repost itself while the
        // camera is not ready.
        Log.v(TAG, "-------setFocusViewWidthAnimation    x " + x + " y " + y);
        if (isBorrow) {
            return;
        }
        if (y > mCaptureLayout.getTop()) {
            return;
        }

        mHandler.removeCallbacks(mFocusRunnable);
        mFocusRunnable.setFocusPoint(x, y);
        mHandler.post(mFocusRunnable);
    }

    /**
     * A Handler made with no arguments binds to the constructing thread's Looper; field
     * initializers run before the constructor body, so both this and mFocusRunnable exist when
     * initView uses them despite being declared below.
     */
    private Handler mHandler = new Handler();

    private FocusRunnable mFocusRunnable = new FocusRunnable();

    /**
     * One shared instance: a new tap overwrites the point and resets retryCount, and
     * removeCallbacks before each post keeps at most one run pending.
     */
    private class FocusRunnable implements Runnable {

        AnimatorSet animatorSet;

        public float focusX;
        public float focusY;
        public int retryCount;

        public void setFocusPoint(float x, float y) {
            this.focusX = x;
            this.focusY = y;
            this.retryCount = 0;
        }

        @Override
        public void run() {
            // retry with growing delays until the camera is ready
            if (!CameraImpl.getInstance().isCameraReady()) {
                retryCount++;
                if (retryCount > 5 || retryCount < 0) {
                    retryCount = 0;
                    return;
                }
                mHandler.removeCallbacks(mFocusRunnable);
                mHandler.postDelayed(mFocusRunnable, retryCount * 300);
                return;
            }
            retryCount = 0;
            // isBorrow and the capture-controls bound are checked again because they can change
            // during the retry delays.
            if (isBorrow) {
                return;
            }
            if (focusY > mCaptureLayout.getTop()) {
                return;
            }
            // Keeps the ring inside the area above the controls, half its width from each edge;
            // with a 200-pixel ring a tap at x 50 moves to 100 and the ring's left edge to 0; the
            // vertical limits also use the ring's width.
            if (focusX < mFocusView.getWidth() / 2) {
                focusX = mFocusView.getWidth() / 2;
            }
            if (focusX > layout_width - mFocusView.getWidth() / 2) {
                focusX = layout_width - mFocusView.getWidth() / 2;
            }
            if (focusY < mFocusView.getWidth() / 2) {
                focusY = mFocusView.getWidth() / 2;
            }
            if (focusY > mCaptureLayout.getTop() - mFocusView.getWidth() / 2) {
                focusY = mCaptureLayout.getTop() - mFocusView.getWidth() / 2;
            }
            mFocusView.setX(focusX - (mFocusView.getWidth() / 2));
            mFocusView.setY(focusY - (mFocusView.getHeight() / 2));
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            mFocusView.setVisibility(VISIBLE);
            // AnimatorSet.setDuration applies 400 ms to each child, so the shrink to 0.6 takes 400
            // ms and the three blinks another 400 ms after it, and the ring hides when the set
            // ends.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
            animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY).before(alpha);
            animatorSet.setDuration(400);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFocusView.setVisibility(GONE);
                }
            });
            animatorSet.start();

            // Focus is requested at the clamped point, and the focus result is not acted on.
            CameraImpl.getInstance().handleFocus(mContext, focusX, focusY, new OnCameraFocusListener() {
                @Override
                public void onFocused(boolean success) {
                }
            });
        }
    }

    public void setJCameraLisenter(JCameraLisenter jCameraLisenter) {
        this.jCameraLisenter = jCameraLisenter;
    }

    public void setSaveVideoPath(String path) {
        CameraImpl.getInstance().setSaveVideoPath(path);
    }

    /**
     * Only landscape video is resized: a 1920 by 1080 video in a 1080-wide view gets 1080 / 1920 *
     * 1080 = 607 pixels of height, centred; portrait video keeps the full-size layout set earlier.
     */
    public void updateVideoViewSize(float videoWidth, float videoHeight) {
        if (videoWidth > videoHeight) {
            int height = (int) ((videoHeight / videoWidth) * getWidth());
            LayoutParams videoViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            videoViewParam.gravity = Gravity.CENTER;
            mPreviewVideo.setLayoutParams(videoViewParam);
        }
    }

    public void forbiddenSwitchCamera(boolean forbidden) {
        forbiddenSwitch = forbidden;
    }

    /**
     * The error listener is kept here for recordError and also passed to the camera so its own
     * failures reach the same listener.
     */
    public void setErrorLisenter(ErrorLisenter errorLisenter) {
        this.errorLisenter = errorLisenter;
        CameraImpl.getInstance().setErrorLisenter(errorLisenter);
    }

    public void setFeatures(int state) {
        this.mCaptureLayout.setButtonFeatures(state);
    }

    public void setMediaQuality(int quality) {
        CameraImpl.getInstance().setMediaQuality(quality);
    }

    public void setTip(String tip) {
        mCaptureLayout.setTip(tip);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugUtil.debug(TAG, "surfaceCreated");
        if (view_controller_status == CONTROLLER_STATUS_PREVIEW_PICTURE) {
            // the picture preview stays as it is
        } else if (view_controller_status == CONTROLLER_STATUS_PREVIEW_VIDEO && !TextUtils.isEmpty(capture_video_path)) {
            openVideo(capture_video_path);
        } else {
            mHandler.removeCallbacks(mFocusRunnable);
            mFocusView.setVisibility(GONE);
            mSwitchCamera.setRotation(0f);
            CameraImpl.getInstance().setSwitchCameraView(mSwitchCamera);
            CameraImpl.getInstance().openCamera(JCameraView.this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
        closeVideo();
        onlyPause = false;
        cameraOperation = CAMERA_OPERATION_NONE;
        CameraImpl.getInstance().releaseCamera();
    }

    public void enableshutterSound(boolean enabled) {
    }

    public boolean onBackPressed() {
        return mCaptureLayout.onBackPressed();
    }

    /**
     * Pauses only when playing, then stops playback and hides the player; the view itself stays
     * attached for the next openVideo.
     */
    private void closeVideo() {
        Log.v(TAG, "closeVideo----------------------");
        if (mPreviewVideo != null && mPreviewVideo.isPlaying()) {
            mPreviewVideo.pause();
        }
        if (mPreviewVideo != null) {
            mPreviewVideo.stopPlayback();
        }
        mPreviewVideo.setVisibility(GONE);
    }

    public void setOnPermitListener(OnPermitListener l) {
        mCaptureLayout.setOnPermitListener(l);
    }

    public void stopWhenCapturing() {
        mCaptureLayout.stopWhenCapturing();
    }

}

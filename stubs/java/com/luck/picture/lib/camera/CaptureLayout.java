// Stand-in for com.luck.picture.lib.camera.CaptureLayout (picture picker camera, not served): capture, confirm, cancel and return buttons.
package com.luck.picture.lib.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.camera.lisenter.CaptureLisenter;
import com.luck.picture.lib.camera.lisenter.OnPermitListener;
import com.luck.picture.lib.camera.lisenter.ReturnLisenter;
import com.luck.picture.lib.camera.lisenter.TypeLisenter;

public class CaptureLayout extends FrameLayout {

    /** Button features: pictures only, videos only, both. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    private CaptureLisenter captureLisenter;
    private TypeLisenter typeLisenter;
    private ReturnLisenter returnLisenter;
    private OnPermitListener permitListener;
    private final TextView tipView;
    private final Button captureButton;
    private final Button cancelButton;
    private final Button confirmButton;
    private final Button returnButton;
    private int duration = 10 * 1000;
    private int buttonFeatures = BUTTON_STATE_BOTH;
    private boolean recording;
    private boolean showingResult;
    private long pressTime;

    public CaptureLayout(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView = new TextView(context);
        column.addView(tipView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        returnButton = new Button(context);
        returnButton.setText("\u2190");
        cancelButton = new Button(context);
        cancelButton.setText("\u2715");
        captureButton = new Button(context);
        captureButton.setText("\u25CF");
        confirmButton = new Button(context);
        confirmButton.setText("\u2713");
        row.addView(returnButton);
        row.addView(cancelButton);
        row.addView(captureButton);
        row.addView(confirmButton);
        column.addView(row);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showResultButtons(false);

        captureButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCaptureTouch(event);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultButtons(false);
                if (typeLisenter != null) {
                    typeLisenter.cancel();
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultButtons(false);
                if (typeLisenter != null) {
                    typeLisenter.confirm();
                }
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnLisenter != null) {
                    returnLisenter.onReturn();
                }
            }
        });
    }

    /**
     * A tap takes a picture; holding starts a recording (when videos are allowed) that stops on
     * release or after the duration.
     */
    private boolean onCaptureTouch(MotionEvent event) {
        if (captureLisenter == null || (permitListener != null && !permitListener.isPermitted())) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                if (buttonFeatures != BUTTON_STATE_ONLY_CAPTURE && !captureLisenter.isRecorderOrTaking()) {
                    recording = true;
                    captureLisenter.recordStart(null);
                    postDelayed(stopRunnable, duration);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(stopRunnable);
                long time = System.currentTimeMillis() - pressTime;
                if (recording) {
                    recording = false;
                    if (time < 1500) {
                        captureLisenter.recordShort(time);
                    } else {
                        captureLisenter.recordEnd(time);
                    }
                } else if (buttonFeatures != BUTTON_STATE_ONLY_RECORDER) {
                    captureLisenter.takePictures();
                }
                return true;
            default:
                return true;
        }
    }

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (recording && captureLisenter != null) {
                recording = false;
                captureLisenter.recordEnd(duration);
            }
        }
    };

    private void showResultButtons(boolean show) {
        showingResult = show;
        cancelButton.setVisibility(show ? VISIBLE : GONE);
        confirmButton.setVisibility(show ? VISIBLE : GONE);
        captureButton.setVisibility(show ? GONE : VISIBLE);
        returnButton.setVisibility(show ? GONE : VISIBLE);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCaptureLisenter(CaptureLisenter captureLisenter) {
        this.captureLisenter = captureLisenter;
    }

    public void setTypeLisenter(TypeLisenter typeLisenter) {
        this.typeLisenter = typeLisenter;
    }

    public void setReturnLisenter(ReturnLisenter returnLisenter) {
        this.returnLisenter = returnLisenter;
    }

    public void setOnPermitListener(OnPermitListener permitListener) {
        this.permitListener = permitListener;
    }

    public void setButtonFeatures(int state) {
        buttonFeatures = state;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * Whether a recording is under way; when it is, the capture button shows its recording state.
     */
    public void isRecord(boolean record) {
        recording = record;
        captureButton.setSelected(record);
    }

    /**
     * Shows the confirm and cancel buttons after a capture.
     */
    public void startTypeBtnAnimator() {
        showResultButtons(true);
    }

    public void startAlphaAnimation() {
        tipView.animate().alpha(0f).setDuration(500).start();
    }

    /**
     * Back while a capture result is shown cancels it; otherwise the caller handles Back.
     */
    public boolean onBackPressed() {
        if (showingResult) {
            cancelButton.performClick();
            return true;
        }
        return false;
    }

    public void stopWhenCapturing() {
        removeCallbacks(stopRunnable);
        if (recording && captureLisenter != null) {
            recording = false;
            captureLisenter.recordError();
        }
    }
}

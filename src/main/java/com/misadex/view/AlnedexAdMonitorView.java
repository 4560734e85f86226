package com.misadex.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps an ad view and tells a listener about every touch that reaches it, before the children see it.
 */
public class AlnedexAdMonitorView extends FrameLayout {

    public interface TouchEventListener {
        void onTouchEvent(View hookView, MotionEvent event);
    }

    private TouchEventListener touchEventListener;

    public AlnedexAdMonitorView(Context context) {
        super(context);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventListener != null) {
            touchEventListener.onTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}

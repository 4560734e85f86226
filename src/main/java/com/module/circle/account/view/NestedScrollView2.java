/*
 * A ScrollView that records the raw screen position of each touch-down. Once a move has traveled
 * vertically farther than the system touch slop, it passes the event to ScrollView's scrolling and
 * reports the event consumed. Every other event goes straight to ScrollView's own handling. Each
 * constructor reads the slop from ViewConfiguration, so the threshold is in the device's scaled
 * pixels.
 */
package com.module.circle.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class NestedScrollView2 extends ScrollView {


    /**
     * Vertical travel in pixels that a move must exceed before the explicit scroll path is taken;
     * every constructor sets it.
     */
    private int mTouchSlop;
    private int downX;
    private int downY;

    public NestedScrollView2(@NonNull Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public NestedScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public NestedScrollView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public NestedScrollView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                // downY is the reference for every later move until the next down. Raw coordinates
                // are screen-relative, so the view's own scrolling does not shift the reference.
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int moveY = (int) event.getRawY();
                // Example: with a slop of 16px, a 20px vertical move is passed to ScrollView
                // scrolling and then consumed by returning true.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    super.onTouchEvent(event);
                    return true;
                }
            }
        }
        // All other actions, and moves within the slop, return the touch-handling result.
        return super.onTouchEvent(event);
    }
}

package com.module.base.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Swipe-back layout: created with an activity, it moves the activity's content into itself; a
 * swipe from left to right slides the page out and finishes it (or tells the finish listener).
 */
public class SlidingLayout extends FrameLayout {
    private final Activity activity;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnFinishListener onFinishListener;
    private boolean enable = true;
    private boolean dragging;
    private boolean finishing;
    private float downX;
    private float downY;
    private float lastX;

    public SlidingLayout(Context context) {
        super(context);
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        if (activity != null) {
            attachToActivity(activity);
        }
    }

    private void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        decor.removeView(content);
        addView(content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SlidingLayout getSlidingView() {
        return this;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || finishing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || finishing) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                int delta = (int) (lastX - x);
                lastX = x;
                // Only slides right, never past the left edge.
                int target = Math.min(0, getScrollX() + delta);
                scrollTo(target, 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (-getScrollX() > getWidth() / 2 || velocity > minFlingVelocity) {
                    slideOut();
                } else {
                    scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
                    postInvalidateOnAnimation();
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void slideOut() {
        finishing = true;
        int distance = getWidth() + getScrollX();
        scroller.startScroll(getScrollX(), 0, -distance, 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (finishing) {
            finishing = false;
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            } else if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}

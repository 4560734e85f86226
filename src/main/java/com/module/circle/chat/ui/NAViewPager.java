/*
 * A ViewPager subclass that watches every touch through a GestureDetector while still handing the
 * event on to normal paging. dispatchTouchEvent feeds each event to the detector first, and the
 * inner listener turns a confirmed single tap or a long press into calls on the optional
 * callbacks. The detector's result is only logged, so swipes and scrolling keep working. Only
 * NAViewPagerAdapter instances are accepted as adapters, and failures inside the superclass's
 * intercept check are swallowed.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;

public class NAViewPager extends XzViewPager {
    private CommonLog logger = LogFactory.createLog("Alnedex.NAViewPager");
    private GestureDetector gestureDetector;
    private Handler handler    = new Handler(Looper.getMainLooper());
    private boolean intercept = false;

    public NAViewPager(@NonNull Context context) {
        super(context);
        // The detector is built in each constructor so gesture callbacks work whichever
        // constructor inflation or code uses.
        gestureDetector = new GestureDetector(context, new NAViewPagerGeust());
    }

    public NAViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        gestureDetector = new GestureDetector(context, new NAViewPagerGeust());
    }

    public final void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Null also fails the instanceof test, so clearing the adapter with null throws as well.
        if(!(adapter instanceof NAViewPagerAdapter))
            throw new IllegalArgumentException("Must be NAViewPagerAdapter");

        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException x) {
            // ViewPager may throw on invalid pointer index; treat as not intercepted
        }

        return intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes through the detector before the superclass sees it, so tap and
        // long-press detection does not depend on whether a child or the pager consumes the event.
        boolean detected = gestureDetector.onTouchEvent(ev);
        logger.i("MotionEvent dispatchTouchEvent:%s", detected);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The listener's callbacks run from gestureDetector.onTouchEvent inside dispatchTouchEvent, on
     * the thread delivering touch events.
     */
    private class NAViewPagerGeust extends GestureDetector.SimpleOnGestureListener {
        public NAViewPagerGeust() {}

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            logger.i("onSingleTapUp motion event: %s", e.getAction());
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            logger.i("onLongPress motion event: %s", e.getAction());
            // The listener is optional; a long press with none registered is only logged.
            if(overLongPressListener != null) {
                overLongPressListener.onOverLongPress();
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves flings unhandled by the detector; page flinging is still done
            // by the superclass from the same events.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            logger.i("onDown motion event: %s", e.getAction());
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the double-tap timeout passes without a second tap, so a
            // double tap does not trigger the single-click callback.
            logger.i("onSingleTapConfirmed motion event: %s", e.getAction());
            if(overSingleClickListener != null) {
                overSingleClickListener.onOverSingleClick();
            }

            return true;
        }
    }

    /**
     * Either listener may be replaced or cleared with null at any time; the gesture callbacks
     * check for null on each use.
     */
    private OverLongPressListener overLongPressListener;
    public void setOnOverLongPressListener(OverLongPressListener overLongPressListener) {
        this.overLongPressListener = overLongPressListener;
    }


    private OverSingleClickListener overSingleClickListener;
    public void setOnOverSingleClickListener(OverSingleClickListener overSingleClickListener) {
        this.overSingleClickListener = overSingleClickListener;
    }


    public interface OverLongPressListener {
        void onOverLongPress();
    }

    public interface OverSingleClickListener {
        void onOverSingleClick();
    }
}

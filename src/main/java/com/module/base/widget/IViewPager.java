/*
 * Adds a switch that freezes all touch handling, plus guards that catch exceptions thrown by the
 * pager's own intercept and touch code; every event checks the flag afresh.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class IViewPager extends ViewPager {

    public IViewPager(@NonNull Context context) {
        super(context);
    }

    public IViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean touchable = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, the event is reported as consumed before it reaches the pager or any
        // page, so neither swiping nor taps inside pages get through.
        if (!touchable) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return true;
        }
        // An exception from the pager is printed and the event is reported as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }
}

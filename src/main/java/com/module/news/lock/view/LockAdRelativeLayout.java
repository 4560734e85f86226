/*
 * A LockNewsRelativeLayout with a switch that, when set, takes every touch away from its children.
 * The events then go to the inherited onTouchEvent, which does the tap-to-click detection.
 */
package com.module.news.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockAdRelativeLayout extends LockNewsRelativeLayout {

    private boolean isInterceptTouchEvent = false;

    public LockAdRelativeLayout(Context context) {
        super(context);
    }

    public LockAdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockAdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean isInterceptTouchEvent) {
        this.isInterceptTouchEvent = isInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, the children never see events. When it is clear, interception
        // falls back to the normal RelativeLayout rules.
        if (isInterceptTouchEvent) return true;
        return super.onInterceptTouchEvent(ev);
    }
}

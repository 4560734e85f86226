/*
 * Turns a tap on this layout into a call to the listener set with setClickListener. A touch counts
 * as a tap only when the lift point is less than maxClickDistance pixels from the press point.
 */
package com.module.news.lock.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;

public class LockNewsRelativeLayout extends RelativeLayout {

    private View.OnClickListener clickListener;
    private float downX;
    private float downY;
    /**
     * The 12-pixel default is kept by the one- and three-argument constructors. Only the
     * two-argument constructor, used when the layout is inflated from XML, replaces it with 4 dp,
     * and it skips that step in the editor preview.
     */
    private int maxClickDistance = 12;

    public LockNewsRelativeLayout(Context context) {
        super(context);
    }

    public LockNewsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            maxClickDistance = DensityUtils.dp2px(context, 4);
        }
    }

    public LockNewsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogFactory.createLog().i("ACTION_DOWN, SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime());
                downX = event.getX();
                downY = event.getY();
                // Returning true on press makes this view the target for the rest of the gesture.
                // This early return also means the superclass never sees the press.
                return true;
            case MotionEvent.ACTION_UP:
                float upY = event.getY();
                float upX = event.getX();
                // Computes the straight-line distance in pixels, cut down to an int. For example,
                // a press at (10,10) and a lift at (16,18) give sqrt(36+64)=10. With the 12-pixel
                // default, 10 is under the limit, so the click fires.
                int clickDistance = (int) Math.sqrt(Math.pow(upY - downY, 2.0) + Math.pow(upX - downX, 2.0));
                LogFactory.createLog().i("ACTION_UP, clickDistance: " + clickDistance);
                if (clickDistance < maxClickDistance) {
                    if (clickListener != null) {
                        LogFactory.createLog().i("ACTION_UP, SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime());
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Lifts and all other actions except the press also reach the superclass handler. This
        // happens after any click has already fired.
        return super.onTouchEvent(event);
    }
}

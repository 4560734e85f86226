/*
 * A CircleImageView that slides its drawn content sideways with a Scroller. hide moves the scroll
 * offset from 0 to -width/3, which shifts the content right, and show moves it back to 0, each
 * over 1000 ms. computeScroll applies each frame, and state records which end was last requested.
 * Both methods ignore a call while a scroll is running or when the view is already in that state.
 */
package com.module.circle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import com.module.base.widget.CircleImageView;

public class CreateCircleView extends CircleImageView {

    private Scroller scroller;

    private final static int STATE_SHOW = 0;
    private final static int STATE_HIDE = 1;

    /**
     * Starts as shown, so calling show before any hide does nothing.
     */
    private int state = STATE_SHOW;

    public CreateCircleView(Context context) {
        super(context);
        init(context);
    }

    public CreateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Runs during drawing; while the Scroller still has offsets it applies the current one and
     * posts another redraw. The invalidate in show and hide starts this loop.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Width is read at call time. For a 300 px view the scroll goes from -100 to 0, assuming the
     * width has not changed since hide.
     */
    public void show() {
        if(scroller.isFinished() && state == STATE_HIDE) {
            int delX = getWidth();
            scroller.startScroll(-delX / 3, 0, delX / 3, 0, 1000);
            invalidate();
            state = STATE_SHOW;
        }
    }

    /**
     * For a 300 px view the offset moves from 0 to -100, shifting the content 100 px right; the
     * width is read before the state check.
     */
    public void hide() {
        int delX = getWidth();
        if(scroller.isFinished() && state == STATE_SHOW) {
            scroller.startScroll(0, 0, -(delX / 3), 0, 1000);
            invalidate();
            state = STATE_HIDE;
        }
    }
}

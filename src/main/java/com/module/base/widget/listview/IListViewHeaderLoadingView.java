package com.module.base.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Loading bar of the list header: the background drawable fills the view and the foreground
 * drawable sweeps across it while loading runs.
 */
public class IListViewHeaderLoadingView extends View {
    private static final long SWEEP_TIME = 1000L;

    private Drawable loadBackground;
    private Drawable loadForeground;
    private boolean loading;
    private long startTime;

    public IListViewHeaderLoadingView(Context context) {
        this(context, null);
    }

    public IListViewHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setloadBackground(Drawable drawable) {
        loadBackground = drawable;
        invalidate();
    }

    public void setloadForeground(Drawable drawable) {
        loadForeground = drawable;
        invalidate();
    }

    public void startLoading() {
        loading = true;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (loadBackground != null) {
            loadBackground.setBounds(0, 0, w, h);
            loadBackground.draw(canvas);
        }
        if (loading && loadForeground != null) {
            long elapsed = (AnimationUtils.currentAnimationTimeMillis() - startTime) % SWEEP_TIME;
            int left = (int) (w * elapsed / SWEEP_TIME) - w / 3;
            loadForeground.setBounds(left, 0, left + w / 3, h);
            loadForeground.draw(canvas);
            postInvalidateOnAnimation();
        }
    }
}

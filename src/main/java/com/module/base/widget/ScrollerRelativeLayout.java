/*
 * Slides a toolbar-like child out of view by animating this layout's top padding between 0 and
 * minus the child's full height, fading that child as it moves. A global layout listener finds the
 * child once and measures its height. show and hidden start a Scroller animation, and
 * computeScroll, driven by repeated invalidation, applies each step as padding, child alpha and a
 * progress value for the registered listener. isHidden records the target state, and a new show or
 * hide is refused while an animation is still running.
 */
package com.module.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.module.base.R;

/**
 * Description: View for scrolling up/down
 */
public class ScrollerRelativeLayout extends RelativeLayout {

    /**
     * Distance in pixels to slide, margins included; 0 means it has not been measured yet.
     */
    private int initHeight = 0;
    private boolean isHidden = false;
    private Scroller mScroller;
    private View toolbar;
    private IScrollProgressListener mProgressListener;

    public interface IScrollProgressListener {
        void onProgress(float progress);
    }
    public ScrollerRelativeLayout(Context context) {
        this(context,null);
    }

    public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached until a positive height is found, since the child
                // may still have zero height on early layout passes.
                if (initHeight == 0) {
                    toolbar = findViewById(R.id.toolbar);
                    if (toolbar != null){
                        initHeight = toolbar.getHeight();
                        if (initHeight > 0) {
                            MarginLayoutParams params = (MarginLayoutParams) toolbar.getLayoutParams();
                            // The compound assignment truncates the float sum back to int, e.g. a
                            // height of 120 plus a 24.0 top margin and an 8 bottom margin gives
                            // 152.
                            initHeight += getResources().getDimension(R.dimen.toolbar_margin_top) + params.bottomMargin;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                        // Once R.id.toolbar exists, its height is the only one tried, even while
                        // it is still 0; the tab strip is used only when there is no toolbar.
                        return;
                    }

                    toolbar = findViewById(R.id.pager_tab_strip);
                    if (toolbar != null){
                        initHeight = toolbar.getHeight();
                        if (initHeight > 0) {
                            MarginLayoutParams params = (MarginLayoutParams) toolbar.getLayoutParams();
                            initHeight += params.bottomMargin;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    /**
     * Returns true only when it starts an animation, and false when the layout is already shown or
     * a previous slide is still running.
     */
    public boolean show() {
        if (isHidden){
            if (!mScroller.isFinished()){
                return false;
            }
            isHidden = false;
            int currPadding = getPaddingTop();
            // Scrolls from the current padding to 0 over 800 ms, so a half-hidden layout at -76
            // moves by +76.
            mScroller.startScroll(0, currPadding, 0, -currPadding, 800);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    public boolean hidden() {
        if (!isHidden){
            if (!mScroller.isFinished()){
                return false;
            }
            isHidden = true;
            int currPadding = getPaddingTop();
            // The target is always -initHeight wherever the slide starts: from padding 0 with
            // initHeight 152, dy is -152.
            mScroller.startScroll(0,currPadding,0,-initHeight - currPadding,800);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * Jumps straight to the shown state without animating; setPadding here also clears the left,
     * right and bottom padding.
     */
    public void scrollToDefault() {
        mScroller.forceFinished(true);
        setPadding(0, 0, 0, 0);
        if (mProgressListener != null){
            mProgressListener.onProgress(1);
        }
        if (toolbar != null){
            toolbar.setAlpha(1);
        }
        isHidden = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the scroller is running, and each
        // postInvalidateOnAnimation call schedules the next frame's computeScroll.
        if (mScroller.computeScrollOffset()) {
            if (getPaddingTop() != mScroller.getCurrY()) {
                // Progress is 1 when fully shown and 0 when fully hidden: currY -38 with
                // initHeight 152 gives p 0.25 and progress 0.75.
                float p = Math.abs(mScroller.getCurrY() / (float) initHeight);
                float progress = 1 - p;
                if (toolbar != null){
                    toolbar.setAlpha(progress);
                }
                setPadding(0, mScroller.getCurrY(), 0, 0);
                if (mProgressListener != null){
                    mProgressListener.onProgress(progress);
                }
            }
            // On reaching the target, the animation is stopped and the listener gets an exact 0 or
            // 1, since the values in between come from float division.
            if ((isHidden && mScroller.getCurrY() == -initHeight) || (!isHidden && mScroller.getCurrY() == 0)){
                mScroller.abortAnimation();
                if (mProgressListener != null)
                    mProgressListener.onProgress(isHidden ? 0 : 1);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setProgressListener(IScrollProgressListener listener) {
        mProgressListener = listener;
    }
}

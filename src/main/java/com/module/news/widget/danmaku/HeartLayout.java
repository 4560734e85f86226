/*
 * Hosts floating heart animations. The constructors read the HeartLayout styled attributes into an
 * animator Config, and each addHeart call creates a HeartView that the current animator attaches
 * to this layout and animates. setXY edits that Config in place, so it affects hearts added
 * afterwards. setAnimator removes existing hearts before switching animators.
 */
package com.module.news.widget.danmaku;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.module.news.R;

public class HeartLayout extends RelativeLayout {

    private AbstractPathAnimator mAnimator;

    public HeartLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HeartLayout, defStyle, 0);

        // The Config is built before recycle because the TypedArray cannot be read once it has
        // been returned.
        mAnimator = new PathAnimator(AbstractPathAnimator.Config.fromTypedArray(a));
        a.recycle();
    }

    /**
     * Writes into the current animator's config, so a later setAnimator leaves these values behind
     * with the old animator.
     */
    public void setXY(int initX, int initY){
        mAnimator.config.initX = initX;
        mAnimator.config.initY = initY;
    }

    public AbstractPathAnimator getAnimator() {
        return this.mAnimator;
    }

    public void setAnimator(AbstractPathAnimator pathAnimator) {
        clearAnimation();
        this.mAnimator = pathAnimator;
    }

    /**
     * Also removes every child, not just its animation, so all hearts in flight disappear at once.
     */
    @Override
    public void clearAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    public void addHeart(int color) {
        HeartView heartView = new HeartView(getContext());
        heartView.setColor(color);
        mAnimator.animate(heartView, this);
    }

    /**
     * Same as addHeart(int), but also passes the two drawable values through to the HeartView.
     */
    public void addHeart(int color, int dLeft, int dRight) {
        HeartView heartView = new HeartView(getContext());
        heartView.setColorAndDrawables(color, dLeft, dRight);

        mAnimator.animate(heartView, this);
    }
}

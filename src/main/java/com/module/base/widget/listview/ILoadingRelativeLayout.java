package com.module.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

/**
 * Loading indicator layout: its first child spins while the loading animation runs.
 */
public class ILoadingRelativeLayout extends RelativeLayout {
    private boolean animating;

    public ILoadingRelativeLayout(Context context) {
        this(context, null);
    }

    public ILoadingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoadingAnimation() {
        animating = true;
        setVisibility(VISIBLE);
        View target = getChildCount() > 0 ? getChildAt(0) : this;
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        target.startAnimation(rotate);
    }

    public void stopLoadingAnimation() {
        animating = false;
        View target = getChildCount() > 0 ? getChildAt(0) : this;
        target.clearAnimation();
    }

    public boolean isAnimating() {
        return animating;
    }
}

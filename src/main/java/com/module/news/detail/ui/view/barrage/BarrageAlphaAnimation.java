/*
 * Fades a view by moving its alpha in a straight line from startAlpha to endAlpha over the
 * animation, leaving its bounds and matrix untouched.
 */
package com.module.news.detail.ui.view.barrage;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BarrageAlphaAnimation extends Animation {

    private float startAlpha;//开始时的透明度
    private float endAlpha;//结束时的透明度
    private float currentAlpha = 1f;//记录动画执行 到哪个透明度

    public BarrageAlphaAnimation(float startAlpha, float endAlpha) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two alphas: with start 0.2 and end 1.0, an interpolated time of 0.5
        // gives 0.2 + 0.8 * 0.5 = 0.6.
        currentAlpha = startAlpha + ((endAlpha - startAlpha) * interpolatedTime);
        t.setAlpha(currentAlpha);
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}

/*
 * Animates each heart along a path. animate adds the view to the parent at the configured heart
 * size, then runs a FloatAnimation that moves it along the path from createPath, rotates it, pops
 * its scale and fades it out. A shared counter goes up in the start callback and down in the end
 * callback. The view removes itself from the parent when its animation ends.
 */
package com.module.news.widget.danmaku;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轨迹动画实现
 */
public class PathAnimator extends AbstractPathAnimator {

    /**
     * Counts animations between their start and end callbacks; it is also passed to createPath for
     * each new path.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PathAnimator(Config config) {
        super(config);
    }

    @Override
    public void animate(final View view, final ViewGroup parent) {
        parent.addView(view, new ViewGroup.LayoutParams(
                config.heartWidth, config.heartHeight));

        // 实例化动画
        FloatAnimation anim = new FloatAnimation(
                createPath(runningCount, parent, 2),
                randomOffset(),
                parent,
                view
        );

        // 动画参数配置
        anim.setDuration(config.animDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                runningCount.incrementAndGet();
            }

            // Removal is posted to the main looper instead of being done inline, which moves the
            // change to the parent out of the animation's own end callback.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后从父视图中移除
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                });
                runningCount.decrementAndGet();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        anim.setInterpolator(new LinearInterpolator());

        // 开始动画
        view.startAnimation(anim);
    }

    /**
     * Linear map of value from [inMin, inMax] to [outMin, outMax]. For example, 0.05 in [0,
     * 0.0667] maps into [0.2, 1.1] as 0.75 × 0.9 + 0.2 = 0.875.
     */
    private static float mapRange(double value,
                                  double inMin, double inMax,
                                  double outMin, double outMax) {
        return (float) ((value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin);
    }

    /**
     * 动画实现类
     * 1. 轨迹移动动画
     * 2. 爱心缩放动画
     * 3. 爱心旋转动画
     * 4. 爱心透明动画
     */
    static class FloatAnimation extends Animation {

        private PathMeasure pathMeasure;

        private float totalRotation;

        private View targetView;

        private float pathLength;

        public FloatAnimation(Path path,
                              float rotation,
                              View container,
                              View target) {
            pathMeasure = new PathMeasure(path, false);
            pathLength = pathMeasure.getLength();
            targetView = target;
            totalRotation = rotation;
            container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // 位移动画
            Matrix matrix = t.getMatrix();
            // Writes the point at the same fraction of the path length as of elapsed time into t's
            // matrix, position only. Under the linear interpolator the heart therefore moves along
            // the path at constant speed.
            pathMeasure.getMatrix(pathLength * interpolatedTime, matrix, PathMeasure.POSITION_MATRIX_FLAG);

            // 旋转动画
            targetView.setRotation(totalRotation * interpolatedTime);

            // 缩放动画
            float scale;
            // Phases use a 3000-unit scale of normalized time regardless of animDuration. Scale
            // grows from 0.2 to 1.1 over the first 200/3000, falls to 1.0 by 300/3000 (time 0.0833
            // gives 1.05), and then stays at 1.0.
            float ts = interpolatedTime * 3000;
            if (ts < 200) {
                // 放大到1.1倍
                scale = mapRange(interpolatedTime, 0, 200 / 3000f, 0.2f, 1.1f);
            } else if (ts < 300) {
                // 缩小到1.0倍
                scale = mapRange(interpolatedTime, 200 / 3000f, 300 / 3000f, 1.1f, 1.0);
            } else {
                scale = 1.0f;
            }
            // Rotation and scale are set on the view itself, while position and alpha go through
            // t; alpha falls linearly from 1 to 0, reaching 0.5 at the halfway point.
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);

            // 透明动画
            t.setAlpha(1 - interpolatedTime);
        }
    }
}

package com.module.base.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations used by the feed pages.
 */
public class AnimationUtils {

    /**
     * Fades the view out over duration ms after delay ms.
     */
    public static ObjectAnimator fadeOut(View view, int duration, int delay, AnimatorEndListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    /**
     * Slides the view in from below its own height.
     */
    public static Animation slideUp(View view, long duration, long delay, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Turns the view about its centre through the given angles in equal steps, e.g. a shake.
     */
    public static Animation rotate(View view, long duration, int delay, Animation.AnimationListener listener,
                                   float... degrees) {
        KeyframeRotateAnimation animation = new KeyframeRotateAnimation(degrees);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        return animation;
    }

    private static class KeyframeRotateAnimation extends Animation {
        private final float[] degrees;
        private float pivotX;
        private float pivotY;

        KeyframeRotateAnimation(float[] degrees) {
            this.degrees = degrees;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            pivotX = width / 2f;
            pivotY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (degrees == null || degrees.length == 0) {
                return;
            }
            if (degrees.length == 1) {
                t.getMatrix().setRotate(degrees[0], pivotX, pivotY);
                return;
            }
            float position = interpolatedTime * (degrees.length - 1);
            int index = Math.min((int) position, degrees.length - 2);
            float fraction = position - index;
            float angle = degrees[index] + (degrees[index + 1] - degrees[index]) * fraction;
            t.getMatrix().setRotate(angle, pivotX, pivotY);
        }
    }
}

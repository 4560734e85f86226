/*
 * Animates a ProgressBar with ObjectAnimator and hides it by collapsing its height, so the bar
 * takes no space when idle. Subclasses pass target percentages to setProgressAnimated. The
 * controller listens to its own animators: it shows the bar when an animation starts. When one
 * ends, it either hides and resets the bar at 100 or creeps forward by 10 up to 90, so the bar
 * keeps moving while waiting for real progress. release drops the bar reference, after which the
 * methods that check for it do nothing.
 */
package com.module.circle.home.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alnedex.core.utils.DensityUtils;

public abstract class CircleProgressBarController implements Animator.AnimatorListener {
    protected ProgressBar progressBar;
    protected int barHeight;
    protected Property<ProgressBar, Integer> progressProperty;
    protected ObjectAnimator animator;

    public CircleProgressBarController(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // The visible height is 3 dp, converted to pixels.
        barHeight = DensityUtils.dp2px(progressBar.getContext(), 3.0F);

        progressProperty = createProgressProperty();
        // A zero-length animator, so animator is not null before the first update.
        animator = createAnimator(0, 0, 0);
    }

    public void release() {
        if (progressBar != null) {
            progressBar = null;
        }
    }

    protected void setBarVisible(boolean visible) {
        // Changes height rather than visibility, and asks for layout only when the height actually
        // changes. progressBar must be non-null here; the callers check it.
        final ViewGroup.LayoutParams barParams = progressBar.getLayoutParams();
        final int targetHeight = visible ? barHeight : 0;
        if (barParams.height != targetHeight) {
            barParams.height = targetHeight;
            progressBar.requestLayout();
        }
    }

    // dismiss the progress bar on error
    protected void hideBar() {
        if (progressBar != null) {
            setBarVisible(false);
            cancelAnimation();
        }
    }

    protected void setProgressAnimated(int progress) {
        if (progressBar == null) return;
        // Progress only moves forward; equal or lower values are ignored.
        if (progress > progressBar.getProgress()) {
            cancelAnimation();

            int fromProgress = progressBar.getProgress();
            int toProgress = Math.min(Math.max(progress, 0), 100);
            // 500 ms to finish at 100, 2000 ms from 0, and otherwise 300 ms per point: 40 to 50
            // takes 3000 ms and 0 to 30 takes 2000 ms.
            long duration = toProgress == 100 ? 500 : (fromProgress == 0 ? 2000 : (toProgress - fromProgress) * 300);
            animator = createAnimator(fromProgress, toProgress, duration);
            animator.start();
        }
    }

    protected void cancelAnimation() {
        if (animator != null) {
            // The listener is removed before cancel, so cancelling does not reach onAnimationEnd
            // and start another creep step.
            animator.removeListener(this);
            animator.cancel();
        }
    }

    protected ObjectAnimator createAnimator(int fromProgress, int toProgress, long duration) {
        // Animates through progressProperty rather than a property name string.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, progressProperty, fromProgress, toProgress);
        animator.setDuration(duration);
        animator.addListener(this);
        return animator;
    }

    protected Property<ProgressBar, Integer> createProgressProperty() {
        return new Property<ProgressBar, Integer>(Integer.class, "progress") {

            @Override
            public Integer get(ProgressBar bar) {
                return getProgressValue(bar);
            }

            @Override
            public void set(ProgressBar bar, Integer value) {
                setProgressValue(bar, value);
            }

            public Integer getProgressValue(ProgressBar bar) {
                return bar.getProgress();
            }

            public void setProgressValue(ProgressBar bar, Integer value) {
                bar.setProgress(value);
            }

        };
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (progressBar != null) {
            // Shows the bar unless it is already full.
            if (progressBar.getProgress() < 100) {
                setBarVisible(true);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (progressBar == null) {
            return;
        }

        // Reaching 100 hides the bar and resets it to 0 for the next run.
        if (progressBar.getProgress() == 100) {
            setBarVisible(false);
            progressBar.setProgress(0);
        } else {
            // Otherwise the bar creeps. Ending at 50 starts a step to 60 lasting 3000 ms, and
            // ending at 85 steps to 90. At 90 or above the target stays 90, which is not above the
            // current progress, so creeping stops.
            int progress = Math.min(progressBar.getProgress() + 10, 90);
            setProgressAnimated(progress);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}

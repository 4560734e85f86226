/*
 * A RecyclerView that caps fling speed: each fling's horizontal and vertical velocities are
 * clamped to the range -4000 to 4000 before the standard fling runs, so very fast swipes scroll
 * like a 4000 fling.
 */
package com.module.news.lock.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FlingRecycleView extends RecyclerView {
    public FlingRecycleView(Context context) {
        super(context);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampFlingVelocity(velocityX), clampFlingVelocity(velocityY));
    }

    /**
     * Keeps the sign and caps the size: 6500 becomes 4000, -5200 becomes -4000, and 0 falls
     * through to the second branch and stays 0.
     */
    private int clampFlingVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, 4000);
        }
        return Math.max(velocity, -4000);
    }
}

/*
 * A CollapsingToolbarLayout subclass; each of its three constructors calls the superclass
 * constructor first and then init, whose body is empty, so it behaves like its parent.
 */
package com.module.circle.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CircleCollapsingToolbar extends CollapsingToolbarLayout {

    public CircleCollapsingToolbar(Context context) {
        super(context);
        init(context);
    }

    public CircleCollapsingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleCollapsingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared hook that every constructor runs after super(), so code placed here sees a fully
     * built parent layout.
     */
    private void init(Context context) {
    }
}

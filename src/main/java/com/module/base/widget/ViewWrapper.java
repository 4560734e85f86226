package com.module.base.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view a "height" property, so ObjectAnimator can animate its layout height.
 */
public class ViewWrapper {
    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        lp.height = height;
        target.setLayoutParams(lp);
    }
}

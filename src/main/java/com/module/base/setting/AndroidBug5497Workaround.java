/*
 * Resizes the activity's root content view so it fits above the soft keyboard. The constructor
 * registers a global layout listener that calls adjustLayoutHeight on each layout pass. That
 * method compares the window's visible frame with the root view height. When more than a quarter
 * of the height is covered, it sizes the view to the visible height; otherwise it restores the
 * root height, less any gap between the real and reported display heights. lastVisibleHeight keeps
 * it from recomputing while the visible frame is unchanged.
 */
package com.module.base.setting;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * 根据键盘弹起/收起调整内容布局的高度
 */
public class AndroidBug5497Workaround {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams layoutParams;
    private int realHeight;
    private int displayHeight;

    private int contentOffset;
    private int extraOffset;
    private int lastVisibleHeight;

    /**
     * Takes the first child of the activity's content frame and follows its global layout passes.
     */
    public AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        // Requires setContentView to have run already, since the content frame must have a child.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This is the view's own LayoutParams object, so changing its height and then calling
        // requestLayout resizes the view.
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        AndroidBug5497WorkaroundListener listener = new AndroidBug5497WorkaroundListener();
        // The back reference is set before registration, so the first callback already has a
        // target.
        listener.workaround = this;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Runs on each global layout pass.
     */
    final void adjustLayoutHeight() {
        realHeight = getRealHeight(activity);
        displayHeight = getDisplayHeight(activity);

        int visibleHeight;
        int heightOfContent;
        visibleHeight = getVisibleHeight();
        // requestLayout below starts another layout pass, and this check keeps that pass from
        // adjusting again.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        heightOfContent = contentView.getRootView().getHeight();

        int diff = heightOfContent - visibleHeight;
        // Example: root 2000, visible 1200, so diff is 800, which is more than 500; the height
        // becomes 1200 plus extraOffset.
        if (diff > heightOfContent / 4) {//键盘弹起
            layoutParams.height = heightOfContent - diff + extraOffset;
        } else {//键盘收起
            // A nonzero gap means the default display reports less height than the physical
            // screen.
            if (Math.abs(realHeight - displayHeight) > 0) {
                // The 8 pixel tolerance decides whether the root already excludes the gap. For
                // example, with real 2340, display 2210 and root 2340, 2340 is not above 2348, so
                // the height is 2340 minus 130, giving 2210.
                if (realHeight > heightOfContent + 8) {
                    layoutParams.height = heightOfContent - contentOffset;
                } else {
                    layoutParams.height = heightOfContent - (contentOffset + (Math.abs(realHeight - displayHeight)));
                }
            } else {
                layoutParams.height = heightOfContent - contentOffset;
            }

        }
        contentView.requestLayout();
        // Saved only after a change is applied, so the next pass with the same visible height
        // returns early.
        lastVisibleHeight = visibleHeight;
    }

    /**
     * 获取当前可见高度
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 计算当前物理高度
     */
    private int getRealHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int realHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection; any failure is printed and 0 is returned.
            Class<?> displayClass = Class.forName("android.view.Display");
            Method getDisplayMetricsMethod = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            getDisplayMetricsMethod.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * This is the height the default display reports, which is compared against the real height.
     */
    public int getDisplayHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }
}

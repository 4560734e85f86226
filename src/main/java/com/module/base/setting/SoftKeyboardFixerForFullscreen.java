/*
 * Shrinks the activity's root child view when the soft keyboard covers part of a window that is
 * not resized, for example in full-screen or transparent status bar modes. The private
 * constructor, reached through create, reads the status bar height, takes the first child of the
 * content frame and registers a global layout listener. On each pass, the listener compares the
 * content frame height with the visible window height plus extraOffset and picks a new child
 * height. lastDisplayHeight and the equality check in setChildHeight stop redundant relayouts. A
 * value passed to setExtraOffset applies from the next layout pass on.
 */
package com.module.base.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 用于全屏、状态栏透明等情况下键盘弹出时不会压缩布局高度的问题
 */
public class SoftKeyboardFixerForFullscreen {

    private View contentView;//android.R.id.content
    private FrameLayout.LayoutParams childLayoutParams;

    //状态栏高度
    private int statusBarHeight = 0;

    private int lastDisplayHeight = 0;

    private int extraPadding = 0;

    /**
     * 额外的偏移高度，可通过调用setExtraOffset(int offset)方法设置
     */
    private int extraOffset = 0;

    /**
     * 静态方法构造，返回一个SoftKeyboardFixerForFullscreen对象
     */
    public static SoftKeyboardFixerForFullscreen create(Activity activity) {
        return new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(final Activity activity) {

        // Read once here and added back when the keyboard shows on KitKat and later.
        statusBarHeight = getStatusBarHeight(activity);

        /*
         * Find the android.R.id.content (a kind of root layout) for current Activity.
         * Attention:
         * - For Fullscreen Mode, its top coordinate begins from the top screen.
         * - For Normal Mode, its top coordinate begins from the bottom of the status bar.
         */
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        // 获取Activity的根视图
        contentView = content.getChildAt(0);
        // This is the live LayoutParams of the child, which setChildHeight edits in place.
        childLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        // 给Activity添加View绘制监听
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // get screen frame rectangle
                content.getRootView().getHeight();
                // The content frame height is the full space the child can take when no keyboard
                // is shown.
                int contentViewDisplayHeight = content.getHeight();
                // extraOffset enlarges the visible height and so shrinks the computed difference.
                int displayHeight = getVisibleDisplayHeight() + extraOffset;
                if (displayHeight == lastDisplayHeight) {
                    return;
                }
                // Stored before choosing a height, so every later pass with the same visible
                // height is skipped.
                lastDisplayHeight = displayHeight;
                int heightDifference = contentViewDisplayHeight - displayHeight;
                // isInMultiWindowMode exists only from Android N, hence the version guard. In that
                // mode, any positive overlap shrinks the child, with no quarter threshold and no
                // status bar term.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                    if (heightDifference > 0) {
                        setChildHeight(contentViewDisplayHeight - heightDifference);
                    } else {
                        setChildHeight(FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                } else {
                    // 键盘弹出高度（heightDifference） 超过屏幕的4分之1 此逻辑成立

                    if (heightDifference > contentViewDisplayHeight / 4) {
                        // keyboard probably just became visible
                        //键盘弹起时，可显示高度 加上 状态栏高度
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Example: content 2000, visible 1100, status bar 60; the difference
                            // is 900, which is more than 500, so the child height becomes 1100
                            // plus 60, which is 1160.
                            setChildHeight(contentViewDisplayHeight - heightDifference + statusBarHeight);
                        } else {
                            setChildHeight(contentViewDisplayHeight - heightDifference);
                        }
                    } else {
                        // keyboard probably just became hidden
                        setChildHeight(FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                }
            }

        });

    }

    /**
     * 设置额外的偏移高度
     */
    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    /**
     * 设置高度
     */
    private void setChildHeight(int height) {
        // Skipping an unchanged height avoids a requestLayout that would trigger yet another
        // layout pass.
        if (childLayoutParams.height == height) {
            return;
        }
        childLayoutParams.height = height;
        contentView.requestLayout();
    }

    /**
     * 获取可见区域高度
     */
    private int getVisibleDisplayHeight() {

        Rect r = new Rect();
        // The visible frame leaves out the area covered by the keyboard and the system bars.
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Activity activity) {
        return getDimenResource(activity, "status_bar_height");
    }
    private static int getDimenResource(Context context, String dimen) {

        // If the platform has no such resource, getIdentifier returns 0 and getDimensionPixelSize
        // throws Resources.NotFoundException.
        int dimenId = context.getResources().getIdentifier(dimen, "dimen", "android");
        return context.getResources().getDimensionPixelSize(dimenId);
    }



    public void release() {

    }

}

package com.alnedex.core.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and the room views leave for it when the content is drawn behind it.
 */
public class StatusBarUtil {
    /**
     * addStatusBarHeight modes: add the height to the top padding, to the top margin, or to the
     * view's fixed height.
     */
    public static final int MODE_PADDING = 1;
    public static final int MODE_MARGIN = 2;
    public static final int MODE_HEIGHT = 3;

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Moves the view's content below the status bar, as mode says (MODE_PADDING, MODE_MARGIN or
     * MODE_HEIGHT).
     */
    public static void addStatusBarHeight(View view, int mode) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int height = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        switch (mode) {
            case MODE_PADDING:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                        view.getPaddingRight(), view.getPaddingBottom());
                break;
            case MODE_MARGIN:
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin += height;
                    view.setLayoutParams(lp);
                }
                break;
            case MODE_HEIGHT:
                if (lp != null && lp.height > 0) {
                    lp.height += height;
                    view.setLayoutParams(lp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the status bar transparent with the activity's content drawn behind it; the views
     * below it take the room through addStatusBarHeight. needOffsetView, when given, is moved
     * down by the status bar height.
     */
    public static void setTransparentForImageViewInFragment(Context context, View needOffsetView) {
        setTransparentForImageViewInFragmentWithColor(context, needOffsetView, Color.TRANSPARENT);
    }

    /**
     * As setTransparentForImageViewInFragment, with the status bar in the given colour.
     */
    public static void setTransparentForImageViewInFragmentWithColor(Context context, View needOffsetView, int color) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
        if (needOffsetView != null) {
            addStatusBarHeight(needOffsetView, MODE_MARGIN);
        }
    }

    /**
     * The colour darkened by alpha (0 keeps it, 255 gives black), fully opaque.
     */
    public static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Status bar in the colour darkened by alpha, for screens that close by swiping.
     */
    public static void setColorForSwipeBack(Context context, int color, int alpha) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    /**
     * As setColorForSwipeBack(Context, int, int), with dark status bar text on a light colour unless in night mode.
     */
    public static void setColorForSwipeBack(Activity activity, int color, int alpha, boolean nightMode) {
        setColorForSwipeBack(activity, color, alpha);
        setStatusBarTextColor(activity, true, nightMode);
    }

    /**
     * Dark status bar icons and text when darkText is set and it is not night mode, else light
     * ones.
     */
    public static void setStatusBarTextColor(Context context, boolean darkText, boolean nightMode) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = ((Activity) context).getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (darkText && !nightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

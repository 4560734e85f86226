package com.module.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.FrameLayout;
import android.view.Gravity;

import com.module.base.application.BaseMainApplication;

/**
 * After an ad click, an overlay window with a loading spinner is shown over the app: it appears
 * after the configured delay and stays for the configured duration, or until dismissed.
 */
public class AdWindowManger {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static View windowView;

    public static void createWindow(long duration, long delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            showWindow();
            handler.postDelayed(AdWindowManger::dismissAdWindow, duration);
        }, delay);
    }

    private static void showWindow() {
        if (windowView != null) {
            return;
        }
        Context context = BaseMainApplication.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FrameLayout view = new FrameLayout(context);
        view.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        try {
            wm.addView(view, lp);
            windowView = view;
        } catch (RuntimeException e) {
            // Without the overlay permission the window cannot be shown; the ad path goes on.
            e.printStackTrace();
        }
    }

    public static void dismissAdWindow() {
        handler.removeCallbacksAndMessages(null);
        if (windowView != null) {
            WindowManager wm = (WindowManager) windowView.getContext().getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeView(windowView);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            windowView = null;
        }
    }
}

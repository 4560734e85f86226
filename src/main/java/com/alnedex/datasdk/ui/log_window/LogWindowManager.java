/*
 * Keeps at most one LogWindow on screen as an overlay and routes log entries to it. The static
 * logWindow reference is the only record of state: non-null means shown, and show adds a window
 * only when it is null. hide clears it along with the cached WindowManager, and showLog drops
 * entries while no window is shown.
 */
package com.alnedex.datasdk.ui.log_window;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.XZSDKManager;

import org.json.JSONObject;

/**
 * 日志窗口管理器
 * 
 * <p>统一管理日志窗口的显示和隐藏逻辑，提供全局日志窗口控制</p>
 * 
 * <h3>核心功能：</h3>
 * <ul>
 *   <li>✅ 显示/隐藏日志窗口</li>
 *   <li>✅ 获取窗口管理器实例</li>
 *   <li>✅ 显示日志内容</li>
 *   <li>✅ 检查窗口显示状态</li>
 * </ul>
 * 
 * <h3>使用方式：</h3>
 * <pre>
 * // 显示日志窗口
 * LogWindowManager.show();
 * 
 * // 检查是否显示
 * boolean isShowing = LogWindowManager.isShowing();
 * 
 * // 显示日志
 * JSONObject log = new JSONObject();
 * LogWindowManager.showLog(log);
 * </pre>
 * 
 * <h3>窗口特性：</h3>
 * <ul>
 *   <li>位置：固定在屏幕左上角</li>
 *   <li>大小：屏幕宽度，屏幕高度的一半</li>
 *   <li>层级：显示在应用窗口之上</li>
 * </ul>
 * 
 */
public class LogWindowManager {
    /**
     * 窗口管理器实例
     */
    private static WindowManager windowManager;
    
    /**
     * 日志窗口实例
     */
    private static LogWindow logWindow;

    /**
     * 检查日志窗口是否正在显示
     * 
     * @return true表示正在显示
     */
    public static boolean isShowing() {
        return logWindow != null;
    }

    /**
     * 显示日志窗口
     * 
     * <p>创建并显示日志窗口，如果已经显示则不重复创建</p>
     */
    public static void show() {
        if (isShowing()) {
            return;
        }
        WindowManager windowManager = getWindowManager(XZSDKManager.appContext);
        logWindow = new LogWindow(XZSDKManager.appContext);
        // The panel spans the full screen width and half its height; a 1080 by 1920 screen gives a
        // 1080 by 960 panel anchored at the top-left corner.
        int screenWidth = ScreenUtils.getScreenWidth(XZSDKManager.appContext);
        int screenHeight = ScreenUtils.getScreenHeight(XZSDKManager.appContext);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.x = 0;
        windowParams.y = 0;
        // 设置window type
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        // 不能抢占聚焦点
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Together with NOT_FOCUSABLE, this lets touches outside the panel reach the windows
        // behind it, while WATCH_OUTSIDE_TOUCH only reports such touches as ACTION_OUTSIDE events.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        windowParams.format = 1;
        windowParams.gravity = Gravity.LEFT|Gravity.TOP;
        windowParams.width = screenWidth;
        windowParams.height = screenHeight / 2;
        // Params are handed over before addView so the drag handler edits the very object the
        // window was added with.
        logWindow.setWindowParams(windowParams);
        // On Android O and later the overlay type needs the draw-over-other-apps permission, and
        // addView may throw if the window cannot be added.
        windowManager.addView(logWindow, windowParams);
    }

    /**
     * 隐藏日志窗口
     */
    static void hide() {
        // Reached from the window's close button; clearing windowManager makes the next
        // getWindowManager call fetch the service again.
        getWindowManager(XZSDKManager.appContext).removeView(logWindow);
        logWindow = null;
        windowManager = null;
    }

    /**
     * 获取窗口管理器实例
     * 
     * <p>首次调用时获取并缓存窗口管理器</p>
     * 
     * @param context 上下文
     * @return WindowManager实例
     */
    private static WindowManager getWindowManager(Context context) {
        // Lazily caches the system service; callers pass the SDK application context.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
    
    /**
     * 显示日志
     * 
     * <p>如果日志窗口正在显示，则显示指定的日志内容</p>
     * 
     * @param jsonObject 要显示的JSON对象
     */
    public static void showLog(JSONObject jsonObject) {
        if (logWindow != null) {
            logWindow.showEventLog(jsonObject);
        }
    }
}

/*
 * Process-wide singleton that, once registered with the Application, receives every activity
 * lifecycle callback. It passes each one on to ForeBackgroundListener instances and reports page
 * enter and exit to XZReportAgent. Foreground and background are inferred from resume and pause: a
 * pause schedules a check 500 ms later on the main looper, and a resume within that window cancels
 * it, so switching activities does not count as backgrounding. getInstance(Context) must run
 * before getInstance().
 */
package com.alnedex.datasdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.datasdk.module.news.NewsInfoDeDuplicationManager;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.ysj.log.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifeCycleManager instance;
    /**
     * Starts as "cold". It becomes "warm" when a background is detected while activities are still
     * alive, and "lukewarm" when the last activity is destroyed. Nothing here sets it back to
     * "cold".
     */
    private @StartType
    String startType = "cold";//冷启动／热启动/温启动
    /**
     * Counts created minus destroyed activities since registration; activities created before
     * getInstance(Context) are not counted.
     */
    private int activityCount;
    private boolean firstActivity = true;
    private List<ForeBackgroundListener> listeners = new CopyOnWriteArrayList<ForeBackgroundListener>();

    /**
     * Starts false so that the first resume counts as coming from background and fires
     * onForegroundWithStartType with "cold".
     */
    private boolean inForeground = false;
    private boolean paused = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable backgroundCheckTask;

    private ActivityLifeCycleManager() {
    }

    private void registerCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The application context is cast to Application, and only the call that creates the instance
     * registers the callbacks.
     */
    public static synchronized ActivityLifeCycleManager getInstance(final Context context) {

        if (instance == null) {
            instance = new ActivityLifeCycleManager();
            instance.registerCallbacks((Application) context.getApplicationContext());
        }
        return instance;
    }

    public static ActivityLifeCycleManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "ActivityLifeCycleManager is not initialised - invoke "
                            + "getInstance(Context) first");
        }
        return instance;
    }

    public boolean isInBackground() {
        return !inForeground;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFirstActivity() {
        return firstActivity;
    }

    public void addListener(ForeBackgroundListener listener) {
        listeners.add(listener);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //第一个页面
        firstActivity = activityCount == 0;
        activityCount++;

        for (ForeBackgroundListener listener : listeners) {
            listener.onCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        for (ForeBackgroundListener listener : listeners) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (activityCount == 1) {//第一个页面
            SDCardUtils.getSdcardUsableSpace();
        }
        XZReportAgent.enterPage(activity.getClass().getName(), null);

        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;

        // Cancels any pending background check, so a pause at 0 ms followed by another activity's
        // resume at 200 ms never reports background.
        if (backgroundCheckTask != null) {
            mainHandler.removeCallbacks(backgroundCheckTask);
        }

        if (wasBackground) {
            // The try wraps the whole loop, so one throwing listener skips the rest for this
            // event. onForeground below has no such guard and is called on every resume.
            try {
                notifyForegroundWithStartType(activity);
            } catch (Exception e) {
                L.error("Listener threw exception! " + e);
            }
        }

        for (ForeBackgroundListener listener : listeners) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        paused = true;

        if (backgroundCheckTask != null) {
            mainHandler.removeCallbacks(backgroundCheckTask);
        }

        // 延迟判断是否真正进入后台
        backgroundCheckTask = new Runnable() {
            @Override
            public void run() {
                // Both flags are checked again because a resume in the meantime sets paused to
                // false; the inForeground test prevents a second background report.
                if (inForeground && paused) {
                    inForeground = false;
                    try {
                        notifyBackground(activity);
                    } catch (Exception e) {
                        L.error("Listener threw exception! " + e);
                    }
                }
                backgroundCheckTask = null;
            }
        };

        mainHandler.postDelayed(backgroundCheckTask, 500);


        for (ForeBackgroundListener listener : listeners) {
            listener.onPaused(activity);
        }
        XZReportAgent.exitPage(activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ForeBackgroundListener listener : listeners) {
            listener.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;

        firstActivity = activityCount == 0;
        if (firstActivity) {
            // For example, pause, stop and then destroy of the last activity sets "lukewarm"
            // before the 500 ms check fires with a count of 0, so notifyBackground leaves it
            // unchanged.
            startType = "lukewarm";
        }
        for (ForeBackgroundListener listener : listeners) {
            listener.onDestroyed(activity);
        }
    }

    private void notifyForegroundWithStartType(Activity activity) {
        for (ForeBackgroundListener listener : listeners) {
            listener.onForegroundWithStartType(activity, startType);
        }
    }

    private void notifyBackground(Activity activity) {
        for (ForeBackgroundListener listener : listeners) {
            listener.onBackground(activity);
        }

        // Listeners of this event still see the previous start type; "warm" applies from the next
        // return to foreground, for example after pressing Home with one activity alive.
        if (activityCount > 0) {//后台页面又有页面
            startType = "warm";
        }

        NewsInfoDeDuplicationManager.getInstance().persist();
    }

    public interface ForeBackgroundListener {

        void onForeground(Activity activity);

        void onCreated(Activity activity, Bundle savedInstanceState);

        void onForegroundWithStartType(Activity activity, String startType);

        void onDestroyed(Activity activity);

        void onStarted(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onBackground(Activity activity);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StartType {
        //冷启动／热启动/温启动
    }
}

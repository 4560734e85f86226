/*
 * Process-wide timer that, after a delay, clears the lock-screen news cache and then posts the
 * refresh event to the lock screen activity. The handler is bound to the main looper, so the task
 * always runs on the UI thread. A flag ensures only one request is pending at a time;
 * cancelRequest clears it and removes the task.
 */
package com.module.news.lock.biz;

import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.news.lock.presenter.LockNewsPresenter;

public class LockRequestTimer {
    private CommonLog log = LogFactory.createLog();
    private Handler handler;
    /**
     * Stays true after the task has fired, so a later scheduleRequest is ignored until
     * cancelRequest resets it.
     */
    private boolean requested;
    /**
     * The cache is cleared before the event is sent, so the UI reloads from the network and not
     * from stale data.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            log.d("清除缓存，重新加载锁屏资讯");
            LockNewsPresenter.clearCache();
            //保证缓存数据清除后，再通知UI刷新
            EventEye.notifyObservers("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", null);
        }
    };

    private LockRequestTimer() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    private static LockRequestTimer instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances with separate handlers.
     */
    public synchronized static LockRequestTimer getInstance() {
        if (instance == null) {
            instance = new LockRequestTimer();
        }
        return instance;
    }

    /**
     * 开始新闻数据更新定时器
     */
    public void scheduleRequest(long delayRequestTime) {
        if (requested) return;
        requested = true;
        // The delay is in milliseconds; a value of 0 or less runs the task on the next pass of the
        // main loop.
        handler.postDelayed(requestRunnable, delayRequestTime);
        log.i("开启锁屏资讯更新任务 delayRequestTime:" + delayRequestTime);
    }

    /**
     * 取消锁屏新闻数据更新定时器
     */
    public void cancelRequest() {
        // Returns early when nothing is pending; otherwise it resets the flag so scheduling is
        // allowed again.
        if (!requested) return;
        requested = false;
        handler.removeCallbacks(requestRunnable);
        log.i("取消锁屏资讯请求任务");
    }
}

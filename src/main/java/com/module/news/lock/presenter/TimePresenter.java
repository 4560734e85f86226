/*
 * Repaints the lock screen clock through ILockView.showSlogan by posting a self-repeating task to
 * the given handler. start posts it once, and the running flag stops a second start from adding
 * another chain. Each run reposts itself one minute later until stop removes it.
 */
package com.module.news.lock.presenter;

import android.os.Handler;
import android.text.format.DateUtils;

import com.module.news.lock.ILockView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 控制时间显示的更新
 */
public class TimePresenter {

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Handler handler;
    private ILockView view;
    private Runnable tickRunnable;

    public TimePresenter(Handler handler, ILockView view) {
        this.handler = handler;
        this.view = view;

        // 初始化时间格式
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        // Locale.US keeps day names and digits in English; the time looks like "14:07".
        dateFormat = new SimpleDateFormat("E MM/dd", Locale.US);

        // 定时器
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The time is read when the task runs, so it reflects the handler's actual run
                // time.
                Date date = Calendar.getInstance().getTime();
                // 更新时间
                TimePresenter.this.view.showSlogan(timeFormat.format(date), dateFormat.format(date));
                // Repeats every 60,000 ms from the first run, not aligned to minute boundaries, so
                // the shown minute can lag by up to a minute.
                TimePresenter.this.handler.postDelayed(tickRunnable, DateUtils.MINUTE_IN_MILLIS);

            }
        };
    }

    private boolean running;

    /**
     * 开始并立即更新时间显示
     */
    public void start() {
        // Without this guard, a second start would post another chain, and ticks would double.
        if (running) {
            return;
        }
        running = true;
        handler.post(tickRunnable);
    }

    /**
     * Removing the callbacks ends the chain, since each run schedules the next.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}

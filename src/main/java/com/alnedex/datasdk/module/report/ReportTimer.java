/*
 * Fires a report trigger every 10 minutes (600000 ms) on BackgroundThread. Each tick reports with
 * REASON_TIMER and then schedules itself again.
 */
package com.alnedex.datasdk.module.report;

import com.alnedex.datasdk.util.BackgroundThread;

public class ReportTimer {

    private static ReportTimer instance;

    private ReportTimer() {
    }

    public synchronized static ReportTimer getInstance() {
        if (instance == null) {
            instance = new ReportTimer();
        }
        return instance;
    }

    public void schedule() {
        BackgroundThread.postDelayed(tickTask, 10 * 60 * 1000);
    }

    /**
     * Removing the pending tick first leaves one tick pending and restarts the full 10-minute
     * countdown.
     */
    void restart() {
        BackgroundThread.removeCallbacks(tickTask);
        schedule();
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_TIMER);
            schedule();
        }
    };

}

/*
 * Runs a periodic JobScheduler job with id 1 on API 21+. Below API 26 each run only launches
 * PushActivity. From API 26 it does the same alive-report and notification-rotation checks as
 * KeepAliveService, sharing KeepAliveService.lastNotificationTime with it. schedule() registers
 * the job, throttled to once per 61 minutes through a stored timestamp, and persists it across
 * reboots.
 */
package com.module.news.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.ActivityLifeCycleManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNotificationBar;
import com.module.base.config.ConfigReportAlive;
import com.module.news.push.PushActivity;
import com.module.news.util.OnGoingNotificationUtil;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 定时轮询任务
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SchedulerService extends JobService {

    /**
     * 61 minutes is 3,660,000 ms, used in release builds. Other builds use 15 minutes (900,000
     * ms), which is the shortest periodic interval JobScheduler accepts from API 24.
     */
    private static final long intervalMillis = CommonUtil.isRelease()?				//唤醒间隔 61分钟或15分钟
            61*60*1000
            :15*60*1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain startService call does no work and asks not to be recreated.
        return START_NOT_STICKY;
    }



    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return runJob(jobParameters);
    }


    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped early is not retried. The periodic schedule itself
        // stays in place.
        return false;
    }

    private boolean runJob(JobParameters jobParameters){
        int jobid = jobParameters.getJobId();
        // Returns true for any id, but only id 1 reaches handleJob and jobFinished.
        if (jobid == 1){
            handleJob(jobParameters);
        }
        return true;
    }


    private void handleJob(JobParameters jobParameters){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Launches PushActivity with the fixed tag "1".
            PushActivity.launchWithTag(this, String.valueOf(1));
        }else {
            /**
             * 上报用户活跃
             */
            reportAliveIfDue();



            /**
             * 展示下一条通知栏消息
             */
            showNotificationIfDue();
        }
        // true asks the scheduler to reschedule this run under its backoff policy.
        jobFinished(jobParameters, true);
    }

    private void reportAliveIfDue(){
        long last = DataReportUtil.getLastAliveReportTime(getApplicationContext());
        DataReportUtil.setLastAliveReportTime(getApplicationContext(), last);

        ConfigReportAlive configReportAlive = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getReportAlive();
        // Same 4-hour default as KeepAliveService. A positive aliveTime in seconds replaces it.
        long er = 4 * 60 * 60 * 1000;
        if (null != configReportAlive && configReportAlive.aliveTime > 0) {
            er = configReportAlive.aliveTime * 1000L;
        }
        if (System.currentTimeMillis() - last > er) {
            // 按设定间隔上报
            AnalysisProxy.reportAlive(DataReportUtil.buildBgAliveReport(getApplicationContext()));
            DataReportUtil.setLastAliveReportTime(getApplicationContext(), System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Launches only from hour 08 to 23, only after an earlier report exists, and only when
            // the app is in the background.
            if (hour >= 8 && hour <= 23 && last > 0) {
                // 推送打开应用 仅白天推送
                if (ActivityLifeCycleManager.getInstance().isInBackground()) {
                    PushActivity.launchWithTag(getApplicationContext(), String.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    public void showNotificationIfDue(){
        // 判断用户开关
        if (!SettingManager.isPushOngoing(BaseMainApplication.getInstance())) {
            return;
        }
        // 判断是否保证间隔
        final ConfigNotificationBar notificationBar = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNotificationBar();
        // Default of 12 hours (43,200,000 ms). A non-zero intervalTime in seconds replaces it.
        long intervalNews = 6*2*60*60*1000;// 默认数据间隔 12小时
        if(notificationBar != null && notificationBar.intervalTime != 0){
            intervalNews = notificationBar.intervalTime *1000L;
        }


        long current = System.currentTimeMillis();
        if ((current - KeepAliveService.lastNotificationTime) > intervalNews) {
            // The field is shared with KeepAliveService within one process, so a rotation here
            // also delays the service's next rotation.
            KeepAliveService.lastNotificationTime = current;
            // 更新下一条
            showNextNotification();
        }
    }


    public static void showNextNotification(){
        ArrayList<FlowNewsinfo> list = PushDataHelper.getInstance().getNewsList();
        if (list == null || list.size() == 0) {
            return;
        }
        // Same wrap rule as in KeepAliveService: one past the stored count, then back to 0 at the
        // end of the list.
        int index = PushDataHelper.getInstance().getCount() + 1;
        // 超出列表则从头开始
        if (index >= list.size()) {
            index = 0;
        }
        // 显示下一条
        OnGoingNotificationUtil
                .showOngoingNotification(BaseMainApplication.getInstance(), list, index);
    }

    public static void schedule(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Context mContext = BaseMainApplication.getInstance();
            JobScheduler jobScheduler = (JobScheduler)mContext.getSystemService(JOB_SCHEDULER_SERVICE);

            // Stored time of the last scheduling. With Math.abs, any call within 61 minutes either
            // side of it returns early.
            long last = SharedPreferenceStorage.getLong(mContext, "alarm.SchedulerService");
            long current = System.currentTimeMillis();
            // 频繁调用 做限制
            if (Math.abs(current - last) < 1000 * 61 * 60) {
                return;
            }
            SharedPreferenceStorage.putLong(mContext, "alarm.SchedulerService", current);
            if (jobScheduler != null){
                ComponentName serviceName = new ComponentName(mContext, SchedulerService.class);
                // Scheduling with the fixed id 1 replaces any existing job with that id.
                // setPersisted keeps the job across reboots, which the platform allows only with
                // the RECEIVE_BOOT_COMPLETED permission.
                JobInfo jobInfo = new JobInfo.Builder(1,serviceName).setPeriodic(intervalMillis).setPersisted(true).build();
                jobScheduler.schedule(jobInfo);
            }
        }

    }

}

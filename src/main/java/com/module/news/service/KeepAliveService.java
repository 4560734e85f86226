/*
 * Keeps background work running on a schedule. The static entry points start this service with
 * startService on older Android versions and register the periodic job in SchedulerService on API
 * 21+. Each start without a special command does several checks in turn: it reports liveness once
 * its interval has passed, rotates the ongoing news notification when due, requests a push token
 * if none was sent, queues an offline-download check one minute later and re-arms an hourly alarm.
 * Commands 4, 8 and 16 instead refresh the notification from intent data, or register or
 * unregister the screen on/off receiver. lastNotificationTime is static and shared with
 * SchedulerService, so both paths keep to one notification interval.
 */
package com.module.news.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.ActivityLifeCycleManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.uid.UidManger;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.DataReportUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNotificationBar;
import com.module.base.config.ConfigReportAlive;
import com.module.news.lock.receiver.LockBroadcastReceiver;
import com.module.news.offline.OfflineManager;
import com.module.news.push.PushActivity;
import com.module.news.util.OnGoingNotificationUtil;
import com.module.news.util.PushDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 保活Service
 */
@Route(path = "/news/service_keep_alive")
public class KeepAliveService extends Service {

    /**
     * Set when the class loads, so the first rotation waits a full interval after the process
     * starts. SchedulerService reads and writes this same field.
     */
    public static long lastNotificationTime = System.currentTimeMillis();

    private final String tag = KeepAliveService.class.getSimpleName();
    /**
     * Built in onCreate. cancelAlarm does nothing while it is still null.
     */
    private PendingIntent alarmIntent = null;
    private LockBroadcastReceiver lockReceiver;
    private boolean lockReceiverRegistered = false;

    /**
     * The handler holds the service only through a weak reference, so delayed messages still
     * pending do not keep a destroyed service reachable.
     */
    private IHandler handler = new IHandler(this);

    public KeepAliveService() {
    }


    /*************KeepAliveService启动接口*****************/

    /**
     * 启动保活机制
     */
    public static void start() {
        // Passes start source 1. The job scheduling that follows is itself throttled to once per
        // 61 minutes.
        startFrom(BaseMainApplication.getInstance(), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SchedulerService.schedule();
        }
    }

    public static void startFrom(Context context, int startfrom) {
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("cmd_start_from", startfrom);
        // The service is started only below API 25 (N_MR1). On newer versions this method does
        // nothing, and the job path has to do the work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            context.startService(intent);
        }
    }

    /**
     * 启动KeepAliveService
     */
    public static void startCompat(Context context, int startfrom) {
        // Below API 26 (O) the service is started directly. On every device at API 21+ the
        // periodic job is also scheduled, so below API 25 both mechanisms run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startFrom(context, startfrom);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // 5.0 以上 使用 JobScheduler
            SchedulerService.schedule();
        }
    }



    /*****************通知栏资讯相关接口********************/

    /**
     * 显示下一条通知栏资讯
     */
    public static void showNextNotification() {
        ArrayList<FlowNewsinfo> list = PushDataHelper.getInstance().getNewsList();
        if (list == null || list.size() == 0) {
            return;
        }
        // Moves one past the position PushDataHelper reports and wraps at the end. For example,
        // with 5 items and a count of 4, index 5 wraps to 0.
        int index = PushDataHelper.getInstance().getCount() + 1;
        if (index >= list.size()){
            index = 0;
        }
        OnGoingNotificationUtil.showOngoingNotification(BaseMainApplication.getInstance(), list, index);
    }

    /**
     * 构造刷新通知栏资讯的Intent
     * @param context
     * @param data
     * @param index
     * @return
     */
    public static Intent createPushIntent(Context context, ArrayList<FlowNewsinfo> data, int index) {
        Intent intent = new Intent(context, KeepAliveService.class);
        // handleCommand routes command 4 to refreshPushNotification, which reads the two extras
        // set below.
        intent.putExtra("cmd", 4);
        intent.putParcelableArrayListExtra("push_refresh_data", data);
        intent.putExtra("push_refresh_data_index", index);
        return intent;
    }



    public void onCreate() {
        super.onCreate();
        // The intent carries only an action string built from this class name, plus cmd 1. Command
        // 1 falls through to the default periodic work in handleCommand.
        Intent intent = new Intent(KeepAliveService.class.getName());
        intent.putExtra("cmd", 1);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // only the latest one can be fired or cancelled.
        alarmIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // This call may return at once because of the 61-minute throttle stored in preferences.
        scheduleAlarm();

        /**启动推送轮询**/
        InitiateTask.getInstance().requestOfflinePush();


        /**
         * 添加锁屏广播
         */
        boolean lockOn = SharedPreferenceStorage.getBoolean(getApplicationContext(),
                "key_lock_news_switch");
        // The receiver stays registered only while the service lives, because onDestroy
        // unregisters it.
        if (lockOn) {
            registerLockReceiver();
        }
    }

    /**
     * @deprecated
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Older start callback. It does the same handling as onStartCommand.
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which handleCommand treats as the default command.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // remove all messages
        handler.removeCallbacksAndMessages(null);
        /**
         * 移除锁屏监听
         */
        unregisterLockReceiver();
        // Re-arms the alarm on destroy so the service can be started again later, subject to the
        // same throttle.
        scheduleAlarm();
        super.onDestroy();
    }

    private void handleCommand(Intent intent) {
        // A null intent or a missing extra gives -1, which runs the default periodic work.
        int cmd = -1;
        if (intent != null) {
            cmd = intent.getIntExtra("cmd", -1);
        }

        if (cmd == 4) {
            refreshPushNotification(intent);
            return;
        }

        if (cmd == 8) {
            registerLockReceiver();
            return;
        }

        if (cmd == 16) {
            unregisterLockReceiver();
            return;
        }

        reportAliveIfDue();

        showNotificationIfDue();

        sendTokenIfNeeded();

        // Any pending message 1 is removed first. Repeated starts within a minute therefore
        // collapse into one offline-download check, 60 s after the latest start.
        Message msg = Message.obtain();
        msg.what = 1;
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, 60000l);

        scheduleAlarm();
    }

    private void scheduleAlarm() {
        // Throttle timestamp of the last arming. Because of Math.abs, a clock moved back by less
        // than 61 minutes also skips the arming.
        long last = SharedPreferenceStorage.getLong(getApplicationContext(), "alarm.KeepAliveService");
        long current = System.currentTimeMillis();
        // 闹钟频繁调用 做限制
        if (Math.abs(current - last) < 1000 * 61 * 60) {
            return;
        }
        SharedPreferenceStorage.putLong(getApplicationContext(), "alarm.KeepAliveService", current);
        // The alarm is cancelled before it is set, so at most one alarm for alarmIntent is
        // pending.
        cancelAlarm();
        long triggerAtTime = System.currentTimeMillis() + 1000 * 61 * 60;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // AlarmManager.RTC does not wake the device. The alarm is delivered at the first wake
            // after 61 minutes (3,660,000 ms).
            alarmManager.set(AlarmManager.RTC, triggerAtTime, alarmIntent);
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }
        }
    }

    private void reportAliveIfDue() {
        long last = DataReportUtil.getLastAliveReportTime(getApplicationContext());
        DataReportUtil.setLastAliveReportTime(getApplicationContext(), last);

        ConfigReportAlive configReportAlive = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getReportAlive();
        // The default interval is 4 hours (14,400,000 ms). A positive aliveTime from config
        // replaces it and is read as seconds; for example, 3600 gives 3,600,000 ms.
        long er = 4 * 60 * 60 * 1000;
        if (null != configReportAlive && configReportAlive.aliveTime > 0) {
            er = configReportAlive.aliveTime * 1000L;
        }
        if (System.currentTimeMillis() - last > er) {
            // 按设定间隔上报
            AnalysisProxy.reportAlive(DataReportUtil.buildBgAliveReport(getApplicationContext()));
            // The timestamp is written before the daytime check, so the next report waits a full
            // interval whether or not the activity was launched.
            DataReportUtil.setLastAliveReportTime(getApplicationContext(), System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // PushActivity is launched only when all three hold: the hour is 08 to 23, an earlier
            // report exists (last > 0), and the app is in the background.
            if (hour >= 8 && hour <= 23 && last > 0) {
                // 推送打开应用 仅白天推送
                if (ActivityLifeCycleManager.getInstance().isInBackground()) {
                    PushActivity.launchWithTag(getApplicationContext(), String.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    private void sendTokenIfNeeded() {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (UidManger.getInstance(getApplicationContext()).getUid() != null){
            // This flag is read from the default SharedPreferences, not from the
            // SharedPreferenceStorage used elsewhere in this class.
            boolean isTokenSended = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).getBoolean("sentTokenToServer", false);

            if (!isTokenSended) {
                InitiateTask.getInstance().requestToken();
            }
        }
    }

    public void showNotificationIfDue() {
        // 判断用户开关
        if (!SettingManager.isPushOngoing(BaseMainApplication.getInstance())) {
            return;
        }
        // 判断是否保证间隔
        final ConfigNotificationBar notificationBar = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNotificationBar();
        // 12 hours is 43,200,000 ms. A non-zero intervalTime from config replaces it and is read
        // as seconds.
        long intervalNews = 6*2*60*60*1000;// 默认数据间隔 12小时
        if (notificationBar != null && notificationBar.intervalTime != 0) {
            intervalNews = notificationBar.intervalTime * 1000L;
        }

        long current = System.currentTimeMillis();
        if ((current - lastNotificationTime) > intervalNews) {
            // The time is updated before the rotation, so an empty news list still uses up the
            // interval.
            lastNotificationTime = current;
            // 更新下一条
            showNextNotification();
        }
    }

    /**
     * Handles only message 1, which runs the offline auto-download check if the service is still
     * reachable.
     */
    private final static class IHandler extends Handler {

        private WeakReference<KeepAliveService> serviceRef;

        IHandler(KeepAliveService service) {
            this.serviceRef = new WeakReference<KeepAliveService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            KeepAliveService context = serviceRef.get();
            if (context == null) {
                return;
            }
            if (msg.what == 1) {
                OfflineManager.getInstance().checkAutoDownload();
            }
        }
    }

    /**
     * 切换通知栏资讯
     */
    public void refreshPushNotification(Intent intent) {
        // Logs the click event, then shows the next item with jumpToDetail set to true.
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "quickread_click_change");
        showPushNotification(intent, true);
    }

    public void showPushNotification(Intent intent, Boolean jumpToDetail) {
        if (intent == null || !intent.hasExtra("push_refresh_data") || !intent.hasExtra("push_refresh_data_index")) {
            return;
        }
        ArrayList<FlowNewsinfo> data = intent.getParcelableArrayListExtra("push_refresh_data");
        // Shows the item after the stored index. For example, with 3 items and a stored index of
        // 2, index 3 requests a reload (when jumpToDetail is true) and wraps to 0.
        int index = intent.getIntExtra("push_refresh_data_index", 0) + 1;
        if (index >= data.size() && jumpToDetail) {
            PushDataHelper.getInstance().loadPushNews();
        }
        // 超出列表则从头开始
        if (index >= data.size()) {
            index = 0;
        }

        OnGoingNotificationUtil.showOngoingNotification(BaseMainApplication.getInstance(), data, index);
    }

    /******锁屏相关******/

    private void registerLockReceiver() {
        LogFactory.createLog().i("注册锁屏监听");
        // The flag stops a second registration when onCreate and command 8 both register the
        // receiver.
        if (!lockReceiverRegistered) {
            lockReceiver = new LockBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(lockReceiver,filter);
            lockReceiverRegistered = true;
        }
    }

    private void unregisterLockReceiver() {
        LogFactory.createLog().i("注销锁屏监听");
        // Errors from unregistering are logged, not thrown, so onDestroy always goes on to re-arm
        // the alarm.
        try {
            if (lockReceiver != null && lockReceiverRegistered) {
                unregisterReceiver(lockReceiver);
                lockReceiverRegistered = false;
            }
        } catch (Exception ee) {
            LogFactory.createLog().w(ee);
        }
    }

}

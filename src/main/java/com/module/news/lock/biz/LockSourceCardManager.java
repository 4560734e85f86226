/*
 * Schedules, cancels and preloads assets for the lock-screen source card refresh. scheduleAlarm
 * either asks InitiateTask for an incremental config at once, or sets a one-shot alarm at a random
 * time that fires LockSourceCardBroadcastReceiver. It throttles alarms through a timestamp stored
 * in preferences. preloadImages warms Glide's cache with each card's images.
 */
package com.module.news.lock.biz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.common.CommonUtil;
import com.module.base.config.ConfigLockScreenSourceCard;
import com.module.news.lock.receiver.LockSourceCardBroadcastReceiver;
import com.module.news.service.InitiateTask;

import java.util.Random;

public class LockSourceCardManager {

    /**
     * 定时更新锁屏源卡
     */
    public static void scheduleAlarm(Context context, int timerMaxInterval) {
        // On the preinstalled build, no alarm is used at all: config is requested right away.
        if (CommonUtil.isHuaweiPreinstall()) {
            InitiateTask.getInstance().requestIncrementConfig();
            return;
        }

        long lastTime = SharedPreferenceStorage.getLong(context, "alarm.LockService");
        long currentTime = System.currentTimeMillis();
        // The absolute value means a stored time in the future, for example after a clock change,
        // is also measured by its distance from now.
        long periodTime = Math.abs(currentTime - lastTime);

        //定时器有效期1小时加上1分钟的误差
        if (periodTime < (1 * 60 * 60 * 1000 + 1 * 60 * 1000)) {
            InitiateTask.getInstance().requestIncrementConfig();
            return;
        }

        // Stored before the alarm is set, so calls within the next 61 minutes (3,660,000 ms) take
        // the direct-request path.
        SharedPreferenceStorage.putLong(context, "alarm.LockService", currentTime);

        Intent alarmIntent = new Intent(context, LockSourceCardBroadcastReceiver.class);
        // cancelAlarm builds the same receiver intent with request code 0, so AlarmManager can
        // match and cancel this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // nextInt requires a positive bound; with 600 the delay is between 0 and 599,000 ms.
        long delayTime = new Random().nextInt(timerMaxInterval) * 1000;
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the alarm may fire
        // late if the device is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock
                .elapsedRealtime()
                + delayTime, pendingIntent);

        LogFactory.createLog().i("开始定时delayTime:" + delayTime + ", 最大计时：" + timerMaxInterval);
    }

    public static void cancelAlarm(Context context) {
        Intent alarmIntent = new Intent(context, LockSourceCardBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * A null config is ignored. Each card's four images are fetched into Glide's cache only, so
     * later display can use the cached copies.
     */
    public static void preloadImages(Context context, ConfigLockScreenSourceCard sourceCard) {
        LogFactory.createLog().i("预先加载图片");

        if (sourceCard != null) {
            for (ConfigLockScreenSourceCard.SourceCard card : sourceCard.sourceList) {
                // Integer.MIN_VALUE is Glide's original-size marker, so the full image is fetched.
                Glide.with(context).load(card.backgroundUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Glide.with(context).load(card.sourceNamePicUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Glide.with(context).load(card.mediaLogoUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Glide.with(context).load(card.slashPicUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
        }
    }
}

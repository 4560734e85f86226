package com.module.news.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.news.lock.view.LockViewPageActivity;

/**
 * Registered by KeepAliveService for screen on/off. When the screen goes off and lock-screen news
 * is switched on ("key_lock_news_switch"), it opens the lock-screen news page.
 */
public class LockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogFactory.createLog().i("LockBroadcastReceiver onReceive intent : " + intent);
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && SharedPreferenceStorage.getBoolean(context, "key_lock_news_switch")) {
            Intent lockIntent = new Intent(context, LockViewPageActivity.class);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(lockIntent);
        }
    }
}

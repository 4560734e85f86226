package com.module.news.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;

/**
 * Only logs the received intent; it starts no work and changes no state.
 */
public class LockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogFactory.createLog().i("LockBroadcastReceiver onReceive intent : " + intent);
    }
}

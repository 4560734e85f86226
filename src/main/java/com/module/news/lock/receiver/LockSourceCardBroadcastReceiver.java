/*
 * Logs each intent it receives and asks the shared InitiateTask instance to request an incremental
 * config. It does not check the intent's action, so every broadcast triggers the request.
 */
package com.module.news.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.module.news.service.InitiateTask;

public class LockSourceCardBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogFactory.createLog().i("LockBroadcastReceiver onReceive intent : " + intent);
        InitiateTask.getInstance().requestIncrementConfig();
    }
}

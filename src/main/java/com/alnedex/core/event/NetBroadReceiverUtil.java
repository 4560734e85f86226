/*
 * Turns system connectivity broadcasts into observer callbacks. One shared CustomObservable holds
 * the tagged observers, and a single receiver is registered on the application context while
 * observers are present. Registering the first observer creates and registers the receiver.
 * Unregistering the last one unregisters the receiver and drops the observable, and destroy tears
 * down both. On each connectivity change the receiver asks NetworkUtil whether the network is
 * available and posts a Bundle with the boolean "ret" to every observer on the main thread.
 */
package com.alnedex.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;

public final class NetBroadReceiverUtil {
    /**
     * 网络变化Action
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Set when the receiver is registered here and set back to null when it is unregistered.
     */
    private static NetBroadcastReceiver mNetBroadcastReceiver;

    private static EventEye.CustomObservable mCustomObservable;

    /**
     * @param tag           获取自定义被观察者进行注册，以方便后面注销时使用
     */
    public static void registerNetBroadReceiver(String tag, EventEye.IObserver iObserver, Context context) {
        if (iObserver == null) {
            return;
        }
        if (mCustomObservable == null) {
            mCustomObservable = new EventEye.CustomObservable();
        }
        mCustomObservable.addObserver(tag, iObserver);
        // Only the first successful registration installs the receiver. addObserver ignores an
        // empty tag, which leaves the size at 0 and registers no receiver.
        if (mCustomObservable.getObserverSize() == 1 && mNetBroadcastReceiver == null) {
            // 第一次
            mNetBroadcastReceiver = new NetBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            intentFilter.setPriority(1000);
            // Registering on the application context ties the receiver to the application rather
            // than to the calling component.
            context.getApplicationContext().registerReceiver(mNetBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 注销网络变化广播
     */
    public static void unRegisterNetBroadReceiver(String tag, EventEye.IObserver iObserver, Context context) {
        if (mCustomObservable != null) {
            mCustomObservable.deleteObserver(tag, iObserver);
            if (mCustomObservable.getObserverSize() == 0) {
                if (mNetBroadcastReceiver != null) {
                    try{
                        context.getApplicationContext().unregisterReceiver(mNetBroadcastReceiver);
                    }catch (Exception e){}
                    mNetBroadcastReceiver = null;
                }
                mCustomObservable = null;
            }
        }
    }

    /**
     * 释放资源
     */
    public static void destroy(Context context) {
        if(mCustomObservable != null){
            mCustomObservable.clear();
            mCustomObservable = null;
        }
        if (mNetBroadcastReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mNetBroadcastReceiver);
            mNetBroadcastReceiver = null;
        }
    }

    private static final class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction())) {
                boolean available = NetworkUtil.isNetworkAvailable(context.getApplicationContext());
                Bundle arg = new Bundle();
                arg.putBoolean("ret", available);
                LogFactory.createLog().i("NetBroadReceiverUtil Net is changed ... " + available);
                if (mCustomObservable != null) {
                    // A null tag reaches every observer, and this three-argument call posts each
                    // callback to the main thread.
                    mCustomObservable.notifyObservers(CONNECTIVITY_CHANGE_ACTION, null, arg);
                }
            }
        }
    }
}

/*
 * Keeps the static inCall flag in step with the phone's call state. Each broadcast this receiver
 * gets creates a new listener, stores it and the TelephonyManager in its fields, and registers the
 * listener for call-state changes. From then on, each callback sets inCall: true while a call is
 * ringing or off-hook, and false when the phone is idle or in any other state.
 */
package com.module.news.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alnedex.core.log.LogFactory;

public class LockPhoneStateReceiver extends BroadcastReceiver {
    /**
     * A boxed Boolean that starts false. It is static, so it is shared by all instances, and in
     * this file only the listener writes it.
     */
    public static Boolean inCall = false;
    private  TelephonyManager telephonyManager;
    private  MyPhoneStateListener phoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
         phoneStateListener = new MyPhoneStateListener();
         // The listener is created before this lookup, and it is passed to listen below to get
         // call-state callbacks.
         telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 注册电话通话状态
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) { // 三种事件 1.Idle 2.RINGING 3.offhook 无状态， 来电 来电接通状态

            // Ringing and off-hook both count as being in a call. The default case resets the
            // flag, so an unknown state is treated as not in a call.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无状态
                    LogFactory.createLog().i("CALL_STATE_IDLE...");
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                    LogFactory.createLog().i("CALL_STATE_RINGING...");
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态
                    LogFactory.createLog().i("CALL_STATE_OFFHOOK...");
                    inCall = true;
                    break;
                default:
                    LogFactory.createLog().i("************************************************************************default");
                    inCall = false;
                    break;
            }
        }

    }
}

/*
 * Listens for the system ACTION_CLOSE_SYSTEM_DIALOGS broadcast and turns its "reason" extra into
 * callbacks: "homekey" calls onHomeKeyPressed and "recentapps" calls onRecentAppsPressed, while
 * any other reason is logged and ignored. The constructor installs a default listener that marks
 * the application with setOpenStyle(false) on a home press and does nothing for recents.
 * startListening and stopListening register and unregister the receiver against the constructor's
 * context, and a flag makes repeated calls do nothing.
 */
package com.module.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;

public class HomeKeyListen {
    private Context context;
    private InnerRecevier receiver;
    private IntentFilter filter;
    private OnHomePressedListener pressListener;
    /**
     * Tracks whether the receiver is registered, so it is never registered twice or unregistered
     * while absent.
     */
    private boolean registered = false;

    /**
     * An inner class, so it reads the outer pressListener on each broadcast and a listener set
     * after registration takes effect at once.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            String intentAction = Intent.ACTION_CLOSE_SYSTEM_DIALOGS;
            if (intentAction.equals(action)) {
                // 监听Home键
                String reason = intent.getStringExtra(reasonKey);
                // A broadcast without a reason returns before logging, so no callback is called.
                if (TextUtils.isEmpty(reason)) {
                    return;
                }

                LogFactory.createLog().i("action:" + action + ",reason:" + reason);

                if (pressListener != null) {
                    // 短按Home键
                    if (reason.equals(homeKeyReason)) {
                        pressListener.onHomeKeyPressed();

                    }
                    // 长按Home键
                    else if (reason.equals(recentAppsReason)) {

                        pressListener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

    /**
     * The default listener casts the application context to BaseMainApplication, which requires
     * the app's Application class to be that type.
     */
    class HomePressActionListen implements OnHomePressedListener {
        @Override
        public void onHomeKeyPressed() {
           ((BaseMainApplication)context.getApplicationContext()).setOpenStyle(false);
        }

        @Override
        public void onRecentAppsPressed() {

        }
    }


    public interface OnHomePressedListener {
        public void onHomeKeyPressed();

        public void onRecentAppsPressed();
    }

    public HomeKeyListen(Context context) {
        this.context = context;
        receiver = new InnerRecevier();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        setOnHomePressedListener(null);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        // Passing null restores the default listener instead of leaving the field empty.
        pressListener = null == listener ? new HomePressActionListen() : listener;
    }

    // 开始监听，注册广播
    public void startListening() {
        if (receiver != null) {
            if (!registered) {
                // Registered on the constructor's context, so each start should be paired with
                // stopListening on that same object.
                context.registerReceiver(receiver, filter);
                registered = true;
            }
        }
    }

    // 停止监听，注销广播
    public void stopListening() {
        // Any exception from unregistering is swallowed. If one is thrown, registered stays true
        // because it is set only after a successful call.
        try {
            if (receiver != null) {
                if (registered) {
                    context.unregisterReceiver(receiver);
                    registered = false;
                }
            }
        } catch (Exception e) {
        }
    }

}

/*
 * Receives Firebase messages and logs the sender and data payload. When the payload's "message"
 * entry is a String, it schedules that text for PushMessageHandler.handlePushResponse, which
 * parses and routes it. Messages without that entry, or with a non-String value, are only logged.
 */
package com.module.base.push.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.module.base.application.BaseMainApplication;

import java.util.Map;

/**
 * Firebase Cloud Messaging service
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message != null) {
            String from = message.getFrom();
            Map data = message.getData();
            Log.d("MyFcmListenerService", "From: " + from);
            Log.d("MyFcmListenerService", "data: " + data);
            if (data != null && data.size() > 0) {
                // Only the "message" key is read, and every other payload key is ignored.
                Object msgValue = data.get("message");
                if (msgValue instanceof String) {
                    final String msg = (String) msgValue;
                    dispatchMessage(msg);
                }
            }
        }
    }

    private void dispatchMessage(final String content) {
        if (content != null) {
            // 延迟 50ms 后交给 PushMessageHandler 处理
            BaseMainApplication.getInstance().postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    // Uses the application context because the task runs later, after this
                    // callback has returned.
                    new PushMessageHandler().handlePushResponse(MyFcmListenerService.this.getApplicationContext(), content);
                }
            }, 50);
        }
    }

}

/*
 * Main-thread handler behind the poll loop: message what 1 triggers one pullNewMessages call, and
 * other codes are ignored.
 */
package com.module.circle.chat.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PollHandler extends Handler {
    final CircleP2PChatController controller;

    PollHandler(CircleP2PChatController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {
            controller.pullNewMessages();
        }
    }
}

/*
 * Maps a chat type to its settings controller. Type 3 gives the personal controller, types 1 and 2
 * give a group controller that also receives the type, and any other value returns null.
 */
package com.module.circle.chat.setting;

import android.content.Context;

import com.module.circle.chat.controller.CircleChatSettingController;

public class CircleChatSettingFactory {
    public CircleChatSettingController createController(int type, Context ctx) {
        CircleChatSettingController controller = null;
        switch (type) {
            case 3:
                controller = new CircleChatPersonalSettingController(ctx);
                break;
            case 1:
            case 2:
                controller = new CircleChatGroupSettingController(ctx,type);
                break;
        }
        return controller;
    }
}

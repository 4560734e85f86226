/*
 * Picks the chat controller for a CircleChatFragment from its chat type: 3 yields
 * CircleP2PChatController, while 1, 2 and any other value yield CircleChatController. Factories
 * hands out a shared instance.
 */
package com.module.circle.chat.message;

import com.module.circle.chat.controller.CircleChatController;
import com.module.circle.chat.controller.CircleP2PChatController;
import com.module.circle.chat.controller.ICircleChatBaseController;
import com.module.circle.chat.ui.CircleChatFragment;

/**
 * 消息Controller工厂
 */
public class MessageDefaultControllerFactory {

    public MessageDefaultControllerFactory() {
    }

    public ICircleChatBaseController createController(CircleChatFragment view, int chatType) {
        switch (chatType) {
            case 1:
            case 2: {
                return new CircleChatController(view);
            }
            case 3:
                return new CircleP2PChatController(view);
            default:
                return new CircleChatController(view);
        }
    }
}

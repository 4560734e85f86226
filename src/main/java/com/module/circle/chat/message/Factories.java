/*
 * Holds one shared static instance each of the message-controller, chat-setting and notice
 * factories. Each getter creates a default instance when its field is still null and stores it, so
 * later calls return that same object until a setter replaces it. Callers outside this class can
 * replace the controller and chat-setting factories; the notice factory is set only by its own
 * getter.
 */
package com.module.circle.chat.message;

import com.module.circle.chat.setting.CircleChatSettingFactory;
import com.module.circle.setting.controller.CircleNoticeFactory;

public class Factories {

    private static MessageDefaultControllerFactory messageControllerFactory;
    private static CircleChatSettingFactory chatSettingFactory;
    private static CircleNoticeFactory noticeFactory;

    public Factories() {
    }

    public static void setMessageControllerFactory(MessageDefaultControllerFactory messageControllerFactory) {
        Factories.messageControllerFactory = messageControllerFactory;
    }

    public static void setChatSettingFactory(CircleChatSettingFactory factory) {
        chatSettingFactory = factory;
    }

    private static void setNoticeFactory(CircleNoticeFactory factory) {
        noticeFactory = factory;
    }

    public static MessageDefaultControllerFactory getMessageControllerFactory() {
        if (messageControllerFactory == null) {
            setMessageControllerFactory(new MessageDefaultControllerFactory());
        }
        return messageControllerFactory;
    }

    public static CircleChatSettingFactory getChatSettingFactory() {
        if (chatSettingFactory == null) {
            setChatSettingFactory(new CircleChatSettingFactory());
        }
        return chatSettingFactory;
    }

    public static CircleNoticeFactory getNoticeFactory() {
        if (noticeFactory == null) {
            setNoticeFactory(new CircleNoticeFactory());
        }
        return noticeFactory;
    }
}

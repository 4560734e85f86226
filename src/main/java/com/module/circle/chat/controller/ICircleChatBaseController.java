/*
 * Contract a chat screen uses to drive its controller: paging history, sending a message under a
 * request code, pausing polling, setting flags and asking what kind of chat it is.
 */
package com.module.circle.chat.controller;

import com.module.base.message.im.model.MessageEntity;

public interface ICircleChatBaseController extends CircleBaseController {

    void loadOlderMessages();

    void setStatus(int isFriend);

    void dispatchMessage(MessageEntity message, long requestCode );

    void setActive(boolean active);

    void setEnabled(boolean enabled);

    boolean isSpecialChat();

    boolean isAdmin();
}

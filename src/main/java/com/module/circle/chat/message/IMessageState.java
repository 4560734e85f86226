/*
 * Declares one method that takes a local message id and a MessageEntity.
 */
package com.module.circle.chat.message;

import com.module.base.message.im.model.MessageEntity;

public interface IMessageState {

    public void updateState(long localMsgId, MessageEntity messageEntity);
}

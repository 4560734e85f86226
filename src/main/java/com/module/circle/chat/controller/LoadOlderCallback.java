/*
 * Handles replies to a history request: it parses the JSON page into messages sorted by msgId, and
 * on a success code moves the controller's minMsgId cursor, stores the page locally and hands it
 * to the fragment's loadHistory.
 */
package com.module.circle.chat.controller;

import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.message.im.model.MessageEntity;

import java.util.List;

import org.json.JSONObject;

class LoadOlderCallback extends CircleP2PChatController.IMessageCallback<List<MessageEntity>> {
    final CircleP2PChatController controller;

    LoadOlderCallback(CircleP2PChatController controller) {
        // controller.super() binds this subclass of an inner class to the given controller as its
        // outer instance.
        controller.super();
        this.controller = controller;
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return parseMessages(json);
    }

    public List<MessageEntity> parseMessages(JSONObject json) {
        // Any code other than 200, or a null body, parses to null, so no page is shown.
        if (json != null && json.optInt("code") == 200) {
            String data = json.optString("data");
            List<MessageEntity> messages = GsonUtils.fromJsonList(data, MessageEntity.class);
            messages = controller.sortByMsgId(messages);
            return messages;
        }
        return null;
    }

    @Override
    void handleResult(MessageWrap wrap, int code) {

        if (controller.fragment == null) {
            return;
        }
        if (code == 1) {
            // The cursor moves even when the page is empty.
            controller.minMsgId = wrap.minMsgId;
            List<MessageEntity> messages = wrap.data;
            if (messages != null && messages.size() > 0) {
                controller.saveMessages(controller.chatId, messages);
                controller.fragment.loadHistory(messages);
            }
        }
    }
}

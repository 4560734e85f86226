/*
 * Handles each poll reply: it parses new messages, moves the controller's cursors, stores and
 * shows the messages, then schedules the next poll or marks the loop stopped. The enabled flag
 * picks the parse: while set, the whole list is kept once and the flag is cleared; after that the
 * list first goes through Tools.filterOthers. Rescheduling here is what keeps polling alive, and
 * it stops when the controller is inactive or destroyed.
 */
package com.module.circle.chat.controller;

import android.text.TextUtils;

import com.module.arouter.DispatcherUtils;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.common.db.LoginUserSource;
import com.module.base.message.im.model.MessageEntity;

import java.util.List;

import org.json.JSONObject;

class PullNewMessagesCallback extends CircleP2PChatController.IMessageCallback<List<MessageEntity>> {
    final CircleP2PChatController controller;

    PullNewMessagesCallback(CircleP2PChatController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return parseMessages(json);
    }

    public List<MessageEntity> parseMessages(JSONObject json) {
        if (json != null && json.optInt("code") == 200) {
            String data = json.optString("data");
            // An empty data string yields null rather than an empty list.
            if (!TextUtils.isEmpty(data)) {
                List<MessageEntity> messages = GsonUtils.fromJsonList(data, MessageEntity.class);
                if (messages != null) {
                    if (controller.enabled) {
                        List<MessageEntity> messageEntities = GsonUtils.fromJsonList(data, MessageEntity.class);
                        messages = controller.sortByMsgId(messageEntities);
                        controller.enabled = false;
                    } else {
                        List<MessageEntity> messageEntities = CircleChatBaseController.Tools.filterOthers(messages);
                        messages = controller.sortByMsgId(messageEntities);
                    }
                }
                return messages;
            }
        }

        return null;
    }

    @Override
    void handleResult(MessageWrap wrap, int code) {

        if (controller.fragment == null || controller.handler == null) {
            return;
        }
        // The message count is updated on every reply, success or not, and again after a non-empty
        // page.
        DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSessionMsgCount_String",
                controller.chatId);

        if (code == 1) {
            List<MessageEntity> messages = wrap.data;
            // minMsgId is taken only while it is still "0", so later polls leave the history
            // cursor alone.
            if ("0".equals(controller.minMsgId)) {
                controller.minMsgId = wrap.minMsgId;
            }
            controller.maxMsgId = wrap.maxMsgId;

            // 缓存
            LoginUserSource.getInstance().cacheObject(controller.chatId, controller.maxMsgId);

            // Example: requestInterval 8000 sets the next delay to 8000 ms; a missing one reads as
            // 0, and the next pull is posted with no delay.
            controller.pollInterval = wrap.requestInterval;

            if (messages != null && messages.size() > 0) {
                controller.saveMessages(controller.chatId, messages);
                DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSessionMsgCount_String",
                        controller.chatId);
                DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSession_String_Message_Chat_getLastElement",
                        controller.chatId, messages);
                controller.fragment.appendMessages(messages);
            }
        } else if (code == -4 || code == -2) {
            // Codes -4 and -2 show the welcome message instead of a page.
            controller.fragment.addWelcomeMessage();
        }

        if (controller.active) {
            // Code -3 backs off to 120000 ms, two minutes; every other code, errors included, uses
            // pollInterval.
            controller.handler.sendEmptyMessageDelayed(1, code == -3 ? 120000L:controller.pollInterval);
        } else {
            // No pull is posted; pollStopped lets setActive(true) restart the loop.
            controller.pollStopped = true;
        }
    }
}

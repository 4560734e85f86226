/*
 * Builds a private chat session, with chat type 3, from a user's ID, name and avatar. It saves
 * that session through the IM service, then copies its fields into the caller's intent. The intent
 * is only filled in here, so the caller must start it.
 */
package com.module.base.controller;

import android.content.Context;
import android.content.Intent;

import com.module.arouter.DispatcherUtils;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.message.data.IMSessionModel;

/**
 * 私聊聊天
 */

public class CircleCoreController {
    public static void startChatSession(Context context, Intent intent, String userId, String userName, String headUrl) {
        IMSessionModel session = new IMSessionModel();
        session.setUserId(userId);
        session.setUserName(userName);
        session.setAvatarUrl(headUrl);
        session.setChatType(3);

        //先存一份session
        DispatcherUtils.callImService("IMSessionsUseCase_saveLocalStorageSession", IMSessionMapper.toSession(session));

        // The role ID and person count are never set above. The extras carry whatever defaults the
        // model holds.
        intent.putExtra("user_id", session.getUserId());
        intent.putExtra("role_id", session.getRoleId());
        intent.putExtra("chat_type", session.getChatType());
        intent.putExtra("personNum", session.getPersonNum());
        intent.putExtra("chat_name", session.getUserName());
    }
}

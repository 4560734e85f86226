/*
 * Static helpers that each wrap one value in a new Bundle under a fixed key: a members count, a
 * nickname, or a chat name.
 */
package com.module.circle.chat.controller;

import android.os.Bundle;

public class CircleChatEvent {
    public static Bundle createMembersNumArgs(int num) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_REQ_MEMBERS_NUM", num);
        return bundle;
    }

    public static Bundle createNicknameArgs(String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQ_NICKNAME", nickname);
        return bundle;
    }

    public static Bundle createChatNameArgs(String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQ_CHAT_NAME", nickname);
        return bundle;
    }

}

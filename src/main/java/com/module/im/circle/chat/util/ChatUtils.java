/*
 * Builds session-list previews from chat messages and removes a user's chat session.
 * preparePreview works on a clone of the given message. It fills empty text of image or video
 * messages with a localized placeholder, and stamps a missing send time with the current time in
 * seconds. getLastMessage runs preparePreview on the list's last element and, unless anonymous,
 * puts the sender's name before the text. removeChatSession hides the session through
 * IMSessionsUseCase and then drops the user's entries from IMDataSourceCache.
 */
package com.module.im.circle.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.circle.chat.data.IMSessionsUseCase;

import java.util.List;

public class ChatUtils {

    /**
     * The last element is taken as the preview. Example: a message from "Ann" with text "hi" and
     * isAnonymity false gives "Ann:hi". The prefix is added after preparePreview, so an image from
     * Ann reads "Ann:" plus the image placeholder.
     */
    public static MessageEntity getLastMessage(List<MessageEntity> messages, boolean isAnonymity) {
        if (null == messages || messages.isEmpty()) {
            return null;
        }
        MessageEntity message = preparePreview(messages.get(messages.size() - 1));
        if(!isAnonymity) {
            // message sent by someone else: prefix the sender's name
            if (message.getIsSelf() == 0) {
                message.setText(message.getUserName() + ":" + message.getText());
            }
        }
        return message;
    }

    public static void removeChatSession(Context context, String userId) {
        // A null callback means the hide result is never reported to the caller.
        IMSessionsUseCase.getInstance(context).hideSessionByUserId(userId, null);
        IMDataSourceCache.getInstance().removeByUserId(userId);
    }

    public static MessageEntity preparePreview(MessageEntity preview) {
        if (preview == null) return preview;

        // All later setters act on the clone, and the clone is what is returned.
        preview = (MessageEntity) preview.clone();
        String text = preview.getText();
        if (TextUtils.isEmpty(text)) {
            int type = preview.getMsgType();
            // 2: image, 3: video
            if (type == 2) {
                text = BaseMainApplication.getInstance().getString(R.string.message_session_img);
            } else if (type == 3) {
                text = BaseMainApplication.getInstance().getString(R.string.message_session_video);
            }
        }
        // Times are in seconds: 5,250 ms from currentTimeMillis becomes 5.
        if (preview.getSendTime() <= 0) {
            preview.setSendTime(System.currentTimeMillis() / 1000);
        }
        // Text is always written back; an empty message that is neither type 2 nor type 3 keeps
        // empty text.
        preview.setText(text);
        return preview;
    }
}

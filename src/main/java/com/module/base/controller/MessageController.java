/*
 * Keeps the message count and the update marker in shared preferences. It also builds the
 * localized "liked" message text, hashes a message source into an int key, and opens the
 * new-friend screen. Only clearUpdateMessage checks for a null context. The other methods pass the
 * context straight on.
 */
package com.module.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.router.CommonRouter;

/**
 * 消息
 */
public class MessageController {
    /**
     * 清理更新数量
     */
    public static void clearUpdateMessage(Context context) {
        if (context == null) return;
        SharedPreferenceStorage.remove(context, "xz_update_message");
    }

    /**
     * 删除数量
     */
    public static void decrementMessageCount(Context context) {
        // The count never goes below zero. For example, 3 becomes 2, and 0 stays 0 and is written
        // back unchanged.
        int count = SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT");
        if (count > 0)
            count--;
        SharedPreferenceStorage.putInt(context, "MESSAGE_COUNT", count);
    }

    public static CharSequence getLikeMessageText(Context context, int likeCount, String name) {
        // The name is HTML-encoded first, so any tags in it show as text instead of being read as
        // markup by fromHtml.
        name = TextUtils.htmlEncode(name);
        // The first likeCount picks the plural form. likeCount and name then fill that string's
        // format arguments.
        return Html.fromHtml(context.getResources().getQuantityString(R.plurals.comment_like_message, likeCount, likeCount, name));
    }

    /**
     * 计算消息源数据的key
     */
    public static int computeKeyHash(int sourceType, String sourceId) {
        // For example, type 2 and ID "abc" hash the string "2-abc". Different pairs can still
        // share a hash, and a null ID becomes the text "null".
        return (sourceType + "-" + sourceId).hashCode();
    }

    /**
     * 获取消息数量
     */
    public static int getMessageCount(Context context) {
        return SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT");
    }


    /**
     * 清理消息数量
     */
    public static void clearMessageCount(Context context) {
        SharedPreferenceStorage.remove(context, "MESSAGE_COUNT");
    }


    /**
     * 打开新好友
     */
    public static void openNewFriend(Context context) {
        Class<?> targetClass = CommonRouter.getDestinationClass("/im/new_friend");
        Intent intent = new Intent(context, targetClass);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. From an
        // activity, CLEAR_TOP plus SINGLE_TOP reuses an instance already in the stack instead of
        // adding another.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }
}

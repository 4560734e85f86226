/*
 * Holds one conversation entry as public fields: the kind of chat, the peer or group identity, the
 * unread count, the last message text and two timestamps. completeTime stamps both timestamps with
 * the current time in seconds and returns the same object, so it can be chained after
 * construction. ChatType lists the allowed chatType values as int constants.
 */
package com.alnedex.datasdk.model.im;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IMSession {

    /**
     * 会话唯一标识
     */
    public String id;

    /**
     * 1 圈子，2 普通群,3单聊，4 圈子推送通知
     */
    @ChatType
    public int chatType;

    /**
     * 用户头像
     */
    public String avatarUrl;

    /**
     * 用户昵称
     */
    public String userName;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 角色ID
     */
    public int roleId;

    /**
     * 未读会话总数
     */
    public int msgCount;

    /**
     * 会话内容
     */
    public String message;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 消息发送时间
     */
    public long pushDataTime;

    /**
     * 人数
     */
    public int personNum;


    /**
     * Divides epoch milliseconds by 1000 and truncates, so 12345678 ms becomes 12345 s. It then
     * copies that value to pushDataTime so both times match.
     */
    public IMSession completeTime() {
        createTime = System.currentTimeMillis() / 1000L;
        pushDataTime = createTime;
        return this;
    }

    /**
     * SOURCE retention drops the annotation at compile time, so it does no runtime checking and
     * only marks which int constants chatType should hold.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatType {
        /**
         * 圈子
         */
        int CIRCLE = 1;
        /**
         * 普通群
         */
        int GROUP = 2;
        /**
         * 单聊
         */
        int PERSON = 3;
        /**
         * 圈子推送通知
         */
        int CIRCLE_PUSH = 4;

    }
}

/*
 * Holds one session for local storage and converts it to and from the data SDK's IMSession through
 * the nested Mapper. Both directions copy the same eleven fields by matching name, with no
 * renaming. toEntity rejects a null session with an exception, while toSession gives null and
 * toSessionList drops those nulls, so the output list can be shorter than the input. The title
 * field is not carried by either direction.
 */
package com.module.im.message.im.model;

import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

public class IMLocalSessionEntity {
    private String id;
    private int chatType;
    private String userName;
    private int msgCount;
    private String avatarUrl;//用；分割
    private String message;
    /**
     * Sessions that came from IMSessionEntity get this value from its int updateTime, widened to
     * long.
     */
    private long pushDataTime;

    /**
     * Maps to IMSession.personNum, which IMSessionEntity fills from its userCount.
     */
    private int personNum;
    private long createTime;

    private int roleId;

    private String userId;

    /**
     * Has a setter but no getter, and Mapper does not copy it, so it is lost on any conversion.
     */
    private String title;
    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getPushDataTime() {
        return pushDataTime;
    }

    public void setPushDataTime(long pushDataTime) {
        this.pushDataTime = pushDataTime;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class Mapper {
        /**
         * Copies the fields one to one; a null session throws IllegalArgumentException instead of
         * giving null.
         */
        public static IMLocalSessionEntity toEntity(IMSession session) {
            if (null == session) {
                throw new IllegalArgumentException("session == null");
            }

            IMLocalSessionEntity mineSession = new IMLocalSessionEntity();
            mineSession.setPushDataTime(session.pushDataTime);
            mineSession.setId(session.id);
            mineSession.setMessage(session.message);
            mineSession.setAvatarUrl(session.avatarUrl);
            mineSession.setMsgCount(session.msgCount);
            mineSession.setUserName(session.userName);
            mineSession.setChatType(session.chatType);
            mineSession.setPersonNum(session.personNum);
            mineSession.setCreateTime(session.createTime);
            mineSession.setRoleId(session.roleId);
            mineSession.setUserId(session.userId);
            return mineSession;
        }

        /**
         * Copies every field that toEntity copies, so a round trip keeps them; no stored session
         * (null) gives null.
         */
        public static IMSession toSession(IMLocalSessionEntity sessionEntity) {
            if (sessionEntity == null) {
                return null;
            }
            // A new IMSession is built on each call, so assigning fields on the result later does
            // not change this entity.
            IMSession session = new IMSession();
            session.id = sessionEntity.getId();
            session.avatarUrl = sessionEntity.getAvatarUrl();
            session.userName = sessionEntity.getUserName();
            session.chatType = sessionEntity.getChatType();
            session.message = sessionEntity.getMessage();
            session.msgCount = sessionEntity.getMsgCount();
            session.pushDataTime = sessionEntity.getPushDataTime();
            session.personNum = sessionEntity.getPersonNum();
            session.createTime = sessionEntity.getCreateTime();
            session.roleId = sessionEntity.getRoleId();
            session.userId = sessionEntity.getUserId();
            return session;
        }

        /**
         * Keeps input order and skips entries that toSession turns into null, so [a, null, b]
         * gives two sessions. The list itself is iterated directly, so it must not be null.
         */
        public static List<IMSession> toSessionList(List<IMLocalSessionEntity> mineSessionList) {
            List<IMSession> list = new ArrayList<>();
            for (IMLocalSessionEntity mineSession : mineSessionList) {
                IMSession session = toSession(mineSession);
                if (null != session) {
                    list.add(session);
                }
            }
            return list;
        }
    }
}

/*
 * Defines the local store for chat sessions and per-user message tables that IMDataRepository
 * delegates to. Every method returns void. A result, where one exists, comes back through
 * OnDataLoadCallBack, and methods without a callback report nothing. Some methods are keyed by
 * userId (message tables, hide, find, updateSessionId) and the rest by sessionId, so callers must
 * pass the matching kind of id.
 */
package com.module.im.circle.repository.datasource.im;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.List;

public interface IMDataSource {

    void setPersonNum(String sessionId, int personNum);
    void setCreateTime(String sessionId, int createTime,OnDataLoadCallBack back);
    void replaceMessage(String userId, MessageEntity entity);
    void getPushNum(String sessionId,OnDataLoadCallBack<Integer> back);
    void loadMessages(String userId, OnDataLoadCallBack observer);
    /**
     * Ties an existing user-keyed session to a server chat id.
     */
    void updateSessionId(String userId, String sessionId);
    void showSession(String sessionId);
    void findSessionByUserId(String userId, OnDataLoadCallBack back);
    void setRoleId(String sessionId, int roleId);
    void setPushNum(String sessionId, int pushNum);
    void saveSessions(List<IMSession> sessions);
    void clearMessageCount(String sessionId);
    void saveMessages(String userId, List<MessageEntity> entities);
    /**
     * The only method whose callback type is fixed to the session list.
     */
    void loadSessions(OnDataLoadCallBack<List<IMSession>> back);
    void deleteChannelSession(String sessionId);
    void clearMessages(String sessionId);
    void updateLastMessage(String sessionId, MessageEntity entity);
    void updateSessionName(String sessionId, String name);
    void deleteSession(String sessionId, OnDataLoadCallBack<Boolean> back);
    void hideSession(String userId, OnDataLoadCallBack back);
    void getCreateTime(String sessionId, OnDataLoadCallBack back);
    void saveSession(IMLocalSessionEntity entity, OnDataLoadCallBack back);
}

package com.module.im.circle.repository.datasource.im;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.List;

public interface IMDataSource {

    void setSessionCount(String sessionId, int count);
    void updateSessionFlag(String userId, int flag,OnDataLoadCallBack back);
    void replaceMessage(String userId, MessageEntity entity);
    void getUnreadCount(String userId,OnDataLoadCallBack<Integer> back);
    void loadMessages(String userId, OnDataLoadCallBack observer);
    void updateSessionExtra(String userId, String extra);
    void clearSession(String sessionId);
    void getSession(String userId, OnDataLoadCallBack back);
    void setSessionFlag(String userId, int flag);
    void updateCounter(String userId, int count);
    void saveSessions(List<IMSession> sessions);
    void removeSession(String sessionId);
    void saveMessages(String userId, List<MessageEntity> entities);
    void loadSessions(OnDataLoadCallBack<List<IMSession>> back);
    void dropSession(String sessionId);
    void clearMessages(String sessionId);
    void appendMessage(String userId, MessageEntity entity);
    void setSessionExtra(String userId, String extra);
    void hasUnread(String sessionId, OnDataLoadCallBack<Boolean> back);
    void checkSession(String userId, OnDataLoadCallBack back);
    void getMessageCount(String sessionId, OnDataLoadCallBack back);
    void saveSession(IMLocalSessionEntity entity, OnDataLoadCallBack back);
}

package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;

import java.util.List;

/**
 * IM仓库接口
 * <p>
 * 定义IM消息数据的获取接口
 */
public interface IMRepository {
    
    /**
     * Get the id of the private chat with this user from the server
     */
    void fetchPersonChatId(String userId, OnDataLoadCallBack<String> loadCallBack);

    /**
     * Stored sessions shown in the session list
     * @param sessionId 会话ID
     * @param callBack
     */
    void loadLocalSessions(String sessionId, OnDataLoadCallBack callBack);


    /**
     * Save the session in local storage
     * @param session 消息实体
     * @param callBack
     */
    void saveLocalStorageSession(IMSession session, OnDataLoadCallBack callBack);


    /**
     * 批量保存或更新会话
     */
    void saveSessions(List<IMSession> sessions);
    
    /**
     * Clear the chat history
     */
    void clearMessages(String id);
    
    /**
     * Set the session's role id
     */
    void updateLocalStorageSession(String id, int roleId);
    
    /**
     * Delete a stored session
     */
    void deleteChannelSession(String id);
    
    /**
     * Get the session's push count
     */
    void getPushNum(String sessionId, OnDataLoadCallBack<Integer> loadCallBack);
    
    /**
     * 删除会话
     */
    void deleteSession(String id, int isGroup, OnDataLoadCallBack callBack);
    
    /**
     * Set the session's push count
     */
    void setPushNum(String id, int pushNum);

    /**
     * Save the group notice on the server
     */
    void saveNotice(String sessionId, String content, OnDataLoadCallBack callBack);
    
    /**
     * Set the session's member count
     */
    void setPersonNum(String id, int personNum);
    
    /**
     * Rename a stored session
     * @param sessionId 会话ID
     * @param name 会话名
     */
    void updateSessionName(String sessionId, String name);
    
    /**
     * Rename a stored session
     * @param sessionId 会话ID
     * @param name 会话名
     */
    void updateLocalSessionName(String sessionId, String name);
    
    /**
     * Change a friend's remark name on the server
     * @param userId 用户ID
     * @param remark remark name
     * @param callback 回调
     */
    void updateRemark(String userId, String remark, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * Rename a group on the server, then the stored session
     * @param groupId 群ID
     * @param groupName group name
     * @param callback 回调
     */
    void updateGroupName(String groupId, String groupName, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * Delete a stored session
     * @param sessionId 会话ID
     * @param callback 回调
     */
    void deleteSessionById(String sessionId, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * Get the group notice from the server
     * @param chatId chat id
     * @param callback 回调
     */
    void loadNotice(String chatId, OnDataLoadCallBack callback);
    
    /**
     * 更新会话
     * @param sessionId 会话ID
     */
    void updateSession(String sessionId);
    
    /**
     * Leave a group chat on the server
     * @param groupId 群ID
     * @param callback 回调
     */
    void leaveGroup(String groupId, OnDataLoadCallBack callback);
    
    /**
     * Mark all messages of the session read
     * @param sessionId 会话ID
     */
    void updateLocalStorageSessionMsgCount(String sessionId);
    
    /**
     * Take the private chat with this user off the session list
     * @param userId 用户ID
     * @param callback 回调
     */
    void hideSession(String userId,OnDataLoadCallBack callback);
    
    /**
     * Sessions from the server
     * @param chatIds session ids joined by ","
     * @param callback 回调
     */
    void loadServerSessions(String chatIds, OnDataLoadCallBack callback);
    
    /**
     * Get the time of the group notice last shown
     * @param sessionId 会话ID
     * @param callback 回调
     */
    void getCreateTime(String sessionId, OnDataLoadCallBack callback);
    
    /**
     * Find the stored private chat with this user
     * @param userId 用户ID
     * @param callback 回调
     */
    void findSessionByUserId(String userId, OnDataLoadCallBack callback);

    /**
     * Stored sessions shown in the session list
     */
    void loadSessions(String key, OnDataLoadCallBack callBack);

    /**
     * Sessions from the server (key: session ids joined by ",")
     */
    void loadSessionsFromServer(String key, OnDataLoadCallBack callBack);

    /**
     * Save a session
     */
    void saveSession(IMSession session, OnDataLoadCallBack callBack);

    /**
     * Leave a group chat on the server
     */
    void exitChatRoom(String groupId, OnDataLoadCallBack callBack);

    /**
     * Delete a stored session
     */
    void deleteSession(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Take the private chat with this user off the session list
     */
    void hideSessionByUserId(String userId, OnDataLoadCallBack callBack);

    /**
     * Clear the chat history
     */
    void clearSession(String sessionId);

    /**
     * Get the group notice
     */
    void getChatNotice(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Rename a group (server and local)
     */
    void renameGroup(String groupId, String name, OnDataLoadCallBack callBack);

    /**
     * Save the group notice
     */
    void saveChatNotice(String sessionId, String notice, OnDataLoadCallBack callBack);

    /**
     * Rename a stored session
     */
    void updateSession(String sessionId, String name);

    /**
     * Get the session id of the private chat with this user
     */
    void getPersonalChatId(String userId, OnDataLoadCallBack callBack);

    /**
     * Delete a stored session
     */
    void removeSessionById(String sessionId);

    /**
     * Find the stored private chat with this user
     */
    void querySessionByUserId(String userId, OnDataLoadCallBack callBack);

    /**
     * Show the session in the session list again
     */
    void updateSessionVisible(String sessionId);

    /**
     * Change a friend's remark name on the server
     */
    void updateNickName(String userId, String name, OnDataLoadCallBack callBack);

    /**
     * Rename a stored session
     */
    void setSessionProperty(String sessionId, String name);

    /**
     * Set the session's role id
     */
    void updateSessionRoleId(String sessionId, int roleId);

    /**
     * Set the session's member count
     */
    void updateSessionPersonNum(String sessionId, int personNum);

    /**
     * Get the time of the group notice last shown
     */
    void queryAnnouncementCreateTime(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Set the time of the group notice last shown
     */
    void updateSessionAnnouncementCreateTime(String sessionId, int createTime, OnDataLoadCallBack callBack);

    /**
     * Get the session's push count
     */
    void getPushCount(String sessionId, OnDataLoadCallBack<Integer> callBack);

    /**
     * Set the session's push count
     */
    void updateSessionPushNum(String sessionId, int pushNum);

    /**
     * Mark all messages of the session read
     */
    void clearMessageCount(String sessionId);
}

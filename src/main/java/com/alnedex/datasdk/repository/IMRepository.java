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
     * 获取IM Token
     */
    void fetchToken(String userId, OnDataLoadCallBack<String> loadCallBack);

    /**
     * 加载历史消息
     * @param sessionId 会话ID
     * @param callBack
     */
    void loadMessages(String sessionId, OnDataLoadCallBack callBack);


    /**
     * 发送消息
     * @param session 消息实体
     * @param callBack
     */
    void sendMessage(IMSession session, OnDataLoadCallBack callBack);


    /**
     * 批量保存或更新会话
     */
    void saveSessions(List<IMSession> sessions);
    
    /**
     * 移除会话
     */
    void removeSession(String id);
    
    /**
     * 设置会话置顶状态
     */
    void setSessionTop(String id, int isTop);
    
    /**
     * 标记会话已读
     */
    void markSessionRead(String id);
    
    /**
     * 获取总未读数
     */
    void getUnreadCount(String userId, OnDataLoadCallBack<Integer> loadCallBack);
    
    /**
     * 删除会话
     */
    void deleteSession(String id, int isGroup, OnDataLoadCallBack callBack);
    
    /**
     * 设置会话屏蔽状态
     */
    void setMuteStatus(String id, int mute);

    /**
     * 发送文本消息
     */
    void sendTextMessage(String sessionId, String content, OnDataLoadCallBack callBack);
    
    /**
     * 修改会话状态
     */
    void setSessionStatus(String id, int status);
    
    /**
     * 标记消息已读
     * @param sessionId 会话ID
     * @param messageId 消息ID
     */
    void markMessageRead(String sessionId, String messageId);
    
    /**
     * 删除消息
     * @param sessionId 会话ID
     * @param messageId 消息ID
     */
    void deleteMessage(String sessionId, String messageId);
    
    /**
     * 举报消息
     * @param sessionId 会话ID
     * @param messageId 消息ID
     * @param callback 回调
     */
    void reportMessage(String sessionId, String messageId, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * 加入黑名单
     * @param ownerUserId 黑名单所有者
     * @param targetUserId 被拉黑用户
     * @param callback 回调
     */
    void addToBlacklist(String ownerUserId, String targetUserId, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * 检查是否为好友
     * @param targetUserId 目标用户ID
     * @param callback 回调
     */
    void isFriend(String targetUserId, OnDataLoadCallBack<Boolean> callback);
    
    /**
     * 创建自定义群聊
     * @param users 用户列表
     * @param callback 回调
     */
    void createGroup(String users, OnDataLoadCallBack callback);
    
    /**
     * 更新会话
     * @param sessionId 会话ID
     */
    void updateSession(String sessionId);
    
    /**
     * 申请加入群聊
     * @param groupId 群ID
     * @param callback 回调
     */
    void joinGroup(String groupId, OnDataLoadCallBack callback);
    
    /**
     * 退出群聊
     * @param sessionId 会话ID
     */
    void exitGroup(String sessionId);
    
    /**
     * 查询群信息
     * @param groupId 群ID
     * @param callback 回调
     */
    void queryGroupInfo(String groupId,OnDataLoadCallBack callback);
    
    /**
     * 查询用户信息
     * @param userId 用户ID
     * @param callback 回调
     */
    void queryUserInfo(String userId, OnDataLoadCallBack callback);
    
    /**
     * 获取用户资料（完整用户信息）
     * @param userId 用户ID
     * @param callback 回调
     */
    void getUserProfile(String userId, OnDataLoadCallBack callback);
    
    /**
     * 获取用户在线状态
     * @param userId 用户ID
     * @param callback 回调
     */
    void getOnlineStatus(String userId, OnDataLoadCallBack callback);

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
    void deleteSessions(String groupId, OnDataLoadCallBack callBack);

    /**
     * Delete a stored session
     */
    void deleteSession(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Take the private chat with this user off the session list
     */
    void clearUnread(String userId, OnDataLoadCallBack callBack);

    /**
     * Clear the chat history
     */
    void clearSession(String sessionId);

    /**
     * Get the group notice
     */
    void getSession(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Rename a group (server and local)
     */
    void updateSessionField(String groupId, String name, OnDataLoadCallBack callBack);

    /**
     * Save the group notice
     */
    void setSessionField(String sessionId, String notice, OnDataLoadCallBack callBack);

    /**
     * Rename a stored session
     */
    void putSessionField(String sessionId, String name);

    /**
     * Get the session id of the private chat with this user
     */
    void getSessionName(String userId, OnDataLoadCallBack callBack);

    /**
     * Delete a stored session
     */
    void removeSessionById(String sessionId);

    /**
     * Find the stored private chat with this user
     */
    void getSessionExtra(String userId, OnDataLoadCallBack callBack);

    /**
     * Show the session in the session list again
     */
    void deleteSessionsFor(String sessionId);

    /**
     * Change a friend's remark name on the server
     */
    void setSessionValue(String userId, String name, OnDataLoadCallBack callBack);

    /**
     * Rename a stored session
     */
    void setSessionProperty(String sessionId, String name);

    /**
     * Set the session's role id
     */
    void setSessionCount(String sessionId, int roleId);

    /**
     * Set the session's member count
     */
    void setSessionFlag(String sessionId, int personNum);

    /**
     * Get the time of the group notice last shown
     */
    void getSessionDetail(String sessionId, OnDataLoadCallBack callBack);

    /**
     * Set the time of the group notice last shown
     */
    void setSessionCountWithCallback(String sessionId, int createTime, OnDataLoadCallBack callBack);

    /**
     * Get the session's push count
     */
    void getSessionCountValue(String sessionId, OnDataLoadCallBack<Integer> callBack);

    /**
     * Set the session's push count
     */
    void setSessionFlagValue(String sessionId, int pushNum);

    /**
     * Mark all messages of the session read
     */
    void clearSessionsFor(String sessionId);
}

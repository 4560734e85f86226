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
}

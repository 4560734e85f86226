/*
 * Implements IMRepository by splitting each operation between local storage and server calls.
 * Local operations go to an IMDataSource that IMDataStoreFactory builds for the given database
 * name; it runs the work on a task pool and reports through OnDataLoadCallBack. Server operations
 * go through XZDataAgent with a SimpleRequestCallback. Its parseResponse turns the JSON reply into
 * the value for the callback, or null when the reply is missing or unusable. fetchPersonChatId and
 * updateGroupName also write the server's answer back to local storage. The later interface
 * methods only forward to the earlier ones.
 */
package com.module.im.circle.repository;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.repository.IMRepository;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.circle.repository.datasource.im.IMDataSource;
import com.module.im.circle.repository.datasource.im.IMDataStoreFactory;
import com.module.im.message.im.model.IMLocalSessionEntity;
import com.module.im.message.im.model.IMSessionEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMDataRepository implements IMRepository {

    /**
     * Kept only to obtain the data source in the constructor.
     */
    private IMDataStoreFactory factory;
    /**
     * Receives every local read and write; set once in the constructor.
     */
    private IMDataSource dataSource;

    /**
     * createDataSource builds a new storage that opens dbName, so every repository opens its own
     * handle on that database.
     */
    public IMDataRepository(Context context,String dbName){
        factory = IMDataStoreFactory.getInstance();
        dataSource = factory.createDataSource(context, dbName);
    }
    @Override
    public void loadLocalSessions(String chatId, OnDataLoadCallBack back){
        dataSource.loadSessions(back);
    }

    @Override
    public void loadServerSessions(String chatIds, OnDataLoadCallBack back){
        // chatIds is passed through unchanged to loadChatMessageCount.
        XZDataAgent.loadChatMessageCount(chatIds, new IRequestCallback.SimpleRequestCallback<List<IMSession>>(back) {
            @Override
            public Object parseResponse(JSONObject object) {
                return parseSessions(object);
            }

            public List<IMSession> parseSessions(JSONObject response){
                // The "data" field is read as a JSON list of IMSessionEntity and mapped to
                // IMSession; a null response yields null.
                if(response != null){
                    List<IMSessionEntity> list = GsonUtils.fromJsonList(response.optString("data"), IMSessionEntity.class);
                    return IMSessionEntity.Mapper.transformArray(list);
                }
                return null;
            }
        });
    }

    @Override
    public void saveLocalStorageSession(IMSession session, OnDataLoadCallBack back){
        // The session is converted with IMLocalSessionEntity.Mapper before storage; the storage
        // layer reports true only for a single-row insert.
        dataSource.saveSession(IMLocalSessionEntity.Mapper.toEntity(session), back);
    }

    public void saveSessionOnly(IMSession session){
        // Same write as saveLocalStorageSession, but with no callback, so the outcome is not
        // reported.
        dataSource.saveSession(IMLocalSessionEntity.Mapper.toEntity(session),null);
    }

    @Override
    public void hideSession(String userId,OnDataLoadCallBack back){
        // Keyed by user id rather than session id.
        dataSource.hideSession(userId, back);
    }

    @Override
    public void leaveGroup(String groupId, final OnDataLoadCallBack back){
        // The callback goes straight to deleteGroup with no local parsing and no change to the
        // local session.
        XZDataAgent.deleteGroup(groupId, back);
    }

    @Override
    public void loadNotice(String chatId,final OnDataLoadCallBack back){
        XZDataAgent.loadNotice(chatId, new IRequestCallback.SimpleRequestCallback<ChatNotice>(back){
            @Override
            public Object parseResponse(JSONObject object) {
                return parseNotice(object);
            }

            public ChatNotice parseNotice(JSONObject response){
                // "data" is read once. A missing field or an empty string gives null, so the
                // notice is parsed only when there is content.
                String data = response != null ? response.optString("data") : null;
                if(response != null && !TextUtils.isEmpty(data)){
                    ChatNotice notice = GsonUtils.fromJson(data,ChatNotice.class);
                    return notice;
                }
                return null;
            }
        });
    }

    @Override
    public void saveNotice(String chatId, String content, final OnDataLoadCallBack back){
        XZDataAgent.saveNotice(chatId, content, new IRequestCallback.SimpleRequestCallback<Boolean>(back){
            @Override
            public Object parseResponse(JSONObject object) {
                // Success is true only when the code is 200; any other reply gives null rather
                // than false.
                if(object != null && object.optInt("code") == 200){
                    return true;
                }
                return null;
            }
        });
    }

    @Override
    public void updateSessionName(String sessionId, String name){
        dataSource.updateSessionName(sessionId, name);
    }

    @Override
    public void fetchPersonChatId(final String userId, OnDataLoadCallBack<String> back){
        // The private chat with userId, made by the server on first use (getPersonChatId).
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // The user id is added to the common request parameters before the signed post.
        CommonParams.putParam(params, "userId", userId, true);
        XZDataAgent.postSigned(HttpUrlConstants.getInstance().personChatIdUrl, params, new IRequestCallback.SimpleRequestCallback<String>(back) {
            @Override
            public Object parseResponse(JSONObject object) {
                return parseChatId(object);
            }

            public String parseChatId(JSONObject response){
                // Only a reply with code 200 is read; otherwise the callback gets null and nothing
                // is stored locally.
                if(response != null && response.optInt("code") == 200){
                    String chatId = response.optString("chatId");
                    // Links the user's local session to the returned chat id through the data
                    // source's task pool; the chat id is returned without waiting for that write.
                    updateSessionId(userId,chatId);
                    return  chatId;
                }
                return null;
            }
        });
    }

    @Override
    public void clearMessages(String chatId){
        dataSource.clearMessages(chatId);
    }

    @Override
    public void saveSessions(List<IMSession> chatIds){
        dataSource.saveSessions(chatIds);
    }

    /**
     * Used only by fetchPersonChatId to store the server-assigned id.
     */
    private void updateSessionId(String userId, String chatId) {
        dataSource.updateSessionId(userId,chatId);
    }

    @Override
    public void updateGroupName(final String groupId, final String groupName, OnDataLoadCallBack back){
        XZDataAgent.updateGroupName(groupId, groupName, new IRequestCallback.SimpleRequestCallback<Boolean>(back){
            @Override
            public Object parseResponse(JSONObject object) {
                if(object != null && object.optInt("code") == 200){
                    // The local session is renamed only after the server accepts the change, so a
                    // failed rename leaves the local name as it was.
                    updateSessionName(groupId,groupName);
                    return true;
                }
                return null;
            }
        });
    }

    /**
     * 保存消息列表
     * @param userId
     * @param entities
     */
    public void saveMessages(String userId, List<MessageEntity> entities){
        // Storage creates the table tb_msg_ plus userId if needed and then writes the list; no
        // result is reported.
        dataSource.saveMessages(userId, entities);
    }

    /**
     * 添加消息
     * @param userId
     * @param entity
     */
    public void replaceMessage(String userId,MessageEntity entity){
        // Writes a single message into the same per-user table that saveMessages uses.
        dataSource.replaceMessage(userId, entity);
    }

    /**
     * Sets the session's last message (shown in the session list) and its time
     * @param sessionId
     * @param entity
     */
    public void updateLocalStorageSession(String sessionId,MessageEntity entity) {
        // Fire-and-forget; the list display only changes once the queued write has run.
        dataSource.updateLastMessage(sessionId, entity);
    }

    @Override
    public void updateLocalStorageSession(String sessionId, int roleId){
        dataSource.setRoleId(sessionId, roleId);
    }

    @Override
    public void getCreateTime(String sessionId,OnDataLoadCallBack back){
        // The callback receives the stored value as a Long.
        dataSource.getCreateTime(sessionId, back);
    }

    public void setCreateTime(String sessionId, int createTime,OnDataLoadCallBack back){
        // No @Override: this setter is not part of IMRepository and is reached through
        // updateSessionAnnouncementCreateTime.
        dataSource.setCreateTime(sessionId,createTime,back);
    }

    @Override
    public void setPersonNum(String sessionId, int personNum){
        dataSource.setPersonNum(sessionId,personNum);
    }

    @Override
    public void getPushNum(String sessionId,OnDataLoadCallBack<Integer> back){
        dataSource.getPushNum(sessionId, back);
    }

    @Override
    public void setPushNum(String sessionId, int pushNum){
        dataSource.setPushNum(sessionId,pushNum);
    }

    @Override
    public void deleteChannelSession(String sessionId){
        dataSource.deleteChannelSession(sessionId);
    }

    @Override
    public void updateLocalStorageSessionMsgCount(String sessionId){
        // Resets the stored unread count; despite the name, no message is changed.
        dataSource.clearMessageCount(sessionId);
    }

    public void loadLocalMessages(String userId,OnDataLoadCallBack<List<MessageEntity>> observer){
        // Reads from tb_msg_ plus userId, the table written by saveMessages and replaceMessage.
        dataSource.loadMessages(userId, observer);
    }

    @Override
    public void findSessionByUserId(String userId, OnDataLoadCallBack back){
        dataSource.findSessionByUserId(userId, back);
    }

    public void showSession(String sessionId){
        // Makes a hidden session visible again; no result is reported.
        dataSource.showSession(sessionId);
    }

    @Override
    public void updateRemark(final String userId, String remark, final OnDataLoadCallBack<Boolean> back){
        XZDataAgent.updateRemark(userId, remark, new IRequestCallback.SimpleRequestCallback<Boolean>(back) {
            @Override
            public Object parseResponse(JSONObject object) {
                if(object != null && object.optInt("code") == 200){
                    return true;
                }
                return null;
            }
        });
    }

    @Override
    public void updateLocalSessionName(String sessionId, String name){
        dataSource.updateSessionName(sessionId,name);
    }

    @Override
    public void deleteSessionById(String sessionId,OnDataLoadCallBack<Boolean> back){
        // Removes the session row; the callback receives the storage's Boolean result.
        dataSource.deleteSession(sessionId, back);
    }

    @Override
    public void deleteSession(String id, int isGroup, OnDataLoadCallBack back){
        // isGroup is ignored, so group and private sessions are deleted the same way.
        deleteSessionById(id, back);
    }

    /**
     * From here on, every interface method only forwards to one method above and adds no logic.
     */
    @Override
    public void updateSession(String sessionId){
        showSession(sessionId);
    }

    @Override
    public void loadSessions(String key, OnDataLoadCallBack back){
        loadLocalSessions(key, back);
    }

    @Override
    public void loadSessionsFromServer(String key, OnDataLoadCallBack back){
        loadServerSessions(key, back);
    }

    @Override
    public void saveSession(IMSession session, OnDataLoadCallBack back){
        saveLocalStorageSession(session, back);
    }

    @Override
    public void exitChatRoom(String groupId, OnDataLoadCallBack back){
        leaveGroup(groupId, back);
    }

    @Override
    public void deleteSession(String sessionId, OnDataLoadCallBack back){
        deleteSessionById(sessionId, back);
    }

    @Override
    public void hideSessionByUserId(String userId, OnDataLoadCallBack back){
        hideSession(userId, back);
    }

    @Override
    public void clearSession(String sessionId){
        // Drops the message table named after sessionId.
        clearMessages(sessionId);
    }

    @Override
    public void getChatNotice(String sessionId, OnDataLoadCallBack back){
        loadNotice(sessionId, back);
    }

    @Override
    public void renameGroup(String groupId, String name, OnDataLoadCallBack back){
        updateGroupName(groupId, name, back);
    }

    @Override
    public void saveChatNotice(String sessionId, String notice, OnDataLoadCallBack back){
        saveNotice(sessionId, notice, back);
    }

    @Override
    public void updateSession(String sessionId, String name){
        updateSessionName(sessionId, name);
    }

    @Override
    public void getPersonalChatId(String userId, OnDataLoadCallBack back){
        fetchPersonChatId(userId, back);
    }

    @Override
    public void removeSessionById(String sessionId){
        deleteChannelSession(sessionId);
    }

    @Override
    public void querySessionByUserId(String userId, OnDataLoadCallBack back){
        findSessionByUserId(userId, back);
    }

    @Override
    public void updateSessionVisible(String sessionId){
        showSession(sessionId);
    }

    @Override
    public void updateNickName(String userId, String name, OnDataLoadCallBack back){
        // Goes to the server remark call, not to a local rename.
        updateRemark(userId, name, back);
    }

    @Override
    public void setSessionProperty(String sessionId, String name){
        // Renames the session locally only, with no server call.
        updateLocalSessionName(sessionId, name);
    }

    @Override
    public void updateSessionRoleId(String sessionId, int roleId){
        updateLocalStorageSession(sessionId, roleId);
    }

    @Override
    public void updateSessionPersonNum(String sessionId, int personNum){
        setPersonNum(sessionId, personNum);
    }

    @Override
    public void queryAnnouncementCreateTime(String sessionId, OnDataLoadCallBack back){
        getCreateTime(sessionId, back);
    }

    @Override
    public void updateSessionAnnouncementCreateTime(String sessionId, int createTime, OnDataLoadCallBack back){
        setCreateTime(sessionId, createTime, back);
    }

    @Override
    public void getPushCount(String sessionId, OnDataLoadCallBack<Integer> back){
        getPushNum(sessionId, back);
    }

    @Override
    public void updateSessionPushNum(String sessionId, int pushNum){
        setPushNum(sessionId, pushNum);
    }

    @Override
    public void clearMessageCount(String sessionId){
        updateLocalStorageSessionMsgCount(sessionId);
    }
}

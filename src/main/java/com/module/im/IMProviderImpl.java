/*
 * Routes string command ids from other modules to IM data classes. call compares the id against a
 * fixed set, casts positional arguments out of objects, and forwards them to session, message,
 * friend-list or cache helpers. Many branches build a fresh IMDataRepository for the current user
 * id and use it directly or pass it to IMSessionsUseCase.getInstance. Only a few queries and the
 * last-message branches return a value; other work reports through the OnDataLoadCallBack the
 * caller supplies, or not at all. init must run before call, because every branch that reads
 * context uses the field init sets.
 */
package com.module.im;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.chat.util.ChatUtils;
import com.module.im.circle.repository.IMDataRepository;
import com.module.im.message.contact.data.DataSetting;
import com.module.im.message.contact.data.local.MyFriendDBSource;
import com.module.im.message.contact.data.remote.MyFriendServerSource;
import com.module.im.message.contact.data.remote.NewFriendServerSource;

import java.util.List;

/**
 * ARouter resolves this provider by the path, so callers must use exactly this string.
 */
@Route(path = "/im/ImService")
public class IMProviderImpl implements BaseProvider {

    /**
     * Set by init and null until then; branches that read it before init pass null on to the
     * helpers.
     */
    private Context context;

    /*
    Runs the IM call named by id with the given arguments; returns its result or null.
     */
    @Override
    public Object call(String id, Object... objects) {
        // A null id throws NullPointerException here. Arguments are cast by position without
        // checks, so a wrong type or too few entries throws ClassCastException or
        // ArrayIndexOutOfBoundsException.
        if (id.equals("DataSetting_clear")) {
            DataSetting.clearUpdateTimes(context);
            return null;
        }

        if (id.equals("IMSessionsUseCase_saveLocalStorageSession")){
            // The user id is read at call time, so each call works on the data of whoever is
            // signed in then.
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.saveSession((IMSession)objects[0]);
            return null;
        }

        if (id.equals("NewFriendServerSource_query")) {
            // Uses the application instance rather than the stored context, and passes no
            // callback, so the fetched result is not returned here.
            new NewFriendServerSource(BaseMainApplication.getInstance()).fetchNewFriends(null);
            return null;
        }
        if (id.equals("MyFriendServerSource_query")) {
            new MyFriendServerSource(BaseMainApplication.getInstance()).fetchFriends(null);
            return null;
        }
        if (id.equals("MyFriendDBSource_getPushStatus")) {
            // Returns the raw push state; the _String variant below turns the same value into a
            // Boolean that is true only when it equals 1.
            return new MyFriendDBSource(context).getPushState((String) objects[0]);
        }

        if (id.equals("IMSessionsUseCase_getPushCount")) {

            // Uses the Context overload of getInstance instead of building a repository.
            IMSessionsUseCase.getInstance(context).getPushCount((String) objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionPushNum")) {

            IMSessionsUseCase.getInstance(context).updateSessionPushNum((String) objects[0], (Integer) objects[1]);
            return null;
        }

        // Same save as IMSessionsUseCase_saveLocalStorageSession, but completion is reported
        // through the callback in objects[1].
        if (id.equals("IMSessionsUseCase_saveLocalStorageSession_0")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase.getInstance(imDataRepository).saveSessionWithCallback((IMSession) objects[0],(OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMDataSourceCache_register")) {
            // objects[0] must be an IMSessionModel and is registered in the shared session cache.
            IMDataSourceCache.getInstance().cacheSession((IMSessionModel) objects[0]);
            return null;
        }

        if (id.equals("IMDataRepository_pullLocalInstantMessage")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same work as the _String_callback id below; results arrive only through the
            // callback.
            imDataRepository.loadLocalMessages((String) objects[0],(OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_saveLocalStorageMessage")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same as the _String_Message id further down.
            imDataRepository.replaceMessage((String) objects[0], (MessageEntity) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // The message is passed through preparePreview before it updates the session.
            imDataRepository.updateLocalStorageSession((String) objects[0], ChatUtils.preparePreview((MessageEntity) objects[1]));
            return null;
        }

        if (id.equals("IMDataSourceCache_isExist")) {
            // Returns a Boolean; objects[0] must be boxed as an Integer and objects[1] must be a
            // String.
            return IMDataSourceCache.getInstance().containsSession((Integer) objects[0],(String) objects[1]);
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_2")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // The false flag is passed on to ChatUtils.getLastMessage; the _Message ids use true.
            // Only this id and the _Message one return the new id as a String.
            MessageEntity messageEntity = ChatUtils.getLastMessage((List<MessageEntity>) objects[1],false);
            imDataRepository.updateLocalStorageSession((String) objects[0],messageEntity);
            // The id is returned as text by concatenation, e.g. a msgId of 42 gives "42".
            return messageEntity.getMsgId()+"";
        }

        if (id.equals("IMDataRepository_updateLocalStorageSessionMsgCount")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same as the _MsgCount_String id below.
            imDataRepository.updateLocalStorageSessionMsgCount((String) objects[0]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_String_int")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // (int) on an Object casts to Integer and then unboxes, so passing a Long throws
            // ClassCastException.
            imDataRepository.updateLocalStorageSession((String) objects[0],(int) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_saveLocalStorageSession_IMSession")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Calls saveSessionOnly, unlike the IMSessionsUseCase save ids, which go through the
            // use case.
            imDataRepository.saveSessionOnly((IMSession) objects[0]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_String_ChatUtils")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same lookup as the _2 id with the false flag, but returns null instead of the
            // message id.
            imDataRepository.updateLocalStorageSession((String)objects[0], ChatUtils.getLastMessage((List<MessageEntity>) objects[1],false));
            return null;
        }

        if (id.equals("IMDataRepository_saveLocalStorageMessage_String_List_MessEn")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same as the _String_List_Message id below.
            imDataRepository.saveMessages((String)objects[0],(List<MessageEntity>) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_pullLocalInstantMessage_String_callback")) {
            IMDataRepository
                    imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            imDataRepository.loadLocalMessages((String) objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSession_String_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateSession( (String) objects[0],(String) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_getChatNotice_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.getChatNotice((String)objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateGroupNameByUserId_Stirng_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            // Forwards to renameGroup, with the result sent to the callback in objects[2].
            imSessionsUseCase.renameGroup((String)objects[0],(String) objects[1], (OnDataLoadCallBack) objects[2]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateNickName_String_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateNickName((String)objects[0],(String) objects[1], (OnDataLoadCallBack) objects[2]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateLocalSessionName_String_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateLocalSessionName((String)objects[0],(String) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_saveChatNotice_String_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.saveChatNotice((String)objects[0], (String)objects[1], (OnDataLoadCallBack) objects[2]);
            return null;
        }

        if (id.equals("MyFriendServerSource_deleteFriend_String_callback")) {
            // Uses the stored context, whereas the friend fetch above uses the application
            // instance.
            new MyFriendServerSource(context).deleteFriend((String) objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_deleteSessionById_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.deleteSessionWithCallback((String)objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("MyFriendDBSource_getPushStatus_String")) {
            // Boxes the comparison, so a stored state of 1 gives true and any other value gives
            // false.
            return new MyFriendDBSource(context).getPushState((String) objects[0]) == 1;
        }

        if (id.equals("MyFriendDBSource_updatePushStatus_String_int")) {
            // Passes a null callback, so the caller gets no completion signal.
            new MyFriendDBSource(context).updatePushState((String) objects[0],(int) objects[1],null);
            return null;
        }

        if (id.equals("IMSessionsUseCase_clearSession_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.clearSession((String)objects[0]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_queryAnnouncementCreateTime_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.queryAnnouncementCreateTime((String)objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionAnnouncementCreate_String_Long")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            // objects[1] is the notice time in seconds, an Integer or a Long.
            imSessionsUseCase.updateSessionAnnouncementCreateTime((String)objects[0], ((Number) objects[1]).intValue());
            return null;
        }

        if (id.equals("IMSessionsUseCase_querySessionByUserId_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.querySessionByUserId((String)objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionVisible_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateSessionVisible((String)objects[0]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_getPersonalChatId_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.getPersonalChatId((String)objects[0], (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionPushNum_String_int")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            // Same target as IMSessionsUseCase_updateSessionPushNum, but reached through a
            // repository-backed use case, and it unboxes objects[1] with an int cast.
            imSessionsUseCase.updateSessionPushNum((String)objects[0], (int) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionRoleId_String_int")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateSessionRoleId((String)objects[0], (int) objects[1]);
            return null;
        }

        if (id.equals("IMSessionsUseCase_updateSessionPersonNum_String_int")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            imSessionsUseCase.updateSessionPersonNum((String)objects[0], (int) objects[1]);
            return null;

        }

        if (id.equals("IMSessionsUseCase_exitChatRoom_String_callback")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);
            // The chat id is wrapped in IMSessionsUseCase.Params before the exit request.
            imSessionsUseCase.exitChatRoom(IMSessionsUseCase.Params.of((String)objects[0]), (OnDataLoadCallBack) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());

            // Uses the true flag for getLastMessage, unlike the _2 and _ChatUtils ids.
            MessageEntity messageEntity = ChatUtils.getLastMessage((List<MessageEntity>) objects[1],true);

            imDataRepository.updateLocalStorageSession((String) objects[0], messageEntity);
            // Returns the chosen message's id as a String, as the _2 id does.
            return messageEntity.getMsgId() + "";
        }

        if (id.equals("IMDataRepository_saveLocalStorageMessage_String_Message")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Same as IMDataRepository_saveLocalStorageMessage.
            imDataRepository.replaceMessage((String) objects[0], (MessageEntity) objects[1]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message_Chat_Save")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());

            MessageEntity entity = ChatUtils.preparePreview((MessageEntity) objects[1]);
            imDataRepository.updateLocalStorageSession((String) objects[0], entity);

            // Returns the id of the prepared preview, not of a message picked from a list.
            return entity.getMsgId()+"";
        }

        if (id.equals("IMDataRepository_saveLocalStorageMessage_String_List_Message")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            imDataRepository.saveMessages((String) objects[0], (List<MessageEntity>) objects[1]);

            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSessionMsgCount_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            imDataRepository.updateLocalStorageSessionMsgCount((String) objects[0]);
            return null;
        }

        if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message_Chat_getLastElement")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());

            List<MessageEntity> list = (List<MessageEntity>) objects[1];
            // Same lookup as the _Message id with the true flag, but returns null.
            MessageEntity messageEntity = ChatUtils.getLastMessage(list,true);

            imDataRepository.updateLocalStorageSession((String)objects[0], messageEntity);
            return null;
        }

        if (id.equals("IMSessionsUseCase_deleteSessionById_String")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());

            IMSessionsUseCase imSessionsUseCase = IMSessionsUseCase.getInstance(imDataRepository);

            // Uses removeSessionById with no callback, unlike the _String_callback id.
            imSessionsUseCase.removeSessionById((String)objects[0]);
            return null;
        }

        else {
            // Every matched branch returns, so control reaches this point only for an unknown id.
            // It is logged at verbose level and returns null, the same value most matched branches
            // return.
            Log.v("Testing", "No method id matches " + id);
        }
        return null;
    }

    @Override
    public void init(Context context) {
        // Stores the Context that all later calls pass to the data classes.
        this.context = context;
    }
}

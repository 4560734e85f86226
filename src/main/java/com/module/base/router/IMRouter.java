/*
 * Opens instant-messaging screens through ARouter. Most chat entry points build an IMSessionModel
 * stamped with the current time in seconds and converge on openChatDetail. That method can first
 * hand the session to the IM service through DispatcherUtils, then opens /circle/chat_detail with
 * the session's fields as extras. Single chats use chat type 3 and group chats type 2, while
 * openChatSessionWithType takes both type and role from the caller and skips registration.
 */
package com.module.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.module.arouter.DispatcherUtils;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.message.data.IMSessionModel;

public class IMRouter {

    /**
     * Started for a result with request code 1000, so the calling activity receives the outcome in
     * onActivityResult.
     */
    public static void openAddFriend(Activity context, final String userId) {
        ARouter.getInstance().build("/im/add_friend")
            .withString("user_id", userId)
            .navigation(context, 1000);
    }

    /**
     * Parameters map to extras of other names: selectionUids to groupId, foid to groupName, ext to
     * personNum and roleId to type.
     */
    public static void openGroupCreate(Context context, String selectionUids, String foid, int roleId, int ext) {
        ARouter.getInstance().build("/im/group_create")
            .withString("groupId", selectionUids)
            .withString("groupName", foid)
            .withInt("personNum", ext)
            .withInt("type", roleId)
            .navigation(context);
    }
    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing group chat screen instead of stacking another.
     */
    public static void openGroupChat(Context context){
        Postcard postcard = ARouter.getInstance().build("/im/group_chat");
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation(context);
    }

    /**
     * The peer id goes into userId, not id, and the role is fixed at 3. openChat then registers
     * the session with source 1 and no clearing.
     */
    public static void openChatSession(Context context, String userId, String nickName , String iconUrl) {
        IMSessionModel model = new IMSessionModel();
        model.setUserId(userId);
        model.setUserName(nickName);
        model.setAvatarUrl(iconUrl);
        model.setChatType(3);
        model.setRoleId(3);
        model.setPushDataTime(System.currentTimeMillis()/1000);
        openChat(context, model);
    }

    public static void openGroupChatSession(Context context, String gid, String nickName , String iconUrl, int roleId, int personNum, int fromSource, boolean isNeedClearTask) {
        openGroupChatSessionTyped(context, gid, nickName, iconUrl, roleId, personNum, fromSource, isNeedClearTask, true);
    }

    /**
     * The group id is stored as the session id; isNeedRegisterSession decides whether
     * openChatDetail registers the session first.
     */
    public static void openGroupChatSessionTyped(Context context, String gid, String nickName , String iconUrl, int roleId, int personNum, int fromSource, boolean isNeedClearTask, boolean isNeedRegisterSession) {
        IMSessionModel model = new IMSessionModel();
        model.setId(gid);
        model.setUserName(nickName);
        model.setAvatarUrl(iconUrl);
        model.setChatType(2);
        model.setRoleId(roleId);
        model.setPersonNum(personNum);
        model.setPushDataTime(System.currentTimeMillis()/1000);
        openChatDetail(context, model, fromSource, isNeedClearTask, isNeedRegisterSession);
    }


    public static void openChat(Context context, IMSessionModel model) {
        openChatFrom(context, model, 1, false);
    }
    public static void openChatFrom(Context context, IMSessionModel model, int fromSource, boolean isNeedClearTask) {
        openChatDetail(context, model, fromSource, isNeedClearTask, true);
    }

    public static void openChatDetail(Context context, IMSessionModel sessionModel, int fromSource, boolean isNeedClearTask, boolean isNeedRegisterSession){
        // Passes the session to the IM service under two command names before the screen opens:
        // first the mapped session, then the model itself.
        if (isNeedRegisterSession) {
            DispatcherUtils.callImService("IMSessionsUseCase_saveLocalStorageSession", IMSessionMapper.toSession(sessionModel));
            DispatcherUtils.callImService("IMDataSourceCache_register", sessionModel);
        }
        Postcard postcard = ARouter.getInstance().build("/circle/chat_detail")
                .withString("sessionId", sessionModel.getId())
                .withString("user_id", sessionModel.getUserId())
                .withInt("role_id", sessionModel.getRoleId())
                .withInt("chat_type", sessionModel.getChatType())
                .withInt("personNum", sessionModel.getPersonNum())
                .withString("chat_name", sessionModel.getUserName())
                .withInt("from",fromSource);
        // Android needs NEW_TASK to start an activity from a non-Activity context such as a
        // service or the application.
        if(!(context instanceof Activity))
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // isNeedClearTask adds CLEAR_TOP and SINGLE_TOP, which reuse an existing chat screen and
        // finish those above it; the rest of the task stays.
        if(isNeedClearTask){
            postcard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        postcard.navigation(context);
    }

    /**
     * userId is stored as the session id rather than as userId, and registration is skipped.
     */
    public static void openChatSessionWithType(Context context, String userId, String nickName , String iconUrl, int roleId, int personNum, int chatType, int fromSource, boolean isNeedClearTask) {
        IMSessionModel model = new IMSessionModel();
        model.setId(userId);
        model.setUserName(nickName);
        model.setAvatarUrl(iconUrl);
        model.setChatType(chatType);
        model.setRoleId(roleId);
        model.setPersonNum(personNum);
        model.setPushDataTime(System.currentTimeMillis()/1000);
        openChatDetail(context, model, fromSource, isNeedClearTask, false);
    }
}

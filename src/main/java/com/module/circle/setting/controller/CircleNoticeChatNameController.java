/*
 * Edits a circle's chat room name. readIntent stores the role, circle id and current name from the
 * launching intent. refreshView fills the field, unlocks it only for roles 1 and 2, and sets the
 * screen title. submit asks the IM service to rename the group. On success it updates the local
 * session, notifies group and chat observers, and closes the screen. On error it only hides the
 * loading indicator. setView and readIntent must run before refreshView.
 */
package com.module.circle.setting.controller;

import android.content.Context;
import android.content.Intent;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.circle.R;
import com.module.circle.chat.controller.CircleChatEvent;

import org.json.JSONObject;

public class CircleNoticeChatNameController extends CircleNoticeController {
    private String circleId;
    private String chatName;

    private int roleId;
    private Context context;

    public CircleNoticeChatNameController(Context context){
        this.context=context;
    }

    @Override
    public void submit() {
        saveChatName();
    }

    @Override
    public void readIntent(Intent intent) {
        // A missing extra gives -1, which refreshView treats as read-only.
        this.roleId=intent.getIntExtra("role_id",-1);
        this.circleId=intent.getStringExtra("circle_id");
        this.chatName=intent.getStringExtra("chat_name");
    }

    @Override
    public void refreshView() {
        view.setText(chatName);
        // 角色1、2可编辑
        if(roleId==1 || roleId==2) {
            view.setEditable(true);
        }else{
            view.setEditable(false);
        }
        view.setTitle(context.getResources().getString(R.string.circle_chatroom_name));
    }

    private void saveChatName(){
        // The name is sent as typed, with no trimming or emptiness check, unlike the title and
        // description controllers.
        chatName=view.getText();
        DispatcherUtils.callImService("IMSessionsUseCase_updateGroupNameByUserId_Stirng_String_callback", circleId, chatName, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The reply can arrive after the screen has started closing, so the view is left
                // alone then.
                if(view.isFinishing()){
                    return;
                }
                view.hideLoading();
                DispatcherUtils.callImService("IMSessionsUseCase_updateSession_String_String", circleId, chatName);
                EventEye.notifyObservers("ACTION_GROUP_UPDATE", null, null);
                EventEye.notifyObservers("ACTION_UPDATE_CHAT", null, CircleChatEvent.createChatNameArgs(chatName));

                view.finish();
            }

            @Override
            public void onError(int code, JSONObject msg, String exception) {
                if(view.isFinishing()){
                    return;
                }
                view.hideLoading();
            }
        });
    }
}

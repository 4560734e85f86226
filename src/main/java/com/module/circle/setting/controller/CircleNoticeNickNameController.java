/*
 * Edits the user's nickname in a circle chat. refreshView fills the field with a 50-character
 * limit and sets the title. Unlike the other controllers, it never calls setEditable. submit sends
 * the typed name to the IM service by user id. On success it renames the local session by circle
 * id, notifies observers and closes the screen. On error it shows a failure toast.
 */
package com.module.circle.setting.controller;

import android.content.Context;
import android.content.Intent;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;
import com.module.circle.chat.controller.CircleChatEvent;

import org.json.JSONObject;

public class CircleNoticeNickNameController extends CircleNoticeController {
    private String userId;
    private String userName;
    private String circleId;
    private Context context;



    public CircleNoticeNickNameController(Context context){
        this.context=context;
    }

    @Override
    public void submit() {
        saveNickName();
    }

    @Override
    public void readIntent(Intent intent) {
        this.userId = intent.getStringExtra("user_id");
        this.userName = intent.getStringExtra("user_name");
        this.circleId=intent.getStringExtra("circle_id");
    }

    @Override
    public void refreshView() {
        try {
            // A name that cannot be set under this limit lands in the catch block.
            view.setMaxLength(50);
            view.setText(userName);
        } catch (Exception e) {
            // 设置失败时放宽长度限制后重试
            LogFactory.createLog(CircleNoticeNickNameController.class.getSimpleName()).e("Set Edittext wrong:" + e.toString());
            // The limit becomes at least 100, or the length plus 2. A 120-character name gives
            // 122, and null gives 100.
            view.setMaxLength(Math.max(userName!=null?userName.length()+2:0, 100));
            view.setText(userName);
        }
        view.setTitle(context.getResources().getString(R.string.circle_chatroom_visite_person_nickname));
    }

    private void saveNickName(){
        userName = view.getText();
        // The remote update is keyed by user id, while the local session update on success is
        // keyed by circle id.
        DispatcherUtils.callImService("IMSessionsUseCase_updateNickName_String_String_callback", userId, userName, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (view.isFinishing()){
                    return;
                }
                DispatcherUtils.callImService("IMSessionsUseCase_updateLocalSessionName_String_String",circleId,userName);
                EventEye.notifyObservers("ACTION_UPDATE_NICKNAME", null, CircleChatEvent.createNicknameArgs(userName));

                view.hideLoading();
                view.finish();
                // The contact change is announced after finish is requested, so observers run
                // while the screen is closing.
                EventEye.notifyObservers("ACTION_CONTACT_CHANGED", null, null);
            }

            @Override
            public void onError(int code, JSONObject msg, String exception) {
                // Only this path checks for a null view before touching it.
                if (view==null || view.isFinishing()){
                    return;
                }
                view.hideLoading();
                CircleUtil.showFailedToast(context);
            }
        });
    }

}

/*
 * Edits a circle's public notice. Unlike the other controllers, the current text is not passed in
 * the intent; refreshView fetches it from the IM service. It shows it or a placeholder, unlocks
 * the field only for roles 1 and 2, and sets the title. submit saves the field content and closes
 * the screen on success, or shows a failure toast on error.
 */
package com.module.circle.setting.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;

import org.json.JSONObject;

public class CircleNoticePublicController extends CircleNoticeController {
    private String circleId;
    private final Context context;
    private int roleId;


    public CircleNoticePublicController(Context context){
        this.context=context;
    }


    @Override
    public void submit() {
        saveNotice();
    }

    @Override
    public void readIntent(Intent intent) {
        this.circleId = intent.getStringExtra("circle_id");
        this.roleId = intent.getIntExtra("role_id", -1);
    }

    @Override
    public void refreshView() {
        // The fetch is asynchronous: editability and title are set immediately, and the text
        // arrives later in the callback.
        loadNotice();
        // 角色1、2可编辑
        if (roleId == 1 || roleId == 2) {
            view.setEditable(true);
        } else {
            view.setEditable(false);
        }
        view.setTitle(context.getResources().getString(R.string.circle_chatroom_publish));
    }


    private void loadNotice(){
        DispatcherUtils.callImService("IMSessionsUseCase_getChatNotice_String_callback", this.circleId,
                new OnDataLoadCallBack<ChatNotice>() {
                    @Override
                    public void onSuccess(ChatNotice notice) {
                        // An empty notice is shown as placeholder text. That placeholder stays in
                        // the field, and saveNotice sends it as an empty notice.
                        String content = notice.content;
                        if(!TextUtils.isEmpty(content)) {
                            view.setText(content);
                        } else {
                            view.setText(context.getString(R.string.circle_no_public_data));
                        }
                    }

                    @Override
                    public void onError(int code, JSONObject msg, String exception) {
                        // On a failed fetch the field keeps whatever it held, and only a toast is
                        // shown.
                        CircleUtil.showFailedToast(context);
                    }
                });
    }


    /**
     * The content is sent as entered, except that the placeholder text is sent as empty,
     * with no trimming or emptiness check.
     */
    private void saveNotice(){
        String content=view.getText();
        if (TextUtils.equals(content, context.getString(R.string.circle_no_public_data))) {
            content = "";
        }
        DispatcherUtils.callImService("IMSessionsUseCase_saveChatNotice_String_String_callback", circleId, content, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

                if (view.isFinishing()){
                    return;
                }
                view.hideLoading();
                // The result of the save call is not inspected; any success callback closes the
                // screen.
                view.finish();
            }

            @Override
            public void onError(int code, JSONObject msg, String exception) {
                view.hideLoading();
                CircleUtil.showFailedToast(context);
            }
        });
    }
}

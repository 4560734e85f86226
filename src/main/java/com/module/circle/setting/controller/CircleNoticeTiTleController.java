/*
 * Edits a circle's title. readIntent stores the role, circle id and current title. refreshView
 * unlocks the field only for roles 1 and 2 and fills it, setting no screen title or length limit.
 * submit strips replacement characters, skips blank input, and updates the circle through
 * XZDataAgent. On success it updates the cached circle and IM session name, notifies group and
 * chat observers, and returns the title to the caller as RESULT_OK. A false result or an error
 * only hides the loading indicator.
 */
package com.module.circle.setting.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.chat.controller.CircleChatEvent;

import org.json.JSONObject;

public class CircleNoticeTiTleController extends CircleNoticeController {
    private String circleId;
    private String title;

    private int roleId;
    private Context context;

    public CircleNoticeTiTleController(Context context){
        this.context=context;
    }

    @Override
    public void submit() {
        saveTitle();
    }

    @Override
    public void readIntent(Intent intent) {
        // A missing role extra gives -1, which leaves the field read-only.
        this.roleId=intent.getIntExtra("role_id",-1);
        this.circleId=intent.getStringExtra("circle_id");
        this.title=intent.getStringExtra("circle_title");
    }

    @Override
    public void refreshView() {
        // 角色1、2可编辑
        if(roleId==1 || roleId==2) {
            view.setEditable(true);
        }else{
            view.setEditable(false);
        }
        view.setText(title);

    }

    private void saveTitle(){
        // Removes U+FFFD replacement characters before the blank check, so text made only of them
        // counts as empty.
        title = view.getText().replace("\ufffd", "");
                            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Change_title_confirm_button");
                            // A whitespace-only title returns without a request or an
                            // analytics-free path: the event above is logged first either way.
                            if(TextUtils.isEmpty(title.trim())){
                                return;
                            }

                            // The title goes in the second argument with a null description, the
                            // reverse of the description controller's call.
                            XZDataAgent.updateCircle(circleId, title, null,
                                    0, null, 0, null, new OnDataLoadCallBack<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean data) {
                                            if(view.isFinishing()){
                                                return;
                                            }
                                            // A false result means the server declined the change,
                                            // so nothing is cached or broadcast and the screen
                                            // stays open.
                                            if(data){
                                                CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
                                                // Without a cached circle, only the cache update and
                                                // info broadcast are skipped; the session rename and
                                                // chat events still run.
                                                if (circle != null) {
                                                    circle.setTitle(title);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("CIRCLE_ID", circleId);
                                                    bundle.putString("CIRCLE_TITLE", title);
                                                    EventEye.notifyObservers("CIRCLE_UPDATE_CIRCLE_INFO", null, bundle);
                                                }
                                                // Circle title and chat session name are kept in
                                                // step, so renaming the circle also renames its
                                                // chat.
                                                DispatcherUtils.callImService("IMSessionsUseCase_updateSession_String_String", circleId, title);
                                                // 刷新圈聊记录
                                                EventEye.notifyObservers("ACTION_GROUP_UPDATE", null, null);
                                                EventEye.notifyObservers("ACTION_UPDATE_CHAT", null, CircleChatEvent.createChatNameArgs(title));

                                                Intent resultIntent=new Intent();
                                                // Uses the same key that readIntent reads, so the
                                                // caller can feed the new title back in.
                                                resultIntent.putExtra("circle_title",title);
                                                // The loading indicator is hidden before the result
                                                // is set, because setResultAndFinish may close the screen.
                                                view.hideLoading();
                                                view.setResultAndFinish(Activity.RESULT_OK,resultIntent);
                                            }else{
                                                view.hideLoading();
                                            }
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

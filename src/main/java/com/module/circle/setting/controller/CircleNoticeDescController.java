/*
 * Edits a circle's description. refreshView fills the field with a 150-character limit and unlocks
 * it only for roles 1 and 2. submit strips replacement characters and sends non-blank text through
 * XZDataAgent.updateCircle. On success it updates the cached circle, broadcasts the change, and
 * returns the new text to the caller as RESULT_OK. A false result or an error only hides the
 * loading indicator.
 */
package com.module.circle.setting.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;

import org.json.JSONObject;

public class CircleNoticeDescController extends CircleNoticeController {
    private String circleId;
    private String desc;

    private int roleId;
    private Context context;

    public CircleNoticeDescController(Context context){
        this.context=context;
    }

    @Override
    public void submit() {
        saveDesc();
    }

    @Override
    public void readIntent(Intent intent) {
        this.roleId=intent.getIntExtra("role_id",-1);
        this.circleId=intent.getStringExtra("circle_id");
        this.desc=intent.getStringExtra("circle_desc");
    }

    @Override
    public void refreshView() {
        try{
            // Text that cannot be set under this limit lands in the catch block, which widens the
            // limit.
            view.setMaxLength(150);
            view.setText(desc);
        }catch(Exception e){
            // 设置失败时放宽长度限制后重试
            view.setMaxLength(999999);
            LogFactory.createLog(CircleNoticeDescController.class.getSimpleName()).e("Set Edittext wrong:" + e.toString());
            // The limit becomes at least 300, or the text length plus 2 if that is larger. A
            // 400-character description gives 402, a 200-character one gives 300, and null gives
            // 300.
            view.setMaxLength(Math.max(desc!=null?desc.length()+2:0,300));
            view.setText(desc);
        }
        // 角色1、2可编辑
        if(roleId==1 || roleId==2) {
            view.setEditable(true);
        }else{
            view.setEditable(false);
        }

    }

    private void saveDesc(){
        // Removes U+FFFD replacement characters before the text is checked and sent.
        desc = view.getText().replace("\ufffd", "");
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Change_introduction_confirm_button");
        // Blank or whitespace-only text returns without a request, so the screen stays open.
        if(TextUtils.isEmpty(desc.trim())){
            return;
        }

        // The description goes in the third argument; the title slot is null, so the title is not
        // set by this call.
        XZDataAgent.updateCircle(circleId, null, desc,
                0, null, 0, null,
                new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if(view.isFinishing()){
                            return;
                        }
                        if(data){
                            // If the circle is not cached, no update is broadcast, but the result
                            // is still returned to the caller.
                            CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
                            if (circle != null) {
                                circle.setDescription(desc);
                                Bundle bundle = new Bundle();
                                bundle.putString("CIRCLE_ID", circleId);
                                bundle.putString("CIRCLE_DESC", desc);
                                EventEye.notifyObservers("CIRCLE_UPDATE_CIRCLE_INFO", null, bundle);

                            }
                            Intent resultIntent=new Intent();
                            // Uses the same key that readIntent reads, so the caller can pass it
                            // back in later.
                            resultIntent.putExtra("circle_desc",desc);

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

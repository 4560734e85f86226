/*
 * A routed provider that exposes task operations by string method ID through call(). Many IDs only
 * set or clear static flags in IntegrationUtil. Others send network requests: "get_task_info"
 * fetches task info, and "commentTask" finishes daily task "7". Some IDs show reward, fallback or
 * login-reminder toasts, share and copy an invite code, or return whether a task is available.
 * Arguments are positional and cast without type checks. An unmatched ID is logged, and most IDs
 * return null.
 */
package com.module.integration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;
import com.module.integration.net.NetImpl;
import com.module.integration.util.IntegrationMgr;
import com.module.integration.util.IntegrationToastUtils;
import com.module.integration.util.IntegrationUtil;

import org.json.JSONObject;

@Route(path = "/integration/IntegrationService")
public class IntegrationProviderImpl implements BaseProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public Object call(String methodID, Object... params) {
        Log.v("Testing", "methodId " + methodID + " args " + params.length);
        if ("get_task_info".equals(methodID)){
            // On success the parsed TaskInfo fills its item list through buildItemList. On error
            // only the pending-toast flag is cleared.
            NetImpl.requestWithParam("5", new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return TaskInfo.parseTaskInfo(jsonObject);
                }

                @Override
                public void onResult(Result result) {
                    if(result != null && result.getData() instanceof TaskInfo) {
                        TaskInfo taskInfo = (TaskInfo) result.getData();
                        TaskInfo.buildItemList(taskInfo);
                    }
                }

                @Override
                public void onError(int errCode, JSONObject json, String errMsg) {
                    IntegrationUtil.hasPendingTaskToast = false;
                }
            });
        }else if ("shareTaskSuccess".equals(methodID)){
            IntegrationUtil.showPendingDailyTaskToast();
        }else if ("reset".equals(methodID)){
            IntegrationUtil.hasPendingTaskToast = false;
            IntegrationUtil.isDailyTaskSyncing = false;
            // "reset" clears all three task-state flags at once.
            IntegrationUtil.isInitialTaskPending = false;
        }else if ("hasRefreshedTaskFragment".equals(methodID)){
            // params[0] is unboxed here, so a null or non-Boolean argument throws out of call().
            IntegrationUtil.hasPendingTaskToast = (boolean) params[0];
        }else if ("TOAST_READ_FINISH".equals(methodID)) {
            // Both flags are cleared even when task toasts are turned off. The bundle's task_id
            // and task_type default to "", and the toast appears only when a reward text is found.
            IntegrationUtil.isDailyTaskSyncing = false;
            IntegrationUtil.hasPendingTaskToast = false;
            if (IntegrationUtil.isTaskToastEnabled()){
                Bundle extra = (Bundle) params[0];
                if (extra != null) {
                    String rewardText = IntegrationUtil.getTaskRewardText(extra.getString("task_id", ""), extra.getString("task_type", ""));
                    if (!TextUtils.isEmpty(rewardText)) {
                        IntegrationToastUtils.showToast(BaseMainApplication.getInstance(), rewardText);
                    }
                }
            }
        }else if ("commentTask".equals(methodID)){
            // Arguments in order: the comment text, a fallback toast text, and the id of the task
            // the comment refers to.
            String commentText = (String) params[0];
            String toastString = (String) params[1];
            String referTaskId = (String) params[2];
            // The current activity can be null. The toast branches below then use the application
            // context, while the async callbacks check it first.
            final Context context = BaseMainApplication.getInstance().getCurrentActivityUnchecked();
            // If the task is not available, no request is made and no toast is shown.
            if (IntegrationUtil.isTaskAvailable("task_commend", referTaskId)) {
            	TaskInfoDaily taskInfoDaily = TaskInfo.getInstance().findDailyTask("7");
                if (taskInfoDaily != null) {
                    // The trimmed length must reach ruleLength. Example: with a ruleLength of 10,
                    // "  nice  " trims to 4 characters, so only the fallback toast is shown.
                    if (commentText.trim().length() >= taskInfoDaily.ruleLength) {
                        XZDataAgent.finishTask("7", new IRequestCallback() {
                            @Override
                            public Object parseResponse(JSONObject jsonObject) {
                                return TaskInfo.getInstance();
                            }
    
                            @Override
                            public void onResult(Result result) {
                                // Both callbacks do nothing if there was no current activity or it
                                // is finishing.
                                if(context == null || ((Activity)context).isFinishing()) { 
                                    return;
                                }
                                if (IntegrationUtil.isTaskToastEnabled()) {
                                    String rewardText = IntegrationUtil.getTaskRewardText("7", "4");
                                    if (!TextUtils.isEmpty(rewardText)) {
                                        IntegrationToastUtils.showToast(BaseMainApplication.getInstance(), rewardText);
                                    }
                                } else {
                                    ToastUtils.showShort(context.getApplicationContext(), toastString);
                                }
                                // The commend is recorded for referTaskId before the sync and
                                // pending-toast flags are cleared.
                                IntegrationUtil.markCommendDone(referTaskId);
                                IntegrationUtil.isDailyTaskSyncing = false;
                                IntegrationUtil.hasPendingTaskToast = false;
    
                            }
    
                            @Override
                            public void onError(int errCode, JSONObject json, String errMsg) {
                                if(context == null || ((Activity)context).isFinishing()) {
                                    return;
                                }
                                // A failed finish request shows the fallback toast instead of a
                                // reward.
                                ToastUtils.showShort(context.getApplicationContext(), toastString);
                            }
                        });
                    } else {
                        ToastUtils.showShort(BaseMainApplication.getInstance(), toastString);
                    }
                } else {
                    ToastUtils.showShort(BaseMainApplication.getInstance(), toastString);
                }
            }

        }else if ("clearTableForTask".equals(methodID)){
            IntegrationUtil.clearDailyTaskRecords();
        }else if ("updateTaskCenterInfo".equals(methodID)){
            IntegrationMgr.syncTaskCenter();
        }else if ("isShared".equals(methodID)){
            IntegrationUtil.isDailyTaskPending = (boolean) params[0];
        }else if ("getFromSatisfy".equals(methodID)){
            // Returns a Boolean from the resource check.
            return IntegrationUtil.isNotExcludedResource((String)params[0]);
        }else if ("integration_task_to_login_toast".equals(methodID)){
            // isSharePending stops a repeat in this process. The stored count caps the toast at
            // three showings in total: a stored count of 2 shows it and stores 3, and any later
            // call shows nothing. The flag is set even when the toast is skipped.
            if (IntegrationUtil.isSharePending) return null;
            int showCount = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), "integration_task_to_login_toast", 0);
            if (showCount < 3) {
                Context context = BaseMainApplication.getInstance().getCurrentActivityUnchecked();
                if (context == null) context = BaseMainApplication.getInstance();
                ToastUtils.show(context, context.getResources().getString(R.string.integration_task_to_login), Toast.LENGTH_LONG);
                // The pre-increment stores the count including this showing, and the write happens
                // asynchronously.
                SharedPreferenceStorage.putIntAsync(BaseMainApplication.getInstance(), "integration_task_to_login_toast", ++showCount);
            }
            IntegrationUtil.isSharePending = true;
        }else if ("isFinishTask3".equals(methodID)){
            // "isFinishTask3" and "isFinishTask" ask about different task keys for the same id
            // argument.
            return IntegrationUtil.isTaskAvailable("task_read_3", (String)params[0]);
        }else if ("isFinishTask".equals(methodID)){
        	return IntegrationUtil.isTaskAvailable("task_read_1", (String)params[0]);
        }else if ("shareInviteCode".equals(methodID)){
        	// The current activity, which may be null, is used first to share the invite and then
        	// to copy the code.
        	Activity context = BaseMainApplication.getInstance().getCurrentActivityUnchecked();
            IntegrationUtil.shareInvite(context,(String)params[0],(String)params[1]);
            IntegrationUtil.copyInviteCode(context,(String)params[0]);
        }else if ("share".equals(methodID)){
            // The share id is stored before the check, and isDailyTaskPending takes the check's
            // result.
            IntegrationUtil.pendingShareTaskId = (String) params[0];
        	boolean isTaskAvailable = IntegrationUtil.isTaskAvailable("task_share",(String) params[0]);
        	IntegrationUtil.isDailyTaskPending = isTaskAvailable;
    	}else {
            // No match: logs the ID and falls through to return null.
            Log.v("Testing", "No method id matches " + methodID);
        }
        return null;
    }

}

/*
 * Refreshes the task-center data, then completes initial task "1" when it is still open.
 * syncTaskCenter requests task info for app id "5" through NetImpl, and a parsed TaskInfo leads to
 * completeInitialTask, which calls XZDataAgent.finishTask for the logged-in user. The static
 * isSyncing flag blocks overlapping syncs: it is set before the request and cleared on every path
 * the callbacks reach. Each of those paths also posts ACTION_ON_UPDATE_TASK_CENTER_INFO through
 * EventEye.
 */
package com.module.integration.util;

import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.common.CommonUtil;
import com.module.base.user.model.User;
import com.module.integration.net.NetImpl;

import org.json.JSONObject;

public class IntegrationMgr {

    private static final String TAG = IntegrationMgr.class.getSimpleName();

    /**
     * Shared between the request and its callbacks; while true, further requestTaskInfo calls
     * return without sending.
     */
    private static boolean isSyncing = false;

    static void refreshTaskInfo() {
        completeInitialTask();
    }

    /**
     * 立即拉取任务数据
     */
    public static void syncTaskCenter() {
        requestTaskInfo("5");
    }

    private static void requestTaskInfo(String appId) {
        // When CommonUtil.isNoticias() is false, nothing is sent and isSyncing is not touched.
        if (!CommonUtil.isNoticias()) {
            return;
        }
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        NetImpl.requestWithParam(appId, new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject json) {
                // The parsed TaskInfo becomes the result data that onResult checks with
                // instanceof.
                return TaskInfo.parseTaskInfo(json);
            }

            @Override
            public void onResult(Result result) {
                if (result != null && result.getData() instanceof TaskInfo) {
                    // Success does not clear isSyncing here, because completeInitialTask clears it
                    // on each of its exits.
                    refreshTaskInfo();
                } else {
                    EventEye.notifyObservers("ACTION_ON_UPDATE_TASK_CENTER_INFO", null, null);
                    isSyncing = false;
                }
            }

            @Override
            public void onError(int i, JSONObject json, String msg) {
                EventEye.notifyObservers("ACTION_ON_UPDATE_TASK_CENTER_INFO", null, null);
                isSyncing = false;
            }

        });
    }

    private static void completeInitialTask() {
        User user = PiAccountManager.getInstance(BaseMainApplication.getInstance(), TAG).getUser();
        if (user != null) {
            String taskId = "1";
            // Only an initial task that exists and is not yet finished is submitted; otherwise
            // control falls through to the notify-and-reset at the end.
            final TaskInfoInitial taskInfoInitial = TaskInfo.getInstance().findInitialTask(taskId);
            if (taskInfoInitial != null && !taskInfoInitial.isFinish) {
                XZDataAgent.finishTask(taskId, new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject json) {
                        return json.optInt("code") == 200;
                    }

                    @Override
                    public void onResult(Result result) {
                        // Marked finished locally as soon as a result arrives, without reading the
                        // boolean that parseResponse produced, so a later refresh does not submit
                        // it again.
                        taskInfoInitial.isFinish = true;
                        // The reward text comes from initial-task entry "1" with type "3"; an
                        // empty text shows no toast.
                        String text = IntegrationUtil.getTaskRewardText("1", "3");
                        if (!TextUtils.isEmpty(text)) {
                            IntegrationToastUtils.showToast(BaseMainApplication.getInstance(), text);
                        }

                        EventEye.notifyObservers("ACTION_ON_UPDATE_ACCOUNT", null, null);
                        EventEye.notifyObservers("ACTION_ON_UPDATE_TASK_CENTER_INFO", null, null);
                        isSyncing = false;
                    }

                    @Override
                    public void onError(int code, JSONObject json, String msg) {
                        EventEye.notifyObservers("ACTION_ON_UPDATE_TASK_CENTER_INFO", null, null);
                        isSyncing = false;
                    }
                });

                // Returning here leaves the reset to the finishTask callbacks.
                return;
            }
        }

        EventEye.notifyObservers("ACTION_ON_UPDATE_TASK_CENTER_INFO", null, null);
        isSyncing = false;
    }
}

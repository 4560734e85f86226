/*
 * Keeps the per-day bookkeeping for reading, commenting and sharing tasks, and builds the reward
 * texts shown for them. The eligibility checks in isTaskAvailable read and write timestamps and
 * counters in shared preferences, keyed by task code and info id. clearDailyTaskRecords wipes
 * those stores once a new day is seen. Reward texts combine getTaskToastText with the gold or
 * amount of the matching TaskInfo entry. Public static flags carry state between callers; for
 * example, showPendingDailyTaskToast consumes isDailyTaskPending and pendingShareTaskId,
 * submitting daily task "8" and then recording the share.
 */
package com.module.integration.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.common.ShareUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.NewsSharedDialog;
import com.module.base.user.model.User;
import com.module.integration.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class IntegrationUtil {

    /**
     * Reset to false after the task "8" submission returns a result and after the invite dialog is
     * shown.
     */
    public static boolean isDailyTaskSyncing = false;
    /**
     * Info id whose share is recorded with markShareDone once the task "8" submission returns a
     * result; it is emptied afterwards.
     */
    public static String pendingShareTaskId = "";
    /**
     * Checked and cleared by showPendingDailyTaskToast.
     */
    public static boolean isDailyTaskPending = false;
    public static boolean isSharePending = false;
    public static boolean isInitialTaskPending = false;
    /**
     * Cleared when the task "8" submission returns a result.
     */
    public static boolean hasPendingTaskToast = false;

    /**
     * Submits daily task "8" when isDailyTaskPending is set; on a result it shows the reward toast
     * and records the pending share. The toast text is built before the call: the share prefix
     * from getTaskToastText("8"), then gold with the points unit for type 2, or amount with the
     * money unit for type 1.
     */
    public static void showPendingDailyTaskToast() {
        if (IntegrationUtil.isDailyTaskPending) {
            // The flag is cleared before anything else, so a second call while the request is in
            // flight does nothing, and a missing task or unknown type also drops the pending
            // state.
            IntegrationUtil.isDailyTaskPending = false;
            TaskInfoDaily taskInfoDaily;
            taskInfoDaily = TaskInfo.getInstance().findDailyTask("8");
            if (taskInfoDaily != null) {
                String toastText = null;
                // type 2 为积分奖励，type 1 为现金奖励
                if (2 == taskInfoDaily.type) {
                    toastText = getTaskToastText("8") + taskInfoDaily.gold + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_ir);
                } else if (1 == taskInfoDaily.type) {
                    toastText = getTaskToastText("8") + taskInfoDaily.amount + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_moneys);
                }
                // For a type other than 1 or 2 the text stays null and the task is not submitted.
                if (!TextUtils.isEmpty(toastText)) {
                    // A final copy is needed for the anonymous callback to capture.
                    final String finalToastText = toastText;
                    XZDataAgent.finishTask("8", new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject json) {
                            return json;
                        }

                        @Override
                        public void onResult(Result result) {
                            isDailyTaskSyncing = false;
                            hasPendingTaskToast = false;
                            // The toast is shown only while task toasts are on; the share is
                            // recorded either way.
                            if (isTaskToastEnabled()) {
                                IntegrationToastUtils.showToast(BaseMainApplication.getInstance(), finalToastText);
                            }
                            // Clearing the id after marking stops a later result from recording
                            // the same info id a second time.
                            if (!TextUtils.isEmpty(pendingShareTaskId)) {
                                markShareDone(pendingShareTaskId);
                                pendingShareTaskId = "";
                            }

                        }

                        @Override
                        public void onError(int i, JSONObject json, String msg) {

                        }
                    });

                }
            }
        }
    }

    /**
     * 设置是否开启任务气泡通知
     */
    public static void setTaskToastEnabled(boolean isEnabled) {
        // Stored under "switch_task_toast", which isTaskToastEnabled reads.
        SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance().getApplicationContext(), "switch_task_toast", isEnabled);
    }

    /**
     * 任务气泡通知用户开关
     */
    public static boolean isTaskToastEnabled() {
        // Defaults to true, so toasts are on until the user turns them off.
        return SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "switch_task_toast", true);
    }

    /**
     * 判断任务完成一次是否有效
     */
    public static boolean isTaskAvailable(String taskCode, String infoId) {
        // taskCode must not be null, since a switch on a null String throws NullPointerException;
        // any code not listed counts as available.
        switch (taskCode) {
            case "task_read_1":
                return canReadTask1(infoId);
            case "task_read_3":
                return canReadTask3(infoId);
            case "task_commend":
                return canCommend(infoId);
            case "task_share":
                return canShare(infoId);
            default:
                return true;
        }
    }

    /**
     * 同一条资讯每天只算一次
     */
    private static boolean canReadTask1(String infoId) {
        // Timestamps live in a store named after the task code, keyed by info id. For example, the
        // first read of an item stores now and returns true, and a second read of it on the same
        // day returns false. The stored time is not updated on later reads.
        long time = SharedPreferenceHelp.getLongFromSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_1", infoId, 0L);
        if (time > 0) {
            return !DatesUtils.areSameDayMill(time, System.currentTimeMillis());
        } else {
            SharedPreferenceHelp.saveLongToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_1", infoId, System.currentTimeMillis());
            return true;
        }
    }

    /**
     * 每天阅读不同资讯的条数达到任务要求才有效
     */
    private static boolean canReadTask3(String infoId) {
        // The read target comes from initial task "4"; when that task is missing or already
        // finished, the check returns false.
        final int DAILY_READ_TYPE = 4;
        TaskInfoInitial taskInfoInitial = TaskInfo.getInstance().findInitialTask(String.valueOf(DAILY_READ_TYPE));
        if (taskInfoInitial != null && !taskInfoInitial.isFinish) {
            int currentNum = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance().getApplicationContext(), "task_read_3", 0);
            // Once the count has reached ruleReadNumber, every call returns true without recording
            // the item.
            if (currentNum >= taskInfoInitial.ruleReadNumber) {
                return true;
            } else if (currentNum < taskInfoInitial.ruleReadNumber) {
                // Only an info id not seen before raises the count. For example, with
                // ruleReadNumber 3 and count 2, a new id stores its time, raises the count to 3
                // and returns true. A repeat of a seen id returns false while the count is below
                // 3.
                if (SharedPreferenceHelp.getLongFromSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_3", infoId, 0L) == 0) {
                    SharedPreferenceHelp.saveLongToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_3", infoId, System.currentTimeMillis());

                    SharedPreferenceStorage.putInt(BaseMainApplication.getInstance().getApplicationContext(), "task_read_3", ++currentNum);
                    if (currentNum >= taskInfoInitial.ruleReadNumber) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 每天任意一条资讯评论只算一次
     */
    private static boolean canCommend(String infoId) {
        // This only reads; the time is written by markCommendDone, so the same item stays
        // available until that is called.
        long time = SharedPreferenceHelp.getLongFromSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_commend", infoId, 0L);
        if (time > 0) {
            return !DatesUtils.areSameDayMill(time, System.currentTimeMillis());
        } else {
            return true;
        }
    }

    public static void markCommendDone(String infoId) {
        SharedPreferenceHelp.saveLongToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_commend", infoId, System.currentTimeMillis());
    }

    /**
     * 每天任意一条资讯分享只算一次
     */
    private static boolean canShare(String infoId) {
        // Same rule as canCommend, in the "task_share" store; markShareDone records the time.
        long time = SharedPreferenceHelp.getLongFromSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_share", infoId, 0L);
        if (time > 0) {
            return !DatesUtils.areSameDayMill(time, System.currentTimeMillis());
        } else {
            return true;
        }
    }

    public static void markShareDone(String infoId) {
        SharedPreferenceHelp.saveLongToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_share", infoId, System.currentTimeMillis());
    }

    /**
     * 获得上次完成该任务的时间
     */
    public static long getLastCompleteTime(String taskId) {
        // The key is the task id followed by a fixed suffix, so task "11" is read from
        // "11last_complete_time" in the IntegrationTask store; 0 is returned when nothing is
        // stored.
        return SharedPreferenceHelp.getLongFromSharedPreference(BaseMainApplication.getInstance(), "IntegrationTask", taskId + "last_complete_time", 0L);
    }

    /**
     * 记录该任务的完成时间
     */
    public static void saveLastCompleteTime(String taskId, long millis) {
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(BaseMainApplication.getInstance(), "IntegrationTask", taskId + "last_complete_time", millis);
    }

    /**
     * 获得任务当天完成的次数
     */
    public static int getDailyCompleteCount(String taskId) {
        // Same store as the completion time, with the key built as taskId +
        // "taily_complete_count". It returns 0 when absent, and clearDailyTaskRecords wipes it.
        return SharedPreferenceHelp.getIntFromSharedPreference(BaseMainApplication.getInstance(), "IntegrationTask", taskId + "taily_complete_count", 0);
    }

    /**
     * 记录任务当天完成的次数
     */
    public static void saveDailyCompleteCount(String taskId, int count) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(BaseMainApplication.getInstance(), "IntegrationTask", taskId + "taily_complete_count", count);
    }

    /**
     * 获取任务的金币金额 新手任务type=3，每日任务type=4
     */
    public static String getTaskRewardText(String taskId, String type) {
        // Returns "" when the task is not found, when its reward type is neither 1 nor 2, or when
        // type is neither "3" nor "4"; a null type throws. For example, daily task "7" with type 2
        // and gold 10 gives the comment prefix, then "10", a space and the points unit string.
        String toastText = "";
        switch (type) {
            case "3":
                TaskInfoInitial taskInfoInitial;
                taskInfoInitial = TaskInfo.getInstance().findInitialTask(taskId);
                if (taskInfoInitial != null) {
                    if (2 == taskInfoInitial.type) {
                        toastText = getTaskToastText(taskId) + taskInfoInitial.gold + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_ir);
                    } else if (1 == taskInfoInitial.type) {
                        toastText = getTaskToastText(taskId) + taskInfoInitial.amount + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_moneys);
                    }
                }
                break;
            case "4":
                TaskInfoDaily taskInfoDaily;
                taskInfoDaily = TaskInfo.getInstance().findDailyTask(taskId);
                if (taskInfoDaily != null) {
                    if (2 == taskInfoDaily.type) {
                        toastText = getTaskToastText(taskId) + taskInfoDaily.gold + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_ir);
                    } else if (1 == taskInfoDaily.type) {
                        toastText = getTaskToastText(taskId) + taskInfoDaily.amount + " " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_moneys);
                    }
                }
                break;
        }
        return toastText;
    }

    public static String getTaskDescText() {
        StringBuilder sb = new StringBuilder();
        // signDays is 1-based. For example, signDays 3 reads dayMoneyList.get(2). A value outside the
        // list adds nothing, and the description is formatted with an empty string.
        int signGoldSize = TaskInfo.getInstance().taskInfoSign.dayMoneyList.size();
        int num = TaskInfo.getInstance().taskInfoSign.signDays - 1;
        if (TaskInfo.getInstance().taskInfoSign.signDays > 0 && signGoldSize > num && num >= 0) {
            sb.append("+");
            sb.append(TaskInfo.getInstance().taskInfoSign.dayMoneyList.get(num));
            // The unit follows taskInfoSign.type: 1 adds the money unit, 2 adds the points unit,
            // and any other value adds none.
            if (1 == TaskInfo.getInstance().taskInfoSign.type) {
                sb.append(" " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_moneys));
            } else if (2 == TaskInfo.getInstance().taskInfoSign.type) {
                sb.append(" " + BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_task_ir));
            }

        }
        // The built text, possibly empty, is the argument passed to the description format string.
        return String.format(BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_dialog_desc_tv), sb.toString());
    }

    /**
     * 检查此 resourceId 是否属于排除的 resourceId
     */
    public static boolean isNotExcludedResource(String resourceId) {
        // Returns false only for the eight listed ids and true for any other value, including
        // null, since equals called on a literal never throws.
        return !("0x0106ff".equals(resourceId)
                || "0x018131".equals(resourceId)
                || "0x018100".equals(resourceId)
                || "0x010521".equals(resourceId)
                || "0x010126".equals(resourceId)
                || "0x010125".equals(resourceId)
                || "0x01010b".equals(resourceId)
                || "0x01100b".equals(resourceId)
        );
    }

    /**
     * 每天重置阅读和鼓励回复金币限制
     */
    public static void clearDailyTaskRecords() {
        long lastUpdateTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance().getApplicationContext(), "key_time");
        // Runs the reset at most once per calendar day: the stored "key_time" is compared with
        // now, and everything below runs only when the two fall on different days.
        if (!DatesUtils.areSameDayMill(lastUpdateTime, System.currentTimeMillis())) {
            // These four stores hold the per-item times that isTaskAvailable checks, so after this
            // each item is available again.
            SharedPreferenceHelp.clearValueToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_3");
            SharedPreferenceHelp.clearValueToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_read_1");
            SharedPreferenceHelp.clearValueToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_commend");
            SharedPreferenceHelp.clearValueToSharedPreference(BaseMainApplication.getInstance().getApplicationContext(), "task_share");

            String[] trList = new String[]{"11"};
            // The array has one entry, so the IntegrationTask store, which holds the completion
            // times and daily counts, is cleared once.
            for (String readId : trList) {
                SharedPreferenceHelp.clearValueToSharedPreference(BaseMainApplication.getInstance(), "IntegrationTask");
            }

            // Written last, after the clearing, so later calls on the same day skip the reset.
            SharedPreferenceStorage.putLongAsync(BaseMainApplication.getInstance().getApplicationContext(), "key_time", System.currentTimeMillis());
        }
    }

    public static String getTaskToastText(String str) {
        // Ids "4" and "6" share the read text; a null id throws, and any id not listed gets the
        // generic toast text.
        switch (str) {
            case "4":
            case "6":
                return BaseMainApplication.getInstance().getString(R.string.integration_toast_read_tv);
            case "7":
                return BaseMainApplication.getInstance().getString(R.string.integration_toast_commend_tv);
            case "8":
                return BaseMainApplication.getInstance().getString(R.string.integration_toast_share_tv);
            case "9":
                return BaseMainApplication.getInstance().getString(R.string.integration_toast_video_tv);
            case "11":
                return BaseMainApplication.getInstance().getString(R.string.integration_toast_rewarded_video_tv);
        }
        return BaseMainApplication.getInstance().getApplicationContext().getResources().getString(R.string.integration_toast_tv);
    }

    /**
     * 复制邀请码到剪贴板
     *
     * @param inviteCode 邀请码
     */
    public static void copyInviteCode(Context context, String inviteCode) {
        if (context == null) {
            return;
        }
        // An empty or null code copies nothing and shows no toast.
        if (!TextUtils.isEmpty(inviteCode)) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(null, inviteCode));
            Toast toast = Toast.makeText(context, context.getString(R.string.integration_copy_invite_code_success), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 赚钱页面-分享邀请
     */
    public static void shareInvite(final Activity activity, final String inviteCode, String invitationReward) {
        // A null activity or an empty invite code does nothing; without a logged-in user, the
        // third-party login screen opens instead of the dialog.
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        try {
            final User user = PiAccountManager.getInstance(activity, "IntegrationWalletFragment").getUser();
            if (null != user) {
                StringBuilder summaryStb = new StringBuilder();
                summaryStb.append(IntegrationUrlUtil.getRecommendRewardUrl());
                // The shared link is this builder with the query below. An example is
                // ".../recommendReward.html?code=AB12&username=...&money=5&t=...".
                summaryStb.append("?code=" + inviteCode +
                        "&username=" + Uri.encode(user.userName) +
                        "&money=" + invitationReward +
                        "&t=" + System.currentTimeMillis());
                Dialog dialog = new NewsSharedDialog.Builder(activity, new NewsSharedDialog.OnWhichOneChoose() {

                    @Override
                    public void onChoose(Dialog dialog, int which) {
                        try {
                            // The dialog is dismissed before sharing. The chosen grid index is
                            // passed straight to ShareUtil with the built link, two empty strings
                            // and an empty list, and any exception there is printed and dropped.
                            dialog.dismiss();
                            ArrayList<String> paramsList = new ArrayList<>();
                            ShareUtil.shareContent(activity, which, "", "", summaryStb.toString(), paramsList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).buildWithGrid();
                if (dialog != null) {
                    dialog.show();
                }
                // Cleared once the dialog is shown, whether or not the user then shares.
                isDailyTaskSyncing = false;
            } else {
                LoginController.openThirdLogin(activity);
            }
        } catch (Exception e) {
        }
    }
}

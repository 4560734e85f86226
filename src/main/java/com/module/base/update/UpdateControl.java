/*
 * Coordinates app self-update checks: checkUpdate reads the cached version record, clears
 * leftovers once that version is installed and stops early if an update download is already
 * running or the check is automatic. A user check goes on to requestVersion, whose callback passes
 * the parsed server answer to handleVersionData. That method applies the cancel-count and same-day
 * filters and posts the result to the handler, which picks an install dialog, an update dialog, a
 * direct download, a store launch or a banner notification. The singleton shares static instance
 * and activity fields, a context and a dialogShowing flag across these steps. getInstance must run
 * before any check, and release clears everything.
 */
package com.module.base.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.Manager;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.R;
import com.module.base.ad.InterstitialDialog;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.CommonUtil;
import com.module.base.controller.MessageController;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.util.DateUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler below is an anonymous inner class that holds a reference to this object, and this
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class UpdateControl extends Manager {
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance call
     * builds a new object that registers its observer again.
     */
    private static UpdateControl instance;

    /**
     * Static, and overwritten by every getInstance call, so dialogs and install prompts always use
     * the activity from the most recent caller.
     */
    private static Activity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton, and
     * handleVersionData posts to it, so the dialogs are shown on that thread.
     */
    private Handler handler;

    /**
     * Kept so that release can remove the same instance from the INSTALL_MESSAGE topic.
     */
    private Observer installObserver;

    /**
     * Used as a prefix and suffixed with a version code, for example install_times120.
     */
    private final String installTimesKey = "install_times";
    /**
     * Holds the download URL of the offered APK, which checkUpdate uses to detect a download that
     * is still running.
     */
    private final String updateUrlKey = "update_url";
    private final String lastCheckVersionKey = "last_check_version";
    /**
     * Holds an integer count of cancelled prompts, which the cancel listeners increment and
     * handleVersionData compares with maxCancelTimes.
     */
    private final String cancelUpdateTimeKey = "cancel_update_time";
    /**
     * Holds the millisecond time of the latest cancel, which is compared by calendar day and not
     * by exact time.
     */
    private final String todayCancelNoticeKey = "today_if_cancel_notice";
    /**
     * Suffixed with a version code like installTimesKey, and removed together with it once that
     * version is installed.
     */
    private final String todayCancelInstallKey = "today_if_cancel_install";

    private final int toastDuration = 2000;
    private final int checkVersionMessage = 101;
    /**
     * Counts of 0, 1 and 2 still allow automatic notice prompts, and a count of 3 or more
     * suppresses them.
     */
    private final int maxCancelTimes = 3;

    /**
     * Starts as the application context, is replaced by each checkUpdate caller and is set to null
     * by release, which is why most methods return early on null.
     */
    private Context context;

    private final int noticeUpdateType = 2; // 更新类型
    private final int autoRequestArg = 0; // 自动更新
    private final int userRequestArg = 1; // 用户点击更新

    /**
     * Guards only showUpdateDialog against opening a second dialog, and is reset by either of its
     * buttons and by release.
     */
    private boolean dialogShowing = false; // 对话框是否显示中

    /**
     * Only getInstance calls this constructor, and it wires the install observer and the result
     * handler once per singleton.
     */
    private UpdateControl(Context context) {
        this.context = context.getApplicationContext();
        registerInstallObserver();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != checkVersionMessage)
                    return;

                // The object is always the VersionData attached in handleVersionData.
                VersionData data = (VersionData) msg.obj;
                int messageType = msg.arg1;
                // Automatic results branch on action: 2 shows an install or update prompt, 1
                // installs or downloads at once, 4 raises a banner, and any other value is only
                // logged.
                if (messageType == autoRequestArg) {
                    // The URL is saved so that a later checkUpdate can ask DownloadManager whether
                    // this exact download is still active.
                    SPUtils.put(UpdateControl.this.context, updateUrlKey, data.url);
                    if (data.action == noticeUpdateType) { // 通知类型
                        log.i("It is notice update !!!");
                        // The install dialog is used only when the downloaded APK passes the
                        // validity check and the store equals globalCount; otherwise the user is
                        // offered the download.
                        if (UpdateCommon.isApkValid(UpdateControl.this.context, data) && data.store == VersionData.globalCount) {
                            showInstallDialog(data);
                        } else {
                            // Passing true means that a cancel in this dialog counts toward
                            // maxCancelTimes and the same-day block.
                            showUpdateDialog(data, true);
                        }
                    } else if (data.action == 1) { // action为1时直接安装或开始更新
                        if (UpdateCommon.isApkValid(UpdateControl.this.context, data) && data.store == VersionData.globalCount) {
                            UpdateCommon.promptOrInstallApk(activity, data);
                        } else {
                            // With true and action 1, startUpdate skips the in-progress check and
                            // toast, and the service receives is_auto_update false.
                            startUpdate(data, true);
                        }
                    } else if (data.action == 4) { // 头部条提示类型
                        // Banner listeners on LABEL_UPDATE_MESSAGE receive the whole VersionData
                        // under UPDATE_MESSAGE.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("UPDATE_MESSAGE", data);
                        NotificationMgr.notify("LABEL_UPDATE_MESSAGE", bundle);
                    } else {
                        log.i("弱提示升级不下载 !!!");
                    }
                } else if (userRequestArg == messageType) {// 用户主动检测更新的
                    SPUtils.put(UpdateControl.this.context, updateUrlKey, data.url);
                    if (data.store == VersionData.globalDefault) {
                        CommonUtil.openStoreFromVersion(UpdateControl.this.context, data);
                    } else {
                        if (UpdateCommon.isApkValid(UpdateControl.this.context, data)) {
                            showInstallDialog(data);
                        } else {
                            // Passing false means that cancelling a user-initiated prompt is not
                            // counted.
                            showUpdateDialog(data, false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns the shared instance and replaces the static activity on every call, even when the
     * instance already exists, and passes tag to the inherited register each time.
     */
    public static UpdateControl getInstance(Context context, Activity aActivity, String tag) {
        if (instance == null) {
            instance = new UpdateControl(context);
        }
        activity = aActivity;
        instance.register(tag);
        return instance;
    }

    /**
     * Removes pending handler messages first, so that no queued result opens a dialog after
     * teardown.
     */
    @Override
    protected void release() {
        handler.removeCallbacksAndMessages(null);
        unregisterInstallObserver();
        instance = null;
        activity = null;
        dialogShowing = false;
        context = null;
    }

    /**
     * 检查更新
     *
     * @param isUserRequest :是否用户主动检测更新
     * @param aContext      :上下文
     */
    public void checkUpdate(final boolean isUserRequest, Context aContext) {
        // Later dialogs and toasts use this caller-supplied context and not the application
        // context.
        context = aContext;
        //强制更新后的第一次打开
        if ((Boolean) SPUtils.get(context, "is_open", false)) {
            LogFactory.createLog("sb").i("CommonValues.FORCEUPDATE_INSTALL = " + "forceupdate_install");
            SPUtils.put(context, "is_open", false);
            log.e("begain--youmeng");
        }

        // The cached version record is parsed only on automatic checks, and user checks always go
        // to the server.
        String versionInfo = (String) SPUtils.get(aContext, "version_data", "");
        log.i(versionInfo);
        // Stays -1 unless a cached record parses, and is then forwarded unchanged through
        // requestVersion into handleVersionData.
        int result = -1;
        if (!TextUtils.isEmpty(versionInfo) && isUserRequest == false) {
            VersionData versionData = null;
            try {
                JSONObject jsonObject = new JSONObject(versionInfo);
                versionData = AccountDao.parseVersionData(jsonObject);
            } catch (JSONException e) {
                log.i("JSONException e: " + e.toString());
            }
            if (versionData != null) {
                // Once cached data parses, the stored update URL is removed, so the download check
                // below finds an empty URL on that path.
                SPUtils.remove(aContext, updateUrlKey);
                int appVersion = BaseMainApplication.getInstance().getVersionCode();
                result = versionData.versionCode;
                if (versionData.versionCode > appVersion) {
                    if (versionData.action == 1) { // 需要升级的情况

                    } else {
                        if (versionData.action == noticeUpdateType) { // 通知类型
                        }
                    }
                } else if (versionData.versionCode == appVersion) {
                    SPUtils.remove(aContext, installTimesKey + versionData.versionCode);
                    SPUtils.remove(aContext, todayCancelInstallKey + versionData.versionCode);
                    UpdateCommon.deleteApk(aContext, versionData.url);
                    MessageController.clearUpdateMessage(aContext);
                }
            }
        }

        // A download still running for the saved URL ends the check, and only user requests get a
        // toast about it.
        String updateUrl = (String) SPUtils.get(aContext, updateUrlKey, "");
        if (!TextUtils.isEmpty(updateUrl) && DownloadManager.getDownloadManager(aContext).hasHandler(updateUrl)) {
            log.i("The Apk file is loading !!!");
            if (isUserRequest) {
                ToastUtils.show(aContext, aContext.getText(R.string.version_newest_download), toastDuration);
            }
            return;
        }

        // Automatic checks end here without a network request, so only user requests reach
        // requestVersion.
        if (!isUserRequest) {
            log.i("Get ForYou data before , return !!!");
            return;
        }

        requestVersion(isUserRequest, result);
    }

    /**
     * The callback parses the reply and sends a code-200 result through handleVersionData; a
     * non-200 code, a JSON error or a transport error calls showFailure instead.
     */
    private void requestVersion(boolean isUserRequest, int result) {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onResult(Result result) {
                // getData returns the raw JSONObject because parseResponse below passes it through
                // unchanged.
                JSONObject jsonObject = (JSONObject) result.getData();
                com.alnedex.se.config.Result parseResult = com.alnedex.se.config.Result.parse(jsonObject);
                // An unparseable envelope is dropped silently, with no toast even for user
                // requests.
                if (parseResult == null) return;
                if (200 == parseResult.code) {   //通信成功
                    try {
                        onVersionData(AccountDao.parseVersionData(jsonObject));
                    } catch (JSONException e) {
                        showFailure("check version json exception:" + e.getMessage());
                    }
                } else {
                    showFailure("check version fail");
                }
            }

            void onVersionData(VersionData versionData) {
                handleVersionData(isUserRequest, result, versionData);
            }

            void showFailure(String msg) {
                // The request can complete after release has set context to null, so failures are
                // then ignored.
                if (context == null) {
                    return;
                }
                if (isUserRequest) {
                    ToastUtils.show(context, context.getText(R.string.version_fail), toastDuration);
                } else {
                    log.i(context.getText(R.string.version_fail));
                }
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                showFailure("time out");
            }
        };
        // The installed version code is sent so the server can decide whether an upgrade exists.
        XZDataAgent.checkUpgrade(BaseMainApplication.getInstance().getVersionCode(), callback);
    }

    /**
     * A missing record, URL or md5, or action 0, counts as no update, and a newer version code is
     * filtered and then queued. For example, with server 120 and app 118 on an automatic notice
     * check, a stored cancel count of 3 returns before any message is posted.
     */
    public void handleVersionData(boolean isUserRequest, int result, VersionData t) {
        if (context == null) {
            return;
        }

        if (t == null || TextUtils.isEmpty(t.url)
                || TextUtils.isEmpty(t.md5) || t.action == 0) {

            if (isUserRequest) {
                ToastUtils.show(context, context.getText(R.string.version_newest), toastDuration);
            } else {
                log.i(context.getText(R.string.version_newest));
                log.i("t ,t.url or t.md5 is null ");
            }
            // Saving version 0 tells UPDATE_MESSAGE listeners that there is no pending update.
            MessageController.clearUpdateMessage(context);
            saveUpdateVersion(isUserRequest, 0);
            return;
        }

        int appVersion = BaseMainApplication.getInstance().getVersionCode();
        log.i("appVersion: " + appVersion + ", t.versionCode: " + t.versionCode);

        if (t.versionCode > appVersion) {
            if (!isUserRequest) {
                UpdateCommon.markUpdateMessageShown(context);
            }
            // The version is saved and broadcast before the cancel filters run, so listeners learn
            // of it even when no dialog appears.
            saveUpdateVersion(isUserRequest, t.versionCode);


            int newVersionCode = t.versionCode;
            if (!isUserRequest) {
                if (t.action == noticeUpdateType) { // 通知类型
                    // 判断用户是否取消更新达到3次
                    int cancelTimes = (Integer) SPUtils.get(context, cancelUpdateTimeKey, 0);
                    // Returns after the version has already been saved, so only the prompt is
                    // suppressed.
                    if (cancelTimes >= maxCancelTimes) {
                        log.i("The user cancel the choose dialog " + cancelTimes + " times");
                        return;
                    }

                    //判断用户是否今天已取消更新过
                    long lastCancelDate = (Long) SPUtils.get(context, todayCancelNoticeKey, 0L);
                    long currentDate = System.currentTimeMillis();
                    // A cancel at any time earlier on the same calendar day blocks automatic
                    // notice prompts until the next day.
                    if (DateUtils.isSameDay(lastCancelDate, currentDate)) {
                        log.i("The user cancel the update early this day");
                        return;
                    }
                } else { // 清除本地记录的取消更新次数那块数据
                    // Any automatic non-notice action resets the cancel bookkeeping, so later
                    // notice prompts start again from zero.
                    SPUtils.remove(context, lastCheckVersionKey);
                    SPUtils.remove(context, cancelUpdateTimeKey);
                    SPUtils.remove(context, todayCancelNoticeKey);
                }
            }

            // Message.obtain reuses a pooled message, and the handler reads what, obj and arg1.
            Message msg = Message.obtain();
            msg.what = checkVersionMessage;
            msg.obj = t;
            if (isUserRequest) {
                msg.arg1 = userRequestArg;
            } else {
                msg.arg1 = autoRequestArg;
            }
            handler.sendMessage(msg);
        } else {
            // A server version equal to or older than the app's is reported as the newest version
            // and clears the update state.
            if (isUserRequest) {
                ToastUtils.show(context, context.getText(R.string.version_newest), toastDuration);
            } else {
                log.i(context.getText(R.string.version_newest));
            }
            MessageController.clearUpdateMessage(context);
            saveUpdateVersion(isUserRequest, 0);
        }
    }

    /**
     * Returns the cached versionCode, or -1 when nothing is cached or the JSON fails to parse.
     */
    public int getLocalVersionCode() {
        String versionInfo = (String) SPUtils.get(context, "version_data", "");
        int result = -1;
        if (!TextUtils.isEmpty(versionInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(versionInfo);
                VersionData versionData = AccountDao.parseVersionData(jsonObject);
                if (versionData != null) {
                    result = versionData.versionCode;
                }
            } catch (JSONException e) {
                log.i("JSONException e: " + e.toString());
            }
        }

        return result;
    }

    /**
     * Builds the update prompt: the confirm button starts the update, and the cancel button may
     * record the cancel for the automatic-prompt filters.
     */
    public void showUpdateDialog(final VersionData data, final boolean isUserRequest) {
        if (context == null) {
            return;
        }

        // Prevents a second update dialog from stacking while one is open.
        if (dialogShowing) {
            log.i("The dialog is open !!!");
            return;
        }

        dialogShowing = true;
        log.i("The net is not wifi, open a dialog for user choose !!!");
        Dialog dialog = DialogFactory.createUpdateDialog(data, activity, data.title, data.desc, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.store == VersionData.globalDefault && data.action == noticeUpdateType) {
                            AnalysisProxy.onEvent(context, "update_gp_popup_done");
                        } else if (data.store == VersionData.globalCount) {
                            if (data.action == 4) {
                                AnalysisProxy.onEvent(context, "update_apk_hud_done");
                            } else {
                                AnalysisProxy.onEvent(context, "update_apk_popup_done");
                            }
                        }
                        // The flag is cleared before startUpdate, because startUpdate may open its
                        // own force-update dialog.
                        dialogShowing = false;
                        startUpdate(data, isUserRequest);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShowing = false;
                        if (data.store == VersionData.globalDefault && data.action == noticeUpdateType) {
                            AnalysisProxy.onEvent(context, "update_gp_popup_cancel");
                        } else if (data.store == VersionData.globalCount) {
                            if (data.action == 4) {
                                AnalysisProxy.onEvent(context, "update_apk_hud_cancel");
                            } else {
                                AnalysisProxy.onEvent(context, "update_apk_popup_cancel");
                            }
                        }
                        // Only notice prompts opened with isUserRequest true are counted. The
                        // first cancel, which takes the count from 0 to 1, also records which
                        // versionCode was declined.
                        if (isUserRequest && data.action == noticeUpdateType) {
                            int cancelTimes = (Integer) SPUtils.get(context, cancelUpdateTimeKey, 0) + 1;
                            if (cancelTimes == 1) {
                                SPUtils.put(context, lastCheckVersionKey, data.versionCode);
                            }
                            SPUtils.put(context, cancelUpdateTimeKey, cancelTimes);

                            long currentTime = System.currentTimeMillis();
                            SPUtils.put(context, todayCancelNoticeKey, currentTime);
                            log.i("put current time " + currentTime);
                        }
                    }
                }, null, false);

        if (dialog == null) {
            log.i("dialog is null !!!");
            return;
        }
        // Impression events are logged only after creation has succeeded.
        if (data.store == VersionData.globalDefault) {
            AnalysisProxy.onEvent(context, "update_gp_popup_dialog");
        } else {
            if (data.action == 4) {
                AnalysisProxy.onEvent(context, "update_apk_hud_dialog");
            } else {
                AnalysisProxy.onEvent(context, "update_apk_popup_dialog");

            }
        }
        // Any open interstitial is closed so that it does not cover the update dialog.
        InterstitialDialog.dismissCurrent();
        dialog.show();
    }

    /**
     * Writes the version code, with 0 meaning no pending update, and then broadcasts
     * UPDATE_MESSAGE.
     */
    private void saveUpdateVersion(boolean isUserRequest, int versionCode) {
        SPUtils.put(context, "update_version_code", versionCode);
        notifyUpdateMessage(isUserRequest);
    }

    private void notifyUpdateMessage(boolean isUserRequest) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserRequest", isUserRequest);
        NotificationMgr.notify("UPDATE_MESSAGE", bundle);
    }

    /**
     * Store 1 routes to the store: action 1 shows the force dialog and actions 2 to 4 open the
     * store directly. Any other store downloads through UpdateService.
     */
    private void startUpdate(final VersionData data, boolean isUserRequest) {
        if (context == null) {
            return;
        }

        if (data.store == 1) {
            log.i("跳google升级 !!!");
            if (data.action == 1) {
                showForceUpdateDialog(data);
            } else if (data.action == 2 || data.action == 3 || data.action == 4) {
                CommonUtil.openStoreFromVersion(context, data);
            }
        } else {
            // Automatic requests and actions 2 and 4 check for a running download and show a start
            // toast, while user-initiated actions 1 and 3 go straight to the service.
            if (!isUserRequest || data.action == 2 || data.action == 4) {
                if (!TextUtils.isEmpty(data.url)
                        && DownloadManager.getDownloadManager(context).hasHandler(data.url)) {
                    log.i("The Apk file is loading !!!");
                    ToastUtils.show(context, context.getText(R.string.version_newest_download), toastDuration);
                    return;
                }

                ToastUtils.showLong(context, context.getText(R.string.version_start_download));
            }

            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("download_version_data", data);
            // The service receives the inverse of isUserRequest as its automatic flag.
            intent.putExtra("is_auto_update", !isUserRequest);
            context.startService(intent);
        }
    }

    /**
     * Its final argument is true, unlike the other dialogs. Confirm opens the store, and the
     * second listener only logs a quit event.
     */
    private void showForceUpdateDialog(final VersionData data) {
        if (context == null) {
            return;
        }
        InterstitialDialog.dismissCurrent();
        Dialog dialog = DialogFactory.createUpdateDialog(data, activity, data.title, data.desc,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (data.store == 1) {
                                AnalysisProxy.onEvent(context, "forceupdate_gp_done");
                            }
                            // The flag is read and cleared by the next checkUpdate call.
                            SPUtils.put(context, "is_open", true);
                            CommonUtil.openStoreFromVersion(context, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (data.store == 1)
                            AnalysisProxy.onEvent(context, "forceupdate_gp_quit");
                    }
                }, true);

        if (dialog != null) {
            dialog.show();
        }
        // Logged even when the dialog could not be created.
        AnalysisProxy.onEvent(context, "forceupdate_gp_dialog");
    }

    /**
     * Offers to install an already downloaded APK. Confirm installs it, and cancel always updates
     * the shared cancel counters.
     */
    public void showInstallDialog(final VersionData data) {
        if (context == null) {
            return;
        }

        AnalysisProxy.onEvent(context, "update_apk_install_dialog");
        InterstitialDialog.dismissCurrent();
        Dialog dialog = DialogFactory.createUpdateDialog(data, activity,
                context.getResources().getString(R.string.version_update_install_title),
                context.getResources().getString(R.string.version_update_install_desc),
                context.getResources().getString(R.string.version_update_install),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (data.store == VersionData.globalCount) {
                                if (data.action == 4) {
                                    AnalysisProxy.onEvent(context, "update_apk_install_done");
                                } else {
                                    AnalysisProxy.onEvent(context, "update_apk_install_done");
                                }
                            }
                            UpdateCommon.installApk(activity, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.store == VersionData.globalCount) {
                            if (data.action == 4) {
                                AnalysisProxy.onEvent(context, "update_apk_install_cancel");
                            } else {
                                AnalysisProxy.onEvent(context, "update_apk_install_cancel");
                            }
                        }
                        // The counter and timestamp are the same ones the update dialog uses, so
                        // install cancels also count toward maxCancelTimes and the same-day block.
                        int cancelTimes = (Integer) SPUtils.get(context, cancelUpdateTimeKey, 0) + 1;
                        if (cancelTimes == 1) {
                            SPUtils.put(context, lastCheckVersionKey, data.versionCode);
                        }
                        SPUtils.put(context, cancelUpdateTimeKey, cancelTimes);

                        long currentTime = System.currentTimeMillis();
                        SPUtils.put(context, todayCancelNoticeKey, currentTime);
                        log.i("put current time " + currentTime);
                    }
                }, null, false);

        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Listens on INSTALL_MESSAGE for a Bundle carrying version_data and prompts the current
     * activity to install it. A bad payload, such as a non-Bundle, is caught and logged.
     */
    private void registerInstallObserver() {
        installObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                try {
                    Bundle bundle = (Bundle) data;
                    VersionData versionData = (VersionData) bundle.getParcelable("version_data");

                    UpdateCommon.promptOrInstallApk(activity, versionData);


                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        NotificationMgr.addObserver("INSTALL_MESSAGE", installObserver);
    }

    /**
     * The null check allows this to run even when registration never stored an observer.
     */
    private void unregisterInstallObserver() {
        if (installObserver != null) {
            NotificationMgr.removeObserver("INSTALL_MESSAGE", installObserver);
        }
    }
}

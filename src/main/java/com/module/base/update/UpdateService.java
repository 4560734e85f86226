/*
 * Downloads an app update package in the background and announces it for installation once its MD5
 * matches. A start intent supplies a VersionData whose url keys versionDataMap; checkAndDownload
 * hands it to a worker thread that removes any old file and posts MSG_START_DOWNLOAD, so the task
 * is queued on the handler's thread. The download callback triggers either verifyDownloadedFile or
 * a retry, and verification hashes the file on another thread before posting MSG_INSTALL or
 * MSG_RETRY_DOWNLOAD. Failed attempts are counted through SPUtils under failTimesKey, and every
 * end path calls stopSelf.
 */
package com.module.base.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alnedex.core.download.down.DownLoadCallback;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.R;

import java.io.File;
import java.util.HashMap;

public class UpdateService extends Service {

    private CommonLog log = LogFactory.createLog();
    /**
     * Set to the service itself in onCreate and cleared in onDestroy, so handler branches and
     * background threads see a non-null value only between those two calls.
     */
    private Context context = null;
    private DownloadManager downloadManager = null;
    /**
     * Maps a download url to its VersionData, because the download callbacks and
     * verifyDownloadedFile receive only the url and look the record up here; a second start with
     * the same url replaces the entry.
     */
    private HashMap<String, VersionData> versionDataMap = null;
    /**
     * Overwritten by every start intent and read only when the retry limit is hit, to decide
     * whether the failure toast is shown.
     */
    private boolean isAutoUpdate = false;
    private int taskId = 1;
    public final String failTimesKey = "fail_times";
    /**
     * Attempts allowed before giving up. With 1, an MD5 mismatch traces as: the retry branch reads
     * 0, stores 1 and downloads again; a second mismatch reads 1, which is >= 1, so the counter is
     * removed and the service stops.
     */
    public final int maxFailTimes = 1;
    public UpdateService() {

    }

    private final int MSG_INSTALL = 101;
    private final int MSG_RETRY_DOWNLOAD = 102;
    private final int MSG_START_DOWNLOAD = 103;
    private final int MSG_STOP = 104;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread creating
     * the service, which for a Service is the main thread; the MSG_ codes let worker threads and
     * callbacks hand queuing, notifying and stopping back to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_DOWNLOAD: {
                    VersionData versionData = (VersionData) msg.obj;
                    addDownloadTask(versionData);
                    break;
                }
                case MSG_RETRY_DOWNLOAD: {
                    VersionData versionData = (VersionData) msg.obj;
                    if (versionData != null) {
                        if (TextUtils.isEmpty(versionData.url)) {
                            return;
                        }
                        // The counter is shared with onFailure, which also reads and increments it
                        // before posting this same message.
                        int failTimes = (int) SPUtils.get(context, failTimesKey, Integer.valueOf(0));
                        if (failTimes >= maxFailTimes) {
                            SPUtils.remove(context, failTimesKey);
                            log.i("The fail times is bigger than the arrow times of " + maxFailTimes);
                            // The toast is suppressed only when the run is an automatic update and
                            // the record's action equals 1; every other combination tells the
                            // user.
                            if (!isAutoUpdate || versionData.action != 1) {
                                ToastUtils.showShort(context, context.getText(R.string.version_download_fail));
                            }
                            stopSelf();
                            return;
                        } else {
                            SPUtils.put(context, failTimesKey, (failTimes + 1));
                        }
                        log.i("Check md5 fail, reStart download !!!");
                        // Goes back through checkAndDownload, so a task still registered for this
                        // url is not duplicated and the old file is deleted before the new task is
                        // queued.
                        checkAndDownload(versionData);
                    } else {
                        return;
                    }
                    break;
                }
                case MSG_INSTALL: {
                    VersionData versionData = (VersionData) msg.obj;
                    sendInstallNotification(versionData);
                    stopSelf();
                    break;
                }

                case MSG_STOP: {
                    stopSelf();
                    break;
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        log.i("UpdateService, onCreate....");
        context = this;
        downloadManager = DownloadManager.getDownloadManager(context);
        versionDataMap = new HashMap<>();
    }

    /**
     * The default onStartCommand forwards to this method and returns START_STICKY, so the system
     * may restart the service with a null intent; that case stops at once.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null) {
            log.i("intent is null, stop upload server !!!");
            stopSelf();
            return;
        }
        log.e("UpdateService, onStart....");
        VersionData versionData = intent.getParcelableExtra("download_version_data");
        isAutoUpdate = intent.getBooleanExtra("is_auto_update", false);
        // Only a record with a non-empty url is registered, since the url is the key for
        // versionDataMap and for the download manager; anything else stops the service.
        if (versionData != null && !TextUtils.isEmpty(versionData.url)) {
            versionDataMap.put(versionData.url, versionData);
            checkAndDownload(versionData);
        } else {
            log.i("versionData is null, ");
            stopSelf();
        }
    }

    /**
     * 检查并下载apk文件
     * @param versionData
     */
    private void checkAndDownload(VersionData versionData) {

        if (TextUtils.isEmpty(versionData.url)) {
            log.i("downloadUrl is null !!!");
            return;
        }
        // A task already registered for this url means a download is in progress, so a repeated
        // start or retry does nothing instead of adding a second task.
        if (downloadManager.hasHandler(versionData.url)) {
            log.i("The Apk file is loading !!!");
            return;
        }
        startDownloadThread(versionData);
    }

    /**
     * 启动下载线程
     * @param versionData
     */
    private void startDownloadThread(final VersionData versionData) {
        // File deletion runs off the main thread, and the start message is posted only after it
        // finishes, so the new task is never queued while the old file is still being removed.
        Thread IconThread = new Thread(new Runnable() {
            @Override
            public void run() {

                deleteOldApk(versionData.url);

                Message message = Message.obtain();

                message.obj = versionData;
                message.what = MSG_START_DOWNLOAD;
                handler.sendMessage(message);
            }
        });
        IconThread.start();
    }

    /**
     *  删除旧的Apk文件
     * @param url
     */
    private void deleteOldApk(String url) {

        DownloadManager downloadManager = DownloadManager.getDownloadManager(context);

        // Builds the same root-plus-name path that verifyDownloadedFile hashes, so both work on
        // one file for a given url.
        String savePath = downloadManager.getRootPath(context, DownloadManager.FILE_ROOT);
        savePath = savePath + StringUtils.getApkNameFromUrl(url);
        File apkFileOld = new File(savePath);
        log.i("savePathOld: " + savePath);
        if (!apkFileOld.exists()) {
            return;
        }
        apkFileOld.delete();
    }

    private DownLoadCallback createDownloadCallback(final String taskUrl, final String appName, final String md5, final int id) {

        return new DownLoadCallback() {

            @Override
            public void onStart() {
                log.e("APKfile is downloading ...");
            }

            @Override
            public void onAdd(String url, Boolean isRunning) {
                super.onAdd(url, isRunning);
                log.e("onAdd, url: " + url + ", isInterrupt: " + isRunning);
            }

            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                log.e("onSuccess, url: " + url + ", taskUrl: " + taskUrl);
                if (taskUrl.equals(url)) {
                    verifyDownloadedFile(taskUrl);
                }
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
                log.e("onFinish, url: " + url);
            }

            @Override
            public void onFailure(String url, String strMsg) {
                super.onFailure(url, strMsg);
                log.e("onFailure, url: " + url + ", strMsg: " + strMsg);
                // First failure: the stored count 0 is below maxFailTimes, so 1 is stored and a
                // retry is posted for the record found by url; once the count reaches the limit it
                // is removed and the service is stopped instead.
                int failTimes = (int) SPUtils.get(context, failTimesKey, Integer.valueOf(0));
                if (failTimes >= maxFailTimes) {
                    SPUtils.remove(context, failTimesKey);
                    handler.sendEmptyMessage(MSG_STOP);
                    return;
                }
                SPUtils.put(context, failTimesKey, (failTimes + 1));
                Message message = Message.obtain();
                VersionData versionData = versionDataMap.get(url);
                message.obj = versionData;
                message.what = MSG_RETRY_DOWNLOAD;
                handler.sendMessage(message);
            }

            @Override
            public void onLoading(String url, String fileSize, long downloadPercent, int totalPercent) {
                log.e("DownloadProgress: " + totalPercent + ", speed: " + "" + ", download: " + downloadPercent + ", url: " + url);
            }
        };
    }

    /**
     * 校验下载完成的文件，并安装apk
     * @param url
     */
    private void verifyDownloadedFile(final String url) {

        Thread IconThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String savePath = downloadManager.getRootPath(context, DownloadManager.FILE_ROOT);
                savePath = savePath + StringUtils.getApkNameFromUrl(url);
                File apkFileOld = new File(savePath);
                String fileMd5 = MD5Util.getMD5(apkFileOld);
                if (TextUtils.isEmpty(fileMd5)) {
                    log.i("fileMda5 is null !!!");
                    return;
                }
                VersionData versionData = versionDataMap.get(url);
                if (versionData != null) {
                    Message message = Message.obtain();
                    message.obj = versionData;
                    if (fileMd5.equalsIgnoreCase(versionData.md5)) {
                        // On a match the record is saved as JSON under version_data before the
                        // install message is posted.
                        String versionDataString = AccountDao.versionDataToJson(versionData);
                        if (!TextUtils.isEmpty(versionDataString)) {
                            SPUtils.put(context, "version_data", versionDataString);
                        }
                        message.what = MSG_INSTALL;
                    } else {
                        log.i("fileMda5: " + fileMd5 + ", versionData.md5: " + versionData.md5);
                        // On a mismatch the file is deleted and the retry branch decides, through
                        // the fail counter, whether to download again.
                        deleteOldApk(url);
                        message.what = MSG_RETRY_DOWNLOAD;
                    }
                    log.i("fileMda5: " + fileMd5 + ", versionData.md5: " + versionData.md5 + " msg.what" + message.what);
                    handler.sendMessage(message);
                }
            }
        });
        IconThread.start();
    }

    /**
     * 添加下载任务
     * @param versionData
     */
    private void addDownloadTask(VersionData versionData) {

        // taskId is post-incremented here, so each queued task draws a new number from the
        // counter.
        DownLoadCallback callback = createDownloadCallback(versionData.url, versionData.desc, versionData.md5, taskId++);
        log.i("versionData.url: " + versionData.url + ", appName: " + versionData.desc + ", id: " + taskId);
        downloadManager.addHandler(versionData.url, versionData.desc, taskId, callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Releases the manager and drops pending handler messages first, so no queued start, retry
        // or install runs against the fields cleared below.
        downloadManager.relase();
        handler.removeCallbacksAndMessages(null);
        downloadManager = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Publishes the record through NotificationMgr as the INSTALL_MESSAGE event, wrapped in a
     * Bundle under the version_data key.
     */
    private void sendInstallNotification(VersionData versionData) {
        Bundle data = new Bundle();
        data.putParcelable("version_data", versionData);
        NotificationMgr.notify("INSTALL_MESSAGE", data);
    }

}

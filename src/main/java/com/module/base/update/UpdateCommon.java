/*
 * Handles an update APK after download. Every method locates the file by joining the download root
 * path with a name derived from the version's URL, so prompting, installing, validating and
 * deleting all target the same file. Installs run only while the app is in the foreground and the
 * file exists. A forced update (action 1) goes through a dialog, and any other action opens the
 * system installer directly. A preference integer records an update message through
 * hasPendingUpdateMessage and markUpdateMessageShown.
 */
package com.module.base.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.ad.InterstitialDialog;
import com.module.base.application.BaseMainApplication;
import com.module.base.setting.ui.DialogFactory;

import java.io.File;

public class UpdateCommon {

    public static void promptOrInstallApk(final Context context, final VersionData data) {
        if (context == null || data == null) {
            return;
        }
        String apkName = StringUtils.getApkNameFromUrl(data.url);
        final String fileName = DownloadManager.getDownloadManager(context).getRootPath(context,
                DownloadManager.FILE_ROOT) + apkName;
        final File file = new File(fileName);

        // The toast only warns. Execution continues, and the existence check below is what stops
        // the install.
        if (!file.exists()) {
            ToastUtils.show(context, context.getResources().getString(R.string.update_apk_has_be_deteled), Toast.LENGTH_LONG);
        }
        // The cast requires the application context to be a BaseMainApplication, or a
        // ClassCastException is thrown.
        boolean isTop = ((BaseMainApplication) context.getApplicationContext()).isForeground();
        if (isTop && file.exists()) {
            Log.i("tag ", "main is misss"); // 用户活动中
            // Only action 1 shows the install dialog. Every other action value opens the installer
            // immediately.
            if (data.action == 1) { // forceUpdate
                showInstallDialog(context, data, file);
            } else {
                openApkInstaller(context, file);
            }

        } else {
            LogFactory.createLog().e("MainHomeActivity is not active, or apk is delete");
        }
    }

    /**
     * 安装已下载的apk
     */
    public static void installApk(final Context context, final VersionData data) {
        if (context == null || data == null) {
            return;
        }
        String apkName = StringUtils.getApkNameFromUrl(data.url);
        final String fileName = DownloadManager.getDownloadManager(context).getRootPath(context,
                DownloadManager.FILE_ROOT) + apkName;
        final File file = new File(fileName);

        if (!file.exists()) {
            ToastUtils.show(context, context.getResources().getString(R.string.update_apk_has_be_deteled), Toast.LENGTH_LONG);
        }
         // Same checks as promptOrInstallApk, but the installer is always opened directly with no
         // dialog.
         boolean isTop = ((BaseMainApplication)context.getApplicationContext()).isForeground();
        if (isTop&&file.exists()) {//用户活动中
            openApkInstaller(context, file);
        } else {
            LogFactory.createLog().e("install MainHomeActivity is not active, or apk is delete");
        }
    }

    public static void openApkInstaller(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent activate = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when starting an activity from a non-activity context, such as the
        // application context.
        activate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //当前手机版本为7.0及以上
            activate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        activate.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(activate);
    }

    /**
     * 删除下载目录中该地址对应的apk
     */
    public static void deleteApk(Context context, String apkDownloadPath) {
        if (context == null || TextUtils.isEmpty(apkDownloadPath)) {
            return;
        }
        // The same URL-to-name derivation as the install paths, so the deletion hits the file they
        // would use.
        String apkName = StringUtils.getApkNameFromUrl(apkDownloadPath);
        final String fileName = DownloadManager.getDownloadManager(context).getRootPath(context,
                DownloadManager.FILE_ROOT) + apkName;
        FileUtil.deleteWithPath(fileName);
    }

    public static boolean hasPendingUpdateMessage(Context context) {
        if (context == null) {
            return false;
        }
        // Any stored value above 0 counts as pending.
        return SharedPreferenceStorage.getInt(context, "xz_update_message")>0;
    }

    public static void markUpdateMessageShown(Context context) {
        if (context == null) {
            return;
        }
        // Stores 1, after which hasPendingUpdateMessage returns true.
        SharedPreferenceStorage.putInt(context, "xz_update_message", 1);
    }

    private static void showInstallDialog(final Context context, final VersionData data,
            final File file) {
        // Closes any open interstitial dialog before the update dialog appears.
        InterstitialDialog.dismissCurrent();
        Dialog dialog = DialogFactory.createUpdateDialog(data, context,
                context.getResources().getString(R.string.version_update_install_title),
                context.getResources().getString(R.string.version_update_install_desc),
                context.getResources().getString(R.string.version_update_install),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // store == 0 only controls whether analytics events are sent. The
                            // install itself happens either way.
                            if (data.store == 0) {
                                AnalysisProxy.onEvent(context, "forceupdate_apk_install_done");
                            }
                            SPUtils.put(context, "is_open", true);// 更新内容同意
                            // The file is checked again at click time because it may have been
                            // deleted while the dialog was open.
                            if (context != null && file != null && file.exists()) {
                                openApkInstaller(context, file);
                            } else {
                                ToastUtils.show(context, context.getResources().getString(R.string.update_apk_has_be_deteled), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (data.store == 0) {
                            AnalysisProxy.onEvent(context, "forceupdate_apk_install_quit");
                        }
                    }
                }, true);
        if(dialog != null){
            dialog.show();
        }
        // The dialog event is sent even when the factory returned null and no dialog was shown.
        AnalysisProxy.onEvent(context, "forceupdate_apk_install_dialog");
    }

    /**
     * 判断需要安装或需要提示安装的版本是否为合法性（完整性）
     */
    public static boolean isApkValid(Context context, VersionData data) {
        // The URL is needed to locate the file, and the MD5 to verify it. Either being empty
        // fails.
        if (context == null || data == null || TextUtils.isEmpty(data.url) || TextUtils.isEmpty(data.md5)) {
            return false;
        }
        String apkName = StringUtils.getApkNameFromUrl(data.url);
        final String fileName = DownloadManager.getDownloadManager(context).getRootPath(context,
                DownloadManager.FILE_ROOT) + apkName;
        File file = new File(fileName);
        // Digest strings are compared case-insensitively. A missing file, or content that does not
        // match, makes the APK invalid.
        if (file.exists()&&data.md5.equalsIgnoreCase(MD5Util.getMD5(file))) {
            return true;
        }
        return false;
    }
}

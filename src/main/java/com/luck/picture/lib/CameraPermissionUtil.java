/*
 * Requests camera, audio-recording and storage permissions through RxPermissions and handles each
 * result in one stateful Consumer. Each result is counted as granted or denied, and every result
 * except a denial without rationale logs an analytics event. A denial also offers a prompt to
 * showPrompt, which keeps only the first one. When the third result arrives, a ConfirmDialog with
 * that prompt is shown if anything was denied, and its confirm button opens a settings screen that
 * canResolveIntent has checked. The IPermissionListener then learns whether all three were
 * granted.
 */
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.luck.picture.lib.dialog.ConfirmDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import io.reactivex.functions.Consumer;

public class CameraPermissionUtil {

    /**
     * 请求相机、录音、存储权限
     */
    public static void requestCameraPermissions(RxPermissions rxPermissions, final Activity activity,
            final IPermissionListener listener) {
        // requestEach emits one Permission per requested name, so accept runs once for each of the
        // three permissions rather than once for the group.
        rxPermissions
                .requestEach(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    // These counters and promptMsg belong to this anonymous Consumer, so each
                    // requestCameraPermissions call starts from zero and its three accept calls
                    // share the same state.
                    int granted = 0;
                    int denied = 0;
                    String promptMsg;
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // granted is checked first; when it is true the permission counts as
                        // granted and only an analytics event is sent.
                        if (permission.granted) {
                            if (Manifest.permission.CAMERA.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Camera_permission_dialog_confirm");
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Record_permission_dialog_confirm");
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Storage_permission_dialog_confirm");
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            if (Manifest.permission.CAMERA.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Camera_permission_dialog_cancel");
                                showPrompt(activity.getString(R.string.permission_camera_prompt));
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Record_permission_dialog_cancel");
                                showPrompt(activity.getString(R.string.permission_audio_prompt));
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                                AnalysisProxy.onEvent(activity, "Storage_permission_dialog_cancel");
                                showPrompt(activity.getString(R.string.permission_storage_prompt));
                            }
                        } else {
                            if (Manifest.permission.CAMERA.equals(permission.name)) {
                                showPrompt(activity.getString(R.string.permission_camera_prompt));
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permission.name)) {
                                showPrompt(activity.getString(R.string.permission_audio_prompt));
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                                showPrompt(activity.getString(R.string.permission_storage_prompt));

                            }
                        }

                        if (permission.granted) {
                            granted++;
                        } else {
                            denied++;
                        }

                        if ((granted + denied) == 3) {  //只有三个权限都处理完才会进到这里
                            // Example: camera granted, audio denied, storage denied gives granted
                            // 1 and denied 2; promptMsg holds the audio prompt because showPrompt
                            // keeps the first, so storage is not named.
                            if (granted != 3 && !TextUtils.isEmpty(promptMsg)) {
                                final ConfirmDialog dialog = new ConfirmDialog(activity);
                                dialog.setTitleText(activity.getString(R.string.permission_title));
                                dialog.setContent(promptMsg);
                                dialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        try {
                                            // The per-app details screen is tried first, then the
                                            // general application settings list; if neither
                                            // resolves, nothing starts and the dialog just closes.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + activity.getPackageName()));
                                            boolean canResolve = canResolveIntent(activity, intent);
                                            if (!canResolve) {
                                                intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                                canResolve = canResolveIntent(activity, intent);
                                            }
                                            if (canResolve) {
                                                activity.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                            }

                            // Called right after show() without waiting for the user's choice, so
                            // false arrives while the prompt is still on screen; a null listener
                            // is skipped.
                            if (listener != null) {
                                listener.onPermissionResult(granted == 3);
                            }
                        }
                    }

                    // Only the first non-empty message is kept; later calls are ignored once
                    // promptMsg is set.
                    public void showPrompt(String msg) {
                        if (TextUtils.isEmpty(promptMsg)) {
                            promptMsg = msg;
                        }
                    }
                });
    }

    /**
     * Flags 0 asks for every matching activity; an empty list means startActivity would have no
     * target.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;

    }

    /**
     * Called once per request, after all three results, with true only when all three were
     * granted.
     */
    public interface IPermissionListener {
        void onPermissionResult(boolean isGranted);
    }

}

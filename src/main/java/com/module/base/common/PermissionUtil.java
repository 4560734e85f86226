/*
 * Checks and requests runtime permissions through the AndroidX compat helpers, with the fixed
 * request code 10000 for every request. dispatchPermissionResult has to be fed from the activity's
 * permission-result callback; it ignores other codes and reports each permission's grant state to
 * the listener.
 */
package com.module.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnedex.core.utils.ToastUtils;

/**
 * 权限请求管理类
 */
public class PermissionUtil {
    /**
     * 判断是否已具备指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 请求指定权限
     */
    public static void requestPermission(Activity activity, String permission) {
        // -1 means no rationale text, so this always opens the system dialog.
        requestPermissionWithRationale(activity, permission, -1);
    }
    /**
     * 请求指定权限，请求码为10000
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 10000);
    }
    /**
     * 请求指定权限；如果需要展示申请理由且提供了提示信息，则改为吐司提示。
     * @param strResId 权限的提示信息
     */
    public static void requestPermissionWithRationale(Activity activity, String permission, int strResId) {
        // When a rationale is due and text is given, only a toast is shown and no request is made,
        // so the caller has to ask again later.
        if(strResId > 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            //需要展示申请理由时直接给用户吐司提示
            ToastUtils.showLong(activity, activity.getString(strResId));
        } else {
            //弹出权限申请框
            requestPermissions(activity, new String[]{permission});
        }
    }

    /**
     * Called once per permission by dispatchPermissionResult.
     */
    public interface PermissionGrantListener {
        void onGrantResult(String permission, boolean granted);
    }

    public static void dispatchPermissionResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults,
                                                 PermissionGrantListener listener) {
        if (requestCode != 10000) {
            return;
        }
        // grantResults is read at the same index, so it must be at least as long as permissions;
        // an empty array, as after a cancelled request, makes no calls.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            listener.onGrantResult(permission, grantResult == PackageManager.PERMISSION_GRANTED);
        }
    }
}

package com.alnedex.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {
    private static final String KEY_SAVED_VERSION_CODE = "saved_version_code";

    /**
     * Version code of an installed package, 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Stores this app's version code (the guide screens have been shown for this version).
     */
    public static void saveVersionCode(Context context) {
        SPUtils.put(context, KEY_SAVED_VERSION_CODE, getVersionCode(context, context.getPackageName()));
    }

    /**
     * Whether the activity is of the named class (or a subclass of it) and is the top activity
     * of this app's task.
     */
    public static boolean isForeground(Activity activity, String className) {
        if (activity == null || className == null || activity.isFinishing()) {
            return false;
        }
        boolean matches = false;
        for (Class<?> cls = activity.getClass(); cls != null; cls = cls.getSuperclass()) {
            if (className.equals(cls.getName())) {
                matches = true;
                break;
            }
        }
        if (!matches) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                if (top != null) {
                    return activity.getClass().getName().equals(top.getClassName());
                }
            }
        }
        return true;
    }
}

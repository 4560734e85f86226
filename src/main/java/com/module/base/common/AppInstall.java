/*
 * Checks whether a package is installed by asking PackageManager for its application info. An
 * empty name or a NameNotFoundException yields false.
 */
package com.module.base.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alnedex.core.utils.StringUtils;

public class AppInstall {

    public static boolean isAppInstalled(Context context, String pkgName) {
        if(StringUtils.isEmpty(pkgName)){
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}

// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): small helpers.
package com.huawei.hianalytics.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtil2 {
    private CommonUtil2() {
    }

    /** True when the app holds the permission. */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Cuts a time down to the precision of the pattern, e.g. "yyyy-MM-dd" keeps the day. */
    public static long truncateTime(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            return format.parse(format.format(new Date(time))).getTime();
        } catch (ParseException e) {
            return time;
        }
    }
}

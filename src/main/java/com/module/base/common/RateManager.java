package com.module.base.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;

/**
 * Asks the user once to rate the app (after a share, or after a few votes) and opens the store.
 */
public class RateManager {
    private static final String KEY_PROMPTED = "rate_prompted";
    private static final String KEY_COUNT = "rate_count";
    private static final int PROMPT_COUNT = 3;

    public static boolean canOpenMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(marketPackage);
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Play Store page of this app, or its web page when no store app is there.
     */
    public static void openAppStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Counts an engagement and prompts once the count reaches PROMPT_COUNT.
     */
    public static void countAndPromptRate(Context context) {
        int count = SharedPreferenceStorage.getInt(context, KEY_COUNT) + 1;
        SharedPreferenceStorage.putInt(context, KEY_COUNT, count);
        if (count >= PROMPT_COUNT && context instanceof Activity) {
            promptRate((Activity) context);
        }
    }

    /**
     * Shows the rate dialog, once per install.
     */
    public static void promptRate(final Activity activity) {
        if (activity == null || activity.isFinishing()
                || SharedPreferenceStorage.getBoolean(activity, KEY_PROMPTED)) {
            return;
        }
        SharedPreferenceStorage.putBoolean(activity, KEY_PROMPTED, true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.base_rate_title)
                .setMessage(R.string.base_rate_message)
                .setPositiveButton(R.string.base_rate_yes, (dialog, which) -> openAppStorePage(activity))
                .setNegativeButton(R.string.base_rate_no, null)
                .show();
    }
}

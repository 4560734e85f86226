package com.module.news.detail.ui;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps track of the open detail pages. Opening a detail page from a detail page stacks them, so
 * when more than MAX_ACTIVITIES are open the oldest one is finished.
 */
public class DetailSafetyOfficer {

    private static final int MAX_ACTIVITIES = 5;

    private static final ArrayList<Activity> activities = new ArrayList<>();

    public static synchronized void registerActivity(Activity activity) {
        if (activity == null || activities.contains(activity)) {
            return;
        }
        activities.add(activity);
        while (activities.size() > MAX_ACTIVITIES) {
            Activity oldest = activities.remove(0);
            if (!oldest.isFinishing()) {
                oldest.finish();
            }
        }
    }

    public static synchronized void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Drops the references only; the activities themselves are left alone.
     */
    public static synchronized void clearActivities() {
        activities.clear();
    }
}

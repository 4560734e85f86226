/*
 * Keeps a static registry of live activities, grouped by the simple name of their class and then
 * keyed by each instance's hashCode. Activities are added and removed one at a time. hasActivityOf
 * checks whether an open activity of a given class belongs to a given circle id. The map is
 * static, so every caller in the process shares the same registry.
 */
package com.module.base.circle.chat.util;

import android.app.Activity;

import com.module.base.circle.CircleCoreFragmentActivity;

import java.util.HashMap;

public class ActivityManagerImpl {

	/**
	 * Store all Activity:
	 * [K, V] ==>
	 * K: Activity.getClass().getSimpleName()
	 * V: ([K, V] ==> K: Activity.hashCode(), V: Activity)
	 */
	private static HashMap<String, HashMap<Integer, Activity>> activitiesByClass = new HashMap<String, HashMap<Integer, Activity>>();

	public static void addActivity(Activity activity) {
		// Adding the same instance again overwrites its own entry, because the inner key is its
		// hashCode.
		HashMap<Integer, Activity> activities = activitiesByClass.get(activity.getClass().getSimpleName());
		if (activities == null) {
			activities = new HashMap<Integer, Activity>();
			activities.put(activity.hashCode(), activity);
			activitiesByClass.put(activity.getClass().getSimpleName(), activities);
		} else {
			activities.put(activity.hashCode(), activity);
		}
	}
	
	public static void removeActivity(Activity activity) {
		HashMap<Integer, Activity> activities = activitiesByClass.get(activity.getClass().getSimpleName());
		if (activities != null) {
			// The inner map stays in place even when it becomes empty, so later lookups find an
			// empty map rather than null.
			activities.remove(activity.hashCode());
		}
	}

	public static boolean hasActivityOf(Class<?> clazz, String circleId) {
		if (clazz == null) {
			return false;
		}

		HashMap<Integer, Activity> activities = activitiesByClass.get(clazz.getSimpleName());
		if (activities != null) {
			for (Activity activity : activities.values()) {
				// Classes from different packages can share a simple name and so share a bucket.
				// isInstance filters those out before the cast, and the match then needs the
				// session id to equal circleId.
				if (clazz.isInstance(activity) && ((CircleCoreFragmentActivity)activity).getSessionId().equals(circleId)) {
					return true;
				}
			}
		}
		
		return false;
	}

}

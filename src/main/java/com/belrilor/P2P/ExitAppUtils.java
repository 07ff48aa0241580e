/*
 * One process-wide instance, made at class load, holds the activities that callers add and remove.
 * Removing drops only the first matching entry, so an activity added twice keeps one entry.
 */
package com.belrilor.P2P;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/** Keeps the open activities. */
public class ExitAppUtils {
	private static final ExitAppUtils instance = new ExitAppUtils();
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}
}

/*
 * Queries the system about what is in the foreground and on which display this app runs. Two
 * methods read the top running task from ActivityManager, one returning its class name and one its
 * package name, and isLauncherActivity matches that class name against this app's entry
 * activities. Other helpers resolve the home-screen activity, test a cover display state and read
 * the context's display id. Lookup failures come back as null or -1 rather than as exceptions.
 */
package com.lge.hifirecorder.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Display;

import com.lge.display.DisplayManagerHelper;
import com.lge.utils.VRLog;

import java.util.List;

public class VRPackageUtils {

    private static final String TAG = "VRPackageUtils";

    public final static String LAUNCHHIFIRECORDER = "com.lge.hifirecorder.LaunchHifiRecorder";
    public final static String HIFIRECORDER = "com.lge.hifirecorder.HifiRecorder";

    public static String getTopActivity(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single most recent task is requested; an empty list makes get(0) throw,
            // which the catch turns into null.
            List<RunningTaskInfo> runningTaskInfo = activityManager
                    .getRunningTasks(1);
            if (runningTaskInfo == null) {
                VRLog.d(TAG, "ActivityManagerNative.getDefault().getTasks == null");
                return null;
            }
            RunningTaskInfo info = runningTaskInfo.get(0);
            if (info == null || info.topActivity == null) {
                VRLog.d(TAG, "info == null");
                return null;
            }
            VRLog.d(TAG, "getClassName() ==>> " + info.topActivity.getClassName());
            return info.topActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getHomePackage(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            // ActivityInfo.name is the class name of the activity resolving the home intent, not
            // its package; if none resolves, ai is null and the resulting exception returns null.
            ActivityInfo ai = i.resolveActivityInfo(pm, 0);
            VRLog.d(TAG, "getHomePackage() -->"+ai.name);
            return ai.name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getTopPackageName(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTaskInfo = activityManager
                    .getRunningTasks(1);
            if (runningTaskInfo == null) {
                VRLog.d(TAG, "ActivityManagerNative.getDefault().getTasks == null");
                return null;
            }
            RunningTaskInfo info = runningTaskInfo.get(0);
            if (info == null || info.topActivity == null) {
                VRLog.d(TAG, "info == null");
                return null;
            }
            VRLog.d(TAG, "getPackageName() ==>> " + info.topActivity.getPackageName());
            return info.topActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * A null result from getTopActivity means the foreground is unknown, which counts as not this
	 * app.
	 */
	public static boolean isLauncherActivity(Context context) {
        String TopActivity = getTopActivity(context);
        if (TopActivity != null
                && (TopActivity.equals(LAUNCHHIFIRECORDER)
                        || TopActivity.equals(HIFIRECORDER)
                        || TopActivity.equals("com.lge.hifirecorder.ShortcutActivity"))) {
            return true;
        }
        return false;
    }

	public static boolean isDualDisplayCoverAttached(Context context) {
		// A new helper is built on every call; nothing is cached.
		DisplayManagerHelper displayManagerHelper = new DisplayManagerHelper(context);
		int coverDisplayState = displayManagerHelper.getCoverDisplayState();
		// Both conditions must hold: the cover display dozing and the cover state reading 0.
		if ((coverDisplayState == Display.STATE_DOZE)
				&& (displayManagerHelper.getCoverState() == 0)) {
			VRLog.d(TAG, "isDualDisplayCoverAttached!!! true");
			return true;
		}
		return false;
	}

	public static int getCurentDisplayId(Context mContext) {
		// -1 is returned when the context has no associated display.
		int id = -1;
		Display display = mContext.getDisplay();
		if (display == null) {
			return id;
		}
		id = display.getDisplayId();
		return id;
	}
}

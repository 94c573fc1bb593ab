/*
 * On any broadcast it receives, refreshes the dynamic app shortcuts and then enables or disables
 * the launcher entry component, depending on whether the app icon should be visible.
 */
package com.lge.hifirecorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.utils.VRLog;

// VRBootCompletedReceiver class is responsible to set the hifi component icon
// in the launcher enable/disable on boot complete.
public class BootCompletedReceiver extends BroadcastReceiver {
  private static final String TAG = "VRBootCompletedReceiver";
  private static final String LAUNCH_HIFIRECORDER =
           "com.lge.hifirecorder.LaunchHifiRecorder";
  @Override
  public void onReceive(Context context, Intent intent) {
      VRLog.d(TAG, "Controller has been started on Boot complete");
      // A null context or package manager ends the call early, before shortcuts or component state
      // are touched.
      if (context == null) {
          VRLog.d(TAG, "context is null.");
          return;
      }
      PackageManager localPackageManager = context.getPackageManager();
      if (localPackageManager == null) {
          VRLog.d(TAG, "PackageManager is null.");
          return;
      }
      // A visible icon maps to ENABLED and a hidden one to DISABLED, which are the 1 and 2 printed
      // in the log below.
      int state = VRCheckUtils.isAppIconVisible(context)
                  ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                  : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
      // Update DynamicShortcuts for app shortcuts
      DynamicShortcutsUtils.getInstance(context).createShortcuts();
      // Shortcuts have already been refreshed by this point, even if the component change below
      // fails. The component name pairs this package with the fixed launcher class name.
      ComponentName localComponentName = new ComponentName(context.getPackageName(),
                                              LAUNCH_HIFIRECORDER);
      try {
          // DONT_KILL_APP applies the change without stopping the app's process. Any exception is
          // only logged, so the receiver still returns normally.
          localPackageManager.setComponentEnabledSetting(localComponentName, state,
                  PackageManager.DONT_KILL_APP);
          VRLog.d(TAG, "Hifi Recorder launcher enable(1)/disable(2) : " + state);
      } catch (Exception e) {
          VRLog.i(TAG, "Could not change Hifi Recorder app state");
      }
  }
}

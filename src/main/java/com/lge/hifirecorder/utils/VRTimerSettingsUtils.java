/*
 * Saves the timer setting in a private SharedPreferences file and reads values back from it; both
 * methods reopen the file from the given context and keep it in the shared static field before
 * using it.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.utils.VRLog;

public class VRTimerSettingsUtils {

    private static final String TAG = "VRTimerSettingsUtils";

    private static final String SETTINGS_PREFERENCE = "TimerSettings_preference";
    private static SharedPreferences sSettingPref = null;

    /**
     * Writes under the fixed key Timervalue_preference and commits synchronously before
     * broadcasting the value. A null context only logs an error and saves nothing.
     */
    public static void setTimerIndex(Context context, int mTimerValue) {
        VRLog.i(TAG, "SetTimerIndex:" + mTimerValue);
        if(context != null) {
            sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE, context.MODE_PRIVATE);
            SharedPreferences.Editor mSettingPref = sSettingPref.edit();
            mSettingPref.putInt("Timervalue_preference", mTimerValue);
            mSettingPref.commit();
            VRUtils.broadcastLdbLog(context, "SetTimer", mTimerValue);
        }else{
            VRLog.e(TAG, "savePreference failed..");
        }
    }

    /**
     * Reads any int key from the same file. It returns 0 when the key was never written and -1
     * when the context is null, so callers can tell the two cases apart.
     */
    public static int getTimerSettingIndex(Context context, String mPreference) {
        if(context != null){
            int timerIndex;
            sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE,context.MODE_PRIVATE);
            if(sSettingPref != null){
                timerIndex = sSettingPref.getInt(mPreference, 0);
            }else{
                return -1;
            }
            return timerIndex;
        }
        return -1;
    }
}

/*
 * Persists the player's launch state in the activity's private preferences: the enter mode, the
 * audio file's full path, and a message file path and name. It copies these to and from the static
 * fields of PlayerInfo. loadPreference falls back to mode 1 and empty strings for missing keys.
 * savePreference writes only for enter modes 1 and 2 and skips empty strings, so an earlier stored
 * value survives.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lge.utils.VRLog;

public class VRPlayerPreferences {
    private static final String TAG = "VRPlayerPreferences";

    private Activity mContext = null;

    public VRPlayerPreferences(Activity context) {
        mContext = context;
    }

    public void loadPreference() {

        VRLog.i(TAG, "-- loadPreference() : START --");

        // getPreferences(0) opens this activity's own preference file in private mode, separate
        // from other activities' preferences.
        SharedPreferences preferences = mContext.getPreferences(0);

        if (preferences != null) {
            // When preferences exist, missing keys yield mode 1 and empty strings, so these fields
            // are not set to null here.
            PlayerInfo.sEnterMode = preferences.getInt("entermode", 1);
            PlayerInfo.sFullPathName = preferences.getString("fullPathName", "");
            PlayerInfo.sMessageFilePath = preferences.getString("messageFilePath", "");
            PlayerInfo.sMessageFileName = preferences.getString("messageFileName", "");
        }
        
        VRLog.i(TAG, "mEnterMode : " + PlayerInfo.sEnterMode + "\n" + " mFullPathName : "
                + PlayerInfo.sFullPathName + "\n" + " PlayerInfo.sMessageFilePath : "
                + PlayerInfo.sMessageFilePath + "\n" + " PlayerInfo.sMessageFileName : "
                + PlayerInfo.sMessageFileName);
    }

    public void savePreference() {
        VRLog.i(TAG, "-- savePreference() : START --");

        SharedPreferences preferences = mContext.getPreferences(0);
        if (preferences == null) {
            VRLog.e(TAG, "null == preference");
            return;
        }

        SharedPreferences.Editor preferencesEditor = preferences.edit();

        // Any other mode, for example 3, is only logged, so the values stored by the last mode 1
        // or 2 save stay in place.
        switch (PlayerInfo.sEnterMode) {
            case 1:
            case 2:
                VRLog.i(TAG, "mEnterMode : " + PlayerInfo.sEnterMode);

                preferencesEditor.putInt("entermode", PlayerInfo.sEnterMode);

                // Null or empty values are skipped rather than cleared, so a previously saved path
                // remains and loadPreference returns it next time.
                if (PlayerInfo.sFullPathName != null && PlayerInfo.sFullPathName.length() > 0) {
                    preferencesEditor.putString("fullPathName", PlayerInfo.sFullPathName);
                    VRLog.i(TAG, "mFullPathName : " + PlayerInfo.sFullPathName);
                }

                if (PlayerInfo.sMessageFilePath != null && PlayerInfo.sMessageFilePath.length() > 0) {
                    preferencesEditor.putString("messageFilePath", PlayerInfo.sMessageFilePath);
                    VRLog.i(TAG, "PlayerInfo.sMessageFilePath : " + PlayerInfo.sMessageFilePath);
                }

                if (PlayerInfo.sMessageFileName != null && PlayerInfo.sMessageFileName.length() > 0) {
                    preferencesEditor.putString("messageFileName", PlayerInfo.sMessageFileName);
                    VRLog.i(TAG, "PlayerInfo.sMessageFileName : " + PlayerInfo.sMessageFileName);
                }

                // commit() writes synchronously, so the values are stored by the time
                // savePreference returns.
                preferencesEditor.commit();
                break;
            default:
                VRLog.i(TAG, "I can not save the entry mode : mEnterMode(" + PlayerInfo.sEnterMode + ")");
                break;
        }
    }
}

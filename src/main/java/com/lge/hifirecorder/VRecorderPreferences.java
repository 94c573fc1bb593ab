/*
 * Holds the activity's enter mode and several in-memory flags, persisting only the enter mode and
 * the last full path through the activity's private preferences. VRecPrefsinit must supply the
 * activity before loadPreference or savePreference, since both call getPreferences on it. The
 * pause, ignore and direct attach flags are never written, so each new instance starts them at
 * false.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lge.utils.VRLog;

public class VRecorderPreferences {
    private static final String TAG = "VRecorderPreferences";

    private Activity mContext = null;
    /**
     * The default of 1 matches the fallback loadPreference uses when nothing was saved.
     */
    private int mEnterMode = 1;
    private boolean mIsPause = false;
    private boolean mIgnoreRecord = false;
    private boolean mIgnoreAttachment = false;
    private boolean mDirectAttach = false;

    public void VRecPrefsinit(Activity context) {
        mContext = context;
    }

    void loadPreference() {

        VRLog.i(TAG, "-- loadPreference() START --");

        SharedPreferences preferences = mContext.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            setEnterMode(preferences.getInt("entermode", 1));

            VRLog.i(TAG, "mEnterMode : " + getEnterMode());
        }
    }

    void savePreference() {

        VRLog.i(TAG, "-- savePreference() START --");

        SharedPreferences preferences = mContext.getPreferences(Context.MODE_PRIVATE);
        if (null == preferences) {
            VRLog.e(TAG, "null == preference");
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // The path is only staged in the editor and is committed together with the enter mode
        // below, so for modes other than 1 and 2 it is not saved.
        if (RecorderInfo.sFullPathName != null) {
            editor.putString("fullpathname", RecorderInfo.sFullPathName);
        }

        switch (getEnterMode()) {
        // It should be added according to enter mode that I need to keep
            case 1:
            case 2:
                VRLog.i(TAG, "mEnterMode : " + getEnterMode());
                editor.putInt("entermode", getEnterMode());
                editor.commit();
                break;
            default:
                VRLog.i(TAG, "I can not save the entry mode : mEnterMode(" + getEnterMode() + ")");
                break;
        }
    }

    public void setEnterMode(int mode) {

        mEnterMode = mode;
    }

    public int getEnterMode() {

        return mEnterMode;
    }

    public void setPauseState(boolean state) {
        mIsPause = state;
    }

    public boolean isPauseState() {
        return mIsPause;
    }

    public void setIgnoreRecord(boolean ignoreRecord) {
        mIgnoreRecord = ignoreRecord;
    }

    public boolean isIgnoreRecord() {
        return mIgnoreRecord;
    }

    public void setDirectAttach(boolean directAttach) {
        mDirectAttach = directAttach;
    }

    public boolean isDirectAttach() {
        return mDirectAttach;
    }

    public void setIgnoreAttachment(boolean ignoreAttachment) {
        mIgnoreAttachment = ignoreAttachment;
    }

    public boolean isIgnoreAttachment() {
        return mIgnoreAttachment;
    }
}

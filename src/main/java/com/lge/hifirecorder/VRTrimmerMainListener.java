/*
 * Bridges system broadcasts to the trimmer's command handler. One receiver watches storage media
 * events and another watches trim-complete broadcasts, and each turns a matching broadcast into a
 * numbered message on the handler given at construction. Each receiver is built and registered on
 * the stored Activity only when its field is null, and it stays there until the matching
 * unregister method removes it and clears the field. The VRModes object supplies the current
 * trimmer enter mode used to filter trim results.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.utils.VRLog;

public class VRTrimmerMainListener {
    private static final String TAG = "VRTrimmerMainListener";
    private Activity mContext = null;
    private BroadcastReceiver mTrimCompleteReceiver = null;
    private BroadcastReceiver mSDCardEventReceiver = null;
    private Handler mCmdHandler = null;
    private VRModes mVRModes = null;

    public VRTrimmerMainListener(Activity context, Handler cmdHandler,
            VRModes vrModes) {
        this.mContext = context;
        this.mCmdHandler = cmdHandler;
        this.mVRModes = vrModes;
    }

    /**
     * Repeated calls do nothing while a receiver is held; a new receiver is built only after
     * unregisterExternalStorageListener clears the field.
     */
    public void registerExternalStorageListener() {
        if (this.mSDCardEventReceiver == null) {
            this.mSDCardEventReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.d(TAG, (new StringBuilder(
                            "registerExternalStorageListener: ")).append(action).toString());
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)
                            || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                            || action.equals(Intent.ACTION_MEDIA_REMOVED)
                            || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                        // Checking passes the outer test but is only logged, so eject, bad removal
                        // and removed are the three actions that post command 265 with both
                        // arguments zero.
                        if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                            VRLog.v(TAG, "ACTION_MEDIA_CHECKING : Nothing to do!");
                        } else {
                            VRHandlerUtils
                                    .sendCommandMsg(
                                            mCmdHandler,
                                            265,
                                            0, 0);
                        }
                    }
                }
            };

            IntentFilter intFilter = new IntentFilter();
            intFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            intFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
            intFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media broadcasts carry a file-scheme data URI, and an IntentFilter with no data
            // scheme does not match intents that have data, so without this line none of these
            // actions would be delivered.
            intFilter.addDataScheme("file");

            mContext.registerReceiver(this.mSDCardEventReceiver, intFilter);
        }
    }

    public void registerTrimCompleteListener() {
        if (this.mTrimCompleteReceiver == null) {
            this.mTrimCompleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VRLog.d(TAG, "-- receiveBroadcast TRIM_COMPLETE");
                    String strAction = intent.getAction();
                    if (strAction
                            .equalsIgnoreCase("com.lge.hifirecorder.TRIM_COMPLETE")) {
                        // The save flag is cleared before the enter-mode check, so even a result
                        // ignored below still resets it.
                        VRStatus.setTrimSaveFlag(false, null);

                        // Missing extras fall back to 0 for the mode and false for success, so a
                        // broadcast without a result flag is forwarded as a failed trim.
                        int trimEnterMode = intent.getIntExtra(
                                "entermode", 0);
                        int mEnterMode = mVRModes.getTrimmerEnterMode();

                        VRLog.d(TAG, (new StringBuilder("Trim enterMode/mEnterMode = "))
                                .append(trimEnterMode).append("/").append(mEnterMode)
                                .toString());

                        // Ignore results that belong to another trimmer entry mode
                        if (trimEnterMode != mEnterMode) {
                            return;
                        }

                        String fileName = intent
                                .getStringExtra("trim_complete_file");
                        final boolean trimSuccess = intent.getBooleanExtra(
                                "trim_complete_ok", false);

                        // File name and success flag are repacked under the same keys into a
                        // Bundle sent with command 264; a missing file name is carried as null.
                        Bundle bundle = new Bundle();
                        bundle.putString("trim_complete_file", fileName);
                        bundle.putBoolean("trim_complete_ok", trimSuccess);

                        VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                264, bundle);
                    }
                }
            };

            IntentFilter intentFilterTrimComplete = new IntentFilter();
            intentFilterTrimComplete.addAction("com.lge.hifirecorder.TRIM_COMPLETE");

            mContext.registerReceiver(this.mTrimCompleteReceiver, intentFilterTrimComplete);
        }
    }

    /**
     * Clearing the field lets a later register call build a fresh receiver, and it turns a second
     * unregister call into a no-op rather than a second unregisterReceiver.
     */
    public void unregisterTrimCompleteListener() {
        if (this.mTrimCompleteReceiver != null) {
            mContext.unregisterReceiver(this.mTrimCompleteReceiver);
            this.mTrimCompleteReceiver = null;
        }
    }

    public void unregisterExternalStorageListener() {
        if (this.mSDCardEventReceiver != null) {
            mContext.unregisterReceiver(this.mSDCardEventReceiver);
            this.mSDCardEventReceiver = null;
        }
    }
}

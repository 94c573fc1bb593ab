/*
 * Registers and removes the player activity's three broadcast receivers: storage events, shutdown
 * or reboot, and the app's own media-button intent. Each register method creates its receiver only
 * when its field is null, and each unregister method nulls the field again, so repeated register
 * calls register once and a second unregister does nothing. Receivers turn broadcasts into command
 * messages on the shared handler, reading and updating the static PlayerInfo state.
 * unRegisterAllListeners undoes all three registrations; the power-off receiver also removes the
 * storage receiver itself before finishing the activity.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.storage.StorageManager;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRStorageManager;
import com.lge.utils.VRLog;

public class VRPlayerMainListener {
    private static final String TAG = "VRPlayerMainListener";

    private Activity mContext = null;
    private Handler mCmdHandler = null;

    /**
     * Each receiver field is set when its receiver is created and registered, and cleared when it
     * is unregistered.
     */
    private BroadcastReceiver mSDCardEventReceiver = null;
    private BroadcastReceiver mPowerOffReceiver = null;
    private BroadcastReceiver mMediaButtonBroadcastReceiver = null;

    public VRPlayerMainListener(Activity context, Handler handler) {
        mContext = context;
        mCmdHandler = handler;
    }

    /**
     * Watches removable storage. Of the filtered actions, only ACTION_MEDIA_EJECT leads to any
     * work, and only when USB mass storage is connected.
     */
    public void registerExternalStorageListener() {
        if (mSDCardEventReceiver == null) {
            mSDCardEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.w(TAG, "registerExternalStorageListener: " + action);

                    if (action.equals(Intent.ACTION_MEDIA_EJECT)
                            || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                            || action.equals(Intent.ACTION_MEDIA_REMOVED)
                            || action.equals(Intent.ACTION_MEDIA_CHECKING)) {

                        // BAD_REMOVAL and REMOVED pass the outer test but fall through with no
                        // effect; CHECKING returns here, and SCANNER_FINISHED never enters the
                        // block.
                        if (action.equals(Intent.ACTION_MEDIA_CHECKING))
                            return;

                        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                            StorageManager sManager = VRStorageManager
                                    .getStorageManager(mContext);
                            if (sManager != null) {
                                boolean isMassStorageConnected = sManager
                                        .isUsbMassStorageConnected();
                                // When mass storage is connected at eject time, the user gets a
                                // toast naming the app, then two commands go to the handler: 2009
                                // with argument 3, and 6003.
                                if (isMassStorageConnected) {
                                    String msg = String
                                            .format(mContext
                                                    .getString(R.string.sp_mass_storage_connected_NORMAL),
                                                    mContext.getString(R.string.audiorecorder_normal));
                                    VRAccessUtils.toastMsg(mContext, msg);
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 2,
                                            2009, 3);
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 6,
                                            6003, 0);
                                }
                            }
                        }
                    }
                }
            };

            IntentFilter mSDCardEventack = new IntentFilter();
            if (mSDCardEventack != null) {
                mSDCardEventack.addAction(Intent.ACTION_MEDIA_EJECT);
                mSDCardEventack.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                mSDCardEventack.addAction(Intent.ACTION_MEDIA_REMOVED);
                mSDCardEventack.addAction(Intent.ACTION_MEDIA_CHECKING);
                mSDCardEventack.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                // Storage broadcasts carry the volume as a file: URI, so without this data scheme
                // the filter would match none of them.
                mSDCardEventack.addDataScheme("file");

                mContext.registerReceiver(mSDCardEventReceiver, mSDCardEventack);
            }
        }
    }

    /**
     * Lets the player close itself when the device shuts down or reboots.
     */
    public void registerPowerOffListener() {
        if (mPowerOffReceiver == null) {
            mPowerOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.i(TAG, "registerPowerOffListener: " + action);

                    if ("android.intent.action.ACTION_SHUTDOWN".equals(action)
                            || "android.intent.action.REBOOT".equals(action)) {
                        // Only the storage receiver is removed here; the power-off and
                        // media-button receivers remain until unRegisterAllListeners runs.
                        unRegisterSDCardListener();
                        mContext.finish();
                    }
                }
            };

            IntentFilter mPowerOffIntent = new IntentFilter();
            if (mPowerOffIntent != null) {
                mPowerOffIntent.addAction("android.intent.action.ACTION_SHUTDOWN");
                mPowerOffIntent.addAction("android.intent.action.REBOOT");
                mContext.registerReceiver(mPowerOffReceiver, mPowerOffIntent);
            }
        }
    }

    /**
     * Handles this app's own media-button broadcast, turning it into command 2005 when isStop is
     * true, or 2003 otherwise.
     */
    public void registerMediaButtonListener() {
        if (mMediaButtonBroadcastReceiver == null) {
            mMediaButtonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Ignores the broadcast when the service's enter mode differs from this
                    // screen's, for example PlayerInfo.sEnterMode 1 against a service mode of 2.
                    if (PlayerInfo.sEnterMode != IVRPlayServiceUtils
                            .getEnterMode()) {
                        VRLog.d(TAG, "mEnterMode = " + PlayerInfo.sEnterMode
                                + ", IVRPlayServiceUtils.getEnterMode() = "
                                + IVRPlayServiceUtils.getEnterMode());
                        VRLog.d(TAG, "MediaButtonBroadcastReceiver is skip! ");
                        return;
                    }

                    // When VRConfig.sfromCallLog is set, an ordered broadcast is aborted so
                    // lower-priority receivers do not also get it; this receiver still sends its
                    // command below.
                    if (VRConfig.sfromCallLog) {
                        if (isOrderedBroadcast()) {
                            VRLog.i(TAG, "aborted Broadcast Skip~~");
                            abortBroadcast();
                        }
                    }
                    boolean isStop = intent.getBooleanExtra("isStop", false);
                    VRLog.i(TAG, "MediaButtonBroadcastReceiver(onReceive) - Stop " + isStop);
                    // Clears pending what-2 commands so only the command from this press stays
                    // queued.
                    mCmdHandler.removeMessages(2);
                    // Refreshes the cached status from the service so the isStop branch checks the
                    // current playback state.
                    PlayerInfo.sServiceStatus = IVRPlayServiceUtils.getServiceStatus();

                    // A stop is sent only while playback is active. Any other press sends 2003
                    // with the current position percent, truncated to int by the cast.
                    if (isStop) {
                        if (VRActiveStatus.isPlayActive(PlayerInfo.sServiceStatus)) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 2,
                                    2005, (int) PlayerInfo.sCurrentPositionPercent);
                        }
                    } else {
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2003,
                                (int) PlayerInfo.sCurrentPositionPercent);
                    }
                }
            };

            IntentFilter mMediaButtonIntent = new IntentFilter(
                    "com.lge.hifirecorder.MEDIABUTTONINTENTRECEIVER");
            if (mMediaButtonIntent != null) {
                mContext.registerReceiver(mMediaButtonBroadcastReceiver,
                        mMediaButtonIntent);
            }
        }
    }

    /**
     * Each step checks its own field, so this works whichever subset of receivers was registered.
     */
    public void unRegisterAllListeners() {
        unRegisterSDCardListener();
        unRegisterPowerOffListener();
        unRegisterMediaButtonListener();
    }

    /**
     * Nulling the field lets registerExternalStorageListener create and register a fresh receiver
     * later.
     */
    public void unRegisterSDCardListener() {
        if (mSDCardEventReceiver != null) {
            mContext.unregisterReceiver(mSDCardEventReceiver);
            mSDCardEventReceiver = null;
        }
    }

    private void unRegisterPowerOffListener() {
        if (mPowerOffReceiver != null) {
            mContext.unregisterReceiver(mPowerOffReceiver);
            mPowerOffReceiver = null;
        }
    }

    private void unRegisterMediaButtonListener() {
        if (mMediaButtonBroadcastReceiver != null) {
            mContext.unregisterReceiver(mMediaButtonBroadcastReceiver);
            mMediaButtonBroadcastReceiver = null;
        }
    }

}

/*
 * Turns media storage broadcasts into command messages on a handler. Register and unregister are
 * paired, and the null check on the receiver makes repeated calls of either one do nothing.
 * Removal-type broadcasts post one command, and an eject while USB mass storage is connected also
 * shows a toast and posts a second command. Scanner-finished and unmount broadcasts post another
 * command.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.storage.StorageManager;

import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRStorageManager;
import com.lge.utils.VRLog;

public class VRListMainListener {

    private static final String TAG = "VRListMainListener";
    private Activity mContext = null;
    private Handler mCmdHandler = null;
    /**
     * The receiver is registered on the application context, so it stays registered until
     * `unregisterExternalStorageListener` runs, whatever happens to the activity.
     */
    private Context appContext = null;
    private BroadcastReceiver mSDCardEventReceiver = null;

    public VRListMainListener(Activity context, Handler cmdHandler) {
        mContext = context;
        mCmdHandler = cmdHandler;
        appContext = mContext.getApplicationContext();
    }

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
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 10, 10007, 0);

                        // Of the four removal-type actions, only eject gets past this test to the
                        // mass-storage check.
                        if (!action.equals(Intent.ACTION_MEDIA_CHECKING)
                                && action.equals(Intent.ACTION_MEDIA_EJECT)) {
                            StorageManager storageManager = VRStorageManager.getStorageManager(mContext);
                            if (storageManager != null
                                    && storageManager.isUsbMassStorageConnected()) {
                                String str = mContext.getString(R.string.sp_mass_storage_connected_NORMAL);
                                str = String.format(str,
                                        mContext.getString(R.string.audiorecorder_normal));
                                VRAccessUtils.toastMsg(mContext, str);
                                VRHandlerUtils.sendCommandMsg(mCmdHandler, 6, 6003, 0);
                            }
                        }
                    } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                            || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 10, 10006, 0);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media broadcasts carry a file: data URI, and a filter without a data scheme would
            // not match intents that have data, so none would arrive.
            filter.addDataScheme("file");
            appContext.registerReceiver(mSDCardEventReceiver, filter);
        }
    }

    public void unregisterExternalStorageListener() {
        if (mSDCardEventReceiver != null) {
            appContext.unregisterReceiver(mSDCardEventReceiver);
            mSDCardEventReceiver = null;
        }
    }
}

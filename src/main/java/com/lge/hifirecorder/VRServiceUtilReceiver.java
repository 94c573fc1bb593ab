/*
 * Watches the two global battery-saver settings and, when either changes, tells the service's
 * command handler whether the standard saver is on. It also stops any active recording, studio
 * edit or playback. registerReceivers attaches one shared observer to both setting URIs, and
 * unregisterReceivers detaches it. Between those calls each change runs batterySaverUIUpdate,
 * which may call stopRecordPlayer. The observer's Handler is created while the instance is
 * constructed, so the constructing thread must have a Looper, and change callbacks arrive on that
 * thread.
 */
package com.lge.hifirecorder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class VRServiceUtilReceiver {

	private static final String TAG = VRServiceUtilReceiver.class.getSimpleName();
	private IUtilReceiver mIreciever;
	private Context mContext;
	/**
	 * Nothing in this class changes this flag, so the stop check in batterySaverUIUpdate depends
	 * only on the two settings.
	 */
	private boolean mBatterySaverStop = true;
	private Handler mServiceCmdHandler;

	public VRServiceUtilReceiver(IUtilReceiver bindReceiver, Context bindContext, Handler bindHandler){
		mIreciever = bindReceiver;
		mContext = bindContext;
		mServiceCmdHandler = bindHandler;
	}	

	interface IUtilReceiver {

		void batterySaverChanged(boolean batterySaver);
		void nightModeChanged();
	}

	public void registerReceivers() {
		registerBatterySaverModeObserver();
	}

	private void registerBatterySaverModeObserver() {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver != null)
		{
			resolver.registerContentObserver(
					Settings.Global.getUriFor(Settings.Global.LOW_POWER_MODE),
					false, mBatterySaverModeObserver);

			resolver.registerContentObserver(
					Settings.Global.getUriFor("battery_saver_mode_ex"),
					false, mBatterySaverModeObserver);
		}
	}

	/**
	 * One observer serves both URIs, so onChange ignores which one fired and batterySaverUIUpdate
	 * rereads both settings.
	 */
	private ContentObserver mBatterySaverModeObserver = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange, Uri uri){
			super.onChange(selfChange, uri);
			VRLog.d(TAG, "Batterysaver has been changed");
			batterySaverUIUpdate();
		}
	};

	/**
	 * Missing settings read as 0, meaning off. Only the standard saver picks which of the two
	 * commands is sent, but either saver being on stops activity. For example, with LOW_POWER_MODE
	 * 0 and battery_saver_mode_ex 1, command 7016 is sent and stopRecordPlayer still runs.
	 */
	public void batterySaverUIUpdate(){
		int isBatterySaver = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.LOW_POWER_MODE, 0);
		boolean isBatterySaverOff = (0 == isBatterySaver);
		VRLog.d(TAG, "is battery saver is off = " + isBatterySaverOff);

		if(isBatterySaverOff){
			VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 7, 7016, 0);
		}else{
			VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 7, 7015, 0);
		}

		final int isBatterySaverEx = Settings.Global.getInt(mContext.getContentResolver(), "battery_saver_mode_ex", 0);
		// Recording or playback is stopped only while the standard or the extended saver is on.
		if(mBatterySaverStop && (!isBatterySaverOff || isBatterySaverEx != 0))
		{
			stopRecordPlayer();
		}
	}

	public void nightModeChanged(){
		mIreciever.nightModeChanged();
	}

	/**
	 * The listener is told first, then at most one branch runs. An active recording is checked
	 * before mode 2, so an editing session is cancelled only when nothing is recording. An active
	 * recording in a mode other than 0 or 1 sends no command.
	 */
	public void stopRecordPlayer()
	{
		mIreciever.batterySaverChanged(true);
		VRLog.i(TAG, "batterySaver whichMode" + RecorderInfo.sRecordingMode);
		if(IVRRecordServiceUtils.isRecordActive()){
			if(RecorderInfo.sRecordingMode == 1){
				ServiceInfo.sMRAudioFilePath = null;
				RecorderInfo.sRecordingMode = 0;
				VRUtils.clearOrientation();
				VRHandlerUtils.sendCommandMsg(mServiceCmdHandler ,7, 7017, 0);
				VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 257, 5, 7);			
			}else if(RecorderInfo.sRecordingMode == 0){
				VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 257, 4, 0);
			}

		}else if (RecorderInfo.sRecordingMode == 2) {
				RecorderInfo.sRecordingMode = 0;
				VRAccessUtils.toastMsg(mContext , R.string.editor_mode_cancel);
				VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 7, 7012, 9);
		}else if(IVRPlayServiceUtils.isPlayActive()){
			VRLog.i(TAG, "batterySaver player time");
			VRHandlerUtils.sendCommandMsg(mServiceCmdHandler, 257, 4, 0);
		}
	}

	public void unregisterReceivers() { 
		if(mBatterySaverModeObserver != null){
			mContext.getContentResolver().unregisterContentObserver(mBatterySaverModeObserver);
		}
	}

	/**
	 * Static and independent of any instance; stops the service named by an explicit action and
	 * package.
	 */
	public static void releaseService(Context InContext) {
		Intent startServiceIntent = new Intent();
		startServiceIntent.setAction("com.lge.hifirecorder.IVRService");
		startServiceIntent.setPackage("com.lge.hifirecorder");
		VRLog.i(TAG, "service released");
		InContext.stopService(startServiceIntent);
	}	
}

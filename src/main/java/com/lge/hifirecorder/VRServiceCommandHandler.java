/*
 * Routes numbered commands for a recorder service to its recording, playback, preference and audio
 * helpers, and relays service events and errors back to remote clients. mCmdHandler receives
 * messages from the binder stub and from its own delayed self-posts, and commandProcessing
 * dispatches on msg.what. Command 257 passes its first value down through
 * bindingCommandProcessing, mediaCommandProcessing, loopingCommandProcessing and
 * handleLoopbackCommandProcessing, and each level handles its own codes and hands on the rest.
 * Volume fades and the disk space check reschedule themselves through the same handler and share
 * mCurrentVolume and the static ServiceInfo state. initVRServiceCommandHandler must run before
 * commands arrive, because most paths use the stored helpers without null checks.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRMemoryUtils;
import com.lge.utils.VRLog;

public class VRServiceCommandHandler {
	private Context mContext = null;
	RemainingTimeCalculator mRemainingTimeCalculator = null;

    private static final String TAG = "VRServiceCommandHandler";

	private VRServiceRecordHandler mVRServiceRecordHandler = null;
	private VRServicePreferences mVRServicePreferences = null;
	private VRServicePlayHandler mVRServicePlayHandler = null;
	private VRServiceAudioManager mVRServiceAudioManager = null;

	/**
	 * Registered remote clients; service events (top-level code 7) and errors (code 1) are
	 * broadcast to every entry.
	 */
	public final RemoteCallbackList<IVRRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IVRRemoteServiceCallback>();

	/**
	 * Fade level shared by both fade commands, which clamp it between 0.2 and 1.0; a fade up
	 * continues from wherever the last fade down stopped.
	 */
	private float mCurrentVolume = 1f;
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Stores the helpers, builds the remaining-time calculator and creates, but does not acquire,
	 * the wake lock.
	 */
	public void initVRServiceCommandHandler(Context context, VRServicePreferences vrSP, VRServiceAudioManager vrAM, VRServicePlayHandler vrPH, VRServiceRecordHandler vrRH) {
		mContext = context;
		mVRServiceRecordHandler = vrRH;
		mVRServicePreferences = vrSP;
		mVRServicePlayHandler = vrPH;
		mVRServiceAudioManager = vrAM;

		mRemainingTimeCalculator = new RemainingTimeCalculator(mContext, false);

		initWakeLock();
	}

	public void initWakeLock() {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Wake locks are reference counted by default, which is why setWakeLock checks isHeld
		// before acquiring or releasing.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "HifiRecorder");
	}

	public final IVRRemoteService.Stub mRemoteBinder = new IVRRemoteService.Stub() {

		@Override
		public boolean registerCallback(IVRRemoteServiceCallback cb) throws RemoteException {
			// A null callback is not registered and reports false.
			boolean result = false;
			if (cb != null)
				result = mCallbacks.register(cb);

			VRLog.i(TAG, result+"= registerCallback()");
			return result;
		}

		@Override
		public void unregisterCallback(IVRRemoteServiceCallback cb) throws RemoteException {
			// binding command: save the preferences
			VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 9, 0, 0L);
			VRLog.i(TAG, "unregisterCallback()");
			if (cb != null && mCallbacks != null)
				mCallbacks.unregister(cb);
		}

	};

	public Handler mCmdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			VRLog.d(TAG, "handlMessage()");
			// Unknown codes return false and fall back to the default Handler behaviour.
			boolean processedCommand = commandProcessing(msg.what, msg.arg1, msg.arg2);

			if(!processedCommand) {
				super.handleMessage(msg);
			}
		}

	};

	private boolean processVolumeCommands(int cmd, int v1, int v2) {
		switch(cmd) {
			// Fade down lowers the volume by 0.05 and re-posts itself 10 ms later while the level
			// stays above 0.2. From 1.0 that takes about 16 steps, roughly 160 ms, before the
			// level is clamped to 0.2 and the chain stops. Without a player nothing changes and
			// the chain ends.
			case 261:
				if (ServiceInfo.sPlayer != null) {
					mCurrentVolume -= 0.05f;

					if (mCurrentVolume > 0.2f) {
						VRHandlerUtils.sendCommandMsg(mCmdHandler, 261, 0, 0, 10L);
					} else {
				 		mCurrentVolume = 0.2f;
				 	}
				 	VRLog.d(TAG, "VOLUME_FADE_DOWN: setVolume("+mCurrentVolume+")");
					ServiceInfo.sPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			// Fade up climbs in finer 0.01 steps, so from the 0.2 floor it takes about 80 steps,
			// roughly 800 ms, to reach the 1.0 clamp.
			case 262:
				if (ServiceInfo.sPlayer != null) {
					mCurrentVolume += 0.01f;

					if (mCurrentVolume < 1.0f) {
						VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0, 10L);
					} else {
						mCurrentVolume = 1.0f;
					}

					VRLog.d(TAG, "VOLUME_FADE_UP: setVolume("+mCurrentVolume+")");
					ServiceInfo.sPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			default :
				VRLog.i(TAG, "undefined command");
				return false;
		}

		return true;
	}

	public boolean commandProcessing(int cmd, int v1, int v2) {
		VRLog.d(TAG, "commandProcessing(" + cmd + ", " + v1 + ", " + v2 + ")");

		switch(cmd) {
		case 7:
			serviceCommandProcessing(v1, v2);
			break;
		case 1:
			errorCommandProcessing(v1, v2);
			break;
		case 257:
			synchronized (this) {
				bindingCommandProcessing(v1, v2);
			}
			break;
		case 258:
			checkDiskSpaceAvailable();
			break;
		case 260:
			translateFilename();
			break;
		case 259:
			setWakeLock(false);
			break;
		case 263:
			setWakeLock(true);
			break;
		case 267:
			mVRServiceRecordHandler.savePreviousLoopingFile();
			break;
		default:
			// Unmatched codes, including fade codes 261 and 262, go to processVolumeCommands. A
			// 257 message returns true even when its sub-command matches nothing further down.
			return processVolumeCommands(cmd, v1, v2);
		}
		return true;
	}

	private void onRecordCommand(int sStatus){
		// Status 2 starts a new recording; any other status resumes the current one.
		if(2 == sStatus) {
			mVRServiceRecordHandler.startRecording();
		} else {
			mVRServiceRecordHandler.resumeRecording();
		}
	}

	private void onPlayCommand(int isMediaButton){
		// Without a player a new playback starts; an existing player is resumed instead.
		if (null == ServiceInfo.sPlayer) {
			mVRServicePlayHandler.startPlaying(isMediaButton);
		} else {
			mVRServicePlayHandler.resumePlaying();
		}
	}

	private void onPlayMillisCommand(int pos) {
		// pos is used only when a new player must be created; resuming ignores it.
		if (null == ServiceInfo.sPlayer) {
			mVRServicePlayHandler.startPlayingMills(pos);
		} else {
			mVRServicePlayHandler.resumePlaying();
		}
	}

	private void onPauseCommand(int sStatus){
		// With RECORD_PAUSE off, status 3 does nothing here.
		if((VRConfig.RECORD_PAUSE) && (3 == sStatus)) {
			mVRServiceRecordHandler.pauseRecording();
		} else if (4 == sStatus) {
			mVRServicePlayHandler.pausePlaying();
		}
	}

	private void onStopCommand(int isMediaButton, int sStatus){
		// When a status counts as both, only the recording is stopped.
		if (VRActiveStatus.isRecordActive(sStatus)) {
			mVRServiceRecordHandler.excuteRecordingStop(isMediaButton);
		} else if (VRActiveStatus.isPlayActive(sStatus)) {
			mVRServicePlayHandler.stopPlaying(isMediaButton);
		}
	}

	private void onLooping(int v1, int sStatus){
		// checkStorageSpace returns true when there is no room, so looping runs only while space
		// remains and the loop-enable flag from the previous loopCheck allows it.
		if(!checkStorageSpace(ServiceInfo.sEnterMode)){
			if(mVRServiceRecordHandler.isLoopEnable()){
				mVRServiceRecordHandler.executeLooping(v1);
				loopCheck();
			}
		} else{
			onStopAndCompleteCommand(v1, sStatus);
		}
	}

	private void onCancelCommand(int v1, int sStatus){
		if (VRActiveStatus.isRecordActive(sStatus)) {
			mVRServiceRecordHandler.excuteRecordingStop(v1);

			// v1 is both the stop flag passed down and the trigger, when it equals 1, for deleting
			// the temporary bookmark database.
			if (1 == v1) {
				VRBookmarkDB.deleteTempBookmarkDB(mContext);
			}
		} else if (VRActiveStatus.isPlayActive(sStatus)) {
			mVRServicePlayHandler.stopPlaying(v1);
		}
	}

	private void onStopAndCompleteCommand(int isMediaButton, int sStatus){
		onStopCommand(isMediaButton, sStatus);

		// Clients get event 7003 through command 7 only when playback, not recording, was active.
		if (!VRActiveStatus.isRecordActive(sStatus) && VRActiveStatus.isPlayActive(sStatus)) {
			VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7003, 0);
		}
	}

	private void onLoopingCommand(int v1, int sStatus){
		if (VRActiveStatus.isRecordActive(sStatus)) {
			onLooping(v1, sStatus);
		}
	}

	private void mediaCommandProcessing(int cmd, int v1) {
		int sStatus = ServiceInfo.sServiceStatus;

		switch (cmd){
		case 1 :
			onRecordCommand(sStatus);
			break;
		case 2 :
			onPlayCommand(v1);
			break;
		case 12 :
			onPlayMillisCommand(v1);
			break;
		case 3 :
			onPauseCommand(sStatus);
			break;
		case 4 :
			onStopCommand(v1, sStatus);
			break;
		case 5 :
			onCancelCommand(v1, sStatus);
			break;
		case 7 :
			onStopAndCompleteCommand(v1, sStatus);
			break;
		case 8 :
			// no memory: pause and let the clients stop the recording
			onPauseCommand(sStatus);
			// After pausing, clients receive event 7004 through the same command 7 broadcast.
			VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7004, 0);
			break;
		case 17:
			onPlaySpeed(sStatus);
			break;
		case 18:
				onShortcutNotiBuild();
			break;
		default :
			// Remaining codes go to the looping level and then the loopback level; anything still
			// unmatched is dropped.
			loopingCommandProcessing(cmd, v1);
			break;
		}
	}

	private void onShortcutNotiBuild(){
		mVRServiceRecordHandler.createNotification();
	}

	private void loopingCommandProcessing(int cmd, int v1){
		int sStatus = ServiceInfo.sServiceStatus;

		switch (cmd){
		case 16:
				onLoopingCommand(v1, sStatus);
				break;
		default :
				handleLoopbackCommandProcessing(cmd);
				break;
		}
	}

	// Applies the play speed to the player or to the notification, depending on the status.
	private void onPlaySpeed(int sStatus){
		if (4 == sStatus) {
			mVRServicePlayHandler.setPlaySpeed();
		} else if (6 == sStatus) {
			mVRServicePlayHandler.setNotiPlaySpeed();
		}
	}

	private void handleLoopbackCommandProcessing(int cmd) {
		switch (cmd){
		case 13:
			// Code 13 initialises the media recorder and then the loopback headset state; code 14
			// only uninitialises the recorder.
			mVRServiceRecordHandler.initMediaRecorder();
			mVRServiceRecordHandler.initLoopbackHeadSetOn();
			break;
		case 14:
			mVRServiceRecordHandler.uninitMediaRecorder();
			break;
		default :
			break;
		}
	}

	private void bindingCommandProcessing(int cmd, int value) {
		VRLog.d(TAG, "bindingCommandProcessing(" + cmd + ", " + value + ")");

		switch(cmd) {
		case 9:
			mVRServicePreferences.savePreference();
			break;
		case 10:
			// value is used as a string resource id through the makeText overload that takes an
			// int.
			Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
			break;
		case 11:
			// Zero unregisters the remote control; any other value registers it.
			if(value == 0){
				mVRServiceAudioManager.unregisterRemoteControl();
			} else{
				mVRServiceAudioManager.registerRemoteControl();
			}
			break;
		default :
			mediaCommandProcessing(cmd, value);
			break;
		}
	}

	private void serviceCommandProcessing(int cmd, int value) {
		VRLog.d(TAG, "serviceCommandProcessing(" + cmd + ", " + value + ")");
		// beginBroadcast must be paired with finishBroadcast. A RemoteException from one client is
		// caught so the others still receive the event, which each gets with 7 as its first
		// argument.
		int N = mCallbacks.beginBroadcast();
		VRLog.i(TAG, "mCallbacks.beginBroadcast() == " + N);
		for(int i =0; i<N; i++){
			try{
				IVRRemoteServiceCallback callback = mCallbacks.getBroadcastItem(i);
				if(callback != null){
					callback.callbackCommand(7, cmd, value);
				}
			}catch (RemoteException e){
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void errorCommandProcessing(int errorCode, int value) {
		VRLog.d(TAG, "errorCommandProcessing(" + errorCode + ")");
		// Same broadcast pattern, tagged with code 1 so clients can tell errors from service
		// events.
		int N = mCallbacks.beginBroadcast();
		for(int i =0; i<N; i++){
			try{
				IVRRemoteServiceCallback callback = mCallbacks.getBroadcastItem(i);
				if(callback != null){
					callback.callbackCommand(1, errorCode, value);
				}
			}catch (RemoteException e){
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void checkDiskSpaceAvailable() {
		VRLog.i(TAG, "-- checkDiskSpaceAvailable() : START --");
		VRLog.i(TAG, "ServiceInfo.sServiceStatus = "+ServiceInfo.sServiceStatus);
		VRLog.i(TAG, "ServiceInfo.sRecorderMaxDurationMills = "+ServiceInfo.sRecorderMaxDurationMills);
		// While recording, the check re-posts itself every 10 seconds. When space runs out it
		// cancels pending checks and stops the recording, and once recording ends the next run
		// only cancels the polling.
		if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
			if(!mRemainingTimeCalculator.diskSpaceAvailable()) {
				VRLog.i(TAG, "Memory is full. Stop recording by service.");
				mCmdHandler.removeMessages(258);
				mVRServiceRecordHandler.excuteRecordingStop(0);
			} else {
				VRHandlerUtils.sendCommandMsg(mCmdHandler, 258, 0, 0, 10000L);
			}
		} else {
			VRLog.i(TAG, "removeMessages(UPDATE_RECORDER_MAX_DURATION_MSG)");
			mCmdHandler.removeMessages(258);
		}
	}

	private void translateFilename() {
		VRLog.d(TAG, "-- translateFilename() : START --");
		VRLog.d(TAG, "ServiceInfo.sServiceStatus = "+ServiceInfo.sServiceStatus);
		VRLog.d(TAG, "ServiceInfo.sFullPathName = "+ServiceInfo.sFullPathName);

		if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {

			// Only an active recording updates the path; otherwise the previous value stays.
			ServiceInfo.sFullPathName = RecorderInfo.sRecordingFilePath;
		}

		VRLog.d(TAG, "ServiceInfo.sFullPathName = "+ServiceInfo.sFullPathName);
	}

	private void setWakeLock(boolean acquire) {
		// Clearing any pending 259 first stops a delayed release from undoing a fresh acquire.
		mCmdHandler.removeMessages(259);

		if (acquire) {
			// Acquires only in attach mode and only when not already held, so repeated 263
			// commands never stack counts that one release could not undo.
			if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
				if (mWakeLock != null && !mWakeLock.isHeld()) {
					VRLog.v(TAG, ">>> mWakeLock.acquire()");
					mWakeLock.acquire();
				}
			}
		} else {
			// Releasing an unheld wake lock throws, hence the isHeld check.
			if (mWakeLock != null && true == mWakeLock.isHeld()) {
				VRLog.v(TAG, "<<< mWakeLock.release()");
				mWakeLock.release();
			}
		}
	}

	private boolean checkStorageSpace(int enterMode){
		// internal storage
		if(ServiceInfo.sStorageIndex == 0 && VRConfig.USAGE_EMMC){
			if(!VRMemoryUtils.hasSystemMemoryFreeSpace()){
				return true;
			}
		}

		long timeRemaining = 0;

		boolean checkDiskSpaceAvailable = false;

		if (mRemainingTimeCalculator != null) {
			// The calculator is reset before each query. Without a calculator timeRemaining stays
			// 0 and the space flag false, which reports no room.
			mRemainingTimeCalculator.reset();
			timeRemaining = mRemainingTimeCalculator.timeRemaining(enterMode,RecorderInfo.sStorageIndex);
			checkDiskSpaceAvailable = mRemainingTimeCalculator.diskSpaceAvailable();
		}

		// True means stop: no recording time left or no disk space.
		return timeRemaining <= 0 || !checkDiskSpaceAvailable ;
	}

	public boolean addBookmarkToJSON(String comment, long timeStamp){
		// Returns false before initialisation, while no record handler is set.
		if(mVRServiceRecordHandler != null){
			return mVRServiceRecordHandler.addBookmarkAtPos(comment,timeStamp);
		}
		return false;
	}

	private void loopCheck() {
		long availableSize = mRemainingTimeCalculator.diskSpaceAvailableSize();

	    // Looping stays enabled only while free space exceeds this fixed byte threshold; the flag
	    // gates the next onLooping call.
	    if (availableSize > 4293918720L) {
			mVRServiceRecordHandler.setIsLoopEnable(true);
	    } else {
			mVRServiceRecordHandler.setIsLoopEnable(false);
	    }
	}
}

/*
 * Decides the studio editor player's service state from the static PlayerInfo fields and the
 * storage mount status, and may rewrite PlayerInfo.sErrorUiMessage on the way.
 */
package com.lge.hifirecorder;

import android.content.Context;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.utils.VRLog;

public class VRStudioEditorPlayerState {

	private static final String TAG = VRStudioEditorPlayerState.class.getSimpleName();

	public VRStudioEditorPlayerState() {
	}

	/**
	 * Returns 1 unless no error message remains or the mount status of storage 1 equals 1048576.
	 * In that case it returns the current state if it is 6 or 7, and 2 otherwise. Example: state 1
	 * with message "x" and any other mount status returns 1 at once and leaves the message
	 * untouched.
	 */
	public static int decideStudioResouceStatus(Context cx) {
		int newState = 1;

		VRLog.i(TAG, "-- START getResourceStatus getMemoryMountStatus --" + VRStorageStatus.getMemoryMountStatus(1));
		// an error state with a pending message is kept as it is
		if ((1 == PlayerInfo.sServiceStatus)
				&& (null != PlayerInfo.sErrorUiMessage)
				&& (0 < PlayerInfo.sErrorUiMessage.length()) 
				&& ( VRStorageStatus.getMemoryMountStatus(1) != 1048576)){
			newState = PlayerInfo.sServiceStatus;
		} else {
			// With this flag, the message is re-derived in three cases: for state 2, for a file
			// under the external root whose mount status lacks bit 0x10000, or otherwise when bit
			// 1 is clear. In every other case the old message stays and decides the result.
			if (VRConfig.USAGE_EMMC) {
				if (2 == PlayerInfo.sServiceStatus) {
					PlayerInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(cx, PlayerInfo.sMountStatus);

				} else if (((null != PlayerInfo.sFullPathName) && (0 <= PlayerInfo.sFullPathName.indexOf(VRConfig.EXTERNAL_STORAGE_ROOTDIR)))) {
					if ((0x10000 & PlayerInfo.sMountStatus) != 0x10000) {
						PlayerInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(cx, PlayerInfo.sMountStatus);
					}
				} else {
					if ((1 & PlayerInfo.sMountStatus) != 1) { // not exist phone storage
						PlayerInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(cx, PlayerInfo.sMountStatus);
					}
				}
			} else 
			{	// control when only phone storage			
				PlayerInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(cx, PlayerInfo.sMountStatus);
			}

			// no error message left: fall back to a usable state
			if (((null == PlayerInfo.sErrorUiMessage) || (0 >= PlayerInfo.sErrorUiMessage.length()))
					|| (VRStorageStatus.getMemoryMountStatus(1) == 1048576)) {
				if (6 == PlayerInfo.sServiceStatus || 7 == PlayerInfo.sServiceStatus) {
					newState = PlayerInfo.sServiceStatus;
				} else {
					newState = 2;
				}
			}		
		}

		return newState;
		
	}
	
}

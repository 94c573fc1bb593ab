/*
 * Gives each call on the IVRService remote interface a static wrapper, so callers never handle a
 * null service or a RemoteException themselves. Every wrapper checks the service for null and
 * passes its arguments unchanged to the matching service method. On a RemoteException it prints
 * the stack trace and returns a default. Most defaults are 0, false or null, so a caller cannot
 * tell a skipped or failed call from a real zero result. Four setters and getShortCutStatus
 * default to true instead, and getMountStatus falls back to a value the caller supplies. The class
 * keeps no state of its own, so call order is set only by the service.
 */
package com.lge.hifirecorder.utils;

import android.os.RemoteException;

import com.lge.hifirecorder.IVRService;

/**
 * Holds only static methods. Each one catches only RemoteException, so any other exception thrown
 * by the service still reaches the caller.
 */
public class IVRServiceUtils {
	/**
	 * Returns the service's int result for the given record type. If the service is null or the
	 * call throws, the result stays at its initial 0.
	 */
	public static int record(IVRService ivrService, int type) {
		int time = 0;
		if (ivrService != null) {
			try {
				time = ivrService.record(type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Passes the file name and start time straight to the service. It returns the service's int,
	 * or 0 when nothing ran.
	 */
	public static int play(IVRService ivrService, String fname, int time) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.play(fname, time);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	/**
	 * Millisecond variant of play, with the same fallback of 0.
	 */
	public static int playToMills(IVRService ivrService, String fname,
			int mills) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.playToMills(fname, mills);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	/**
	 * pause, stop, reset and cancel below all follow the same pattern. Their callers get 0 both
	 * for a real 0 from the service and for a null service or a remote failure.
	 */
	public static int pause(IVRService ivrService) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	public static int stop(IVRService ivrService, int reason) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.stop(reason);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	public static int reset(IVRService ivrService) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.reset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	public static int cancel(IVRService ivrService, int type) {
		int outtime = 0;
		if (ivrService != null) {
			try {
				outtime = ivrService.cancel(type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return outtime;
	}

	/**
	 * Returns false in three cases that cannot be told apart: the service refused the seek, the
	 * service was null, or the call threw.
	 */
	public static boolean seek(IVRService ivrService, int percent) {
		boolean isSeek = false;
		if (ivrService != null) {
			try {
				isSeek = ivrService.seek(percent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSeek;
	}

	public static boolean seekToMills(IVRService ivrService, long mills) {
		boolean isSeek = false;
		if (ivrService != null) {
			try {
				isSeek = ivrService.seekToMills(mills);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSeek;
	}

	/**
	 * The setters from here to setMaxBytesFromAttach report false when the service is null. The
	 * later setters that start at true report true in that case.
	 */
	public static boolean setMicMainMode(IVRService ivrService, boolean isStereo) {
		boolean isMicMainMode = false;
		if (ivrService != null) {
			try {
				isMicMainMode = ivrService.setMicMainMode(isStereo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isMicMainMode;
	}

	public static boolean setEnterMode(IVRService ivrService, int enterMode) {
		boolean isEnterMode = false;
		if (ivrService != null) {
			try {
				isEnterMode = ivrService.setEnterMode(enterMode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isEnterMode;
	}

	public static boolean setStorageIndex(IVRService ivrService, int index) {
		boolean isStorage = false;
		if (ivrService != null) {
			try {
				isStorage = ivrService.setStorageIndex(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isStorage;
	}

	public static boolean setMaxBytesFromAttach(IVRService ivrService,
			int maxBytes) {
		boolean isBytes = false;
		if (ivrService != null) {
			try {
				isBytes = ivrService.setMaxBytesFromAttach(maxBytes);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isBytes;
	}

	/**
	 * A null service or a failure gives 0L, which looks the same as a real playback position at
	 * the very start.
	 */
	public static long position(IVRService ivrService) {
		long result = 0L;
		if (ivrService != null) {
			try {
				result = ivrService.position();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static double positionPercent(IVRService ivrService) {
		double result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.positionPercent();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns 0 on a null service or a failure, so a caller that counts down a recording cannot
	 * tell this from time having run out.
	 */
	public static long getRemainingTime(IVRService ivrService) {
		long result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getRemainingTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static long getRecordingTime(IVRService ivrService) {
		long result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getRecordingTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getMaxAmplitude(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getMaxAmplitude();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getServiceStatus(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getServiceStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Does nothing when the service is null, and nothing is reported back to the caller.
	 */
	public static void updatePresetInfo(IVRService ivrService,
			int presetDepth) {
		if (ivrService != null) {
			try {
				ivrService.updatePresetInfo(presetDepth);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other getters, this one falls back to the caller's status argument.
	 * getMountStatus(null, 3) returns 3. If the remote call throws, the result also stays 3,
	 * because the assignment never completes.
	 */
	public static int getMountStatus(IVRService ivrService, int status) {
		int result = status;
		if (ivrService != null) {
			try {
				result = ivrService.getMountStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getStorageIndex(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getStorageIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getEnterMode(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getEnterMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Starts at true, so a null service reports success without doing anything, while a
	 * RemoteException turns the result to false. For example, setServiceStatus(null, 1) returns
	 * true.
	 */
	public static boolean setServiceStatus(IVRService ivrService, int status) {
		boolean result = true;
		try {
			if (ivrService != null) {
				result = ivrService.setServiceStatus(status);
			}
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Follows the same pattern as setServiceStatus: true when the service is null, false only on a
	 * RemoteException.
	 */
	public static boolean setFullPathName(IVRService ivrService, String pathNname) {
		boolean result = true;
		try {
			if (ivrService != null) {
				result = ivrService.setFullPathName(pathNname);
			}
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * true when the service is null, false when the remote call throws, otherwise the service's
	 * answer.
	 */
	public static boolean setRemoteControl(IVRService ivrService, boolean toggle) {
		boolean result = true;
		try {
			if (ivrService != null) {
				result = ivrService.setRemoteControl(toggle);
			}
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public static int getLastError(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getLastError();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns null both when the service is absent and when the call fails, so callers must
	 * null-check the path before using it.
	 */
	public static String getFullPathName(IVRService ivrService) {
		String result = null;
		if (ivrService != null) {
			try {
				result = ivrService.getFullPathName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int ready(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.ready();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int release(IVRService ivrService) {
		int result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the service's getClearAllStatus. The default is false, the opposite of
	 * getShortCutStatus.
	 */
	public static boolean isClearAll(IVRService ivrService) {
		boolean result = false;
		if (ivrService != null) {
			try {
				result = ivrService.getClearAllStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Skips silently when the service is null.
	 */
	public static void setClearAllStatus(IVRService ivrService,
			boolean isClearAll) {
		if (ivrService != null) {
			try {
				ivrService.setClearAllStatus(isClearAll);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 on a null service or a failure.
	 */
	public static long getLoopingRecordingTime(IVRService ivrService) {
		long result = 0;
		if (ivrService != null) {
			try {
				result = ivrService.getLoopingRecordingTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uses the same true-unless-exception pattern as setServiceStatus. The speed float is
	 * forwarded as given, with no range check here.
	 */
	public static boolean setPlaySpeed(IVRService ivrService, float speed) {
		boolean result = true;
		try {
			if (ivrService != null) {
				result = ivrService.setPlaySpeed(speed);
			}
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports true when the service is null but false on a RemoteException, so a missing service
	 * reads as the shortcut being on.
	 */
	public static boolean getShortCutStatus(IVRService ivrService) {
		boolean result = true;
		try {
			if (ivrService != null) {
				result = ivrService.getShortCutStatus();
			}
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Does nothing without a service, and nothing is reported back to the caller.
	 */
	public static void setShortCutStatus(IVRService ivrService, boolean status) {
		if (ivrService != null) {
			try {
				ivrService.setShortCutStatus(status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing without a service.
	 */
	public static void setRecordForegroundStatus(IVRService ivrService,
			boolean status) {
		if (ivrService != null) {
			try {
				ivrService.setRecordForegroundStatus(status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the name and offset time unchanged. It returns false if there is no service or the
	 * call throws.
	 */
	public static boolean addBookmarkToHeader(IVRService ivrService,
			String policy_name, long offsetTime) {
		boolean result = false;
		if (ivrService != null) {
			try {
				result = ivrService.addBookmarkToHeader(policy_name, offsetTime);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}

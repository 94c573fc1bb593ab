/*
 * Holds recorder and player state as static fields shared by the whole package, with no locking,
 * so every reader and writer sees one copy for the process.
 */
package com.lge.hifirecorder;

import android.media.MediaPlayer;

import com.lge.media.MediaRecorderEx;

public class ServiceInfo {
	
	static int sServiceStatus = 2;
	static boolean sIsRecordingInForeground = true;
	static long sRecordingTime;
	static long sRecorderStartMills;
	static long sRecorderPauseMills;
	static long sRecorderResumeMills;
	static long sDurationMills;
	static long sCumulativeRecordingTime;	
	static int sEnterMode = 1;	
	static String sMRAudioFilePath;
	static boolean sShortCutStatus = false;		
	static boolean sRecorderReleaseProgress = false;
	static boolean sClearAll = false; 
	static MediaPlayer sPlayer;
	static MediaRecorderEx sRecorder;
	static float sPlayerSpeed = 1.0F;
	static float sAttachPlayerSpeed = 1.0F;
	static int sLastErrorCode = 0;
	static boolean sbMicMainMode = true;
	static long sLoopFileStartTime = 0;
	static long sMaxLimitRecordingSize;
	static long sRecorderMaxDurationMills;
	static int sStorageIndex = 0;
	static int sRecordingStorageIndex = 0;
	static int sMountStatus = 0;
	static String sFullPathName;
	
	static int sFileNumber = 0;
	/**
	 * The only public field; all others are reachable only from this package.
	 */
	public static int sBookmarkNumber = 0;

	
}

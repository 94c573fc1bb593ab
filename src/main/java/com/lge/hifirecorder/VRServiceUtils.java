/*
 * Static helpers for the recording service: a hidden temporary path beside a recording, a
 * minutes:seconds label, the emotion LED pattern switch and a battery threshold. The LED switch
 * caches its last applied state in sIsEmotionLED, so a repeat request for the same state does
 * nothing.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.systemservice.core.LEDManager;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LGLedRecord;
import com.lge.utils.VRLog;

import java.io.File;

public class VRServiceUtils {
	
	private static final String TAG = "VRServiceUtils";

	private static final int MINIMUM_BATTERY_LEVEL = 5; 
	
	private static boolean sIsEmotionLED = false;
	
	/**
	 * Keeps the directory and swaps the name, so /sdcard/a/rec.m4a becomes
	 * /sdcard/a/.TemporaryRecordingFile; a null input is returned unchanged.
	 */
	public static String changeFileNameToHide(String sourceStr){
		VRLog.i(TAG, "changeFileNameToHide(" + sourceStr + ")");
		
		File oldFile = null;
		String parentName = null;
		String sourceName = sourceStr;
		
		try {
		if(sourceStr != null){
			oldFile = new File(sourceStr);
			if(oldFile != null){
				parentName = oldFile.getParent();
				sourceName = parentName + "/.TemporaryRecordingFile";			
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		VRLog.i(TAG, "newFilePath = " + sourceName);
		return sourceName;
	}
	
	/**
	 * Integer division drops the leftover milliseconds, so 65999 ms gives 65 s, formatted as
	 * 01:05.
	 */
	public static String getFormatElapsedTime(long elapsedTimeMillis){		
		String elapsedTime = DateUtils.formatElapsedTime(elapsedTimeMillis / 1000);
		VRLog.v(TAG ,"getFormatElapsedTime() : elapsedTime = " + elapsedTime);
		return elapsedTime;
	}
	
	/**
	 * A setting of 0 blocks only enabling; disabling still runs. The cached state changes only
	 * after startPattern or stopPattern returns. A missing LED service or an exception therefore
	 * leaves it as it was, and the next call tries again.
	 */
	public static void setEmotionalLED(Context context, boolean isEnable){
		if (VRConfig.IS_SUPPORT_ELED){
			if(sIsEmotionLED == isEnable){
				return;
			}
			try {
				VRLog.d(TAG, "setEmotionalLED : "+isEnable);
				int mFrontLEDValues = Settings.System.getInt(context.getContentResolver(), "emotional_led_voice_recorder", 0);
				VRLog.d(TAG, "mFrontLEDValues : "+mFrontLEDValues);
	
				if (mFrontLEDValues == 0 && isEnable)
					return;
	
				int mLedsOption;
				String mPkgName;
				LEDManager mLEDManager;
				LGLedRecord mLEDRecord;
				
				mLEDRecord = new LGLedRecord();
				mLEDManager = (LEDManager) (new LGContext(context)).getLGSystemService("emotionled");
				mPkgName = context.getPackageName();
	
				if(mLEDManager == null){
					return;
				}
				if(isEnable){
					mLedsOption = 0;
					mLEDRecord.priority = 1;
					mLEDRecord.patternId = 34;
					mLEDRecord.flags = mLedsOption;
	
					if(mFrontLEDValues == 1)
						mLEDRecord.whichLedPlay = 1;
	
					mLEDManager.startPattern(mPkgName, 0, mLEDRecord);
				}else{
					mLedsOption = 0;
					mLEDManager.stopPattern(mPkgName, mLedsOption);
				}
				sIsEmotionLED = isEnable;
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Strictly above the minimum: level 5 gives false, 6 gives true.
	 */
	public static boolean isBatteryAvailable(int batteryLevel){
		return (batteryLevel > MINIMUM_BATTERY_LEVEL);
	}
}

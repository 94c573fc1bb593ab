/*
 * Process-wide static status for the recorder: whether a trim or editor save is running, the
 * editor output path and the mode the app was entered in. The save setters also hand the running
 * object to VRInstances, so the flag and its instance are always set together.
 */
package com.lge.hifirecorder;

import com.lge.hifirecorder.trim.Trimmer;

public class VRStatus {
	private static boolean sIsSavingTrimFile = false;
	private static boolean sIsEditorSavingFile = false;
	private static String sEditorfilePath =null;
	private static int sEnterMode;	

	public static int getEnterMode(){
		return sEnterMode;
	}
	
	public static void setTrimSaveFlag(boolean isSavingFile, Trimmer trimInstance){
		sIsSavingTrimFile = isSavingFile;
		VRInstances.setTrimmingInstance(trimInstance);
	}

	public static boolean isSavingTrimFile(){
		return sIsSavingTrimFile;
	}

	public static void setEditorSaveFlag(boolean isSavingFile, VRMediaEditorHelper recoder, String path){
		sIsEditorSavingFile = isSavingFile;
		VRInstances.setEditorSaveInstance(recoder);
		sEditorfilePath = path;
	}
	
	public static String getEditorSaveFile(){
		return sEditorfilePath;
	}

	public static boolean isSavingEditorFile(){
		return sIsEditorSavingFile;
	}

	public static void setEnterMode(int mode){
		sEnterMode = mode;
	}
}

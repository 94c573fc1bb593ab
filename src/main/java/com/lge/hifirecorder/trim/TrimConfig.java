/*
 * Holds the action and extra keys of the broadcast that Trimmer sends when a trim succeeds, fails
 * or is cancelled.
 */
package com.lge.hifirecorder.trim;

/**
 * Broadcast Receiver Config for Trim
 */
public final class TrimConfig {
	public static final String EXTRA_ENTER_MODE = "entermode";
	public static final String INTENT_TRIM_COMPLETE = "com.lge.hifirecorder.TRIM_COMPLETE";
	public static final String TRIM_COMPLETE_FILE = "trim_complete_file";
	public static final String TRIM_COMPLETE_OK = "trim_complete_ok";
}

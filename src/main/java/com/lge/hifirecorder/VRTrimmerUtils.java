package com.lge.hifirecorder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

/**
 * 
 * VRTrimmerUtils has the utility methods to handle MMS trim operation.
 * 
 */
public class VRTrimmerUtils {
    private static final String TAG = "VRTrimmerUtils";

    private RemainingTimeCalculator mRemainingTimeCalculator = null;
    private int mFileMode = 1;

    /**
     * Milliseconds taken off the duration before the available time is computed.
     */
    private static final long TRIM_FILE_HEADER = 1000;
    private static final int TRIM_AMR_HEADER = 3200;
    private static final int TRIM_3GPP_HEADER = 24000;

    /**
     * 
     * @param Context
     *            context
     */
    public VRTrimmerUtils(Context context) {
        mRemainingTimeCalculator = new RemainingTimeCalculator(context, true);
    }

    /**
     * Query to find the file name from URI.
     * 
     * @param Context
     *            context
     * @param Uri
     *            uri
     * @return String fullFilePath
     */
    
    public String getTrimFilePath(Context context, Uri uri) {
	// Returns the file path stored in the media store for the URI, or null when the URI is null,
	// the query finds nothing or it fails.
	if (uri == null) {
	    VRLog.e(TAG, "null == uri");
	    return null;
	}

	VRLog.i(TAG, "uri : " + uri);

	String[] PROJECTION = new String[] { MediaStore.MediaColumns.DATA };
	Cursor cursor = null;
	String fullFilePath = null;
	try {
	    cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
	    if (null != cursor && cursor.getCount() > 0) {
		cursor.moveToFirst();
		fullFilePath = cursor.getString(cursor
			.getColumnIndex(MediaStore.MediaColumns.DATA));
	    } else {
	    	VRLog.e(TAG, "cursor is null! ");
	    }
	} catch (Exception e) {
		VRLog.e(TAG, "fullFilePath : " + fullFilePath);
	} finally {
	    if (cursor != null) {
		cursor.close();
		}
	}
	VRLog.i(TAG, "fullFilePath : " + fullFilePath);
	return fullFilePath;
    }

    /**
     * It identifies the file mode of AMR or 3gpp extension.
     * 
     * @param Context
     *            contest
     * @param Uri
     *            uri
     * @return int
     */
    private int getFileMode(Context context, Uri uri) {
	int _fileMode = 1;
	if (uri == null) {
	    VRLog.e(TAG, "null == uri");
	    return -1;
	}
	VRLog.i(TAG, "uri : " + uri);
	String[] projection = new String[] { AudioColumns.MIME_TYPE };
	Cursor cursor = null;
	String mMimeType = "";
	try {
	    cursor = context.getContentResolver().query(uri, projection, null, null, null);
	    if (null != cursor && cursor.getCount() > 0) {
		cursor.moveToFirst();
		mMimeType = cursor.getString(cursor
			.getColumnIndex(AudioColumns.MIME_TYPE));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (cursor != null)
		cursor.close();
	}

	VRLog.i(TAG, "mimeType : " + mMimeType);
	if ("audio/amr".equalsIgnoreCase(mMimeType)) {
	    _fileMode = 2;
	} else {
	    _fileMode = 1;
	}
	return _fileMode;
    }

    /**
     * It performs the file mode (AMR or 3GPP) for the current file.
     * @param Context
     *            contest
     * @param Uri
     *            uri
     */
    public void saveFileMode(Context context, Uri uri) {
	int _fileMode = getFileMode(context, uri);
	setFileMode(_fileMode);
    }

    /**
     * FileMode method
     * 
     * @return int
     */
    public int getFileMode() {
	return mFileMode;
    }

    /**
     * FileMode method.
     * 
     * @param _mode
     */
    public void setFileMode(int _mode) {
	mFileMode = _mode;
    }

    /**
     * It returns the state of trimming file available time.
     * 
     * @param Context
     *            contest
     * @param Uri
     *            uri
     * @param duration
     *            current duration
     * @param limitDuration
     *            trim limit time mode.
     * @param mBitrate
     *            current bitrate
     * @return long
     */

    public long gettrimAvailableMillsTime(Context context, Uri uri,
	    long duration, long limitDuration, int mBitrate, String fullPathName) {
	long trimAvailableMillsTime = 0;

	int mimeTypeMode = getFileMode(context, uri);

	duration -= TRIM_FILE_HEADER;
	// The external check runs first, so a path matching both roots is treated as external.
	if (isFileOfInputDir(fullPathName, true)) {
	    trimAvailableMillsTime = (long) (mRemainingTimeCalculator
		    .millsTimeRemaining(mimeTypeMode,
			    1, duration,
			    mBitrate) * 1000.0);
	} else if (isFileOfInputDir(fullPathName, false)) {
	    trimAvailableMillsTime = (long) (mRemainingTimeCalculator
		    .millsTimeRemaining(mimeTypeMode,
			    0, duration,
			    mBitrate) * 1000.0);
	}
	if (0L < limitDuration) {
	    trimAvailableMillsTime = Math.min(trimAvailableMillsTime,
		    (limitDuration * 1000L + VRConfig.MMS_DURATION_BOUNDARY));
	}

	VRLog.i(TAG, "returnTrimFile mBitrate = " + mBitrate
		+ "\n trimAvailableMillsTime = " + trimAvailableMillsTime);

	return trimAvailableMillsTime;

    }

    /**
     * 
     * It performs the path for audio files and hifi recorder files when the
     * trimmed files are saved.
     * 
     * @param fullPathName
     *            current file name
     * @param isCompareExternal
     *            boolean value
     * @return
     * 1. if : contains the "External path + AudioRecorder"
     *         "External path + HifiRecorder"
     *         "External path + VoiceRecorder".
     * 2.else : contains the "Internal path + AudioRecorder"
     *        "Internal path + HifiRecorder
     *        "Internal path + VoiceRecorder"
     */

    private boolean isFileOfInputDir(String fullPathName,
	    boolean isCompareExternal) {
	String mStorageRoot = null;
	if (isCompareExternal) {
	    mStorageRoot = VRConfig.EXTERNAL_STORAGE_ROOTDIR;
	} else {
	    mStorageRoot = VRConfig.INTERNAL_STORAGE_ROOTDIR;
	}
	
	// Plain substring match, so the root and folder may appear anywhere in the path.
	return fullPathName.contains(mStorageRoot + VRConfig.sAudioRecorderDir)
		|| fullPathName.contains(mStorageRoot + VRConfig.sHifiRecorderDir)
		|| fullPathName.contains(mStorageRoot + VRConfig.sVoiceRecorderDir);
    }

    /**
     * Update the Calculation trim file size
     * 
     * @param context
     * @param fullPathName
     * @param trimFileSize
     * @return boolean
     */
    public boolean hasAvailableTrimSpace(Context context, String fullPathName,
	    long trimFileSize) {
	VRLog.i(TAG, "-- hasAvailableTrimSpace() START --");
	int headerSize = 0;
	int size_t = 0;
	boolean bTrimAll = true;

	// The millisecond length becomes whole seconds; for example 5,500 ms becomes 5.
	trimFileSize = trimFileSize / 1000;

	Uri uri = CommonUtils.getUriFromFullPathName(context, fullPathName);

	int mFileMode = getFileMode(context, uri);

	if (2 == mFileMode) {
	    size_t = 1600;
	    headerSize = TRIM_AMR_HEADER;
	} else if (1 == mFileMode) {
	    // The estimate is the header plus a per-second rate; for 3GPP at 5 s, 24000 + 5*12000 =
	    // 84000 bytes.
	    size_t = 12000;
	    headerSize = TRIM_3GPP_HEADER;
	} else {
	    // A mode of -1 from a null URI cannot be checked, so no space is reported.
	    return false;
	}

	trimFileSize = headerSize + (trimFileSize * size_t);
	long availMemoryBytes = 0;

	// The calculator is reset and recomputed for this storage before its free size is read.
	mRemainingTimeCalculator.reset();

	if (fullPathName.contains(VRConfig.EXTERNAL_STORAGE_ROOTDIR)) {
	    mRemainingTimeCalculator.timeRemaining(mFileMode,
		    1);
	} else if (fullPathName.contains(VRConfig.INTERNAL_STORAGE_ROOTDIR)) {
	    mRemainingTimeCalculator.timeRemaining(mFileMode,
		    0);
	} else {
	    mRemainingTimeCalculator.timeRemaining(mFileMode,
		    0);
	}

	availMemoryBytes = mRemainingTimeCalculator.diskSpaceAvailableSize();

	VRLog.w(TAG, (new StringBuilder("trimFileSize = ")).append(trimFileSize)
		.append("availMemoryBytes = ").append(availMemoryBytes)
		.toString());

	if ((trimFileSize) > availMemoryBytes) {
	    bTrimAll = false;
	}

	return bTrimAll;
    }
}

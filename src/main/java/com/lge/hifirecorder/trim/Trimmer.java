/*
 * Trims an audio file with a MediaEditor and reports the outcome as a broadcast. Callers set the
 * input path first, because addItem, isTranscodingNeeded and setOutputFileName all read it;
 * isTranscodingNeeded then goes before setOutputFileName, which reads the extension and transcode
 * flag it sets; addItem goes before setTrimTime, which uses its item id; save comes last. The
 * editor writes to a temporary file beside the input, and when the info listener gets code 102
 * that file is renamed to its final path, added to the media database and success is broadcast.
 * mErrorReason is shared by both listeners and the broadcast, whose OK flag is true only when it
 * holds 102.
 */
package com.lge.hifirecorder.trim;

import android.app.Activity;
import android.content.Intent;

import com.lge.hifirecorder.TrimmerInfo;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.media.MediaEditor;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.IOException;

public class Trimmer {

    private static final String TAG = "Trimmer";

	/**
	 * Path of the temporary file the editor writes; set by makeOutTempFile and left null if the
	 * temporary file cannot be created.
	 */
	private String mTempoutputpath;


    /**
     * Final name handed to renameOutFile on code 102: a bare name without folder or extension in
     * normal mode, a full path in overwrite mode.
     */
    private String mNewOutFileName = "";

    private String mAudiofilepath;
    private int mTrimStartTime = 0;
    private int mTrimEndTime = 0;
    private int mItemID = 0;
    private boolean mIsTranscoded = false;

    private MediaEditor mEditor = null;
    private Activity mContext = null;

    private int mEnterMode;
    private int mFileMode;

    /**
     * Set by setOutputFileName; it picks the temporary extension and the final-path rule in
     * renameOutFile, and makes doCancel delete the temporary output.
     */
    boolean mIsOverwrite = false;
    /**
     * Last info or error code seen; broadCastTrimFailure resets it to 0 so the broadcast reads as
     * failed.
     */
    private int mErrorReason = 0;

    /**
     * Set only inside renameOutFile, so broadcasts sent before a rename attempt carry null or an
     * earlier path.
     */
    private String mFinalySavingFilePath;

    public Trimmer(Activity context, int fileMode, int mode) {
    	mContext = context;
    	mFileMode = fileMode;
    	mEnterMode = mode;

    	// The returned status (0 or -1) is not checked here.
    	initMediaEditor();
    }

    /**
     *  A listener interface for notifying the current status of
     *  audio trimming.
     */
    MediaEditor.OnInfoListener mInfoListener = new MediaEditor.OnInfoListener() {
        @Override
		public void onInfo(MediaEditor mp, int what, int extra) {

            // Every info code is stored, so a broadcast reports OK only while the latest code is
            // 102.
            mErrorReason = what;

            // 102: save complete
            if (mErrorReason == 102) {
                if(mNewOutFileName!=null) {
                	// Moves the temporary output to its final name. renameOutFile broadcasts the
                	// result.
                	renameOutFile(mNewOutFileName);
                }
                else {
                	// Without a final name the editor is only reset and no broadcast is sent.
                	mEditor.reset();
                }
            }
            // 207: cancel complete
            else if(mErrorReason == 207) {
            	// 207 is not 102, so this cancel broadcast carries OK false.
            	broadCastTrimStatus();
            }
        }
    };

    /**
     *  A listener interface for notifying the current errors during
     *  audio trimming.
     */
    MediaEditor.OnErrorListener mErrorListener = new MediaEditor.OnErrorListener() {
        @Override
		public void onError(MediaEditor mp, int what, int extra) {
            switch (what) {
                case 100: // media server died
                	// Storing 100 makes the broadcast below report failure.
                	mErrorReason = 100;
                    VRLog.e(TAG, "onError(MEDIA_EDITOR_ERROR_SERVER_DIED, " + extra + ")");

                    // Reconstruct the editor after the media server died.
                    if (mEditor != null) {
                        mEditor.release();
                        mEditor = null;
                    }
                    mEditor = MediaEditor.getInstance();

                    // notify the error
                    broadCastTrimStatus();
                    break;

                default:
                    // Other error codes are only logged; no broadcast is sent.
                    VRLog.e(TAG, "onError(DEFAULT, " + extra + ")");
                    break;
            }
        }
    };

    /**
     * Reuses an existing editor or fetches one, and resets it to clear earlier input and output;
     * returns 0, or -1 if either call throws.
     */
    int initMediaEditor() {
    	int status = 0;
        try {
            if (mEditor == null) {
                mEditor = MediaEditor.getInstance();
            }
            mEditor.reset();
        } catch (Exception e) {
            status = -1;
            VRLog.e(TAG, "initMediaEditor ERROR : " + e);
        }
        return status;
    }

    /**
     * The path is stored even when opening fails. Returns the editor's status, or -1 on an
     * exception; listeners are registered only for a non-negative status, so without that no
     * completion broadcast can arrive.
     */
    public int setInputAudioPath(String inFileName) {
        mAudiofilepath = inFileName;
        int status = 0;

        try {
            VRLog.d(TAG, "setInputFile path:" + mAudiofilepath);
            status = mEditor.setInputItem(mAudiofilepath);
            mEditor.getTotalTime();
            VRLog.d(TAG, "setInputFile status:" + status);
        } catch (Exception e) {
            VRLog.e(TAG, "initMediaEditor ERROR : " + e);
            return -1;
        }

        if(status < 0) {
        	VRLog.e(TAG,"setInputAudioPath --> open, status:" + status);
        }
        else {
        	mEditor.setOnInfoListener(mInfoListener);
        	mEditor.setOnErrorListener(mErrorListener);
        }

        return status;
    }

    /**
     * Reserves a unique name in the input's folder: createTempFile makes the file and it is
     * deleted at once, keeping only the path for the editor to write to.
     */
    private void makeOutTempFile(String originFileName) {
        String tempfileName = "audiocommon_trimming";
        String tempfileExtension;

        File originfile = new File(originFileName);
        String tempparentpath = originfile.getParentFile().getPath();

        File tempfolder = new File(tempparentpath);
        mTempoutputpath = null;

        if (mIsOverwrite) {
        	// In overwrite mode the input's own extension is kept, dot included: "/rec/a.m4a"
        	// gives ".m4a".
        	tempfileExtension = originFileName.substring(originFileName.lastIndexOf("."));
        } else {
        	tempfileExtension = TrimmerInfo.sFileExtn;
        }

		try {
			// On IOException mTempoutputpath stays null and only a stack trace is printed.
			File mOutFile = File.createTempFile(tempfileName, tempfileExtension, tempfolder);
			mTempoutputpath = mOutFile.getPath();
			mOutFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}

		VRLog.w(TAG,"tempfilename = " + tempfileName + " / tempfileExtension = " + tempfileExtension + " / tempoutputpath = " + mTempoutputpath);

    }

	/**
	 * Returns the editor's item id, kept for setTrimTime, or -1 if adding throws.
	 */
	public int addItem() {
    	int status = 0;
        try {
             mItemID = mEditor.addItem(mAudiofilepath);
        } catch (Exception e) {
            status = -1;
            VRLog.e(TAG, "addItem ERROR : " + e);
        }
        return ((status < 0) ? status : mItemID);
    }

    public void setOutputFileName(String outFileName, boolean isOverwrite) {
        // A null name falls back to the input path.
        if (outFileName == null)
            mNewOutFileName = mAudiofilepath;
        else
            mNewOutFileName = outFileName;

        mIsOverwrite = isOverwrite;

        try {
            VRLog.d(TAG, "setOutputFileName path:" + mNewOutFileName);
            // Reads mIsOverwrite, so the field must be assigned first, as above.
            makeOutTempFile(mAudiofilepath);
            VRLog.d(TAG, "tempOutputFileName path:" + mTempoutputpath);
            // Any exception here is only logged; the caller is not told.
            mEditor.setOutputFile(mTempoutputpath);
            if (mIsTranscoded) {
            	setOutputFileParameters();
            }

        } catch (Exception e) {
            VRLog.e(TAG, "setOutputFileName ERROR : " + e);
        }
    }

	/**
	 * Copies the encoding settings held in static TrimmerInfo fields into the editor; called only
	 * when transcoding was requested before setOutputFileName.
	 */
	private void setOutputFileParameters() throws IOException{
		mEditor.setOutputFormat(TrimmerInfo.sAudioOutputFormat );
		mEditor.setOutputAudioEncoder(TrimmerInfo.sAudioEncoder);
		mEditor.setOutputAudioBitrate(TrimmerInfo.sAudioBitrate);
		mEditor.setOutputAudioSamplerate(TrimmerInfo.sAudioSamplingRate);
		mEditor.setOutputAudioChannels(TrimmerInfo.sAudioChannel);

		VRLog.d(TAG, "sAudioOutputFormat:"+TrimmerInfo.sAudioOutputFormat);
		VRLog.d(TAG, "sAudioEncoder:"+TrimmerInfo.sAudioEncoder);
		VRLog.d(TAG, "sAudioBitrate:"+TrimmerInfo.sAudioBitrate);
		VRLog.d(TAG, "sAudioSamplingRate:"+TrimmerInfo.sAudioSamplingRate);
		VRLog.d(TAG, "sAudioChannel:"+TrimmerInfo.sAudioChannel);
    }

    /**
     * Without transcoding the shared output extension becomes the input's own, e.g. "/rec/a.wav"
     * gives ".wav", which makeOutTempFile and renameOutFile then use.
     */
    public void isTranscodingNeeded(boolean isTranscodeNeeded) {
        mIsTranscoded = isTranscodeNeeded;

        if(!mIsTranscoded) {
            TrimmerInfo.sFileExtn = mAudiofilepath.substring(mAudiofilepath.lastIndexOf("."));            
        }

    }

    /**
     * Clamps the end to the media length: with total 60000 and end 70000 the end becomes 60000.
     * The start is not clamped, and both are cast to int.
     */
    public void setTrimTime(long startTime, long endTime) {
        long mediaTime = mEditor.getTotalTime();
        VRLog.d(TAG, "setTrimTime --> startTime:" + startTime + ", endTime:" +
                endTime + " MediaEditor Time : " + mediaTime);
        
        if (endTime > mediaTime) {
        	endTime = mediaTime;
        }

        mTrimStartTime = (int) startTime;
        mTrimEndTime = (int) endTime;

        // Uses the id from addItem; it is 0 if addItem was never called.
        mEditor.setTrim(mItemID, mTrimStartTime, mTrimEndTime);
    }

    /**
     * Only starts saving; completion arrives later as info code 102. Exceptions are only logged.
     */
    public void save() {
        try {
            mEditor.save();
        } catch (Exception e) {
        	VRLog.e(TAG, "setOutputFileName ERROR : " + e);
        }
    }

    /**
     * Broadcasts at once with whatever mErrorReason holds; if the editor then reports 207, the
     * info listener broadcasts again.
     */
    public void doCancel() {
    	VRLog.e(TAG, "doCancel --> called");

    	if (mEditor != null) {
    		mEditor.cancel();
    	}

    	broadCastTrimStatus();

    	if(mIsOverwrite) {
    		// Only the temporary output is deleted; the input file stays.
    		removeOutFile();
    	}
    }

    private boolean removeOutFile() {
    	boolean status = false;

    	removeTempFile();

    	VRLog.d(TAG, "removeOutFile --> status:" + status);

    	return status;
    }

    /**
     * Returns true only when a temporary path is set, the file exists and deleting it succeeds.
     */
    private boolean removeTempFile() {
    	boolean status = false;

    	if (mTempoutputpath != null) {
    		final File tempoutputfile = new File(mTempoutputpath);
    		if(tempoutputfile.exists()) {
    			status = tempoutputfile.delete();
    			VRLog.w(TAG, "tempoutputfile.delete() = " + mTempoutputpath);
    		}
    		else {
    			VRLog.e(TAG, "removeTempFile --> file not exist, tempoutputpath:" + mTempoutputpath);
    		}
    	}

    	VRLog.d(TAG, "removeTempFile --> status:" + status);

    	return status;
    }

    public boolean renameOutFile(String finalySavingFilePath) {
        boolean status = false;
        String newfilepath="";

        // The editor is reset before the file is touched, so it no longer holds the temporary
        // output.
        mEditor.reset();
        final File outputfile = new File(mTempoutputpath);
        String parentpath = outputfile.getParentFile().getPath();
        
    	VRLog.d(TAG, "-- parentpath(" + parentpath +")");
    	VRLog.d(TAG, "-- mAudiofilepath(" + mAudiofilepath +")");

    	// In overwrite mode the argument is used as a full path. The original and its bookmark are
    	// removed only after the temporary output has been renamed.
    	if(mIsOverwrite) {
    		newfilepath = finalySavingFilePath;
    	}
    	else {
    		// E.g. temp "/rec/audiocommon_trimming123.m4a", name "clip", extension ".m4a" give
    		// "/rec/clip.m4a".
    		newfilepath = parentpath + "/" + finalySavingFilePath + TrimmerInfo.sFileExtn;
    	}

    	VRLog.d(TAG, "-- newfilepath(" + newfilepath +")");
        if (outputfile.exists()) {
            VRLog.d(TAG, "outputfile.exists()");
            VRLog.d(TAG, "finalySavingFilePath:" + newfilepath);
            File newfile = new File(newfilepath);
            // An existing file is never replaced, except the original in overwrite mode. Otherwise
            // this returns false and leaves the temporary file in place.
            if(newfile.exists() && !(mIsOverwrite && newfilepath.equals(mAudiofilepath))) {
            	broadCastTrimFailure();
            	return false;
            }
            // An empty output counts as failure: it is deleted and failure is broadcast.
            if (outputfile.length() > 0) {
                status = outputfile.renameTo(newfile);
                // Recorded before the result is checked, so a failure broadcast also carries this
                // path.
                mFinalySavingFilePath = newfilepath;
                if (!status) {
                	broadCastTrimFailure();
                	return false;
                }
                if (mIsOverwrite) {
                	try {
                		// The original's bookmark is dropped even when the new path equals the
                		// original path.
                		if (VRBookmarkDB.hasBookmark(mContext, mAudiofilepath)) {
                			VRBookmarkDB.deleteBookmark(mContext, mAudiofilepath);
                		}
                		// When the paths match, the rename has already put the output at the
                		// original path, so nothing is deleted.
                		if (!newfilepath.equals(mAudiofilepath)) {
                			boolean deleted = new File(mAudiofilepath).delete();
                			VRLog.d(TAG, "renameOutFile --> deleted, status:" + deleted + ", mAudiofilepath:" + mAudiofilepath);
                		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
				String event = "";
				String location = "";

				// The stored text is split at its first "~": "Park~Meeting" gives location "Park"
				// and event "Meeting". Without tag support or text both stay empty.
				if ((CommonUtils.sEvenetLocationInfo != null) && (!CommonUtils.sEvenetLocationInfo.isEmpty())
						&& VRConfig.IS_TAG_SUPPORTS) {
					int index = CommonUtils.sEvenetLocationInfo.indexOf("~");
					location = CommonUtils.sEvenetLocationInfo.substring(0, index);
					event = CommonUtils.sEvenetLocationInfo.substring(index + 1, CommonUtils.sEvenetLocationInfo.length());
				}
				VRLog.d(TAG, "Location & Event : "+VRGlobals.getLocation()+" , " + VRGlobals.getEvent()+ " , EventNLocation"+event);
                // Registers the new file with the location and event tags, the transcode flag and
                // the file mode.
                CommonUtils.addToMediaDB(mContext, location, event, mIsTranscoded, mFileMode, newfile);
                outputfile.delete();
            } else {
                outputfile.delete();
                broadCastTrimFailure();
                return false;
            }
        }
        else {
        	// status stays false here, so failure is broadcast below.
        	VRLog.e(TAG, "renameOutFile --> file not exist, tempoutputpath:" + mTempoutputpath);
        }
    	VRLog.d(TAG, "renameOutFile --> status:" + status);
        // Success is broadcast only after a successful rename; otherwise failure is broadcast.
        if (status) {
        	// mErrorReason still holds 102 from the info listener, so this broadcast carries OK
        	// true.
        	broadCastTrimStatus();
        } else {
        	broadCastTrimFailure();
        }
        return status;
    }

    /**
     * Resetting to 0 makes the broadcast carry OK false whatever code came before.
     */
    private void broadCastTrimFailure() {
        mErrorReason = 0;
        broadCastTrimStatus();
    }

    /**
     * Sends the final path, the OK flag (true only for code 102) and the enter mode given to the
     * constructor.
     */
    private void broadCastTrimStatus() {
        Intent intent = new Intent(TrimConfig.INTENT_TRIM_COMPLETE);
        intent.putExtra(TrimConfig.TRIM_COMPLETE_FILE, mFinalySavingFilePath);
        if (mErrorReason == 102) {
            intent.putExtra(TrimConfig.TRIM_COMPLETE_OK, true);
        } else {
            intent.putExtra(TrimConfig.TRIM_COMPLETE_OK, false);
        }
        intent.putExtra(TrimConfig.EXTRA_ENTER_MODE, mEnterMode);
        VRLog.w(TAG, "intent:finalySavingFilePath = " + mFinalySavingFilePath + "/mEnterMode = " + mEnterMode);
        mContext.sendBroadcast(intent);
    }

}

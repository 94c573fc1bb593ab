/*
 * Wraps one MediaEditor instance so a recording can be opened, played, sought, mixed with
 * background music and saved. Call initMediaEditor first, then setInputAudioPath. That call reads
 * the input path from RecorderInfo.sStudiEditorPathName, records the item id and total time, and
 * registers a VRMediaEditorListener for editor callbacks. Playback position is not read from the
 * editor; it comes from the listener, which tracks it from play-time and seek callbacks gated by
 * mSeekFinished. To save, setOutputFileName picks a temporary output in the input's directory,
 * then setTrimTime and save run. When the listener reports that saving is done, it calls
 * renameOutFile, which moves the files into place and registers them in the media database.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.media.AudioManager;

import com.lge.hifirecorder.bookmarkdb.RecordingBookmarkHeader;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.media.MediaEditor;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.IOException;

public class VRMediaEditorHelper {
    private static final String TAG = "VRMediaEditorHelper";
    /**
     * Null until initMediaEditor succeeds; most methods return a neutral value when it is null.
     */
    private MediaEditor mEditor = null;

    private Activity mContext = null;
    /**
     * Final path for the saved mix; setOutputFileName falls back to the input path when given
     * null.
     */
    private String mNewOutFileName = "";

    /**
     * Path the editor writes the mix to; null if creating the temp name failed, and renameOutFile
     * then returns false.
     */
    private String mTempoutputpath;
    /**
     * Id returned by addItem for the input; -1 until then, and passed to getDuration and setTrim.
     */
    private int mItemID = -1;
    private String mAudiofilepath;
    /**
     * Total time captured when the input is set, used as the trim end.
     */
    private int mEndtime = 0;
    private VRMediaEditorListener mMediaEditorListener;
    /**
     * Gate read by the listener: play-time updates change the position only while this is true;
     * seek-done, ignored and failed callbacks set it back to true.
     */
    private boolean mSeekFinished = true;


    VRMediaEditorHelper(Activity context) {
        mContext = context;
    }

    ////////////////////////////////////////////////////////////////////////
    /// Method for Media Editor
    ////////////////////////////////////////////////////////////////////////
    public int initMediaEditor(boolean isEditorReinitiate) {
        VRLog.i(TAG, "initMediaEditor path:");
        try {
            // A new instance is fetched on first use or when reinitiation is requested; otherwise
            // the current one is reused.
            if (mEditor == null) {
                mEditor = MediaEditor.getInstance();
            } else {
                if (isEditorReinitiate) {
                    VRLog.i(TAG, "initMediaEditor path reinitilized:" + isEditorReinitiate);
                    mEditor = MediaEditor.getInstance();
                }
            }
            // Reset runs on both fresh and reused instances; any exception makes the method return
            // -1, otherwise it returns 0.
            mEditor.reset();
        } catch (Exception ex) {
            VRLog.e(TAG, "initMediaEditor ERROR : " + ex);
            return -1;
        }
        VRLog.e(TAG, "init editor " + mEditor);
        return 0;
    }

    public int setInputAudioPath(boolean init) {
        int status = 0;
        // The input path is re-read from shared state on every call.
        mAudiofilepath = RecorderInfo.sStudiEditorPathName;
        try {
            VRLog.i(TAG, "setInputItem path:" + mAudiofilepath);
            // getTotalTime and addItem run before status is checked, so mEndtime and mItemID are
            // updated even when the returned status is negative.
            status = mEditor.setInputItem(mAudiofilepath);

            mEndtime = mEditor.getTotalTime();

            addItem();
        } catch (Exception ex) {
            VRLog.e(TAG, "setInputItem ERROR : " + ex);
            return -1;
        }
        // A negative status returns before any listener is registered.
        if (0 > status) {
            VRLog.e(TAG, "setInputAudioPath --> open, status:" + mItemID);
            return status;
        }

        // A new listener is built only when init is true; otherwise the existing one is registered
        // again and keeps its position and handler.
        if (init) {
            mMediaEditorListener = new VRMediaEditorListener(this, mContext,
                    mItemID);
        }
        mEditor.setOnInfoListener(mMediaEditorListener);
        mEditor.setOnErrorListener(mMediaEditorListener);

        return status;
    }

    public int addItem() {
        VRLog.i(TAG, "addItem");
        try {
            if (mEditor == null) {
                return 0;
            }
            // The returned id replaces mItemID and is also the method's result.
            mItemID = mEditor.addItem(this.mAudiofilepath);
        } catch (Exception ex) {
            VRLog.e(TAG, "addItem ERROR : " + ex);
            return -1;
        }

        return mItemID;
    }

    public VRMediaEditorListener getMediaEditorListener() {
        return mMediaEditorListener;
    }

    public long getPosition() {
        VRLog.i(TAG, "getPosition()");
        double currentPstion = 0;
        try {
            if (mEditor == null) {
                VRLog.e(TAG, "mEditor is null");
                return 0;
            }

            // The position comes from the listener's tracked value and is truncated to long; an
            // exception such as a missing listener yields 0.
            currentPstion = mMediaEditorListener.getPosition();
        } catch (Exception ex) {
            VRLog.e(TAG, "message : " + ex);
            return 0;
        }
        return (long) currentPstion;
    }

    public long getDuration() {
        VRLog.i(TAG, "getDuration()");
        if (mEditor == null) {
            VRLog.e(TAG, "mEditor is null");
            return 0;
        }
        int currentPstion = 0;
        try {
            currentPstion = mEditor.getDuration(mItemID);
            VRLog.i(TAG, "duration()" + currentPstion);
        } catch (Exception ex) {
            VRLog.e(TAG, "message : " + ex);
            return 0;
        }

        return (long) currentPstion;
    }

    /**
     * @return the position percent
     */
    public double getPositionPercent() {
        VRLog.i(TAG, "getPositionPercent()");
        if (mEditor == null) {
            return 0;
        }

        try {
            VRLog.i(TAG,
                    "positionPercent() editor duration" + mEditor.getDuration(mItemID));
            VRLog.i(TAG,
                    "positionPercent() playerInfo duration " + mEditor.getDuration(mItemID));
            VRLog.i(TAG,
                    "positionPercent() currentPositin duration duration " + mMediaEditorListener.getPosition());
            // Percent is position * 100 / duration, e.g. 30000 of 120000 gives 25.0; a duration of
            // zero or less, or a position past the end, gives 0.
            double mPlayerListenerDuration = mEditor.getDuration(mItemID);
            if (0 < mPlayerListenerDuration) {
                if (mMediaEditorListener.getPosition() <= mPlayerListenerDuration) {
                    double percent = mMediaEditorListener.getPosition() * 100 / mPlayerListenerDuration;
                    VRLog.i(TAG, "positionPercent() : " + percent);
                    return percent;
                } else {
                    VRLog.e(TAG, "mPlayerCurrentPosition > duration");
                }
            }
        } catch (Exception ex) {
            VRLog.e(TAG, "message : " + ex);
            return 0;
        }
        return 0;
    }

    public boolean seek(long positionPercentage, boolean ignoreState) {
        VRLog.i(TAG, "-- seek(" + positionPercentage + ") START --");

        if (mEditor == null) {
            return false;
        }
        try {
            // Rejected unless playing (or ignoreState is set) and the percentage lies in 0..100
            // inclusive.
            if (!(isPlaying() || ignoreState) || (positionPercentage < 0 || 100 < positionPercentage)) {
                return false;
            }

            // Percent is converted to editor time and rounded up, e.g. 33% of 10001 is 3300.33,
            // which becomes 3301.
            double ceil = Math.ceil((positionPercentage * mEditor.getDuration(mItemID)) / 100.0);

            mEditor.seek((int) ceil);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    public boolean seekIDROnly(long positionPercentage, boolean ignoreState) {
        VRLog.i(TAG, "-- seekIDROnly(" + positionPercentage + ") START --");

        if (mEditor == null) {
            return false;
        }

        // Uses the listener's status-based playing check rather than the editor's, and passes the
        // value without the percent-to-time conversion that seek() applies.
        if (mMediaEditorListener.isPlaying() || ignoreState) {
            if (positionPercentage < 0) {
                // A negative value skips the seek but still reports true.
                return true;
            }
            mEditor.seekIDROnly((int) positionPercentage);
        }

        return true;

    }

    public int setBGM(String filePath) {
        // A null path returns 0 without touching the editor.
        if (filePath == null) {
            return 0;
        }
        int status = 0;
        try {
            VRLog.i(TAG, "setBGM path:" + filePath);
            status = mEditor.setBGM(filePath);
            VRLog.i(TAG, "setBGM status:" + status);
        } catch (Exception ex) {
            VRLog.e(TAG, "setBGM ERROR : " + ex);
            return -1;
        }
        // A negative status is only logged; the same value is returned either way.
        if (0 > status) {
            VRLog.e(TAG, "setBGM --> open, status:" + status);
            return status;
        }
        return status;
    }

    public void setBGMSyncDelay(int keydelay) {
        try {
            VRLog.i(TAG, "setBGMSyncDelay :" + keydelay);
            // The offset is the difference of two shared timing values and is applied only when
            // strictly within ±1000, e.g. offset 250 with delay 100 gives 350, while offset 1500
            // leaves 100.
            int mTimeOffSet = VRConstants.sEditorModeMediaRecordingIntial
                    - VRConstants.sEditorModeAudioRenderingStart;
            if (1000 > mTimeOffSet && -1000 < mTimeOffSet) {
                keydelay = keydelay + mTimeOffSet;
            }

            mEditor.setBGMSync(keydelay);
            VRLog.i(TAG, "setBGM mTimeOffSet:" + mTimeOffSet + ", delay:"
                    + keydelay);
        } catch (Exception ex) {
            VRLog.e(TAG, "setBGM ERROR : " + ex);
        }
    }

    public void play() {
        VRLog.i(TAG, "play");
        try {
            if (mEditor == null) {
                VRLog.d(TAG, "Could not play, Editor null");
                return;
            }

            // The editor plays only when audio focus is granted; otherwise the call only logs.
            if (mMediaEditorListener.requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mEditor.play();
            } else {
                VRLog.e(TAG, "Playing failed, Audio focus not granted!");
            }
        } catch (Exception ex) {
            VRLog.e(TAG, "play ERROR : " + ex);
        }
    }

    public boolean isPlaying() {
        VRLog.i(TAG, "isPlaying");
        // Asks the editor directly, unlike the listener's isPlaying, which checks
        // PlayerInfo.sServiceStatus.
        if (mEditor != null) {
            return mEditor.isPlaying();
        }
        return false;
    }

    public void pause() {
        VRLog.i(TAG, "pause");
        try {
            // Focus is abandoned after pausing; both calls share one try, so an exception from
            // pause skips the abandon.
            mEditor.pause();
            mMediaEditorListener.abandonAudioFocus();
        } catch (Exception ex) {
            VRLog.e(TAG, "pause ERROR : " + ex);
        }
    }

    public void setControlAudioVolume(int voice, int bgm, int master) {
        VRLog.i(TAG, "setControlAudioVolume:voice"
                + voice + "bgm" + bgm + "master" + master);
        if (mEditor != null) {

            mEditor.setControlAudioVolume(voice, bgm, master);
        }
    }

    public void setOutputFileName(String newOutFileName) {
        if(null == newOutFileName) {
            mNewOutFileName = mAudiofilepath;
        } else {
            mNewOutFileName = newOutFileName;
        }

        try {
            VRLog.i(TAG, "setOutputFileName path:" + mNewOutFileName);
            // The editor writes to a temporary file beside the input; renameOutFile later moves it
            // to mNewOutFileName.
            this.makeOutTempFile(this.mAudiofilepath);
            mEditor.setOutputFile(mTempoutputpath);
        } catch (Exception ex) {
            VRLog.e(TAG, "setOutputFileName ERROR : " + ex);
        }
    }

    public void setTrimTime() {
        VRLog.i(TAG, "stop");
        try {
            if (mEditor == null) {
                return;
            }

            VRLog.i(TAG, "setTrimTime::mEndtime" + mEndtime);
            // Trims from 0 to the total time read at setInputAudioPath, so the whole item is kept.
            mEditor.setTrim(mItemID, 0, mEndtime);
        } catch (Exception ex) {
            VRLog.e(TAG, "save ERROR : " + ex);
        }
    }

    public void save() {
        VRLog.i(TAG, "save");
        try {
            if (mEditor == null) {
                return;
            }

            // Completion is reported to the listener's onInfo, which then calls renameOutFile.
            mEditor.save();
        } catch (Exception ex) {
            VRLog.e(TAG, "save ERROR : " + ex);
        }
    }

    public void stop() {
        VRLog.i(TAG, "stop");
        try {
            if (mEditor == null) {
                return;
            }

            mEditor.stop();
            mMediaEditorListener.abandonAudioFocus();
        } catch (Exception ex) {
            VRLog.e(TAG, "stop ERROR : " + ex);
        }
    }

    public void release() {
        VRLog.i(TAG, "release");
        try {
            if (mEditor == null) {
                return;
            }

            mEditor.release();
        } catch (Exception ex) {
            VRLog.e(TAG, "release ERROR : " + ex);
        }
        VRLog.e(TAG, "release editor : " + mEditor);
    }

    public void reset() {
        VRLog.i(TAG, "reset");
        try {
            if (mEditor == null) {
                return;
            }

            mEditor.reset();
        } catch (Exception ex) {
            VRLog.e(TAG, "reset ERROR : " + ex);
        }
    }

    public void cancel() {
        VRLog.i(TAG, "cancel");
        try {
            if (mEditor == null) {
                return;
            }

            mEditor.cancel();
        } catch (Exception ex) {
            VRLog.e(TAG, "cancel ERROR : " + ex);
        }
    }




    /**
     * Builds a unique name in the input file's directory; an IOException leaves mTempoutputpath
     * null.
     */
    private void makeOutTempFile(String filename) {
        String p = new File(filename).getParentFile().getPath();
        String tempfileExtension = VRConfig.sFileExtnGeneral;
        File filepath = new File(p);
        mTempoutputpath = null;
        try {
            File tempfile = File.createTempFile("audio_mixing",
                    tempfileExtension, filepath);
            mTempoutputpath = tempfile.getPath();
            // Only the unique name is kept; the empty file is deleted so the path is free for the
            // editor.
            tempfile.delete();

        } catch (IOException e) {
            e.printStackTrace();
        }
        VRLog.w(TAG, "tempfilename = audio_mixing / tempfileExtension = "
                + tempfileExtension + " / tempoutputpath = " + mTempoutputpath);
    }


    /**
     * Handles the source first and then moves the temp output to mNewOutFileName. When isOriginal
     * is true, the source is kept by moving it through addFiletoDb, and success returns true. When
     * it is false, the result is the earlier delete status, so it is false if the source was
     * missing or not deleted. The editor is reset before any file work.
     */
    public boolean renameOutFile(boolean isOriginal) {
        boolean status = false;
        this.reset();
        if (mTempoutputpath == null) {
            return false;
        }
        File outputfile = new File(mTempoutputpath);
        VRLog.d(TAG, "-- parentpath(" + outputfile.getParentFile().getPath() + ")");
        VRLog.d(TAG, "-- mAudiofilepath(" + mAudiofilepath + ")");
        String newfilepath = mNewOutFileName;

        String oldPath = mAudiofilepath;
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {

                if (!isOriginal) {
                    // The source is deleted only when the temp output exists, thanks to
                    // short-circuit evaluation.
                    status = outputfile.exists() && oldFile.delete();
                    VRLog.i(TAG, "renameOutFile --> deleted, status:" + status + ", mAudiofilepath:" + oldPath);
                } else {
                    // Failure to move and register the source aborts before the output is touched.
                    if (!addFiletoDb(oldFile, oldPath,true,isOriginal)) {
                        return false;
                    }
                }

            }

        } catch (Exception ex) {
            status = false;
            ex.printStackTrace();
            VRLog.i(TAG, "message" + ex);
            return status;
        }
        VRLog.d(TAG, "-- newfilepath(" + newfilepath + ")");
        if (outputfile.exists()) {
            VRLog.d(TAG, "outputfile.exists()");
            // A failed move or registration returns false and leaves the temp file in place.
            if (!addFiletoDb(outputfile,newfilepath,false,isOriginal)) {
                return false;
            }

            if (!isOriginal) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_ar_toast_record_saved);
            } else {
                VRAccessUtils.toastMsg(mContext, R.string.toast_original_record_saved);
                status = true;
            }
        } else {
            status = false;
            VRLog.e(TAG, "renameOutFile --> file not exist, tempoutputpath:" + mTempoutputpath);
        }
        VRLog.d(TAG, "renameOutFile --> status:" + status);
        return status;
    }

    /**
     * Moves file to a destination derived by renameStudioFile and registers it. It refuses to
     * overwrite an existing file. isFileMoved is true when the two flags differ: moving the output
     * (isOriginalFile false) with isOriginal true gives true, and moving the source with
     * isOriginal true gives false.
     */
    private boolean addFiletoDb(File file, String filePath, boolean isOriginalFile,boolean isOriginal) {
        boolean status = false;
        boolean isFileMoved = isOriginal != isOriginalFile;
        String finalySavingFilePath = filePath;
        finalySavingFilePath = VRFileNameUtils.renameStudioFile(mContext,isOriginalFile,finalySavingFilePath);

        VRLog.d(TAG, "finalySavingFilePath:" + finalySavingFilePath);
        File outputfile = new File(finalySavingFilePath);

        if (outputfile.exists()) {
            return status;
        }


        // If the move fails, nothing else is done and false is returned.
        if (!file.renameTo(outputfile)) {
            return status;
        }

        // The bookmark header is added to the moved file before media database registration.
        RecordingBookmarkHeader.getInstance().addBookmarkToHeader(outputfile,
                VRConfig.sFileMimeTyeGeneral);

        // A null result counts as failure, but the file stays at its new path.
        if (CommonUtils.addToMediaDB(mContext,
                ServiceInfo.sEnterMode, outputfile,isFileMoved) == null) {
            VRLog.i(TAG, "not added to DB");
        } else {
            file.delete();
            // The shared full path is updated only after a successful registration.
            RecorderInfo.sFullPathName = finalySavingFilePath;
            status = true;
            VRLog.i(TAG, "added to DB");
        }
        return status;
    }

    public void seekFinished(boolean finished) {
        mSeekFinished = finished;
    }

    public boolean isSeekFinished() {
        return mSeekFinished;
    }

    /**
     * Overrides the listener's tracked position; does nothing until a listener exists.
     */
    public void setCurrentPosition(int position) {
        if (mMediaEditorListener != null) {
            mMediaEditorListener.setPosition(position);
        }

    }

    public MediaEditor getMediaEditor() {
        return mEditor;

    }

    /**
     * Handles only the source, with no mixed output. false deletes it; true moves and registers it
     * and shows the saved toast. A missing source returns false.
     */
    public boolean saveOriginalRecord(boolean isOriginal) {
        boolean status = false;

        try {
            File oldFile = new File(mAudiofilepath);
            if (oldFile.exists()) {

                if (!isOriginal) {
                    status = oldFile.delete();
                    VRLog.i(TAG, "renameOutFile --> deleted, status:" + status + ", mAudiofilepath:" + mAudiofilepath);
                } else {
                    if (!addFiletoDb(oldFile, mAudiofilepath,true,isOriginal)) {
                        return false;
                    }
                    VRAccessUtils.toastMsg(mContext, R.string.sp_ar_toast_record_saved);
                    status = true;
                }

            }
        }catch (Exception ex) {
            status = false;
            ex.printStackTrace();
            VRLog.i(TAG, "message" + ex);
        }
        return status;
    }
}

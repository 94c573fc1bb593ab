/*
 * Bridges the preview-progress callbacks onto a VRMediaEditorHelper, so play, pause, stop, seek
 * and position queries from the waveform view reach the editor. Stopping can also save: the editor
 * is stopped, given RecorderInfo.sStudiEditorPathName as its output name and saved, and then
 * VRStatus records the save together with the current full path.
 */
package com.lge.hifirecorder;

import android.content.Context;

import com.lge.hifirecorder.customview.wave.abslayer.IMRPreviewProgress;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

public class MRControllerInterface implements IMRPreviewProgress {

    private VRMediaEditorHelper mVRMediaEditorHelper = null;

    public Context mContext = null;

    public MRControllerInterface(Context context, VRMediaEditorHelper VRMediaEditorHelper) {
        mContext = context;
        mVRMediaEditorHelper = VRMediaEditorHelper;
    }

    @Override
    public void playMRPlayer() {
        if (mVRMediaEditorHelper != null) {
            mVRMediaEditorHelper.play();
        }
    }

    @Override
    public void pauseMRPlayer() {
        if (mVRMediaEditorHelper != null) {
            mVRMediaEditorHelper.pause();
        }
    }

    @Override
    public void stopMRPlayer(boolean saveFlag) {
        // With saveFlag set, the steps run stop, then set the output name, then save, then record
        // the save in VRStatus; otherwise the player is only stopped.
        if (saveFlag) {
            mVRMediaEditorHelper.stop();
            mVRMediaEditorHelper.setOutputFileName(RecorderInfo.sStudiEditorPathName);
            mVRMediaEditorHelper.save();
            VRStatus.setEditorSaveFlag(true, mVRMediaEditorHelper, IVRRecordServiceUtils.getFullPathName());
        } else {
            mVRMediaEditorHelper.stop();
        }
    }

    @Override
    public void seekIDRMRPlayer(long seekMills) {
        // A seek is dropped while the previous one is unfinished. The finished flag is cleared
        // before the new seek is issued, so later calls are ignored until it is marked finished
        // again.
        if (mVRMediaEditorHelper.isSeekFinished()) {
            mVRMediaEditorHelper.seekFinished(false);
            mVRMediaEditorHelper.seekIDROnly(seekMills, false);
        }
    }

    @Override
    public double getPositionPercent() {
        // Returns -1 when no helper was supplied, which callers can tell apart from any real
        // percentage.
        return mVRMediaEditorHelper != null ? mVRMediaEditorHelper.getPositionPercent() : -1;
    }

    @Override
    public boolean isPlaying() {
        return mVRMediaEditorHelper.getMediaEditorListener() != null ?
                mVRMediaEditorHelper.getMediaEditorListener().isPlaying() : false;
    }
}

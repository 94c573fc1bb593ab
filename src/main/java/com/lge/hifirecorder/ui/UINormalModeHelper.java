/*
 * Sets up and refreshes the normal recording screen. inflateView picks a layout from two VRConfig
 * flags, and intilizationView routes clicks on the record, stop and bookmark layouts to onClick,
 * which calls the inherited record, stop and bookmark actions. refreshView and
 * refreshRepeatUpdateView branch on mServiceResourceStatus to redraw the timer. updateMetaDataInfo
 * writes the normal-mode recording format into static VRConfig fields on resume, on idle refresh
 * and on orientation refresh.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.view.View;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.ui.abslayer.IBaseModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRConfig;

public class UINormalModeHelper extends UIBaseHelper implements IBaseModeInflaterView, View.OnClickListener {

    public UINormalModeHelper() {
        mModeInflater = this;
    }

    @Override
    public void inflateView(Activity context) {

        // With sign board off, hi-fi support selects the drawer layout and its absence selects
        // recorder_normal; with sign board on, recorder_normal is used whatever the hi-fi flag
        // says.
        if (!VRConfig.sIsSignBoardEnabled) {
            if (VRConfig.sSupportHifiRecording) {
                mContext.setContentView(R.layout.navigate_drawer_normal);
            } else {
                mContext.setContentView(R.layout.recorder_normal);
            }

        } else {
            mContext.setContentView(R.layout.recorder_normal);
            // sign board
        }


        // The constructor already set this, so the inherited mModeInflater points to this helper
        // both before and after inflation.
        mModeInflater = this;

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void pauseRecording() {

    }

    @Override
    public void cleanChildUiHelper() {

    }


    @Override
    public void activityResumeState() {
        // Resuming rewrites the general format fields, so any other values left in them are reset
        // to the normal-mode ones.
        updateMetaDataInfo();
        return;
    }


    @Override
    public void activityDestroyed() {
        // The animation is stopped before the wave views are cleared; mWaveFrameLayout may be
        // null, in which case only the animation stop runs.
        stopWaveAnimation();

        if (mWaveFrameLayout != null) {
            mWaveFrameLayout.clearViewList();
        }
        return;
    }

    @Override
    public void activityPauseState() {
    }

    @Override
    public void intilizationView() {


        // The three button layout fields must already be non-null here; onClick then tells them
        // apart by view id.
        mBookmarkButtonLayout.setOnClickListener(this);
        mRecordButtonLayout.setOnClickListener(this);
        mStopButtonLayout.setOnClickListener(this);

        return;
    }

    @Override
    public void refreshView() {

        // Status-based refresh runs first, then the orientation step, which re-applies the format
        // settings only when mOrientation is true.
        refreshNormalView();
        orientationNormalRefreshView();

        return;
    }

    private void orientationNormalRefreshView() {
        if (mOrientation) {
            updateMetaDataInfo();
        }
    }

    // Service resource status: 2 idle, 3 recording, 4 paused, 5 saving
    private void refreshNormalView() {
        switch (mServiceResourceStatus) {
            case 2:
                // Idle resets the timer display to zero before re-applying the format settings;
                // any status other than 2 to 5 leaves the view unchanged.
                refreshRecorderTimerUI(0L);
                idleNormalRefresh();
                break;

            case 3:
                recordNormalRefresh();

                break;

            case 4:
                pauseNormalRefresh();
                break;

            case 5:
                savingNormalRefresh();
                break;
            default:
                break;

        }

        return;
    }

    private void idleNormalRefresh() {

        updateMetaDataInfo();


        return;
    }

    private void pauseNormalRefresh() {
        // Paused and recording both show the stored mRecordingTime, so a pause freezes the display
        // at the last recorded value.
        refreshRecorderTimerUI(mRecordingTime);

        return;
    }

    private void recordNormalRefresh() {
        refreshRecorderTimerUI(mRecordingTime);

        return;
    }

    private void savingNormalRefresh() {


        return;
    }


    @Override
    public void refreshRepeatUpdateView() {

        // Unlike refreshView, this pass neither resets the timer when idle nor re-applies format
        // settings; only recording and paused states redraw the timer.
        refreshNormalUpdateView();

        return;
    }

    private void refreshNormalUpdateView() {

        switch (mServiceResourceStatus) {
            case 2:
                idleNormalRefreshRepeat();
                break;

            case 3:
                recordNormalRefreshRepeat();

                break;

            case 4:
                pauseNormalRefreshRepeat();
                break;

            case 5:
                savingNormalRefreshRepeat();
                break;
            default:
                break;

        }
        return;
    }

    private void idleNormalRefreshRepeat() {

        return;
    }

    private void pauseNormalRefreshRepeat() {

        refreshRecorderTimerUI(mRecordingTime);
        return;
    }

    private void recordNormalRefreshRepeat() {
        refreshRecorderTimerUI(mRecordingTime);

        return;
    }


    private void savingNormalRefreshRepeat() {


        return;
    }

    @Override
    public void onClick(View view) {


        // A click from any other view id falls to the default case and does nothing.
        switch (view.getId()) {
            case R.id.recordButtonLayout:
                recordStart();
                break;

            case R.id.stopButtonLayout:
                stopRecording();
                break;

            case R.id.bookmarkButtonLayout:
                addBookmark();
                break;


            default:
                break;
        }
    }

    @Override
    public void setICCModeInflaterView(ICCModeInflaterView iccModeInflaterView) {

    }


    @Override
    public void switchHelperMode() {
    }


    @Override
    public void loopBackEnable() {

    }

    @Override
    public void loopBackDisable() {

    }

    @Override
    public ICCModeInflaterView getICCModeInflater() {

            // Normal mode has no CC inflater, so this always returns null.
            return null;
    }

    // Normal recording: AAC in MPEG-4 (.m4a), 16 bit, 44.1 kHz, 96 kbps, mono
    private void updateMetaDataInfo() {

        // Static fields, so these settings hold process-wide until something overwrites them.
        VRConfig.sAudioOutputFormatGeneral = 2;
        VRConfig.sAudioEncoderGeneral = 3;
        VRConfig.sFileExtnGeneral = ".m4a";
        VRConfig.sFileMimeTyeGeneral = "audio/mpeg";
        VRConfig.sAudioBitDepthGeneral = 16;
        VRConfig.sAudioSamplingRateGeneral = 44100;
        VRConfig.sAudioBitrateGeneral = 96000;
        VRConfig.sAudioChannelGeneral = 1;

        return;
    }
}

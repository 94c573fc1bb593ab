/*
 * Drives the studio screen around a StudioModePlayer. The constructor builds the player from the
 * audio Uri and the transporter. inflateView picks a layout from the sign board flag and then
 * initializes the player. updatePlayerState and updateMRAudioData forward commands and new audio
 * to the player. setInflaters keeps the previous mode and CC inflaters only so the two getters can
 * return them. cleanChildUiHelper drops the player, after which both forwarding methods return
 * without acting.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.net.Uri;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.ui.abslayer.IBaseModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRConfig;

public class UIStudioModeBehaviour implements IBaseModeInflaterView {

    /**
     * Besides being passed to the player, the transporter is read in updatePlayerState for the
     * recording mode that gates commands.
     */
    private IActivityTransporter mActivityTransporter = null;

    private ICCModeInflaterView mPreviousCCModeInflater;
    private IBaseModeInflaterView mPreviousModeInflater;
    private StudioModePlayer mStudioModePlayer;
    private Activity mContext;

    public UIStudioModeBehaviour(Activity context, Uri audioUri, IActivityTransporter activityTransporter) {
        mContext = context;

        mActivityTransporter = activityTransporter;

        mStudioModePlayer = new StudioModePlayer(mContext, mActivityTransporter, audioUri);
    }

    public void setInflaters(IBaseModeInflaterView previousModeInflaterView, ICCModeInflaterView previousCCModeInflaterView) {
        mPreviousModeInflater = previousModeInflaterView;
        mPreviousCCModeInflater = previousCCModeInflaterView;
    }

    public IBaseModeInflaterView getPreviousModeInflaterView() {
        return mPreviousModeInflater;
    }

    public ICCModeInflaterView getPreviousCCModeInflaterView() {
        return mPreviousCCModeInflater;
    }

    @Override
    public void inflateView(Activity context) {

        // The activity given here replaces the one stored by the constructor and is the one whose
        // content view is set.
        mContext = context;

        if (!VRConfig.sIsSignBoardEnabled) {
            mContext.setContentView(R.layout.navigate_drawer_studio);
        } else {
            mContext.setContentView(R.layout.recorder_studio);
        }
        // The player is initialized after the layout is set, on each inflation; this must not run
        // after cleanChildUiHelper, since the player is then null.
        mStudioModePlayer.initStudioMode();

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void pauseRecording() {

    }

    @Override
    public void switchHelperMode() {

    }

    @Override
    public void cleanChildUiHelper() {
        // Once null, updatePlayerState and updateMRAudioData become no-ops.
        mStudioModePlayer = null;
    }


    @Override
    public void intilizationView() {


    }

    @Override
    public void refreshView() {

    }

    @Override
    public void refreshRepeatUpdateView() {


    }

    // Player states: 0 start, 1 pause, 2 stop, 6 nullify MR player, 7 stop MR player
    public void updatePlayerState(int playerState) {
        if (mStudioModePlayer == null) {
            return;
        }

        // Commands pass only when recording mode is 1 or the MR player is already playing; for
        // example, mode 0 with the MR player idle ignores a state 0 start request. States outside
        // 0, 1, 2, 6 and 7 are ignored even when the gate passes.
        if (mActivityTransporter.getRecordingMode() == 1
                || (mStudioModePlayer != null && mStudioModePlayer.isMRMediaPlayerPlaying())) {
            switch (playerState) {
                case 0:
                    mStudioModePlayer.startMediaPlayer();
                    break;

                case 1:
                    mStudioModePlayer.pauseMediaPlayer();
                    break;

                case 2:
                    mStudioModePlayer.stopMediaPlayer();
                    break;

                case 6:
                    mStudioModePlayer.nullifyMRPlayer();
                    break;

                case 7:
                    mStudioModePlayer.stopMRMediaPlayer();
                    break;
                default:
                    break;
            }

        }
    }

    public void updateMRAudioData(Uri audioData) {

        // Null after cleanChildUiHelper, in which case the new Uri is dropped.
        if (mStudioModePlayer != null) {
            mStudioModePlayer.updateAudioPath(audioData);
        }
    }


}

/*
 * Helper for the normal layout in attach mode: it inflates recorder_normal, disables the bookmark
 * button, hides the remaining-time text and wires the record and stop buttons to itself.
 * refreshView and refreshRepeatUpdateView switch on the base class's mServiceResourceStatus; only
 * the idle path and orientation refreshes update file settings, and the recording and paused paths
 * redraw the timer. Many lifecycle and loopback hooks have empty bodies.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.view.View;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.ui.abslayer.IBaseModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRTimerUtils;

public class UINormalAttachModeHelper extends UIBaseHelper implements
        IBaseModeInflaterView, View.OnClickListener {

    public UINormalAttachModeHelper () {
        super();
        // The helper serves as its own mode inflater, so base-class calls that go through
        // mModeInflater reach these overrides.
        mModeInflater = this;
    }

    @Override public void inflateView(Activity context) {
        mContext.setContentView(R.layout.recorder_normal);
        mModeInflater = this;
    }

    @Override public void startRecording() {

    }

    @Override public void activityResumeState() {
       // File properties, channel and bit rate are re-applied on every resume, so settings changed
       // elsewhere take effect.
       updateMetaDataInfo();
    }

    @Override public void activityPauseState() {

    }

    @Override public void activityDestroyed() {
        // The wave animation stops before its views are cleared; the null check covers destruction
        // before any inflation.
        stopWaveAnimation();
        if(mWaveFrameLayout!= null) {
            mWaveFrameLayout.clearViewList();
        }
    }

    @Override public void loopBackDisable() {

    }

    @Override public void loopBackEnable() {

    }

    @Override public void cleanChildUiHelper() {

    }

    @Override public void setICCModeInflaterView(ICCModeInflaterView view) {

    }

    @Override public void pauseRecording() {

    }

    @Override public void intilizationView() {
        // Bookmarking stays disabled in attach mode, and idleNormalAttachRefresh applies the same
        // disable again.
        mBookmarkButtonLayout.setAlpha(VRConstants.BUTTON_BG_DISABLE_ALPHA);
        mBookmarkButtonLayout.setClickable(false);
        mBookmarkButtonLayout.setEnabled(false);
        mRemainingTimerTextView.setVisibility(View.GONE);
        // Both buttons route to onClick below, which maps them to recordStart and stopRecording.
        mRecordButtonLayout.setOnClickListener(this);
        mStopButtonLayout.setOnClickListener(this);
    }

    @Override public void switchHelperMode() {

    }

    @Override public ICCModeInflaterView getICCModeInflater() {
       // Returning null makes UIHelperManager skip the CC-specific cleanup for this helper.
       return null;
    }

    @Override public void refreshView() {
        refreshNormalAttachView();
        // The status refresh runs before the orientation-driven metadata update.
        orientationNormalAttachRefreshView();
    }

    private void orientationNormalAttachRefreshView() {
        // Metadata is re-applied only when the orientation flag given by UIHelperManager is set.
        if(mOrientation) {
            updateMetaDataInfo();
        }
    }

    // service states: 2 idle, 3 recording, 4 paused, 5 saving
    private void refreshNormalAttachView() {
        switch (mServiceResourceStatus) {
            case 2:
                // In idle the timer is redrawn before the controls and metadata are reset.
                refreshRecorderTimerUI(mRemainingTime);
                idleNormalAttachRefresh();
                break;
            case 3:
                recordNormalAttachRefresh();
                break;
            case 4:
                pauseNormalAttachRefresh();
                break;
            case 5:
                savingNormalAttachRefresh();
                break;
        }
    }

    @Override public void refreshRepeatUpdateView() {
        refreshNormalAttachUpdateView();
    }

    private void refreshNormalAttachUpdateView() {
        // Only the recording and paused states redraw on repeat; the idle and saving states do
        // nothing.
        switch (mServiceResourceStatus) {
            case 2:
                idleNormalAttachRefreshRepeat();
                break;
            case 3:
                recordNormalAttachRefreshRepeat();
                break;
            case 4:
                pauseNormalAttachRefreshRepeat();
                break;
            case 5:
                savingNormalAttachRefreshRepeat();
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordButtonLayout:
                recordStart();
                break;
            case R.id.stopButtonLayout:
                stopRecording();
                break;
        }

    }

    private void idleNormalAttachRefreshRepeat() {

    }
    private void recordNormalAttachRefreshRepeat() {
        refreshRecorderTimerUI(mRemainingTime);
    }

    private void pauseNormalAttachRefreshRepeat() {
        refreshRecorderTimerUI(mRemainingTime);
    }

    private void savingNormalAttachRefreshRepeat() {

    }
    private void recordNormalAttachRefresh() {
        refreshRecorderTimerUI(mRemainingTime);
    }

    private void pauseNormalAttachRefresh() {
        refreshRecorderTimerUI(mRemainingTime);
    }
    private void savingNormalAttachRefresh() {

    }

    private void idleNormalAttachRefresh() {
        mBookmarkButtonLayout.setClickable(false);
        mBookmarkButtonLayout.setEnabled(false);
        mBookmarkButtonLayout.setAlpha(VRConstants.BUTTON_BG_DISABLE_ALPHA);
        updateMetaDataInfo();
    }

    private void updateMetaDataInfo() {
        VRSettingsUtils.setFileProperties(mContext);
        // The general channel count comes from the first entry of channel_values; a non-numeric
        // entry would throw NumberFormatException.
        VRConfig.sAudioChannelGeneral = Integer.parseInt(mContext.getResources()
                .getStringArray(R.array.channel_values)[0]);
        VRSettingsUtils.setBitRate(mContext);
    }

    @Override protected void refreshRecorderTimerUI(long remainingTime) {
        // The remaining-time text is hidden again on each redraw, so only the main timer is
        // visible.
        mRemainingTimerTextView.setVisibility(View.GONE);
        // The remaining time is in milliseconds and is truncated to whole seconds before
        // formatting, for example 90500 becomes 90.
        setTimerUI(mServiceResourceStatus, VRTimerUtils.
                getTimerFormat(mContext, (remainingTime / 1000)), remainingTime);

    }
}

/*
 * Runs the controls that shift background music against the recording. Left and right repeating
 * buttons move a delay in steps of 10 within -1500 to 1500, and a reset button sets it to 0. The
 * value is shown in a text view and passed to the media editor helper, which may also make the
 * player seek. The delay lives in a static field, so it outlasts any one instance. A single click
 * adjusts and applies at once, while a held button only updates the display until key up. initUI
 * needs the layout holding these view IDs, and setWaveFrameLayout must be called before the value
 * is applied during playback.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.hifirecorder.customview.RepeatingImageButton;
import com.lge.hifirecorder.customview.wave.controller.MRPlayerController;
import com.lge.hifirecorder.customview.wave.view.WaveFrameLayout;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.VRLog;

public class BGMSycUIHelper implements
        View.OnClickListener,
        RepeatingImageButton.RepeatListener {
    private static final String TAG = "BGMSycUIHelper";

    private VRMediaEditorHelper mVRMediaEditorHelper;
    private MRPlayerController mMRPlayerController;
    /**
     * Static, so a new helper starts from the last delay rather than 0. The buttons keep it
     * between -1500 and 1500, but setSyncValue(int) stores any value as given.
     */
    private static int sSyncDelay = 0;
    private Activity mContext = null;

    private RepeatingImageButton mSyncLbtn;
    private RepeatingImageButton mSyncRbtn;
    private ImageButton mSyncResetBtn;
    private TextView mSyncValueText;
    private WaveFrameLayout mWaveFrameLayout;

    /**
     * Repeat interval passed to the repeat listeners of both sync buttons.
     */
    private final long TOUCH_INTERVAL = 100;
    /**
     * Step applied per click or repeat tick; the two limits below bound the delay.
     */
    private final int SYNC_FACTOR = 10;
    private final int MAXSYNC_FACTOR = 1500;
    private final int MINSYNC_FACTOR = -1500;

    public BGMSycUIHelper(Activity context,
                          VRMediaEditorHelper vrMediaEditorHelper,
                          MRPlayerController mMRPlayerController) {
        mContext = context;
        mVRMediaEditorHelper = vrMediaEditorHelper;
        this.mMRPlayerController = mMRPlayerController;

    }

    public void initUI() {
        mSyncLbtn = (RepeatingImageButton) mContext.findViewById(R.id.syncLButton);
        mSyncRbtn = (RepeatingImageButton) mContext.findViewById(R.id.syncRButton);
        mSyncResetBtn = (ImageButton) mContext.findViewById(R.id.mr_resetButton);
        mSyncValueText = (TextView) mContext.findViewById(R.id.mr_syncvalue);
        // Shows the current static delay right away, which may be nonzero, left over from an
        // earlier instance.
        mSyncValueText.setText(VRTimerUtils.getSyncTimeFormat(mContext, sSyncDelay));

        mSyncLbtn.setOnClickListener(this);
        mSyncRbtn.setOnClickListener(this);
        mSyncResetBtn.setOnClickListener(this);
        // Both click and repeat listeners are set, so a held button is handled by the repeat
        // callbacks below.
        mSyncLbtn.setRepeatListener(this, TOUCH_INTERVAL);
        mSyncRbtn.setRepeatListener(this, TOUCH_INTERVAL);
    }

    @Override
    public void onClick(View view) {
        VRLog.d(TAG, "onclick of " + view.getId());
        switch (view.getId()) {
            case R.id.syncLButton:
                // Adjust, then apply, then announce, so the spoken text reports the delay after
                // any step or clamp.
                adjustSyncValue(false);
                setSyncValue();
                view.announceForAccessibility(
                        String.format(mContext.getString(
                                R.string.sp_sync_backward_sec_PrDdefault),
                                VRTimerUtils.getSyncTimeFormat(mContext, sSyncDelay)));
                break;
            case R.id.syncRButton:
                adjustSyncValue(true);
                setSyncValue();
                view.announceForAccessibility(
                        String.format(mContext.getString(
                                R.string.sp_sync_forward_sec_PrDdefault),
                                VRTimerUtils.getSyncTimeFormat(mContext, sSyncDelay)));
                break;
            case R.id.mr_resetButton:
                resetSyncValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeat(View view, long duration, int repeatcount) {
        VRLog.d(TAG, "onRepeat of " + view.getId());
        switch (view.getId()) {
            case R.id.syncLButton:
                adjustSyncValue(false);
                break;
            case R.id.syncRButton:
                adjustSyncValue(true);
                break;
        }
    }

    @Override
    public void onRepeatKeyUp(View view) {
        VRLog.d(TAG, "onRepeatKeyUp " + view.getId());
        switch (view.getId()) {
            case R.id.syncLButton:
            case R.id.syncRButton:
                setSyncValue();
                break;
        }
    }

    @Override
    public void onRepeatKeyDown(View v) {
    }

    @Override
    public void onRepeatKeyCancel(View v) {
    }

    public int getSyncValue() {
        return sSyncDelay;
    }

    public void setSyncValue(int bgmDelayTime) {
        // Only stores the value; the text view and editor helper stay unchanged until the next
        // adjust, reset or apply.
        sSyncDelay = bgmDelayTime;
    }

    public void setVRMediaEditorHelper(VRMediaEditorHelper vrMediaEditorHelper) {
        mVRMediaEditorHelper = vrMediaEditorHelper;
    }

    public void resetSyncUI() {
    }

    /**
     * reset Sync UI
     */
    private void resetSyncValue() {
        // Already at 0, a reset does nothing, so no repeated apply or seek happens.
        if (sSyncDelay != 0) {
            sSyncDelay = 0;
            mSyncValueText.setText(VRTimerUtils.getSyncTimeFormat(mContext, sSyncDelay));
            setSyncValue();
        }
    }

    /**
     * update Sync delay time
     * @param isPlus  is moving to plus
     */
    private void adjustSyncValue(boolean isPlus) {
        VRLog.d(TAG, "adjustsync value");
        Boolean isNeedDisplay = false;
        // Example: from 1500, a plus step gives 1510, which is clamped back to 1500 and leaves the
        // text as it is. From -1490, a minus step gives exactly -1500, which is not below the
        // limit, so the text is updated.
        if (isPlus) {
            sSyncDelay = sSyncDelay + SYNC_FACTOR;
            if (MAXSYNC_FACTOR < sSyncDelay) {
                sSyncDelay = MAXSYNC_FACTOR;
            } else {
                isNeedDisplay = true;
            }
        } else {
            sSyncDelay = sSyncDelay - SYNC_FACTOR;
            if (MINSYNC_FACTOR > sSyncDelay) {
                sSyncDelay = MINSYNC_FACTOR;
            } else {
                isNeedDisplay = true;
            }
        }
        if (isNeedDisplay) {
            mSyncValueText.setText(VRTimerUtils.getSyncTimeFormat(mContext, sSyncDelay));
        }
    }

    private void setSyncValue() {
        // With no editor helper nothing is applied, though the delay is still kept in the static
        // field.
        if (mVRMediaEditorHelper != null){
            mVRMediaEditorHelper.setBGMSyncDelay(sSyncDelay);

            // The delay is always handed to the editor first. A seek follows only while playing or
            // when the player service status is 7.
            if ((!mVRMediaEditorHelper.isPlaying() &&
                    PlayerInfo.sServiceStatus != 7)) {
                return;
            }
            long currentPosition = 0;
            // Casting to long before multiplying keeps the product in long arithmetic. For
            // example, a selected progress of 500000 with a duration of 60000 gives 500000 * 60000
            // / 1000000 = 30000.
            currentPosition =  (long)mWaveFrameLayout.getPreviewMarkerPlayView()
                    .getSelectedProgressValue() * PlayerInfo.sDurationMills / 1000000;
            mMRPlayerController.seekIDR(currentPosition, false);
        }
    }

    public void setWaveFrameLayout(WaveFrameLayout wfl) {
        mWaveFrameLayout = wfl;
    }
}

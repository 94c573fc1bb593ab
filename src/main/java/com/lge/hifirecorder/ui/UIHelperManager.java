/*
 * Builds and rebuilds the recorder screen for the current preset and recording mode, and routes
 * activity lifecycle, activity results and preset-selector events to the active UI helper. The
 * constructor creates the preset selector once, and that selector lives through every rebuild;
 * initUiHelper reads the modes from the transporter, then picks a helper creator and inflates the
 * layout. Recording mode 1 goes through the studio path, which wraps the helper's inflater with a
 * UIStudioModeBehaviour during inflation. Two flags, mEnableStudioBehaviour and
 * mDisableStudioBehaviour, decide on resume whether studio mode is removed and the screen rebuilt
 * in normal recording mode. Free-form and multi-window changes also tear down and reinflate the
 * helper.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.RecorderInfo;
import com.lge.hifirecorder.ui.abslayer.IPresetEventManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

public class UIHelperManager implements IPresetEventManager {
    private static final String TAG = "UIHelperManager";
    /**
     * Enter mode read from the transporter; an attach enter mode forces both the preset and
     * recording modes to 0.
     */
    public int mRecordingEnterMode;
    private Activity mContext;
    /**
     * Preset 0 gets a helper from the normal creator, and presets 1 to 3 get one from the CC
     * creator.
     */
    private int mPresetMode;
    /**
     * Replaced on every rebuild, so any reference to an older helper is stale after
     * inflateUiHelperMode.
     */
    private AbstractUIHelper mUIBaseHelper;
    /**
     * 0 takes the normal path and 1 the studio path, as the log lines in initRecordingPresetMode
     * show.
     */
    private int mRecordingMode;
    private UINormalModeHelperCreator mPresetNormalModeCreator;
    private UICCModeHelperCreator mPresetCCModeCreator;
    private PresetSelector mPresetSelector = null;
    private IActivityTransporter mActivityTransporter;
    private PresetEventImpl mPresetEventImpl = null;
    private UIStudioModeBehaviour mStudioModeBehaviour;
    public int mPreviousRecordingMode;
    public int mPreviousPresetMode;
    /**
     * Set only by disableStudioSwitchStatus, and only while studio behaviour is enabled;
     * resumeUiHelperMode reads it to drop studio mode.
     */
    private boolean mDisableStudioBehaviour = false;
    /**
     * Set true once updateStudioUiHelper finishes, and cleared by removeStudioBehaviourFromCCMode
     * or disableStudioSwitchStatus.
     */
    private boolean mEnableStudioBehaviour = false;
    /**
     * Audio file picked for studio mode; updateStudioUiHelper hands it to the studio behaviour
     * when the screen rebuilds.
     */
    private Uri mStudioUri;
    /**
     * Passed to each new helper through setBaseHelperContext; inflateUiHelperMode sets it.
     */
    private boolean mOrientation = false;
    /**
     * Remembers that the last layout was inflated for a multi-window stack, so the next
     * non-multi-window change can restore full screen.
     */
    private boolean mPreviousMultiWindowMode = false;

    public UIHelperManager(Activity context,
                           IActivityTransporter actvityTransporter) {
        mContext = context;
        this.mActivityTransporter = actvityTransporter;
        // Only the selector is set up here; no helper exists until initUiHelper or
        // inflateUiHelperMode runs.
        initPresetSelectionCreator();
    }

    public void initUiHelper() {
        // Modes must be read from the transporter before the helper is chosen, because creation
        // switches on them.
        initUiHelperRecordingModes();
        initRecordingPresetMode();
    }

    private void presetModeCreator() {
        initRecordingPresetMode();
    }

    private void initPresetSelectionCreator() {
        mPresetEventImpl = new PresetEventImpl(mContext, mActivityTransporter,
                this);
        // HiFi builds with the sign board use the second-screen selector, other HiFi builds use
        // the navigation drawer, and all other builds use the normal selector.
        if (VRConfig.sSupportHifiRecording) {
            if (VRConfig.sIsSignBoardEnabled) {
                mPresetSelector = new SecondScreenPresetSelector(mContext,
                        mActivityTransporter);
            } else {
                mPresetSelector = new NavigationDrawerPresetSelector(mContext,
                        mActivityTransporter);
            }
        } else {
            mPresetSelector = new NormalPresetSelector(mContext);
        }
        // Selector events reach PresetEventImpl, which holds this manager and calls back through
        // the IPresetEventManager methods below.
        mPresetSelector.setEventListener(mPresetEventImpl);
    }

    private void initUiHelperRecordingModes() {
        mRecordingEnterMode = mActivityTransporter.getRecordingEnterMode();
        if (VRCheckUtils.isAttachMode(mRecordingEnterMode)) {
            // attach mode always uses the normal preset and recording mode
            this.mPresetMode = 0;
            this.mRecordingMode = 0;
        } else {
            this.mPresetMode = mActivityTransporter.getPresetMode();
            this.mRecordingMode = mActivityTransporter.getRecordingMode();
        }
    }

    private void updateUiHelper() {
        // Inflating comes first because setUpToolBar looks up the toolbar in the newly inflated
        // layout.
        mUIBaseHelper.inflateBaseView(mContext);
        setUpToolBar();
        mUIBaseHelper.initUiComponents();
        mUIBaseHelper.refreshPresetMode();
    }

    private void setUpToolBar() {
        // The cast and setActionBar depend on the current layout containing main_toolbar.
        Toolbar toolbar = ((Toolbar) mContext.findViewById(R.id.main_toolbar));
        mContext.setActionBar(toolbar);
    }

    public void repeatUpdateUiHelperMode() {
        mUIBaseHelper.refreshRepeat();
    }

    private void initRecordingPresetMode() {
        // The mode just applied is kept as the previous mode before any rebuild.
        mPreviousRecordingMode = this.mRecordingMode;
        switch (this.mRecordingMode) {
            case 0:
                VRLog.i(TAG, "VRConstants.RecordMode.NORMAL");
                createPresetModeInstance();
                updateUiHelper();
                break;

            case 1:
                VRLog.i(TAG, "VRConstants.RecordMode.STUDIO");
                // Example: after a studio file is picked with preset 2, the transporter reports
                // recording mode 1, so the CC helper is built here and then wrapped with studio
                // behaviour.
                createStudioModeInstance();
                updateStudioUiHelper(mStudioUri);
                break;
            default:
                VRLog.i(TAG, "VRConstants.RecordMode.Default case");
                createPresetModeInstance();
                updateUiHelper();
                break;
        }
    }

    private void updateStudioUiHelper(Uri uri) {

        // A new studio behaviour is built on every studio rebuild; sendCommandToStudioModePlayer
        // and file updates go to this instance.
        mStudioModeBehaviour = new UIStudioModeBehaviour(mContext, uri,
                mActivityTransporter);
        // The studio behaviour holds the helper's current base and CC inflaters so it can hand the
        // previous one back after inflation.
        mStudioModeBehaviour.setInflaters(mUIBaseHelper.getInflater(),
                mUIBaseHelper.getICCModeInflater());

        // the studio behaviour inflates the base view, then the previous inflater is restored
        mUIBaseHelper.setModeInflater(mStudioModeBehaviour);

        mUIBaseHelper.inflateBaseView(mContext);
        // The toolbar is bound after the studio-wrapped base view is inflated, while the studio
        // inflater is still installed.
        setUpToolBar();
        mUIBaseHelper.setModeInflater(mStudioModeBehaviour
                .getPreviousModeInflaterView());
        mUIBaseHelper.initUiComponents();
        mUIBaseHelper.refreshPresetMode();
        mEnableStudioBehaviour = true;
    }

    private void removeStudioBehaviourFromCCMode() {
        VRLog.i(TAG, "removeStudioBehaviourFromCCMode");
        mDisableStudioBehaviour = false;
        mEnableStudioBehaviour = false;
        // Resetting the transporter to recording mode 0 makes the following rebuild take the
        // normal path instead of the studio path.
        mActivityTransporter.setRecordingMode(0);
        inflateUiHelperMode(false);

    }

    private void createStudioModeInstance() {
        // A helper is built only for preset 2, using the CC creator.
        if (mPresetMode == 2) {
            mPresetCCModeCreator = new UICCModeHelperCreator();
            mUIBaseHelper = mPresetCCModeCreator.createUiHelperInstance(
                    mPresetMode, mRecordingMode, mRecordingEnterMode);
            mUIBaseHelper.setBaseHelperContext(mContext, mOrientation,
                    mActivityTransporter, this);


        }

    }

    private void createPresetModeInstance() {
        VRLog.i(TAG, "createPresetModeInstance" + mPresetMode);
        // The creators receive all three modes, so the same preset can yield different helpers for
        // different recording or enter modes.
        switch (mPresetMode) {
            case 0:
                mPresetNormalModeCreator = new UINormalModeHelperCreator();
                mUIBaseHelper = mPresetNormalModeCreator
                        .createUiHelperInstance(mPresetMode, mRecordingMode,
                                mRecordingEnterMode);
                mUIBaseHelper.setBaseHelperContext(mContext, mOrientation,
                        mActivityTransporter, this);
                break;

            case 1:
            case 2:
            case 3:
                mPresetCCModeCreator = new UICCModeHelperCreator();
                mUIBaseHelper = mPresetCCModeCreator.createUiHelperInstance(
                        mPresetMode, mRecordingMode, mRecordingEnterMode);
                mUIBaseHelper.setBaseHelperContext(mContext, mOrientation,
                        mActivityTransporter, this);

                break;
        }

    }

    void dummyCodeDontUSe(int mPresetMode) {
        this.mPreviousPresetMode = this.mPresetMode;
        this.mPresetMode = mPresetMode;
        mUIBaseHelper
                .setBaseHelperContext(mContext, mOrientation,
                        mActivityTransporter, this);

        switch (this.mPresetMode) {
            case 0:
                mUIBaseHelper.setModeInflater(new UINormalModeHelper());
                break;

            case 1:
            case 3:
                mUIBaseHelper.setModeInflater(new UIDummyModeHelper());
                break;

            case 2:
                mUIBaseHelper.setModeInflater(new UICCModeHelper());
                break;
        }
        updateUiHelper();
    }

    public void inflateUiHelperMode(boolean enble) {
        // The flag is stored before initUiHelper so that the helper built next receives it through
        // setBaseHelperContext.
        this.mOrientation = enble;
        // The transporter is told a view has been inflated before the rebuild runs.
        mActivityTransporter.setInflatedView(true);
        initUiHelper();
    }

    public void refreshUiHelperMode() {
        mUIBaseHelper.refreshPresetMode();
    }

    public void loopBackDisable() {
        mUIBaseHelper.loopBackDisable();
    }

    public void loopBackEnable() {
        mUIBaseHelper.loopBackEnable();
    }

    public void pauseUiHelperMode() {
        // The helper's current direction and rotation are saved in VRUtils before the helper
        // pauses.
        VRUtils.setOrientation(getConfigDirection(), getConfigRotation());
        mPresetSelector
                .presetSelectorStatusChange(2);
        mUIBaseHelper.activityPauseState();
    }

    public void resumeUiHelperMode() {
        mPresetSelector.setSelectedItem();
        // When recording continues and VRUtils.sDirection is -1, the recording orientation is
        // locked again.
        if (IVRRecordServiceUtils.isRecordActive()
                && VRUtils.sDirection
                == -1) {
            lockOrientation(true);
        }
        VRLog.i(TAG, "resumeUiHelperMode disableStudioBehaviour"
                + mDisableStudioBehaviour);
        VRLog.i(TAG, "resumeUiHelperMode enableStudioBehaviour"
                + mEnableStudioBehaviour);
        // Studio mode is dropped only after disableStudioSwitchStatus ran and no recording is
        // active; the screen is then rebuilt, so the old helper's resume step is skipped.
        if (mDisableStudioBehaviour && !mEnableStudioBehaviour
                && !IVRRecordServiceUtils.isRecordActive()) {
            removeStudioBehaviourFromCCMode();
        } else {

            mUIBaseHelper.activityResumeState();
        }
    }

    public void destroyUiHelperMode() {
        // Saved orientation is cleared and the selector gets status 0 before the helper releases
        // its resources.
        VRUtils.clearOrientation();
        mPresetSelector
                .presetSelectorStatusChange(0);
        mUIBaseHelper.activityDestroyed();
    }

    public boolean sendActivityResultToUiHelper(int requestCode,
                                                int resultCode, Intent data) {
        boolean result = false;
        switch (requestCode) {
            // Request 10002 with RESULT_OK tells the helper to start recording and reports the
            // result as handled.
            case 10002:
                if (resultCode == Activity.RESULT_OK) {
                    result = true;
                    mUIBaseHelper.sendRecordCommandToUi();
                }
                break;
            case 10003:
                // audio file picked for studio mode
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // Files on this path are rejected with a toast before any media-player check.
                    if (CommonUtils.isCNASPATH(mContext, uri)) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.sp_invali_file),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        boolean supportMediaPlayer = CommonUtils
                                .doesSupportMediaPlayer(mContext, uri);
                        if (supportMediaPlayer) {
                            int presetMode = mActivityTransporter
                                    .getPresetMode();
                            // A playable file is kept only under preset 2; under any other preset
                            // it is ignored and the method returns false.
                            if (presetMode == 2) {
                                this.mStudioUri = uri;
                                int existingBehaviour = mActivityTransporter
                                        .getRecordingMode();

                                // Example: in recording mode 0 the transporter is set to 1 and the
                                // screen is rebuilt, which leads initRecordingPresetMode into
                                // updateStudioUiHelper with this uri; already in studio mode, the
                                // current studio behaviour just receives the new file.
                                if (existingBehaviour == 0) {
                                    mActivityTransporter
                                            .setRecordingMode(1);
                                    inflateUiHelperMode(false);
                                } else {
                                    mStudioModeBehaviour.updateMRAudioData(this.mStudioUri);
                                }
                                result = true;
                            }

                        } else {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.unsupported_type),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
        }

        // True only for a successful record request or a studio file accepted under preset 2.
        return result;

    }

    public void clearCurrentPresetMode() {
        mUIBaseHelper.switchPresetHelperMode();
    }

    public int getConfigRotation() {
        return mUIBaseHelper.getOrientationRotation();
    }

    public int getConfigDirection() {
        return mUIBaseHelper.getOrientationDirection();
    }

    public void stopHelperRecording() {
        mUIBaseHelper.stopRecording();
    }

    @Override
    public void uiHelperInflate(boolean clearUi) {
        // The clearUi argument is ignored; each inflate request rebuilds with the orientation flag
        // false.
        inflateUiHelperMode(false);
    }

    @Override
    public void uiHelperSwitchMode() {
        mUIBaseHelper.switchPresetHelperMode();
    }

    @Override
    public void sendCommandToPresetSelector(int value) {
        mPresetSelector.presetSelectorStatusChange(value);
    }

    @Override
    public void sendCommandToStudioModePlayer(int helperCommand) {
        // Null until the first studio rebuild, so commands sent before then are dropped.
        if (mStudioModeBehaviour != null) {
            mStudioModeBehaviour.updatePlayerState(helperCommand);
        }

    }

    @Override
    public void sendCommandToClearPreviousBehaviour(int previousModeBehaviour) {
        // Only command 0 acts: it stops the VG UI helper and the mic indicator on the CC inflater;
        // other values do nothing.
        switch (previousModeBehaviour) {
            case 0:
                // Helpers without a CC inflater return null here, for example
                // UINormalAttachModeHelper.
                if (mUIBaseHelper.getICCModeInflater() != null) {
                    mUIBaseHelper.getICCModeInflater().stopVGUIHelper();
                    mUIBaseHelper.getICCModeInflater().stopMicIndicator();
                }
                break;
        }

    }

    public void disableStudioSwitchStatus() {
        // This only moves enabled to disabled; resumeUiHelperMode completes the removal.
        if (mEnableStudioBehaviour) {
            mDisableStudioBehaviour = true;
            mEnableStudioBehaviour = false;
        }
    }

    public boolean drawerToggleSelected(MenuItem item) {
        return mPresetSelector.drawerItemSelected(item);
    }

    public void closeNavDrawer() {
        mPresetSelector.dismiss();

    }

    public void clearOrientation() {
        mUIBaseHelper.clearOrientationLockInfo();
    }

    public void lockOrientation(boolean switchLock) {
        // True locks the helper to the recording orientation, and false releases any lock.
        if (switchLock) {
            mUIBaseHelper.setRecordingOrientation(switchLock);
        } else {
            mUIBaseHelper.releaseOrientation();
        }
    }

    public void recordAuto() {
        // Null-checked because this may run before the first helper has been built.
        if (mUIBaseHelper != null) {
            mUIBaseHelper.recordStart();
        }
    }

    private void stopFreeFormRecord() {
        if (RecorderInfo.sPresetMode != 0) {
            mUIBaseHelper.freeFormStopRecord();
        }
    }

    public void enableFreeFormUI(boolean inMode, Configuration config) {

        // The top activity is read before any rebuild and checked at the end.
        String topActivity = VRPackageUtils.getTopActivity(mContext);

        // Entering free-form with a non-normal preset resets the global modes to 0 and rebuilds,
        // but only when no recording is active.
        if (inMode && RecorderInfo.sPresetMode != 0) {

            VRLog.i(TAG, "enableFreeFormUI in to normal mode" + RecorderInfo.sPresetMode);
            if (!IVRRecordServiceUtils.isRecordActive()) {
                RecorderInfo.sPresetMode = 0;
                RecorderInfo.sRecordingMode = 0;
                inflateUiHelperMode(true);
            }
            // The stop call rechecks sPresetMode, so it acts only when an active recording kept
            // the preset unchanged; after a reset to 0 it does nothing.
            stopFreeFormRecord();

        } else if (VRConfig.isMultiWindowStackID(config)) {
            VRLog.i(TAG, "screenSize change for Multiwindow switching case inflate view ");
            mPreviousMultiWindowMode = true;
            destroyUiHelperMode();
            inflateUiHelperMode(true);

        } else if (mPreviousMultiWindowMode) {
            VRLog.i(TAG, "inflate view into full screen mPreviousMultiWindowMode "
                    + mPreviousMultiWindowMode);
            mPreviousMultiWindowMode = false;
            destroyUiHelperMode();
            inflateUiHelperMode(true);
        }
        // The selector gets status 2 when entering free-form and 3 otherwise, on every call,
        // whichever rebuild branch ran.
        if (inMode) {
            mPresetSelector.presetSelectorStatusChange(2);
        } else {
            mPresetSelector.presetSelectorStatusChange(3);
        }

        // The timer activity outside free-form mode locks the recording orientation again after
        // any rebuild above.
        if (topActivity != null && topActivity
                .equalsIgnoreCase("com.lge.hifirecorder.VRTimerActivity")) {
            if (!inMode) {
                lockOrientation(true);
            }
        }
    }
}

/*
 * Runs the trimming panel for one recording: a waveform with a draggable range marker, cancel,
 * play and save buttons, an audio-quality button, and a label showing the selected length over the
 * full length. Helpers are built in onCreate, the wave query thread is started and views are bound
 * in onActivityCreated, and all of it is released in onDestroy; initScreen needs the thread to
 * exist first. Helpers, the wave view and listeners report back through messages to mCmdHandler,
 * and commandProcessing maps each message code to closing the panel, refreshing range playback,
 * refreshing the UI or handling a finished trim. The selected range and play position live in
 * mVRTrimRangePlayer, the trim flag lives in the list fragment's mVRModes, and mReturnTrimFile
 * makes the exit paths set an activity result and finish the activity instead of only hiding the
 * panel.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.customview.CustomLinearLayout;
import com.lge.hifirecorder.customview.wave.abslayer.IPlayTrimController;
import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.controller.WaveQueryHandlerThread;
import com.lge.hifirecorder.customview.wave.view.PreviewMarker;
import com.lge.hifirecorder.customview.wave.view.WaveFrameLayout;
import com.lge.hifirecorder.trim.Trimmer;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRAnimationUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRDurationUtils;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.IOException;

/**
 * Besides handling clicks, this fragment is handed to the wave layout as its IPlayTrimController,
 * so the wave code can ask it for the preview updater and the bookmark info.
 */
public class VRTrimmerFragment extends Fragment implements View.OnClickListener, IPlayTrimController {
    private static final String TAG = "VRTrimmerFragment";
    /**
     * Helpers created once in onCreate. Views and listeners later in this class use them, so they
     * must be non-null before onActivityCreated runs.
     */
    private VRTrimmerUtils mVRTrimmer = null;
    private VRTrimRangePlayerStates mVRTrimRangePlayer = null;
    private VRTrimmerDialogs mVRTrimmerDialogs = null;
    private VRTrimmerMainListener mVRTrimmerMainListener = null;
    private VRTrimmerBookmarkDBHandler mVRTrimmerBookmarkDBHandler = null;
    private VRTrimmerSeekController mVRTrimmerSeekController = null;
    /**
     * Not owned here. It is the list fragment's own instance, so setting trim mode here changes
     * the state the list fragment sees.
     */
    private VRModes mVRModes = null;

    private View mTrimmerView;
    private String mFullPathName = null;
    private String mFileName = null;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;

    private WaveFrameLayout mWaveFrameLayout;

    private CustomLinearLayout mCustomLinearLayout;

    private FrameLayout mCancelLayout;
    private ImageView mCancelImage;
    private FrameLayout mPlayLayout;
    private Button mPlayButton;
    private ImageView mPlayImage;
    private FrameLayout mSaveLayout;
    private ImageView mSaveImage;

    private PreviewMarker mPreviewMarkerView;

    private TextView mTrimFileName;
    private TextView mTrimDuration;
    private ImageButton mTranscodeImageButton;

    /**
     * Set by showTrimmerFragment from mFullPathName. Its name, without the extension, becomes the
     * title shown in the panel.
     */
    private File mOriginalFile;
    /**
     * Full length of the recording in milliseconds. It is the denominator when marker values on
     * the 0..1000000 scale are turned into milliseconds.
     */
    private long mDuration;
    /**
     * List selection saved when the panel opens and restored by closeTrimControl. A finished trim
     * sets it to 0, so the list returns to its first item.
     */
    private int mSelectedItemPosition;

    /**
     * True when setTrimInfo was called with mIsCall set. Cancel, back, stop and a finished trim
     * then set an activity result and finish the activity instead of only closing the panel.
     */
    private boolean mReturnTrimFile = false;
    /**
     * Gates the cancel, save and play buttons in enableDisableTrimmerControls. Message commands
     * 266 and 268 set it to true; a configuration change, or a wave layout that is not yet
     * configured, sets it back to false.
     */
    public boolean mTrimWaveOnGoing = false;
    /**
     * Set to true by makeWaveRequest and never cleared in this class.
     */
    public boolean mWaveInvalidate = false;

    private WaveQueryHandlerThread mWaveHandlerThread;
    private MediaMetadataRetriever mMediaMeta;
    private ViewListener mViewListener;

    private AnimationManager mAnimationController;
    /**
     * Share of the display height given to the panel in landscape. In portrait freeform or
     * multi-window mode the smaller ratio below is used instead.
     */
    public final float LAYOUT_HEIGHT_RATIO = 0.62f;
    public final float LAYOUT_HEIGHT_RATIO_PORT_FREEFORM = 0.57f;

    public VRTrimmerFragment() {
    }

    /**
     * Reuses the list fragment's mVRModes. It reads lf without a null check, so the list fragment
     * must already be attached when this fragment is created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        VRLog.i(TAG, "-- onCreate() START --");

        // Create VRTrimmerUtils
        mVRTrimmer = new VRTrimmerUtils(getActivity().getApplicationContext());

        // Use mVRModes of ListFragment
        VRListFragment lf = (VRListFragment) getActivity().getFragmentManager().findFragmentById(R.id.list_container);
        mVRModes = lf.mVRModes;

        // Create trim helpers
        mVRTrimRangePlayer = new VRTrimRangePlayerStates();
        mVRTrimmerDialogs = new VRTrimmerDialogs(getActivity(), mVRTrimmer, mVRTrimRangePlayer, mVRModes);

        // mCmdHandler is a field initializer, so it already exists when these helpers receive it
        // and post messages to it.
        mVRTrimmerMainListener = new VRTrimmerMainListener(getActivity(), mCmdHandler, mVRModes);
        mVRTrimmerBookmarkDBHandler = new VRTrimmerBookmarkDBHandler(getActivity(), mVRModes);
        mVRTrimmerSeekController = new VRTrimmerSeekController(mCmdHandler, mVRTrimRangePlayer);

        mAnimationController = new AnimationManager(getActivity());
        mViewListener = new ViewListener(getActivity(), mAnimationController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VRLog.i(TAG, "-- onCreateView() START --");

        mInflater = inflater;
        mContainer = container;

        mTrimmerView = inflater.inflate(R.layout.trimmer, container, false);
        adjustTrimmerheight();

        return mTrimmerView;
    }

    /**
     * Sizes the inflated panel from the current display height. Landscape takes 62%, for example
     * 1080 px × 0.62 = 669. Portrait freeform or multi-window takes 57%. Otherwise portrait takes
     * half of the height plus the navigation bar, minus the bar: for 2000 px and a 100 px bar,
     * (2100 / 2) − 100 = 950. In any other orientation the layout params are left unchanged.
     */
    private void adjustTrimmerheight() {
        DisplayManager dm = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics dmListMetrics = new DisplayMetrics();
        int displayId = VRPackageUtils.getCurentDisplayId(getContext());

        dm.getDisplay(displayId).getMetrics(dmListMetrics);
        int mWindowHeight = dmListMetrics.heightPixels;
        ViewGroup.LayoutParams params = mTrimmerView.getLayoutParams();

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (mWindowHeight * LAYOUT_HEIGHT_RATIO);
            mTrimmerView.setLayoutParams(params);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (VRConfig.isFreeformMode(getActivity()) || VRConfig.checkMultiWindowMode(getActivity())) {
                params.height = (int) (mWindowHeight * LAYOUT_HEIGHT_RATIO_PORT_FREEFORM);
            } else {
                int mNavigationBarHeight = VRUtils.getNavigationBarHeight(getContext());
                // The navigation bar is added before halving and then subtracted, so the panel
                // fills half of the full screen while the bar covers its lower edge.
                params.height = ((mWindowHeight + mNavigationBarHeight) / 2) - mNavigationBarHeight;
            }
            mTrimmerView.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        VRLog.i(TAG, "-- onActivityCreated() START --");

        super.onActivityCreated(icicle);

        // The thread is created only once per fragment instance and is quit in onDestroy. It has
        // to run before initScreen, which hands it mCmdHandler as its parent handler.
        if (mWaveHandlerThread == null) {
            VRLog.i(TAG, "mWaveHandlerThread creation");
            mWaveHandlerThread = new WaveQueryHandlerThread("WaveHandlerThread", getActivity(), getActivity()
                    .getResources().getDimension(R.dimen.wave_space_dimen));
            mWaveHandlerThread.start();
            mWaveHandlerThread.prepareHandler();
        }

        initScreen();

        // Register listeners
        mVRTrimmerMainListener.registerTrimCompleteListener();
        mVRTrimmerMainListener.registerExternalStorageListener();

        // Get trim start/end position from intent
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The intent gives the range on the same 0..1000000 scale the marker uses, so the
            // defaults 0 and 1000000 select the whole recording.
            mVRTrimRangePlayer.setStartPositionPercent(intent.getIntExtra("trim_start_position", 0));
            mVRTrimRangePlayer.setEndPositionPercent(intent.getIntExtra("trim_end_position", 1000000));
            VRLog.i(TAG, "-- onActivityCreated() trim start Percent"
                    + mVRTrimRangePlayer.getStartPositionPercent());
            VRLog.i(TAG, "-- onActivityCreated() trim end Percent"
                    + mVRTrimRangePlayer.getEndPositionPercent());
        }

        mVRTrimmerBookmarkDBHandler.initBookmarkAdapter();
    }

    @Override
    public void onStart() {
        VRLog.i(TAG, "-- onStart() START --");
        super.onStart();

        // Exit popup
        if (mVRModes.isTrimMode()) {
            // While trimming, a mismatch between the stored "isFromCall" preference and the
            // intent's "voicecall" extra means the activity was started in a different call
            // context, so the panel is closed.
            if (VRUtils.getBooleanPreference(getActivity(), "isFromCall")
                    != getActivity().getIntent().getBooleanExtra("voicecall", false)) {
                closeTrimControl();
            }
        }
    }

    @Override
    public void onResume() {
        VRLog.i(TAG, "-- onResume() START --");

        super.onResume();

        // Runs only while the panel is showing a file. A file deleted while the fragment was in
        // the background closes the panel through the handler; otherwise the UI is redrawn and, if
        // audio is playing, a range refresh (command 263) is queued.
        if (mFullPathName != null
                && getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE) {
            if (!VRFileNameUtils.doesFileExist(mFullPathName)) {
                VRLog.e(TAG, "The selected file cannot be found!!");
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
                return;
            } else {
                refreshUI();
                if (IVRPlayServiceUtils.isPlaying()) {
                    mCmdHandler.sendEmptyMessage(263);
                }
            }
        } else if (IVRPlayServiceUtils.isPlaying()) {
            // Audio is still playing, but the panel is hidden while trim mode remains set, so
            // range playback is stopped.
            if (getActivity().findViewById(R.id.trim_container).getVisibility() != View.VISIBLE) {
                if (mVRModes.isTrimMode()) {
                    mVRTrimmerSeekController.stopPlayTrimRange();
                }
            }
        }

        // Restore trim save dialog
        if (VRStatus.isSavingTrimFile()) {
            // A save still running in the background reopens its progress dialog when the fragment
            // resumes.
            mVRTrimmerDialogs.popTrimProgressDlg();
        }
    }

    @Override
    public void onPause() {
        VRLog.i(TAG, "-- onPause() START --");
        super.onPause();
    }

    @Override
    public void onStop() {
        VRLog.i(TAG, "-- onStop() START --");
        super.onStop();

        // In return mode, leaving the foreground ends the activity. It reports result code 6006
        // with the file's URI when the path resolves to one, and without data otherwise.
        if (mReturnTrimFile) {
            // Track if it was playing
            if (!IVRPlayServiceUtils.isIdle()) {
                mVRTrimmerSeekController.stopPlayTrimRange();
            }

            Uri trimmedFileUri = null;
            if (mFullPathName != null) {
                trimmedFileUri = CommonUtils.getUriFromFullPathName(getActivity(), mFullPathName);
            }
            if (trimmedFileUri != null) {
                getActivity().setResult(6006, new Intent().setData(trimmedFileUri));
            } else {
                getActivity().setResult(6006, null);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        VRLog.i(TAG, "-- onDestroy() START --");
        super.onDestroy();

        // Use mVRModes of ListFragment
        VRListFragment lf = (VRListFragment) getActivity().getFragmentManager().findFragmentById(R.id.list_container);
        // Fetches the list fragment's mVRModes again if that fragment is still attached, so trim
        // mode is cleared on the instance the list actually uses.
        if (lf != null) {
            VRLog.i(TAG, "-- onDestroy() listFragment not null --");
            mVRModes = lf.mVRModes;
        }

        // Reset Trim state on destroyed
        if (mVRModes != null) {
            mVRModes.setTrimMode(false);
        }

        // Dismiss all popups
        mVRTrimmerDialogs.alertDlgDismiss();

        if (mCmdHandler != null) {
            // Drops any pending range refresh so no queued command reaches views that are being
            // torn down.
            mCmdHandler.removeMessages(263);
        }

        // Unregister all listeners
        mVRTrimmerMainListener.unregisterTrimCompleteListener();
        mVRTrimmerMainListener.unregisterExternalStorageListener();

        // Only the last retriever made by initScreen is tracked in mMediaMeta, and that is the one
        // released here.
        if (mMediaMeta != null) {
            try {
                mMediaMeta.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaMeta = null;
        }

        // Unregister BookmarkAdapter as Cursor's Observer
        mVRTrimmerBookmarkDBHandler.releaseBookmarkAdapter();

        // Cancels any pending wave query before quitSafely, then clears the field so a later
        // onActivityCreated can start a new thread.
        if (mWaveHandlerThread != null) {
            mWaveHandlerThread.cancelWaveQuery();
            mWaveHandlerThread.quitSafely();
            VRLog.i(TAG, "mWaveHandlerThread quit");
            mWaveHandlerThread = null;
        }

        // Dismiss all progress dialogs and stop running all jobs
        if (VRStatus.isSavingTrimFile()) {
            Trimmer trimmer = VRInstances.getTrimmingInstance();
            if (trimmer != null) {
                trimmer.doCancel();
            }
            mVRTrimmerDialogs.completeTrim();
            VRAccessUtils.toastMsg(getActivity(), R.string.sp_canceled_trim_NORMAL);
            VRStatus.setTrimSaveFlag(false, null);
        }

        mVRTrimmerDialogs.resetTranscoding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VRLog.i(TAG, "-- onConfigurationChanged() -- orientation == " + newConfig.orientation);

        super.onConfigurationChanged(newConfig);
        // Recreate views according to resource id and status
        mContainer.removeView(mTrimmerView);
        mTrimmerView = mInflater.inflate(R.layout.trimmer, mContainer, false);
        mContainer.addView(mTrimmerView);
        adjustTrimmerheight();
        // Reset before redraw
        mTrimWaveOnGoing = false;
        // Clearing the flag disables the buttons until the wave view reports ready again through
        // command 266 or 268.
        initScreen();
        mWaveFrameLayout.setConfigurationchanged(true);

        // Refresh UI when now trimmer mode
        if (getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE) {
            // While the panel is visible, the pending wave query for the old layout is cancelled
            // before refreshUI asks for the wave area again.
            if (mWaveHandlerThread != null) {
                VRLog.i(TAG, " onConfigurationChanged cancel wave query");
                mWaveHandlerThread.cancelWaveQuery();
            }
            refreshUI();
        }
    }

    /**
     * Binds the view fields and wires them to this fragment. It must run after mTrimmerView is
     * inflated and mWaveHandlerThread exists. getPreviewController reads mWaveFrameLayout, so the
     * seek and bookmark helpers are given the preview updater only after that view is bound.
     */
    private void initScreen() {
        mCustomLinearLayout = (CustomLinearLayout) mTrimmerView.findViewById(R.id.seekbar_layout);
        mCancelLayout = (FrameLayout) mTrimmerView.findViewById(R.id.trimcancellayout);
        mCancelImage = (ImageView) mTrimmerView.findViewById(R.id.trimcancelImaget);
        mPlayLayout = (FrameLayout) mTrimmerView.findViewById(R.id.trimplaylayout);
        mPlayButton = (Button) mTrimmerView.findViewById(R.id.trimplaybutton);
        mPlayImage = (ImageView) mTrimmerView.findViewById(R.id.trimPlayImage);
        mSaveLayout = (FrameLayout) mTrimmerView.findViewById(R.id.trimsavelayout);
        mSaveImage = (ImageView) mTrimmerView.findViewById(R.id.trimsaveImage);

        mTrimFileName = (TextView) mTrimmerView.findViewById(R.id.trimfilename);
        mTrimDuration = (TextView) mTrimmerView.findViewById(R.id.trimduration);
        mWaveFrameLayout = (WaveFrameLayout) mTrimmerView.findViewById(R.id.trimmer_time_line);
        mTranscodeImageButton = (ImageButton) mTrimmerView.findViewById(R.id.transcode_button);
        mWaveFrameLayout.setHandlerInfo(mCmdHandler, mWaveHandlerThread);
        mWaveHandlerThread.setParentHandler(mCmdHandler);
        mWaveFrameLayout.setManagerListener(mAnimationController, mViewListener, 2);

        // Set controllers for preview update
        mVRTrimmerSeekController.init(getPreviewController());
        mVRTrimmerBookmarkDBHandler.init(getPreviewController());

        // Set current trimmer instance
        mWaveFrameLayout.updateTrimmerInstance(this, mVRTrimRangePlayer);

        mCancelLayout.setOnClickListener(this);
        mPlayLayout.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
        mTranscodeImageButton.setContentDescription(getString(R.string.sp_audio_quality));
        mTranscodeImageButton.setOnClickListener(this);

        mCancelLayout.setFocusable(true);
        mPlayLayout.setFocusable(true);
        mSaveLayout.setFocusable(true);

        // A new retriever is created on each call, including after every configuration change;
        // setTrimInfo uses it to read the duration.
        mMediaMeta = new MediaMetadataRetriever();
    }

    /**
     * Opens the panel for a file. A null path keeps the previous mFullPathName. If that is also
     * null, new File throws NullPointerException, and the user gets a toast while the panel
     * closes. Otherwise it registers the bookmark observer, points the play service at the file at
     * normal speed, enters trim mode, loads bookmarks, redraws, shows the panel and locks the list
     * until closeTrimControl.
     */
    public void showTrimmerFragment(String currentFullPathName, long availableTime) {
        VRLog.i(TAG, "-- showTrimmerFragment (" + currentFullPathName + ", " + availableTime + ")");

        VRPlayerFragment pf = (VRPlayerFragment) getActivity().getFragmentManager().findFragmentById(R.id.play_container);

        // Get file info
        try {
            if (currentFullPathName != null) {
                mFullPathName = currentFullPathName;
            }
            mOriginalFile = new File(mFullPathName);
            mDuration = VRDurationUtils.getDuration(getActivity(), mFullPathName);
        } catch (NullPointerException ex) {
            VRAccessUtils.toastMsg(getActivity(), R.string.exception_no_file_selected);
            closeTrimControl();
            return;
        }

        // Register Bookmark DB Observer
        mVRTrimmerBookmarkDBHandler.registerDataChangeObserver();

        // Update current melody info
        Uri uris = CommonUtils.getUriFromFile(getActivity(), mOriginalFile);
        mVRTrimmer.saveFileMode(getActivity(), uris);
        IVRPlayServiceUtils.setFullPathName(mFullPathName);
        // Playback speed is reset to 1.0 and the stored speed preference to 0, so range playback
        // starts at normal speed.
        IVRPlayServiceUtils.setPlaySpeed(1.0f);
        VRUtils.setSpeedPreference(getContext(), 0);

        mVRTrimRangePlayer.setTrimAvailableTime(availableTime);

        // A wave layout that is not configured yet means no waveform has been drawn, so the
        // buttons stay disabled until the wave reports ready.
        if (!mWaveFrameLayout.isWaveConfigure()) {
            mTrimWaveOnGoing = false;
        }
        mWaveFrameLayout.setConfigurationchanged(false);
        mFileName = VRFileNameUtils.getFileNameWithoutExtention(mOriginalFile.getName());

        mVRModes.setTrimMode(true);

        mVRTrimmerBookmarkDBHandler.getBookmarkInfo();

        refreshUI();

        // Show trimmer panel
        if (getActivity().findViewById(R.id.trim_container).getVisibility() == View.GONE) {
            // Will display PopUp, so close play control
            if (getActivity().findViewById(R.id.play_container).getVisibility() == View.VISIBLE) {
                // Both panels cannot be shown at once, so the player panel is closed before the
                // trim panel appears.
                pf.closePlayControl(false);
            }
            getActivity().findViewById(R.id.trim_container).setVisibility(View.VISIBLE);
            mPlayLayout.requestFocus();
        }

        // Disable list
        VRListFragment lf = (VRListFragment) getActivity().getFragmentManager().findFragmentById(R.id.list_container);
        // Remembers the list selection before the list is disabled, so closeTrimControl can put it
        // back.
        mSelectedItemPosition = lf.mList.getSelectedItemPosition();
        lf.mList.setEnabled(false);
        lf.mList.setFocusable(false);
        lf.mList.setAlpha(VRConstants.LIST_BG_DISABLE_ALPHA);
        lf.setVisibleActionBarAll(false);
        // Send Log for Trim Start
        VRUtils.broadcastLdbLog(getActivity(), "TrimStart", null);
    }

    @Override
    public void onClick(View v) {
        VRLog.i(TAG, "--onClick() : currentFullPathName = " + mFullPathName);

        // Routes each of the four clickable views to its action. Any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.trimsavelayout:
                VRLog.d(TAG, "-- trim_save");
                execTrimSave();
                break;
            case R.id.trimcancellayout:
                VRLog.d(TAG, "-- trim_cancel");
                execTrimCancel();
                break;
            case R.id.trimplaylayout:
                VRLog.d(TAG, "-- trim_play");
                execTrimPlay();
                break;
            case R.id.transcode_button:
                VRLog.d(TAG, "-- Trim Tanscode select");
                VRUtils.broadcastLdbLog(getContext(), "Audioquality", null);
                showTranscodeOption();
                break;
        }
    }

    private void showTranscodeOption() {
        mVRTrimmerDialogs.showTranscodeOptions(mFullPathName);
    }

    /**
     * Stops any active or paused range playback first. In return mode it also sets RESULT_CANCELED
     * and finishes the activity, but the dialog dismissal and closeTrimControl still run
     * afterwards.
     */
    private void execTrimCancel() {
        // Stop play trimmer when paused
        if (IVRPlayServiceUtils.isPlayActive()) {
            mVRTrimmerSeekController.stopPlayTrimRange();
        }
        // Return to incall screen
        if (mReturnTrimFile) {
            getActivity().setResult(Activity.RESULT_CANCELED, null);
            getActivity().finish();
        }

        mVRTrimmerDialogs.alertDlgDismiss();
        closeTrimControl();
    }

    /**
     * Saves the selected range after three checks in order: the file must exist, then the storage
     * must have room for a clip of end − start milliseconds, and only then is the save dialog
     * shown. The path prefixes below decide which storage-full message appears.
     */
    private void execTrimSave() {
        String internalVoiceRecorderPrex = VRConfig.EXTERNAL_STORAGE_ROOTDIR + VRConfig.sHifiRecorderDir;
        String externalVoiceRecorderPrex = VRConfig.EXTERNAL_STORAGE_ROOTDIR + VRConfig.sVoiceRecorderDir;
        String INTERNALVoiceRecorderPrex = VRConfig.INTERNAL_STORAGE_ROOTDIR + VRConfig.sHifiRecorderDir;
        String INTERNALVoiceRecorderPrexWithvoice =
                VRConfig.INTERNAL_STORAGE_ROOTDIR + VRConfig.sVoiceRecorderDir;

        // Check if the selected file exists
        if (!checkFileExist()) {
            VRLog.e(TAG, "The selected file cannot be found!!");
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
        }
        // Check storage
        else if (!mVRTrimmer.hasAvailableTrimSpace(getActivity(), mFullPathName,
                (mVRTrimRangePlayer.getEndDurationMills() - mVRTrimRangePlayer.getStartDurationMills()))) {
            // The path decides the message. External card folders get the SD-card-full text and
            // internal folders get the internal-memory text. A path matching neither gets no
            // dialog at all.
            if (mFullPathName.contains(VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR)
                    || mFullPathName.contains(internalVoiceRecorderPrex)
                    || mFullPathName.contains(externalVoiceRecorderPrex)) {
                String title = getString(R.string.sp_storage_full_dialog_title_NORMAL);
                String msg = getString(R.string.sp_SD_card_full_dialog_NORMAL);
                mVRTrimmerDialogs.showAlertDialog(title, msg);
            } else if (mFullPathName.contains(VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR)
                    || mFullPathName.contains(INTERNALVoiceRecorderPrex)
                    || mFullPathName.contains(INTERNALVoiceRecorderPrexWithvoice)) {
                String title = getString(R.string.sp_storage_full_dialog_title_NORMAL);
                String msg = getString(R.string.sp_internal_memory_full_dialog_NORMAL);
                mVRTrimmerDialogs.showAlertDialog(title, msg);
            }
        } else {
            // Stop play trimmer when paused
            if (IVRPlayServiceUtils.isPlayActive()) {
                // Range playback is stopped and the UI redrawn before the dialog opens, so the
                // file is not being played while it is saved.
                mVRTrimmerSeekController.stopPlayTrimRange();
                refreshUI();
            }

            if ((mFullPathName != null)
                    && (getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE)) {
                // The save dialog is not stacked on top of an alert that is already open.
                if (!mVRTrimmerDialogs.isAlertDlgShowing()) {
                    mVRTrimmerDialogs.showTrimSaveDialog(mFullPathName);
                }
            }
        }
    }

    /**
     * Toggles range playback. If the file is missing the panel is closed. When nothing is playing,
     * the service is pointed at the file and playback is refused during a call. Then playback
     * pauses if it was playing or starts if it was not, and the UI is redrawn either way.
     */
    private void execTrimPlay() {
        // Check if the selected file exists
        if (!checkFileExist()) {
            VRLog.e(TAG, "The selected file cannot be found!!");
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
        } else {
            // Track previous state
            if (!IVRPlayServiceUtils.isPlaying()) {
                IVRPlayServiceUtils.setFullPathName(mFullPathName);
            }

            if (!IVRPlayServiceUtils.isPlaying()) {
                if (VRSpecialCarrier.isCalling(getActivity())) {
                    VRAccessUtils.toastMsg(getActivity(), R.string.sp_cannot_play_during_call_NORMAL);
                    return;
                }
            }

            if (IVRPlayServiceUtils.isPlaying()) {
                mVRTrimmerSeekController.pausePlayTrimRange();
                refreshUI();
            } else {
                // mReturnTrimFile is passed along so the seek controller can tell return mode from
                // normal trimming when starting playback.
                mVRTrimmerSeekController.startPlayTrimRange(mReturnTrimFile);
                refreshUI();
            }
            mVRTrimmerDialogs.alertDlgDismiss();
        }
    }

    /**
     * Redraws the label, buttons, waveform and play icon from the current range and play state. It
     * is called after every range or play change and from message commands 4 and 7.
     */
    private void refreshUI() {
        VRLog.d(
                TAG,
                "mStartPositionPercent/mEndPositionPercent = "
                        + mVRTrimRangePlayer.getStartPositionPercent() + "/"
                        + mVRTrimRangePlayer.getEndPositionPercent());
        // Update popup controllers
        mTrimFileName.setText(mFileName);
        enableDisableTrimmerControls();

        // The shown length is end − 1 − start in milliseconds. For a range of 10000..40000 ms that
        // is 29999 ms, and the spoken description uses 29999 / 1000 = 29 seconds because of
        // integer division.
        int timeAvailable = (int) (mVRTrimRangePlayer.getEndDurationMills() - 1
                - mVRTrimRangePlayer.getStartDurationMills());

        String durationstr = VRTimerUtils.getTimerFormatMills(getActivity(), timeAvailable, false, false) + " / "
                + VRTimerUtils.getTimerFormatMills(getActivity(), mDuration, false, false);

        mTrimDuration.setText(durationstr);
        mTrimDuration.setContentDescription(
                VRTimerUtils.makeTimeDescription(
                        getActivity(), timeAvailable / 1000) +
                        " " + VRTimerUtils.makeTimeDescription(getActivity(), mDuration / 1000));

        // Update preview layout
        mWaveFrameLayout.setFileInfo(mDuration, mFullPathName);

        // Update preview view
        mPreviewMarkerView = mWaveFrameLayout.getPreviewMarkerPlayView();
        setPreviewListener();
        mWaveFrameLayout.updateWaveArea(mWaveHandlerThread);

        // Update play state
        if (IVRPlayServiceUtils.isPlaying()) {
            mPlayImage.setEnabled(true);
            if (getActivity() != null) {
                DrawableCache playerDrawableCache = DrawableCache.getPlayerDrawables(getActivity());
                mPlayImage.setImageDrawable(playerDrawableCache.getPauseTrimmerDrawable());
                mPlayButton.setContentDescription(getString(R.string.pause));
            }
        } else {
            mPlayImage.setEnabled(true);
            if (getActivity() != null) {
                DrawableCache playerDrawableCache = DrawableCache.getPlayerDrawables(getActivity());
                mPlayImage.setImageDrawable(playerDrawableCache.getPlayTrimmerDrawable());
                mPlayButton.setContentDescription(getString(R.string.play));
            }

        }
        // While playback is active or paused, a range refresh is queued on every redraw so the
        // play position keeps being tracked.
        if (IVRPlayServiceUtils.isPlayActive()) {
            mCmdHandler.sendEmptyMessage(263);
        }
    }

    /**
     * Installs the two marker callbacks only when the marker's mlistenerEnabled flag is false.
     * Before initScreen, or when the wave layout has no marker, mPreviewMarkerView is null and
     * nothing is installed.
     */
    private void setPreviewListener() {
        if (mPreviewMarkerView != null) {
            if (!mPreviewMarkerView.mlistenerEnabled) {
                //Handle User touch
                mPreviewMarkerView.setPreviewMarkerSeekChangeListener(
                        new PreviewMarker.OnPreviewMarkerSeekChangeListener() {
                            // Runs when the user drags a range handle. Active playback is stopped
                            // first, so a clip playing the old range does not keep going. Then the
                            // new min/max values and the duration are stored and the panel is
                            // redrawn.
                            @Override
                            public void onPreviewMarkerSeekUpdate(PreviewMarker bar, int minValue, int maxValue) {
                                VRLog.d(TAG,
                                        "User selected new range values: MIN=" + minValue +
                                                ", MAX=" + maxValue);
                                // Stop play trimmer when paused
                                if (IVRPlayServiceUtils.isPlayActive()) {
                                    mVRTrimmerSeekController.stopPlayTrimRange();
                                }
                                // Update status
                                mVRTrimRangePlayer.setTrimRangePlayState(
                                        mDuration, minValue, maxValue);

                                refreshUI();
                            }
                        });
                //Handle auto update from player
                mPreviewMarkerView.setPreviewMarkerProgressBarChangeListener(
                        new PreviewMarker.OnPreviewMarkerProgressBarChangeListener() {
                            // Runs as the player moves the marker. The value on the 0..1000000
                            // scale becomes milliseconds as value × duration / 1000000, so 500000
                            // on a 60000 ms file gives 30000 ms. The multiply is done in long
                            // before dividing, and the player then seeks to that time.
                            @Override
                            public void onPreviewMarkerProgressUpdate(PreviewMarker bar, int progressValue) {
                                VRLog.d(TAG, "progressValue = " + progressValue);
                                // Update status
                                mVRTrimRangePlayer.setCurrentPositionPercent(progressValue);

                                // 1000000 = percent_ratio * 1000ms
                                mVRTrimRangePlayer.setProgressPositionMills(
                                        (progressValue * mDuration) / 1000000L);
                                // Play player
                                IVRPlayServiceUtils.seekToMills(mVRTrimRangePlayer.getProgressPositionMills());
                            }
                        });
            }
        }
    }

    /**
     * Turns the cancel, save and play controls on or off together according to mTrimWaveOnGoing,
     * so none can be used before the waveform is ready. The play image is not touched here because
     * refreshUI enables it separately.
     */
    private void enableDisableTrimmerControls() {
        // Disable all previous tasks
        if (mTrimWaveOnGoing == false) {
            mCancelLayout.setEnabled(false);
            mCancelImage.setEnabled(false);
            mSaveLayout.setEnabled(false);
            mSaveImage.setEnabled(false);
            mPlayLayout.setEnabled(false);

            mCancelLayout.setFocusable(false);
            mSaveLayout.setFocusable(false);
            mPlayLayout.setFocusable(false);

            mCancelLayout.setAlpha(VRConstants.BUTTON_BG_DISABLE_ALPHA);
            mSaveLayout.setAlpha(VRConstants.BUTTON_BG_DISABLE_ALPHA);
            mPlayLayout.setAlpha(VRConstants.BUTTON_BG_DISABLE_ALPHA);
        } else {
            mCancelLayout.setEnabled(true);
            mCancelImage.setEnabled(true);
            mSaveLayout.setEnabled(true);
            mSaveImage.setEnabled(true);
            mPlayLayout.setEnabled(true);

            mCancelLayout.setFocusable(true);
            mSaveLayout.setFocusable(true);
            mPlayLayout.setFocusable(true);

            mCancelLayout.setAlpha(VRConstants.BUTTON_BG_ENABLE_ALPHA);
            mSaveLayout.setAlpha(VRConstants.BUTTON_BG_ENABLE_ALPHA);
            mPlayLayout.setAlpha(VRConstants.BUTTON_BG_ENABLE_ALPHA);
        }
    }

    /**
     * Executes one command from mCmdHandler. It returns true when the code is known and false
     * otherwise, and false lets handleMessage pass the message to the base Handler. Command 264
     * carries its file path and success flag in the message bundle, and 257 hands its two int
     * arguments to userDefineCommandProcessing.
     */
    public boolean commandProcessing(Message msg) {
        VRLog.i(TAG, "-- commandProcessing(" + msg.what + ", " + msg.arg1 + ", " + msg.arg2 +
                ") START --");
        switch (msg.what) {
            case 262:
                closeTrimControl();
                break;
            case 263:
                mVRTrimmerSeekController.refreshPlayRange();
                break;
            case 4:
            case 7:
                refreshUI();
                break;
            case 264: {
                Bundle b = msg.getData();
                execTrimCompleteListener(b.getString("trim_complete_file"),
                                         b.getBoolean("trim_complete_ok", false));
                break;
            }
            case 265:
                execExternalStorageListener();
                break;
            case 257:
                userDefineCommandProcessing(msg.arg1, msg.arg2);
                break;
            default:
                VRLog.e(TAG, "undefined command");
                return false;

        }
        return true;
    }

    /**
     * Only arg1 values 266 and 268 do anything: they put the wave view into player mode and enable
     * the buttons. Every other value is ignored.
     */
    private void userDefineCommandProcessing(int arg1, int arg2) {
        VRLog.i(TAG, "-- userDefineCommandProcessing(" + arg1 + ", " + arg2 + ") START --");
        switch (arg1) {
            case 266:
            case 268: {
                mWaveFrameLayout.sendPlayerMessage(PlayerInfo.sEnterMode);
                mTrimWaveOnGoing = true;
                refreshUI();
                break;
            }
        }
    }

    /**
     * Runs when external storage changes. Only files under the external root are affected: open
     * alerts are dismissed, a save in progress is cancelled, and a close command is posted. Files
     * elsewhere keep the panel open.
     */
    private void execExternalStorageListener() {
        // Close Trim on SDCard change
        if (mFullPathName != null) {
            if (mFullPathName.startsWith(VRConfig.EXTERNAL_STORAGE_ROOTDIR)) {
                mVRTrimmerDialogs.alertDlgDismiss();

                // Dismiss all progress dialogs and stop running all jobs
                if (VRStatus.isSavingTrimFile()) {
                    Trimmer trimmer = VRInstances.getTrimmingInstance();
                    if (trimmer != null) {
                        trimmer.doCancel();
                    }
                    mVRTrimmerDialogs.completeTrim();
                    VRAccessUtils.toastMsg(getActivity(), R.string.sp_canceled_trim_NORMAL);
                    VRStatus.setTrimSaveFlag(false, null);
                }

                VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
            }
        }
    }

    /**
     * Finishes a trim job. A false result means the job was cancelled, so the panel closes and a
     * toast is shown. On success in normal mode the panel closes, the new file starts playing and
     * becomes the current file, and its bookmarks are deleted. In return mode, or when the new
     * file is missing, the activity result is set and the activity finishes. completeTrim always
     * runs at the end.
     */
    private void execTrimCompleteListener(String pathName, boolean result) {
        // Trim complete !!
        if (!result) {
            // Trim Cancel on progress bar
            VRLog.w(TAG, "Trim Cancel");
            // Close Control
            closeTrimControl();
            VRAccessUtils.toastMsg(getActivity(), R.string.sp_canceled_trim_NORMAL);
        } else {
            // Zero makes closeTrimControl select the first list item.
            mSelectedItemPosition = 0;
            try {
                File currentFile = new File(pathName);
                if (!mReturnTrimFile && currentFile.exists()) {
                    // Show Trim complete message
                    closeTrimControl();

                    VRAccessUtils.toastMsg(getActivity(), R.string.sp_msg_saved_NORMAL);

                    // Play trimmed file
                    VRPlayerFragment pf = (VRPlayerFragment) getFragmentManager().findFragmentById(R.id.play_container);
                    pf.showPlayFragment(pathName, 0, -1);

                    // Collapse group of original file when trim mode
                    VRListFragment lf = (VRListFragment) getFragmentManager().findFragmentById(R.id.list_container);
                    lf.collapseGroup(mFullPathName);

                    // Update current melody info
                    VRGlobals.setFullPathName(pathName, 6);

                    IVRPlayServiceUtils.setFullPathName(pathName);
                    // Delete bookmark of the trimmed file
                    VRBookmarkDB.deleteBookmark(getActivity(), pathName);
                } else {
                    // Return to incall screen
                    // If trim is done
                    if (mWaveFrameLayout != null) {
                        // A result is returned only when the wave layout reports a positive
                        // trimmer limit; otherwise the activity stays open.
                        if (mWaveFrameLayout.getTrimmerLimit() > 0) {
                            Uri trimmedFileUri = CommonUtils.getUriFromFile(getActivity(), currentFile);
                            if (trimmedFileUri != null) {
                                getActivity().setResult(Activity.RESULT_OK, new Intent().setData(trimmedFileUri));
                            } else {
                                getActivity().setResult(Activity.RESULT_CANCELED, null);
                            }
                            getActivity().finish();
                        }
                    }
                }
            } catch (NullPointerException e) {
                // When null is input we cancel the trim.
                VRLog.w(TAG, "Trim Cancel");
            }
        }
        mVRTrimmerDialogs.completeTrim();
    }

    /**
     * Stops range playback only in return mode and only when the service is not idle; in normal
     * mode it does nothing.
     */
    public void stopPlayTrim() {
        // Track if it was playing
        if ((mReturnTrimFile) && (!IVRPlayServiceUtils.isIdle())) {
            mVRTrimmerSeekController.stopPlayTrimRange();
        }
    }

    /**
     * Hides the panel and undoes everything showTrimmerFragment locked. The slide-down animation,
     * view clearing, global path reset, orientation release and gesture reset run only if the
     * panel is visible. Play state, list state, trim mode, pending refreshes, bookmark cursor and
     * transcoding are reset on every call, so it can be called more than once.
     */
    private void closeTrimControl() {
        VRLog.d(TAG, " -- closeTrimControl() --");
        // Unregister Bookmark DB Observer
        mVRTrimmerBookmarkDBHandler.unregisterDataChangeObserver();
        // The list fragment is dereferenced without a null check, so it must still be attached
        // when this runs.
        VRListFragment lf = (VRListFragment) getActivity().getFragmentManager().findFragmentById(R.id.list_container);

        if (getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE) {
            VRAnimationUtils.setAnimation(getActivity(), getActivity().findViewById(R.id.trim_container),
                    R.anim.slidedown);
            lf.mList.requestFocus();
            getActivity().findViewById(R.id.trim_container).setVisibility(View.GONE);
            mWaveFrameLayout.clearPlayerViews();
            // Clear currentFullPathName
            VRGlobals.resetFullPathName();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mCustomLinearLayout.resetGestureExclusions();
        }

        mVRTrimmerSeekController.resetPlayState();
        // Enable list
        lf.mList.setEnabled(true);
        lf.mList.setFocusable(true);
        // Restores the selection saved when the panel opened, or 0 after a successful trim.
        lf.mList.setSelection(mSelectedItemPosition);
        // Enable List fragment action bar
        lf.mList.setAlpha(VRConstants.LIST_BG_ENABLE_ALPHA);
        lf.setVisibleActionBarAll(true);
        // Set mode to non-Trim
        mVRModes.setTrimMode(false);

        if (mCmdHandler != null) {
            mCmdHandler.removeMessages(263);
        }

        // Remove Bookmark title from list
        mVRTrimmerBookmarkDBHandler.changeBookmarkAdapterCursor(null);
        mVRTrimmerDialogs.resetTranscoding();
    }

    /**
     * Handles only the back key and reports it as consumed, after stopping range playback. In
     * return mode back sets RESULT_CANCELED and finishes; otherwise it only closes the panel.
     * Other keys return false so the caller can handle them.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VRLog.i(TAG, "-- onKeyUp() START --");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mVRTrimmerSeekController.stopPlayTrimRange();
            if (mReturnTrimFile) {
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                mVRTrimmerDialogs.alertDlgDismiss();
                getActivity().finish();
                return true;
            }
            closeTrimControl();
            return true;
        }
        return false;
    }

    /**
     * Entry point for a trim request given as a URI with start and end times. It resolves the URI
     * to a path, reads the duration, estimates the bitrate, asks for the time available for the
     * trim, stores whether the result must be returned, stops playback in return mode, and opens
     * the panel. If the path cannot be resolved it returns without opening anything.
     */
    public void setTrimInfo(Uri data, long startTime, long endTime, boolean mIsCall) {
        VRLog.i(TAG, "-- setTrimInfo() START --");

        // Set current file path
        String trimFilePath = mVRTrimmer.getTrimFilePath(getActivity(), data);
        if (trimFilePath == null) {
            VRLog.e(TAG, "trimPathName is null!");
            return;
        }
        // mMediaMeta is created by initScreen, so this must run after onActivityCreated.
        mMediaMeta.setDataSource(trimFilePath);
        File originalFile = new File(trimFilePath);

        long duration = Long.parseLong(mMediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        // Bitrate in bits per second: bytes × 8000000 / (ms × 1000), which equals bytes × 8 × 1000
        // / ms. For example 1,000,000 bytes over 100,000 ms gives 8e12 / 1e8 = 80,000.
        int bitrate = (int) ((originalFile.length() * 8000000L) / (duration * 1000L));

        // Get trim available time
        long trimAvailableTime = mVRTrimmer.gettrimAvailableMillsTime(
                getActivity(), data, startTime, endTime, bitrate,
                trimFilePath);
        // When there is room but the available trim time is under 2000 ms, the activity finishes.
        // It first shows a too-short toast, or sets result −100 when PlayerInfo.sIsMMSATT is set.
        if (mVRTrimmer.hasAvailableTrimSpace(getActivity(), trimFilePath, trimAvailableTime)) {
            if (trimAvailableTime < 2000L) {
                if (!PlayerInfo.sIsMMSATT) {
                    VRAccessUtils.toastMsg(getActivity(), R.string.sp_cannot_trim_file_too_short_NORMAL);
                } else {
                    getActivity().setResult(-100, null);
                }
                getActivity().finish();
            }
        }
        // Must be set before the playback check below, which only applies in return mode.
        mReturnTrimFile = mIsCall;
        VRLog.i(TAG, "EXTERNAL_SDCARD = 1\n INTERNAL_SDCARD = 0\n trimPathName = " + trimFilePath);

        // Track if it was playing
        if ((mReturnTrimFile) && (!IVRPlayServiceUtils.isIdle())) {
            mVRTrimmerSeekController.stopPlayTrimRange();
        }

        showTrimmerFragment(trimFilePath, trimAvailableTime);
    }

    /**
     * Returns the marker's selected minimum on its own scale, or 0 before a marker exists.
     * getEndPosition below does the same for the maximum, so both read 0 before the panel is
     * drawn.
     */
    public int getStartPosition() {
        if (mPreviewMarkerView == null) {
            return 0;
        }
        return (int) mPreviewMarkerView.getSelectedMinValue();
    }

    public int getEndPosition() {
        if (mPreviewMarkerView == null) {
            return 0;
        }
        return (int) mPreviewMarkerView.getSelectedMaxValue();
    }

    /**
     * Besides returning whether mFullPathName exists, a missing file shows a toast, resets the
     * play service and, in return mode, finishes the activity with RESULT_CANCELED.
     */
    private boolean checkFileExist() {
        boolean doesExist = VRFileNameUtils.doesFileExist(mFullPathName);
        if (!doesExist) {
            VRAccessUtils.toastMsg(getActivity(), R.string.exception_no_file_selected);
            IVRPlayServiceUtils.reset();
            if (mReturnTrimFile) {
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            }
        }
        return doesExist;
    }

    /**
     * Returns null until initScreen has bound mWaveFrameLayout; the helpers receive its result
     * during initScreen.
     */
    @Override
    public IPreviewProgress getPreviewController() {
        if (mWaveFrameLayout != null) {
            return mWaveFrameLayout.getPreviewUpdater();
        }
        return null;
    }

    /**
     * Lets the wave code reload bookmarks through this controller; before onCreate creates the
     * handler it does nothing.
     */
    @Override
    public void getBookmarkInfo() {
        if (mVRTrimmerBookmarkDBHandler != null) {
            mVRTrimmerBookmarkDBHandler.getBookmarkInfo();
        }
    }

    /**
     * Marks the wave as needing a redraw and forces a new layout pass. Before the wave layout is
     * bound it does nothing.
     */
    public void makeWaveRequest() {
        if (mWaveFrameLayout != null) {
            mWaveInvalidate = true;
            inValidateWaveLayout();
        }
    }

    /**
     * Clears the drawn player views so the next layout pass draws them again.
     */
    public void inValidateWaveLayout() {
        if (mWaveFrameLayout != null) {
            mWaveFrameLayout.clearPlayerViews();
            mWaveFrameLayout.requestLayout();
        }
    }

    // Close the trimmer when the shown file no longer exists
    public void onDataChanged() {
        // Closing is posted to mCmdHandler as command 262 instead of being done inline, so it runs
        // in order with other commands. It only acts while the panel is visible and a file is set.
        VRLog.w(TAG, "Data Change!!");
        if (mFullPathName != null) {
            if (getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE) {
                if (!VRFileNameUtils.doesFileExist(mFullPathName)) {
                    VRLog.e(TAG, "The selected file cannot be found!!");
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 262, 0, 0);
                }
            }
        }
    }

    /**
     * Created by the field initializer with the no-argument Handler constructor, so it belongs to
     * the Looper of the thread that constructs the fragment. Every helper, listener and the wave
     * thread post commands here.
     */
    private Handler mCmdHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes that commandProcessing does not know are handed to the base Handler.
            if (commandProcessing(msg) == false) {
                VRLog.e(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };
}

/*
 * Runs an editor screen for a studio recording paired with a background-music (MR) track. It lets
 * the user play, seek, save or discard that recording. onCreate validates the launch intent, then
 * builds the player, wave, seek-bar and sync helpers around one command Handler. The wave view,
 * the player controller and the listeners post what/arg1 messages to that Handler, and
 * commandProcessing routes each one to a processing method. Shared state lives in static fields of
 * PlayerInfo, RecorderInfo and VRStatus (service status, file paths, save flag), which most
 * methods read and overwrite. Saving goes through an optional save-original dialog and a progress
 * dialog; discarding goes through a confirmation dialog that deletes the file and finishes.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.controller.MRPlayerController;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.controller.WaveQueryHandlerThread;
import com.lge.hifirecorder.customview.wave.model.BookMarkLoader;
import com.lge.hifirecorder.customview.wave.model.PlayerProgressState;
import com.lge.hifirecorder.customview.wave.view.PreviewMarker;
import com.lge.hifirecorder.customview.wave.view.WaveFrameLayout;
import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.ui.MicIndicatorUIHelper;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.NotchUtils;
import com.lge.hifirecorder.utils.ThemeUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRDurationUtils;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.VRLog;

import java.io.File;

/**
 * The activity is the click listener for its discard, play/pause and save layouts. As a
 * DualWindowListener, a relaunch callback makes it finish its whole task.
 */
public class VRStudioEditorActivity extends Activity implements View.OnClickListener, DualWindowListener {
    private static final String TAG = "VRStudioEditorActivity";

    private WaveFrameLayout mWaveFrameLayout;
    private AnimationManager mAnimationController;
    private VRMediaEditorHelper mVRMediaEditorHelper;
    private PreviewMarker mPreviewMarkerView;
    private ViewListener mViewListener;
    private PlayerProgressState mPlayerProgressState;
    /**
     * Background thread for wave queries, created once in instanceCreation. stopWaveHandlerThread
     * sets it back to null, so later null checks skip it.
     */
    private WaveQueryHandlerThread mWaveHandlerThread;
    private MRControllerInterface mMRControllerInterface;
    private MicIndicatorUIHelper mMicIndicatorUIHelper = null;
    private BGMSycUIHelper mBGMSycUIHelper = null;
    private Context mContext;
    private FrameLayout mPlayerButtonLayout;
    private FrameLayout mDiscardButtonLayout = null;
    private Button mPlayerButton;
    private FrameLayout mSaveButtonLayout;
    private VRStudioSeekBarUIHandler mVRStudioSeekBarUIHandler = null;
    private Drawable mPlayDrawable, mPauseDrawable;
    private ImageView mPlayerImage;
    private MRPlayerController mMRPlayerController;
    private BookMarkLoader mBookMarkLoader;
    private TextView mTimer, mRemainingTimer;
    private TextView mFileFormat, mChannelType, mBitRate, mSampleRate;
    /**
     * Resolved from the "bgmuri" extra. Its duration sets the progress bar maximum, and
     * configureMediaEditor passes it on as the BGM path.
     */
    private String mMRAudioFilePath;
    private String mMRAudioFilename;
    private RecorderResizeEventUpdate mEventUpdate;
    private LinearLayout mLyricsBtnLayout;
    private TextView mMRFileName;
    private ProgressBar mMRProgressBar;
    private DynamicShortcutsUtils mDynamicShortcutsUtils = null;
    /**
     * Non-null only while the save progress dialog exists, because its dismiss listener clears it.
     * The save button checks it so a second save cannot start over a running one.
     */
    private ProgressDialog mProgressDialog = null;
    private BroadcastReceiver mEarphonePlugReciever = null;
    /**
     * Null whenever no discard confirmation is open, which keeps repeated back presses from
     * stacking dialogs.
     */
    private AlertDialog cancelDialog = null;
    private ServiceListener mServiceListner = null;
    /**
     * True for the first setup, so configureMediaEditor hands the controller interface to the
     * player. An attach-mode resume sets it false and skips that step.
     */
    private boolean mListenerInitialize = true;
    private boolean mIsFromShortcut = false;
    /**
     * Set in onStop and cleared at the end of onResume, so onResume redraws the wave only after
     * the activity was actually stopped.
     */
    private boolean isStopState = false;
    private int mAppID = 0;
    private Uri mBGMUri;
    /**
     * Taken from the "channel" extra, with 0 when it is absent. It is copied into
     * VRConfig.sAudioChannelGeneral on an attach-mode resume.
     */
    private int mRecordedChannel;
    VRecorderMainListener mVRecorderMainListener;
    /**
     * False only between onResume and onPause. startListActivity reads it to decide whether to
     * open the list screen or just finish.
     */
    private boolean mIsPaused = true;

    /**
     * Every helper built in instanceCreation posts to this handler. Only messages whose what value
     * commandProcessing does not recognise fall through to the base Handler.
     */
    public Handler mCmdHandler = new Handler() {
        public void handleMessage(Message msg) {
            VRLog.i(TAG, "-- handlMessage() START --");
            if (commandProcessing(msg.what, msg.arg1, msg.arg2) == false) {
                VRLog.i(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };

    /**
     * The window is styled before the intent check. When the intent is invalid, the activity
     * finishes before any helper or layout exists, so only fields set inside isValidIntent are
     * populated on that path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(getColor(R.color.vr_navigator_background));
        NotchUtils.setFullscreenActivity(VRStudioEditorActivity.this, getWindow());

        if (!isValidIntent()) {
            finish();
            return;
        }

        instanceCreation();
        configureStudioEditorUI();
    }

    /**
     * Helpers are built in dependency order: the progress state before the player controller, and
     * the media editor helper before the sync and seek-bar helpers that take it. The self-stop
     * receiver registered here is removed in onDestroy, and the shortcuts disabled here are
     * recreated there.
     */
    private void instanceCreation() {
        mContext = getApplicationContext();
        mEventUpdate = new RecorderResizeEventUpdate(this);
        // The event update registered here is removed through removeEventUpdate in onDestroy.
        mEventUpdate.notifyUiReSizeAttachEvent(
                200,
                VRConfig.isFreeformMode(this),
                false,
                false,
                VRConfig.isMultiWindowStackID(new Configuration(getResources().getConfiguration())));
        mAnimationController = new AnimationManager(mContext);
        mViewListener = new ViewListener(mContext, mAnimationController);
        mServiceListner = new ServiceListener(mContext);
        mServiceListner.setStudioEditorHandler(mCmdHandler);

        mMicIndicatorUIHelper = new MicIndicatorUIHelper(this);
        mPlayerProgressState = new PlayerProgressState();
        mMRPlayerController = new MRPlayerController(getApplicationContext(), mCmdHandler, mPlayerProgressState);

        mVRMediaEditorHelper = new VRMediaEditorHelper(this);
        mBGMSycUIHelper = new BGMSycUIHelper(this, mVRMediaEditorHelper, mMRPlayerController);
        mVRStudioSeekBarUIHandler = new VRStudioSeekBarUIHandler(this, mVRMediaEditorHelper);

        mBookMarkLoader = new BookMarkLoader(this, true);
        mVRecorderMainListener  = new VRecorderMainListener(this);
        mVRecorderMainListener.setstudioEditorHandler(mCmdHandler);
        mVRecorderMainListener.registerSelfStopReceiver();
        mMRControllerInterface = new MRControllerInterface(mContext, mVRMediaEditorHelper);
        mDynamicShortcutsUtils = DynamicShortcutsUtils.getInstance(mContext);
        mDynamicShortcutsUtils.disableShortcuts();
        if (mWaveHandlerThread == null) {
            VRLog.i(TAG, "mWaveHandlerThread creation");
            mWaveHandlerThread = new WaveQueryHandlerThread(
                    "WaveHandlerThread", mContext,
                    mContext.getResources().getDimension(R.dimen.wave_space_dimen));
            // start must come before prepareHandler, since the handler is built on the thread's
            // looper, which exists only once the thread runs.
            mWaveHandlerThread.start();
            mWaveHandlerThread.prepareHandler();
        }
    }

    /**
     * Re-registers the dual display listener with whichever display id is current at the change,
     * repeating the call isValidIntent makes at launch.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VRLog.i(TAG, "onConfigurationChanged");
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
    }

    /**
     * configureMediaEditor runs before the layout because it only needs mMRAudioFilePath and the
     * sync value. Everything after configureLayoutUI touches views, so that call must stay ahead
     * of them.
     */
    private void configureStudioEditorUI() {
        configureMediaEditor(mListenerInitialize, true);
        // When this finishes the activity, finish() does not return, so the rest of the setup
        // below still runs.
        isFreeFormMode();
        IVRRecordServiceUtils.setEnterMode(1);
        configureLayoutUI();
        configurePlayerInfo();
        mWaveFrameLayout.setHandlerInfo(mCmdHandler, mWaveHandlerThread);
        mWaveHandlerThread.setParentHandler(mCmdHandler);
        mWaveFrameLayout.updatePlayerInstance(mMRPlayerController,
                mPlayerProgressState,
                mBookMarkLoader);
        mWaveHandlerThread.cancelWaveQuery();
        // The cast binds before the division, so a duration in milliseconds becomes whole seconds:
        // 185400 ms gives a maximum of 185.
        mMRProgressBar.setMax((int) VRDurationUtils.getDuration(mContext, mMRAudioFilePath) / 1000);
        if (mVRMediaEditorHelper != null) {
            VRLog.i(TAG, "mediaEditor listener " + mVRMediaEditorHelper.getMediaEditorListener());
            VRLog.i(TAG, "MR Path   " + mMRAudioFilePath);
            if (mVRMediaEditorHelper.getMediaEditorListener() != null) {
                mVRMediaEditorHelper.getMediaEditorListener().setMRPlayerController(mMRPlayerController, mCmdHandler);
            }
        }
        setTimerTypeface();
        updateFileFormatText();
        // The remaining time comes in milliseconds and is formatted in seconds.
        mRemainingTimer.setText(VRTimerUtils.getRemainingTimerFormat(this,
                IVRRecordServiceUtils.getRemainingTime() / 1000L));
        setPlayerTime(VRTimerUtils.getTimerFormat(this, 0), 0);
    }

    /**
     * In multi-window mode it saves the original record, returns result code 6001 with the
     * "IsFreeFormActivity" extra set to true, and finishes.
     */
    private void isFreeFormMode() {
        if (isInMultiWindowMode()) {
            VRLog.d(TAG, " Enter into freeform mode need to save original file and finish the activity");
            mVRMediaEditorHelper.saveOriginalRecord(true);
            Intent intent = new Intent();
            intent.putExtra("IsFreeFormActivity", true);
            setResult(6001, intent);
            finish();
        }
    }

    /**
     * Fills the static PlayerInfo from the studio editor path, takes the duration from the editor
     * helper and sets status 2. It then publishes the path through VRGlobals. It runs at creation
     * and again on an attach-mode resume.
     */
    private void configurePlayerInfo() {
        PlayerInfo.fillPlayerInfoField(this, RecorderInfo.sStudiEditorPathName);
        PlayerInfo.sDurationMills = mVRMediaEditorHelper.getDuration();
        PlayerInfo.sServiceStatus = 2;
        VRGlobals.setFullPathName(RecorderInfo.sStudiEditorPathName, PlayerInfo.sServiceStatus);
        VRLog.i(TAG, "mStudioFilePath" + PlayerInfo.sFullPathName);
        VRLog.i(TAG, "mStudioFilePath" + RecorderInfo.sStudiEditorPathName);
        VRLog.i(TAG, "duration" + PlayerInfo.sDurationMills);
        VRLog.i(TAG, "Recorder mStudioFilePath " + RecorderInfo.sStudiEditorPathName);
    }

    /**
     * Runs on every refreshUI but wires listeners only when the marker view exists and its
     * mlistenerEnabled flag is false. The bookmark loader and the wave thread's file name are set
     * in the same step.
     */
    private void setPreviewListener() {
        VRLog.i(TAG, "setPreviewListener" + PlayerInfo.sFullPathName);
        VRLog.i(TAG, " setPreviewListener Recorder mStudioFilePath " + RecorderInfo.sStudiEditorPathName);
        if (mPreviewMarkerView != null && !mPreviewMarkerView.mlistenerEnabled) {
            mBookMarkLoader.init(mPreviewMarkerView, mCmdHandler);
            if (mWaveHandlerThread != null) {
                VRLog.i(TAG, "mWaveHandlerThread setting file Name" + RecorderInfo.sStudiEditorPathName);
                mWaveHandlerThread.setFileName(RecorderInfo.sStudiEditorPathName);
            }

            mPreviewMarkerView.setPreviewMarkerSeekChangeListener(new PreviewMarker.
                    OnPreviewMarkerSeekChangeListener() {

                @Override
                public void onPreviewMarkerSeekUpdate(PreviewMarker view, int startProgress, int endProgress) {
                    VRLog.i(TAG, "onPreviewMarkerSeekUpdate");
                    // The start/end range is stored only in status 7 or 6. The two messages below
                    // are sent in every status.
                    if (PlayerInfo.sServiceStatus == 7
                            || PlayerInfo.sServiceStatus == 6) {
                        mPlayerProgressState.setPlayerProgressState(PlayerInfo.sDurationMills,
                                startProgress, endProgress);
                    }
                    // The 4002 message refreshes the position once. The 4003 message starts the
                    // periodic refresh loop handled in uiCommandProcessing.
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                            4002, 0, 0);
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                            4003,
                            VRConstants.PLAY_REFRESH_INTERVAL, VRConstants.PLAY_REFRESH_INTERVAL);
                }
            });
            mPreviewMarkerView.setPreviewMarkerProgressBarChangeListener(new PreviewMarker.
                    OnPreviewMarkerProgressBarChangeListener() {
                @Override
                public void
                onPreviewMarkerProgressUpdate(PreviewMarker view, int progressPercentage) {
                    VRLog.i(TAG, "onPreviewMarkerProgressUpdate");
                    if (PlayerInfo.sServiceStatus == 7
                            || PlayerInfo.sServiceStatus == 6) {
                        mPlayerProgressState.setCurrentPositionPercent(progressPercentage);
                        // A progress value of 1,000,000 spans the whole duration. For example,
                        // 250000 on a 200000 ms file gives 250000 × 200000 / 1000000 = 50000 ms,
                        // which is then passed to seekIDR.
                        mPlayerProgressState.setProgressPositionMills(progressPercentage
                                * PlayerInfo.sDurationMills / 1000000L);
                        mMRPlayerController.seekIDR(mPlayerProgressState.getProgressPositionMills(), false);
                    }
                }
            });
        }
    }

    /**
     * With initMediaEditor set, the editor is re-initialised with its input path, the BGM path,
     * the current sync delay and the trim time. mBGMSycUIHelper must already exist.
     * listenerInitialize decides whether the controller interface is attached to the player again.
     */
    private void configureMediaEditor(boolean listenerInitialize, boolean initMediaEditor) {
        if (initMediaEditor && mVRMediaEditorHelper != null) {
            mVRMediaEditorHelper.initMediaEditor(initMediaEditor);
            mVRMediaEditorHelper.setInputAudioPath(listenerInitialize);
            mVRMediaEditorHelper.setBGM(mMRAudioFilePath);
            mVRMediaEditorHelper.setBGMSyncDelay(mBGMSycUIHelper.getSyncValue());
            mVRMediaEditorHelper.setTrimTime();
        }
        if (listenerInitialize) {
            mMRPlayerController.setMediaEditorInstance(mMRControllerInterface);
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume. Removing every what-4 message
     * stops the 4003 refresh loop while the activity is not in front.
     */
    protected void onPause() {
        super.onPause();
        unregisterEarphoneReceiver();
        mIsPaused = true;

        if (mCmdHandler != null) {
            mCmdHandler.removeMessages(4);
        }

        mBGMSycUIHelper.resetSyncUI();
        updatePlayPauseButton();
    }

    /**
     * Acts only in status 6. It shows the play image and stores whatever status pausePlayer
     * returns. The headset-unplug receiver also calls it.
     */
    private void updatePlayPauseButton() {
        if (PlayerInfo.sServiceStatus == 6) {
            mPlayerImage.setEnabled(true);
            mPlayerImage.setImageResource(R.drawable.player_controller_play_image);
            PlayerInfo.sServiceStatus = mMRPlayerController.pausePlayer();
        }
    }

    /**
     * The EULA check runs before super.onResume. In attach mode the editor is rebuilt without
     * re-linking the controller, and playback is reset to position 0 with the timer and progress
     * bar at zero.
     */
    protected void onResume() {
        VRLog.d(TAG, "onResume");
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
        mIsPaused = false;
        IVRRecordServiceUtils.release();
        if (VRCheckUtils.isAttachMode(VRStatus.getEnterMode())) {
            mListenerInitialize = false;
            VRStatus.setEnterMode(1);
            VRConfig.sAudioChannelGeneral = mRecordedChannel;
            configureMediaEditor(mListenerInitialize, true);
            configurePlayerInfo();
            if (mVRMediaEditorHelper.getMediaEditorListener() != null) {
                mVRMediaEditorHelper.getMediaEditorListener().setMRPlayerController(mMRPlayerController, mCmdHandler);
            }
            resetStudioPlayerState();
            setResourceStatus(R.id.timer, 2,
                    VRTimerUtils.getTimerFormat(mContext, 0), 0);
            mMRProgressBar.setProgress(0);
        }

        // The wave is redrawn only when the activity was stopped and the wave layout reports it
        // was not updated.
        if (mWaveFrameLayout != null && !mWaveFrameLayout.isWaveUpdated() && isStopState) {
            VRLog.d(TAG, "onResume Wave Draw Again");
            refreshUI();
        }

        isStopState = false;

        registerEarphoneReceiver();
        VRAccessUtils.accessibility(mContext, getString(R.string.sp_acc_studio_editor_title), 0x4000);

    }

    @Override
    protected void onStop() {
        isStopState = true;
        super.onStop();
    }

    /**
     * setContentView must precede every findViewById below. All three button layouts route their
     * clicks to onClick. The lyrics layout is always hidden on this screen.
     */
    private void configureLayoutUI() {
        setContentView(R.layout.recorder_studio_editor);
        setActionBar((Toolbar) findViewById(R.id.main_toolbar));
        getActionBar().setTitle(null);

        mPlayDrawable = mContext.getResources().getDrawable(R.drawable.player_controller_play_image, null);
        mPauseDrawable = mContext.getResources().getDrawable(R.drawable.voice_list_control_btn_pause_img, null);

        mMicIndicatorUIHelper.initView();
        mVRStudioSeekBarUIHandler.init();
        mWaveFrameLayout = (WaveFrameLayout) findViewById(R.id.time_line);
        mWaveFrameLayout.setManagerListener(mAnimationController, mViewListener,
                VRStudioEditorPlayerState.decideStudioResouceStatus(mContext));
        mChannelType = (TextView) findViewById(R.id.channel_type);
        mFileFormat = (TextView) findViewById(R.id.file_type);
        mBitRate = (TextView) findViewById(R.id.bit_rate);
        mSampleRate = (TextView) findViewById(R.id.sample_rate);
        mMRFileName = (TextView) findViewById(R.id.mr_title);
        mMRFileName.setText(mMRAudioFilename);
        mMRProgressBar = (ProgressBar) findViewById(R.id.mr_progressBar);
        mBGMSycUIHelper.initUI();
        mLyricsBtnLayout = (LinearLayout) findViewById(R.id.mr_lyricsButton_layout);
        mLyricsBtnLayout.setVisibility(View.GONE);
        mDiscardButtonLayout = (FrameLayout) findViewById(R.id.discardButtonLayout);
        mTimer = (TextView) findViewById(R.id.timer);
        mRemainingTimer = (TextView) findViewById(R.id.remaining_timer);
        mPlayerButtonLayout = (FrameLayout) findViewById(R.id.playpauseButtonLayout);
        mPlayerButton = (Button) findViewById(R.id.playpauseButton);
        mSaveButtonLayout = (FrameLayout) findViewById(R.id.saveButtonLayout);
        mPlayerImage = (ImageView) findViewById(R.id.playpauseImage);

        mDiscardButtonLayout.setOnClickListener(this);
        mPlayerButtonLayout.setOnClickListener(this);
        mSaveButtonLayout.setOnClickListener(this);
    }

    /**
     * The intent is valid only if it exists, its "bgmuri" resolves to a non-empty path, and
     * RecorderInfo.sStudiEditorPathName is non-null. The app id, the dual display registration and
     * the channel are set before that test, even when it fails.
     */
    private boolean isValidIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            mAppID = getIntent().getIntExtra("appID", 0);
            VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
            mBGMUri = Uri.parse(intent.getStringExtra("bgmuri"));
            mRecordedChannel = intent.getIntExtra("channel", 0);
            VRLog.i(TAG, "isValidIntent,mBGMUri" + mBGMUri);
            VRLog.i(TAG, "isValidIntent,ServiceInfo.sMRAudioFilePath" + ServiceInfo.sMRAudioFilePath);
            mMRAudioFilePath = VRFileDbUtils.getAudioFilepathFromUri(this, mBGMUri);
            mIsFromShortcut = intent.getBooleanExtra("fromShortcut", false);
            VRLog.i(TAG, " isValidIntent, mIsFromShortcut" + mIsFromShortcut);
            if (mMRAudioFilePath != null && mMRAudioFilePath.length() > 0) {
                // Keeps the text after the last '/': "/sdcard/Music/song.mp3" gives "song.mp3",
                // and a path with no slash is kept whole because lastIndexOf returns -1.
                mMRAudioFilename = mMRAudioFilePath.substring(mMRAudioFilePath.lastIndexOf('/') + 1);
                // A recording mode of 0 stays 0, and any other value becomes 2.
                RecorderInfo.sRecordingMode =
                        RecorderInfo.sRecordingMode == 0 ? 0 : 2;

                return RecorderInfo.sStudiEditorPathName == null ? false : true;
            }
        }

        return false;
    }

    /**
     * An additional theme supplies its own typeface. Otherwise the font is loaded from the asset
     * path named by a string resource.
     */
    private void setTimerTypeface() {
        if (ThemeUtils.isAdditionalTheme(this)) {
            mTimer.setTypeface(ThemeUtils.getThemeTypeFace(this));
        } else {
            mTimer.setTypeface(Typeface.createFromAsset(getAssets(),
                    getString(R.string.timerfontpath)));
        }
    }

    /**
     * Routes on msg.what: 1 goes to the error handler, 7 to service, 257 to user-defined and 4 to
     * UI. It returns true for these even when the inner switch ignores arg1, and false only for
     * other what values, which then reach the base Handler.
     */
    private boolean commandProcessing(int command, int param1, int param2) {
        VRLog.i(TAG, "-- commandProcessing(" + command + ", " +
                param1 + ", " + param2 + ") START --");
        switch (command) {
            case 1: {
                errorCommandProcessing(param1, param2);
                break;
            }
            case 7: {
                serviceCommandProcessing(param1, param2);
                break;
            }
            case 257: {
                userDefineCommandProcessing(param1, param2);
                break;
            }
            case 4: {
                uiCommandProcessing(param1, param2);
                break;
            }
            default: {
                VRLog.e(TAG, "undefined command");
                return false;
            }
        }
        return true;
    }

    /**
     * Only 7012 is handled. Pending what-4 and what-257 messages are dropped first so no refresh
     * or user command runs during teardown. A save in progress is cancelled, then the file is
     * deleted and the activity finishes.
     */
    private void serviceCommandProcessing(int param1, int param2) {
        VRLog.i(TAG, "-- serviceCommandProcessing(" + param1 + ", " + param2 + ") START --");
        switch (param1) {
            case 7012:
                mCmdHandler.removeMessages(4);
                mCmdHandler.removeMessages(257);
                if (VRStatus.isSavingEditorFile()) {
                    VRLog.i(TAG, "Studio editor saving cancel");
                    if (mVRMediaEditorHelper != null) {
                        mVRMediaEditorHelper.cancel();
                    }
                    VRStatus.setEditorSaveFlag(false, null, null);
                }

                mVRStudioSeekBarUIHandler.clearSeekValues();
                VRGlobals.resetFullPathName();
                PlayerInfo.sServiceStatus = 2;
                stopWaveHandlerThread();
                handleDeleteFile();
                finish();
                break;
        }
    }

    /**
     * Only 1002 is handled. It does the same teardown as the 7012 service command, but it clears
     * the save flag without calling cancel on the editor and leaves the seek values as they are.
     */
    private void errorCommandProcessing(int param1, int param2) {
        VRLog.i(TAG, "-- errorCommandProcessing(" + param1 + ", " + param2 + ") START --");
        switch (param1) {
            case 1002:
                mCmdHandler.removeMessages(4);
                mCmdHandler.removeMessages(257);
                VRStatus.setEditorSaveFlag(false, null, null);
                VRGlobals.resetFullPathName();
                PlayerInfo.sServiceStatus = 2;
                stopWaveHandlerThread();
                handleDeleteFile();
                finish();
                break;
        }
    }

    /**
     * 4002 is a one-shot position refresh, 4001 a full redraw, and 4004 resets the player, unlocks
     * orientation and queues a redraw.
     */
    private void uiCommandProcessing(int param1, int param2) {
        VRLog.i(TAG, "-- uiCommandProcessing(" + param1 + ", " + param2 + ") START --");
        switch (param1) {
            case 4002:
                refreshUpdateUI();
                break;
            case 4003:
                // While status is 6 and the activity is resumed, the loop refreshes and then
                // removes every pending what-4 message before reposting, so only one copy of the
                // loop survives. That removal also drops any queued 4001 or 4002. When the status
                // is not 6, the loop ends with a single 4001 redraw. When the activity is paused,
                // it ends with no repost.
                if (6 == PlayerInfo.sServiceStatus) {
                    if (isResumed()) {
                        refreshUpdateUI();
                        mCmdHandler.removeMessages(4);
                        VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                4,
                                4003,
                                param2, param2);
                    }
                } else {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                            4001, 0, 0);
                }
                break;
            case 4001:
                refreshUI();
                break;
            case 4004:
                resetStudioPlayerState();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 4,
                        4001, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The status is set to 2 and then replaced by what resetPlayState returns, so that return
     * value is what sticks.
     */
    private void resetStudioPlayerState() {
        mMRPlayerController.refreshPlayRange(false);
        mVRMediaEditorHelper.setCurrentPosition(0);
        PlayerInfo.sServiceStatus = 2;
        PlayerInfo.sServiceStatus = mMRPlayerController.resetPlayState();
    }

    /**
     * The UI is chosen from decideStudioResouceStatus. Case 2 has no break, so after resetting the
     * timer, format text and progress bar it also runs case 7 and shows the play icon. After the
     * switch, the wave file info, preview marker and listeners are always rebound, because the
     * marker view may have changed.
     */
    private void refreshUI() {
        int decideStudioResouceStatus = VRStudioEditorPlayerState.decideStudioResouceStatus(mContext);
        VRLog.i(TAG, "StudioEditor refreshUI" + decideStudioResouceStatus);
        switch (decideStudioResouceStatus) {
            case 1:
                setResourceStatus(R.id.timer, decideStudioResouceStatus,
                        VRTimerUtils.getTimerFormat(mContext, 0), 0);
                break;
            case 2:
                setResourceStatus(R.id.timer, decideStudioResouceStatus,
                        VRTimerUtils.getTimerFormat(mContext, 0), 0);
                updateFileFormatText();
                mMRProgressBar.setProgress(0);
            case 7:
                mPlayerImage.setEnabled(true);
                mPlayerImage.setImageDrawable(mPlayDrawable);
                mPlayerButton.setContentDescription(mContext.getResources().getString(R.string.play));
                break;
            case 6:
                mPlayerImage.setEnabled(true);
                mPlayerImage.setImageDrawable(mPauseDrawable);
                mPlayerButton.setContentDescription(mContext.getResources().getString(R.string.pause));
                break;
            default:
                break;
        }
        mWaveFrameLayout.setFileInfo(PlayerInfo.sDurationMills, RecorderInfo.sStudiEditorPathName);
        mPreviewMarkerView = mWaveFrameLayout.getPreviewMarkerPlayView();
        mBGMSycUIHelper.setWaveFrameLayout(mWaveFrameLayout);
        setPreviewListener();
        // The wave thread passed here is null after stopWaveHandlerThread has run.
        mWaveFrameLayout.updateWaveArea(mWaveHandlerThread);
    }

    /**
     * Only the timer id is handled. Status 7 starts the blink animation on the timer, and every
     * other status clears it.
     */
    private void setResourceStatus(int id, int status, String time, long playTime) {
        switch (id) {
            case R.id.timer:
                setPlayerTime(time, playTime);
                if (status == 7) {
                    Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
                            R.anim.blink);
                    mTimer.startAnimation(animation);
                } else {
                    mTimer.clearAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only in status 6 once the editor reports the seek finished. The selected progress uses
     * the same millionths scale as the seek listener: 300000 on a 240000 ms file gives 72000 ms,
     * so the bar shows 72 and the timer 72 seconds.
     */
    private void refreshUpdateUI() {
        int decideStudioResouceStatus = VRStudioEditorPlayerState.decideStudioResouceStatus(mContext);
        VRLog.i(TAG, "StudioEditor refreshUpdateUI" + decideStudioResouceStatus);
        switch (decideStudioResouceStatus) {
            case 6:
                if (mPreviewMarkerView != null && mVRMediaEditorHelper.isSeekFinished()) {
                    mMRPlayerController.refreshPlayRange(false);
                    long playTime = ((long) mPreviewMarkerView.getSelectedProgressValue()
                            * PlayerInfo.sDurationMills) / 1000000L;
                    mMRProgressBar.setProgress((int) playTime / 1000);
                    setResourceStatus(R.id.timer, decideStudioResouceStatus,
                            VRTimerUtils.getTimerFormat(mContext, playTime / 1000), (playTime / 1000));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 270 clears the sync, seek and save state and then leaves through startListActivity. 272
     * dismisses the progress dialog, shows the memory-full toast when param2 is 1, and clears the
     * save flag. 266 forwards the enter mode to the wave layout. 271 resets the player, deletes
     * the file and finishes.
     */
    private void userDefineCommandProcessing(int param1, int param2) {
        VRLog.i(TAG, "-- userDefineCommandProcessing(" + param1 + ", " + param2 + ") START --");
        switch (param1) {
            case 270:
                VRLog.i(TAG, "-- userDefineCommandProcessing start List Activity(");
                mBGMSycUIHelper.setSyncValue(0);
                mVRStudioSeekBarUIHandler.clearSeekValues();
                VRStatus.setEditorSaveFlag(false, null, null);
                startListActivity();
                break;
            case 272:
                VRLog.i(TAG, "-- userDefineCommandProcessing dismiss progres POPup");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (param2 == 1) {
                    VRAccessUtils.toastMsg(this, R.string.sdcard_memory_full);
                }
                VRStatus.setEditorSaveFlag(false, null, null);
                break;
            case 266:
                if (mWaveFrameLayout != null) {
                    mWaveFrameLayout.sendPlayerMessage(PlayerInfo.sEnterMode);
                }
                break;
            case 271:
                VRLog.i(TAG, "-- userDefineCommandProcessing cancel Mixing(");
                mMRPlayerController.resetPlayState();
                VRGlobals.resetFullPathName();

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                handleDeleteFile();
                finish();
                break;
        }
    }

    private void setPlayerTime(String timerValue, long mark) {
        mTimer.setText(VRTimerUtils.markText(mContext, timerValue, mark));
    }

    /**
     * The channel name array is indexed with sAudioChannelGeneral - 1, so channel 1 maps to the
     * first entry and 2 to the second. Each content description joins a label and its value with a
     * comma for accessibility.
     */
    private void updateFileFormatText() {
        mChannelType.setText(mContext.getResources().getStringArray(R.array.channel_names)
                [(VRConfig.sAudioChannelGeneral - 1)]);
        mChannelType.setContentDescription(mContext.getResources().getString(R.string.sp_channel_type) +
                "," + mChannelType.getText());

        mFileFormat.setText(VRSettingsUtils.getSettingsName(this, "fileformat_preference", -1));
        mFileFormat.setContentDescription(mContext.getResources().getString(R.string.sp_file_type) +
                "," + mFileFormat.getText());

        mBitRate.setText(VRSettingsUtils.getSettingsName(this, "bitrate_preference", -1));
        mBitRate.setContentDescription(mContext.getResources().getString(R.string.sp_bit_rate_type) +
                "," + mBitRate.getText());

        mSampleRate.setText(VRSettingsUtils.getSettingsName(this, "samplerate_preference", -1));
        mSampleRate.setContentDescription(mContext.getResources().getString(R.string.sampling_rate) +
                "," + mSampleRate.getText());
    }

    /**
     * Back is consumed by returning true. It resets the player and opens the discard confirmation
     * instead of the default back behaviour.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VRLog.i(TAG, "-- onKeyUp() START --");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                PlayerInfo.sServiceStatus = mMRPlayerController.resetPlayState();
                cancelAlertDialog();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Discard does the same as the back key. Save locks the orientation first and acts only when
     * no progress dialog exists. If either stored preference is true, it saves directly without
     * asking.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discardButtonLayout:
                PlayerInfo.sServiceStatus = mMRPlayerController.resetPlayState();
                cancelAlertDialog();
                break;
            case R.id.playpauseButtonLayout:
                playpauseButtonClickHandler();
                break;
            case R.id.saveButtonLayout:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                if (mProgressDialog == null) {
                    if (VRSettingsUtils.getPref(mContext, "studio_original_preference")
                            || VRSettingsUtils.getPref(mContext, "STUDIO_LOOPING_SKIPMSG")) {
                        saveRecord();
                    } else {
                        showSaveOriginalDialog();
                    }
                }
                break;
        }
    }

    /**
     * The player is stopped before the progress dialog appears. The dialog stays until a 270, 271
     * or 272 command, its back key, or onDestroy dismisses it.
     */
    private void saveRecord() {
        PlayerInfo.sServiceStatus = mMRPlayerController.stopPlayer();
        showProgressDialog();
    }

    /**
     * Playback starts only when the helper exists and is not playing. Every other case, including
     * a null helper, goes to pausePlayer. Both branches lock the orientation.
     */
    private void playpauseButtonClickHandler() {
        if (mVRMediaEditorHelper != null && !mVRMediaEditorHelper.isPlaying()) {
            PlayerInfo.sServiceStatus = mMRPlayerController.startPlayer(true,
                    VRStudioEditorPlayerState.decideStudioResouceStatus(mContext));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            PlayerInfo.sServiceStatus = mMRPlayerController.pausePlayer();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Teardown order: dismiss the dialog, stop the wave thread and service listener, release the
     * editor, then recreate the shortcuts disabled in instanceCreation and unregister the
     * self-stop receiver.
     */
    protected void onDestroy() {
        super.onDestroy();
        VRLog.d(TAG, "onDestroy");
        mIsPaused = true;
        if (mEventUpdate != null) {
            mEventUpdate.removeEventUpdate();
        }
        VRDualDisplayManager.removeListener(this);

        if (mProgressDialog != null) {
            VRLog.i(TAG, "onDestroy -- cancel popup");
            mProgressDialog.dismiss();
        }
        stopWaveHandlerThread();
        if (mServiceListner != null) {
            mServiceListner.stopServiceListener();
        }

        dismissStudioEditor();
        if (null != mDynamicShortcutsUtils) {
            mDynamicShortcutsUtils.createShortcuts();
        }
        if (mVRecorderMainListener != null) {
            mVRecorderMainListener.unRegisterSelfStopReceiver();
        }
    }

    /**
     * Abandons audio focus, cancels any save in progress, then resets and releases the editor.
     * Nulling the helper turns a second call into a no-op, as when discard runs it and onDestroy
     * follows.
     */
    private void dismissStudioEditor() {
        if (mVRMediaEditorHelper != null) {
            if (mVRMediaEditorHelper.getMediaEditorListener() != null) {
                mVRMediaEditorHelper.getMediaEditorListener().abandonAudioFocus();
            }
            if (VRStatus.isSavingEditorFile()) {
                VRLog.i(TAG, "onDestroy -- canceling save");
                mVRMediaEditorHelper.cancel();
                VRStatus.setEditorSaveFlag(false, null, null);
            }
            mVRMediaEditorHelper.reset();
            mVRMediaEditorHelper.release();
            mVRMediaEditorHelper = null;
            mBGMSycUIHelper.setVRMediaEditorHelper(null);
        }
    }

    /**
     * quitSafely lets messages already due finish before the thread's looper stops. Setting the
     * field to null makes repeat calls do nothing.
     */
    public void stopWaveHandlerThread() {
        if (mWaveHandlerThread != null) {
            mWaveHandlerThread.cancelWaveQuery();
            mWaveHandlerThread.quitSafely();
            mWaveHandlerThread = null;
        }
    }

    /**
     * Returns false only when building the File objects throws. An empty or null path returns true
     * without touching any file.
     */
    private boolean handleDeleteFile() {

        if (RecorderInfo.sStudiEditorPathName != null && RecorderInfo.sStudiEditorPathName.length() > 0) {

            // Restore the hidden file under its real name, then delete it
            String hideFilePath = VRServiceUtils.changeFileNameToHide(RecorderInfo.sStudiEditorPathName);

            File file = null;
            try {
                file = new File(RecorderInfo.sStudiEditorPathName);
                boolean result = false;

                File hFile = new File(hideFilePath);
                if(hFile != null && file != null)
                    result = hFile.renameTo(file);
                VRLog.i(TAG, "rename " + hideFilePath
                        + " To " + RecorderInfo.sStudiEditorPathName + " : " + result);
            } catch (Exception e) {
                return false;
            }
            // The delete runs on the real path whatever the rename returned.
            file.delete();
        }
        return true;
    }

    /**
     * When the activity is paused and another package, or none, is on top, or in attach mode, it
     * only finishes. Otherwise it opens the list screen with CLEAR_TOP and SINGLE_TOP, so an
     * existing list activity in the task is brought forward instead of stacked.
     */
    void startListActivity() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        RecorderInfo.sRecordingMode = 1;
        resetStudioPlayerState();
        VRGlobals.resetFullPathName();
        String curTopPkg = VRPackageUtils.getTopPackageName(mContext);
        if ((mIsPaused && (null == curTopPkg || !curTopPkg.equals("com.lge.hifirecorder")))
                || VRCheckUtils.isAttachMode(VRStatus.getEnterMode())) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, "com.lge.hifirecorder.VRListPlayActivity");
            intent.putExtra("entermode", 1);
            intent.putExtra("fullpathname", RecorderInfo.sFullPathName);
            intent.putExtra("runmode", 3);
            intent.putExtra("isRCSFT", RecorderInfo.sIsRCSFT);
            intent.putExtra("isRecordOrOptionMenu", true);
            intent.putExtra("appID", mAppID);
            intent.putExtra("fromShortcut", mIsFromShortcut);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            finish();
        }
    }

    /**
     * Builds the dialog only when none exists. It cannot be cancelled in the normal way, but its
     * back key cancels the save, clears the flag, resets the player and dismisses it. The dismiss
     * listener nulls the field, which lets the save button work again.
     */
    void showProgressDialog() {
        VRLog.i(TAG, "-- pop MixingStopProgressDlg() START --");
        if (mProgressDialog == null) {
            ContextThemeWrapper context = new ContextThemeWrapper(this, 34210245);
            mProgressDialog = new ProgressDialog(context);
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.sp_record_save_NORMAL));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mVRMediaEditorHelper.cancel();
                            VRStatus.setEditorSaveFlag(false, null, null);
                            resetStudioPlayerState();
                            mProgressDialog.dismiss();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        VRLog.i(TAG, "Mixing Stop progress dialog is dismissed ..");
                        mProgressDialog = null;
                    }
                });
            }
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        } else {
            VRLog.w(TAG, "-- mProgressDialog != null --");
        }
    }

    /**
     * Both buttons save and both store the check box into STUDIO_LOOPING_SKIPMSG. Later stores
     * studio_original_preference false and the save button stores it true. For example, choosing
     * the save button unchecked still skips this dialog next time, because onClick tests either
     * preference.
     */
    void showSaveOriginalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.studio_original_dialog_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Stock views stand in for the vendor framework layouts (container, text line, check
        // box), which stock Android lacks.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout dialogContainer = layout;
        View titleView = inflater.inflate(android.R.layout.simple_list_item_1, dialogContainer, false);
        View checkBoxView = new CheckBox(this);
        checkBoxView.setId(android.R.id.checkbox);
        dialogContainer.addView(titleView);
        dialogContainer.addView(checkBoxView);
        TextView title = (TextView) titleView.findViewById(android.R.id.text1);
        title.setText(R.string.studio_original_dialog_description);
        final CheckBox dontShowAgain = (CheckBox) checkBoxView.findViewById(android.R.id.checkbox);
        dontShowAgain.setText(R.string.sp_do_not_show_again_NORMAL);

        builder.setView(layout);
        builder.setNegativeButton(R.string.dmc_laterButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dontShowAgain.isChecked()) {
                            VRSettingsUtils.setPref(mContext, "STUDIO_LOOPING_SKIPMSG", true);
                        } else {
                            VRSettingsUtils.setPref(mContext, "STUDIO_LOOPING_SKIPMSG", false);
                        }
                        VRSettingsUtils.setPref(mContext, "studio_original_preference", false);
                        saveRecord();
                    }
                });
        builder.setNeutralButton(R.string.studio_original_save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dontShowAgain.isChecked()) {
                            VRSettingsUtils.setPref(mContext, "STUDIO_LOOPING_SKIPMSG", true);
                        } else {
                            VRSettingsUtils.setPref(mContext, "STUDIO_LOOPING_SKIPMSG", false);
                        }
                        VRSettingsUtils.setPref(mContext, "studio_original_preference", true);
                        saveRecord();
                    }
                });
        builder.show();
    }

    /**
     * The null check makes repeated calls register only once. Only an unplug, a headset broadcast
     * with state 0, pauses playback. A broadcast without the extra reads -1 and is ignored.
     */
    void registerEarphoneReceiver() {
        if (mEarphonePlugReciever == null) {
            mEarphonePlugReciever = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    int state = intent.getIntExtra("state", -1);
                    if (action.equals(Intent.ACTION_HEADSET_PLUG) && state == 0) {
                        updatePlayPauseButton();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mEarphonePlugReciever, intentFilter);
        }
    }

    void unregisterEarphoneReceiver() {
        if (null != mEarphonePlugReciever) {
            unregisterReceiver(mEarphonePlugReciever);
            mEarphonePlugReciever = null;
        }
    }

    /**
     * Discard resets the player, deletes the file, disables the seek bar and releases the editor.
     * It sets the recording mode to 0 when no earphone is plugged and to 1 otherwise, then
     * finishes without a transition animation. Cancel and dismiss both null the field so the next
     * back press builds a new dialog.
     */
    private void cancelAlertDialog() {
        VRLog.i(TAG, "-- cancelAlertDialog() START --");
        if (cancelDialog == null) {
            cancelDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.sp_studio_record_cancel)
                    .setPositiveButton(R.string.sp_discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PlayerInfo.sServiceStatus = mMRPlayerController.resetPlayState();
                            handleDeleteFile();
                            mVRStudioSeekBarUIHandler.disableStudioEditorSeekbar();
                            dismissStudioEditor();
                            dialog.dismiss();
                            if (0 == RecorderInfo.sIsEarphonePlugged) {
                                RecorderInfo.sRecordingMode = 0;
                            } else {
                                RecorderInfo.sRecordingMode = 1;
                            }
                            mBGMSycUIHelper.setSyncValue(0);
                            mVRStudioSeekBarUIHandler.clearSeekValues();
                            mBGMSycUIHelper.setVRMediaEditorHelper(null);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelDialog = null;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                            cancelDialog = null;
                        }
                    })
                    .create();
            cancelDialog.show();
        }
    }

    /**
     * For request 10001, a EULA that was not accepted returns result 10005 and closes the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (!EulaUtils.isEulaAccepted(data)) {
                setResult(10005);
                finish();
            }
        }
    }

    /**
     * Ignores entermode and always finishes and removes the task.
     */
    @Override
    public void onNewLaunchListener(int entermode) {
        VRLog.d(TAG, "onNewLaunchListener");
        finishAndRemoveTask();
    }
}

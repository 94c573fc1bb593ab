package com.lge.hifirecorder;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.hifirecorder.bookmarkdb.BookmarkHeader;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRAnimationUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

/**
 * Player panel shown in the container play_container of the list screen. Its visibility tells the
 * list and the trimmer whether the player is open. Playback runs in the service through
 * IVRPlayServiceUtils. Commands from the activity (service callbacks) arrive through
 * commandProcessing; those of its own listeners and dialogs arrive on mCmdHandler.
 */
public class VRPlayerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VRPlayerFragment";

    private VRPlayerMainListener mVRPlayerMainListener = null;
    private VRPlayerDialogs mVRPlayerDialogs = null;
    private VRPlayerPreferences mVRPlayerPreferences = null;

    private BookmarkHeader mBookmarkHeader = null;
    private IVRRemoteService mVRRemote = null;

    private View mPlayerView;
    private TextView mFileNameText;
    private TextView mCurrentTimeText;
    private TextView mDurationText;
    private SeekBar mSeekBar;
    private Button mSpeedButton;
    private ImageButton mBookmarkButton;
    private ImageButton mPlayButton;
    private ImageButton mStopButton;
    private ImageButton mTrimButton;
    private ImageButton mSendButton;

    /**
     * Run mode of the launch intent. 1 is the recorder's play screen after a recording, which
     * carries the message folder and name for the attachment.
     */
    private int mRunMode = 0;
    /**
     * File the recorder asked to play (run mode 1); played once the service is connected.
     */
    private String mPendingFullPathName = null;

    /**
     * Speeds selectable with the speed button; the stored speed preference is an index into this
     * table, and index 0 is the normal speed (the trimmer resets the preference to 0 with 1.0).
     */
    private static final float[] PLAY_SPEEDS = {1.0f, 1.5f, 2.0f, 0.5f};
    /**
     * Interval of the progress refresh (4/4003) while playing.
     */
    private static final long PROGRESS_REFRESH_INTERVAL = 250L;
    /**
     * Bookmarks allowed in one file, as while recording.
     */
    private static final int MAX_BOOKMARKS = 50;

    public VRPlayerFragment() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        VRLog.i(TAG, "-- onCreate() START --");

        // The helpers post their commands (2, 6) to mCmdHandler, which its field initializer
        // creates before this point.
        mVRPlayerMainListener = new VRPlayerMainListener(getActivity(), mCmdHandler);
        mVRPlayerDialogs = new VRPlayerDialogs(getActivity(), mCmdHandler);
        mVRPlayerPreferences = new VRPlayerPreferences(getActivity());

        // A restored instance takes back the file and mode stored on the last pause.
        if (icicle != null) {
            mVRPlayerPreferences.loadPreference();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VRLog.i(TAG, "-- onCreateView() START --");

        mPlayerView = inflater.inflate(R.layout.vr_player, container, false);
        initScreen();

        return mPlayerView;
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        VRLog.i(TAG, "-- onActivityCreated() START --");
        super.onActivityCreated(icicle);

        mVRPlayerMainListener.registerExternalStorageListener();
        mVRPlayerMainListener.registerPowerOffListener();
        mVRPlayerMainListener.registerMediaButtonListener();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            checkIntent(intent);
            // Written by the activity's onSaveInstanceState; restored for the recreated screen.
            if (intent.hasExtra("current_bookmark_position")) {
                VRGlbBookmark.setCurrentBookmarkPosition(
                        intent.getLongExtra("current_bookmark_position", -1));
            }
        }
    }

    @Override
    public void onResume() {
        VRLog.i(TAG, "-- onResume() START --");
        super.onResume();

        // The file may have been deleted while the screen was away.
        if (isPlayerShown()) {
            if (!VRFileNameUtils.doesFileExist(PlayerInfo.sFullPathName)) {
                VRLog.e(TAG, "The selected file cannot be found!!");
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 6, 6001, 0);
            } else {
                refreshUI();
            }
        }
    }

    @Override
    public void onPause() {
        VRLog.i(TAG, "-- onPause() START --");
        super.onPause();

        mCmdHandler.removeMessages(4);
        mVRPlayerPreferences.savePreference();
    }

    @Override
    public void onDestroy() {
        VRLog.i(TAG, "-- onDestroy() START --");
        super.onDestroy();

        mCmdHandler.removeMessages(4);
        mVRPlayerDialogs.dialogDismiss();
        mVRPlayerMainListener.unRegisterAllListeners();
    }

    private void initScreen() {
        mFileNameText = (TextView) mPlayerView.findViewById(R.id.player_file_name);
        mCurrentTimeText = (TextView) mPlayerView.findViewById(R.id.player_current_time);
        mDurationText = (TextView) mPlayerView.findViewById(R.id.player_duration);
        mSeekBar = (SeekBar) mPlayerView.findViewById(R.id.player_seekbar);
        mSpeedButton = (Button) mPlayerView.findViewById(R.id.player_speed_button);
        mBookmarkButton = (ImageButton) mPlayerView.findViewById(R.id.player_bookmark_button);
        mPlayButton = (ImageButton) mPlayerView.findViewById(R.id.player_play_button);
        mStopButton = (ImageButton) mPlayerView.findViewById(R.id.player_stop_button);
        mTrimButton = (ImageButton) mPlayerView.findViewById(R.id.player_trim_button);
        mSendButton = (ImageButton) mPlayerView.findViewById(R.id.player_send_button);

        DrawableCache playerDrawableCache = DrawableCache.getPlayerDrawables(getActivity());
        mBookmarkButton.setImageDrawable(playerDrawableCache.getBookmarkPlayDrawable());
        mPlayButton.setImageDrawable(playerDrawableCache.getPlayPlayerDrawable());
        mStopButton.setImageDrawable(playerDrawableCache.getStopPlayerDrawable());

        mSpeedButton.setOnClickListener(this);
        mBookmarkButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mTrimButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mCmdHandler.removeMessages(4);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While idle the position is kept on the bar and used by the next play.
                if (IVRPlayServiceUtils.isPlayActive()) {
                    IVRPlayServiceUtils.seek(seekBar.getProgress());
                }
                refreshUI();
            }
        });
    }

    /**
     * Reads the recorder's play request: run mode 1 plays fullpathname at once, and in attach
     * modes dirpath/filename name where the attachment is written.
     */
    private void checkIntent(Intent intent) {
        mRunMode = intent.getIntExtra("runmode", 0);
        if (intent.hasExtra("dirpath")) {
            PlayerInfo.sMessageFilePath = intent.getStringExtra("dirpath");
            PlayerInfo.sMessageFileName = intent.getStringExtra("filename");
        }
        mPendingFullPathName = null;
        if (1 == mRunMode) {
            mPendingFullPathName = intent.getStringExtra("fullpathname");
        }
        VRLog.i(TAG, "mRunMode = " + mRunMode + ", mPendingFullPathName = " + mPendingFullPathName);
    }

    // ------------------------------------------------------------------ called by the host

    public void setEnterMode(int enterMode) {
        VRLog.i(TAG, "-- setEnterMode(" + enterMode + ") --");
        PlayerInfo.sEnterMode = enterMode;
        PlayerInfo.sIsMMSATT = (4 == enterMode);
    }

    public void setBookmarkHeader(BookmarkHeader bookmarkHeader) {
        mBookmarkHeader = bookmarkHeader;
    }

    public void setVRRemoteService(IVRRemoteService remoteService) {
        mVRRemote = remoteService;
    }

    /**
     * Called on every connection of the play service. Playback that kept running while this
     * screen was away gets its panel back; otherwise a file the recorder asked for is played.
     */
    public void checkServiceConnectionStatus() {
        VRLog.i(TAG, "-- checkServiceConnectionStatus() --");
        if (getActivity() == null || IVRPlayServiceUtils.getVRPlayService() == null) {
            return;
        }
        // The trimmer plays its own range; the player stays closed meanwhile.
        if (getActivity().findViewById(R.id.trim_container).getVisibility() == View.VISIBLE) {
            return;
        }

        PlayerInfo.sServiceStatus = IVRPlayServiceUtils.getServiceStatus();
        String servicePathName = IVRPlayServiceUtils.getFullPathName();

        if (VRActiveStatus.isPlayActive(PlayerInfo.sServiceStatus) && servicePathName != null) {
            PlayerInfo.fillPlayerInfoField(getActivity(), servicePathName);
            VRGlobals.setFullPathName(servicePathName, PlayerInfo.sServiceStatus);
            showPlayerPanel();
            refreshUI();
        } else if (mPendingFullPathName != null) {
            String fullPathName = mPendingFullPathName;
            mPendingFullPathName = null;
            showPlayFragment(fullPathName, 1, 0);
        } else if (isPlayerShown()) {
            refreshUI();
        }
    }

    /**
     * mode 1 starts playback at position (ms; 0 or -1 plays from the start); mode 0 only opens
     * the panel for the file.
     */
    public void showPlayFragment(String fullPathName, int mode, int position) {
        VRLog.i(TAG, "-- showPlayFragment(" + fullPathName + ", " + mode + ", " + position + ")");
        if (getActivity() == null || mPlayerView == null || fullPathName == null) {
            return;
        }
        if (!VRFileNameUtils.doesFileExist(fullPathName)) {
            VRAccessUtils.toastMsg(getActivity(), R.string.exception_no_file_selected);
            return;
        }

        // Another file still held by the service is stopped first.
        if (IVRPlayServiceUtils.isPlayActive()
                && !fullPathName.equals(IVRPlayServiceUtils.getFullPathName())) {
            IVRPlayServiceUtils.stop(0);
        }

        PlayerInfo.fillPlayerInfoField(getActivity(), fullPathName);
        VRGlobals.setFullPathName(fullPathName);
        mSeekBar.setProgress(0);
        showPlayerPanel();

        if (1 == mode) {
            if (position > 0) {
                startPlayingMills(position);
            } else {
                startPlaying(0);
            }
        }
        refreshUI();
    }

    public void closePlayControl() {
        closePlayControl(true);
    }

    /**
     * Stops playback and hides the panel; isAnimation slides it down. It runs even when the panel
     * is hidden, so the shared play state is always reset.
     */
    public void closePlayControl(boolean isAnimation) {
        VRLog.d(TAG, "-- closePlayControl(" + isAnimation + ") --");
        mCmdHandler.removeMessages(4);
        if (getActivity() == null) {
            return;
        }
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.stop(0);
        }

        View container = getActivity().findViewById(R.id.play_container);
        if (container.getVisibility() == View.VISIBLE) {
            if (isAnimation) {
                VRAnimationUtils.setAnimation(getActivity(), container, R.anim.slidedown);
            }
            container.setVisibility(View.GONE);
            mVRPlayerDialogs.dialogDismiss();
        }

        PlayerInfo.sFullPathName = null;
        PlayerInfo.sCurrentPositionPercent = 0.0;
        VRGlobals.resetFullPathName();
        VRGlbBookmark.resetCurrentBookmarkPosition();

        VRListFragment lf = (VRListFragment) getFragmentManager().findFragmentById(R.id.list_container);
        if (lf != null) {
            lf.resetClickedItemPosition();
        }
        ((VRListPlayActivity) getActivity()).notifyListAdapter();
    }

    public void pausePlaying() {
        VRLog.d(TAG, "-- pausePlaying() --");
        if (IVRPlayServiceUtils.isPlaying()) {
            IVRPlayServiceUtils.pause();
        }
        refreshUI();
    }

    /**
     * Outside attach modes a stop also closes the panel; in attach modes the panel stays so the
     * file can still be attached.
     */
    public void stopPlaying(int exitMode) {
        VRLog.d(TAG, "-- stopPlaying(" + exitMode + ") --");
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.stop(exitMode);
        }
        if (VRCheckUtils.isNotAttachMode(PlayerInfo.sEnterMode)) {
            closePlayControl();
        } else {
            refreshUI();
        }
    }

    /**
     * Seeks to a bookmark position (ms); with isPlay a paused or stopped file plays from there.
     */
    public void seekPlaying(long positionMills, boolean isPlay) {
        VRLog.d(TAG, "-- seekPlaying(" + positionMills + ", " + isPlay + ") --");
        VRGlbBookmark.setCurrentBookmarkPosition(positionMills);
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.seekToMills(positionMills);
            if (isPlay && !IVRPlayServiceUtils.isPlaying()) {
                startPlaying(0);
            }
        } else if (isPlay) {
            startPlayingMills(positionMills);
        }
        refreshUI();
    }

    public void fillPlayerInfoFieldForTrim(String fullPathName) {
        PlayerInfo.fillPlayerInfoField(getActivity(), fullPathName);
    }

    public String getFullPathName() {
        return PlayerInfo.sFullPathName;
    }

    public long getCurrentBookmarkPosition() {
        return VRGlbBookmark.getCurrentBookmarkPosition();
    }

    public void onNewIntent(Intent intent) {
        VRLog.i(TAG, "-- onNewIntent() --");
        if (intent == null) {
            return;
        }
        setEnterMode(intent.getIntExtra("entermode", PlayerInfo.sEnterMode));
        checkIntent(intent);
        checkServiceConnectionStatus();
    }

    /**
     * A new launch while attaching: the playback of this screen ends in place.
     */
    public void onAttachmentMode() {
        VRLog.i(TAG, "-- onAttachmentMode() --");
        closePlayControl(false);
    }

    // Close the player when the shown file no longer exists
    public void onDataChanged() {
        VRLog.w(TAG, "Data Change!!");
        if (isPlayerShown() && !VRFileNameUtils.doesFileExist(PlayerInfo.sFullPathName)) {
            VRLog.e(TAG, "The selected file cannot be found!!");
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 6, 6001, 0);
        }
    }

    /**
     * BACK closes the panel. On the recorder's play screen (run mode 1) it returns to the
     * recorder for a new recording (6004).
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VRLog.i(TAG, "-- onKeyUp() START --");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (1 == mRunMode) {
                closePlayControl(false);
                getActivity().setResult(6004, new Intent());
                getActivity().finish();
                return true;
            }
            closePlayControl();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ controls

    @Override
    public void onClick(View v) {
        VRLog.i(TAG, "--onClick() : PlayerInfo.sFullPathName = " + PlayerInfo.sFullPathName);

        switch (v.getId()) {
            case R.id.player_play_button:
                playPause(mSeekBar.getProgress());
                break;
            case R.id.player_stop_button:
                stopPlaying(0);
                break;
            case R.id.player_speed_button:
                changePlaySpeed();
                break;
            case R.id.player_bookmark_button:
                addBookmark();
                break;
            case R.id.player_trim_button:
                execTrim();
                break;
            case R.id.player_send_button:
                execAttach();
                break;
        }
    }

    private void playPause(int percent) {
        if (IVRPlayServiceUtils.isPlaying()) {
            IVRPlayServiceUtils.pause();
        } else {
            startPlaying(percent);
        }
        refreshUI();
    }

    /**
     * Resumes a paused file, or plays it from percent of its duration. Refused during a call.
     */
    private void startPlaying(int percent) {
        if (!prepareToPlay()) {
            return;
        }
        IVRPlayServiceUtils.play(PlayerInfo.sFullPathName, percent);
        IVRPlayServiceUtils.setRemoteControl(true);
    }

    private void startPlayingMills(long positionMills) {
        if (!prepareToPlay()) {
            return;
        }
        // A paused player resumes where it is, so it is stopped to start at the position.
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.stop(0);
        }
        IVRPlayServiceUtils.playToMills(PlayerInfo.sFullPathName, (int) positionMills);
        IVRPlayServiceUtils.setRemoteControl(true);
    }

    private boolean prepareToPlay() {
        if (PlayerInfo.sFullPathName == null) {
            return false;
        }
        if (VRSpecialCarrier.isCalling(getActivity())) {
            VRAccessUtils.toastMsg(getActivity(), R.string.sp_cannot_play_during_call_NORMAL);
            return false;
        }
        // The media buttons act only while the service runs in this screen's enter mode.
        IVRPlayServiceUtils.setEnterMode(PlayerInfo.sEnterMode);
        IVRPlayServiceUtils.setPlaySpeed(PLAY_SPEEDS[getSpeedIndex()]);
        return true;
    }

    private int getSpeedIndex() {
        String key = VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)
                ? VRConstants.ATTACH_SPEED_PREFERENCE : VRConstants.SPEED_PREFERENCE;
        int index = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(key, 0);
        if (index < 0 || index >= PLAY_SPEEDS.length) {
            index = 0;
        }
        return index;
    }

    private void changePlaySpeed() {
        int index = (getSpeedIndex() + 1) % PLAY_SPEEDS.length;
        VRUtils.setSpeedPreference(getActivity(), index);
        IVRPlayServiceUtils.setPlaySpeed(PLAY_SPEEDS[index]);
        refreshUI();
    }

    /**
     * Adds a bookmark at the playing position to the bookmark DB and to the file's header.
     */
    private void addBookmark() {
        if (!IVRPlayServiceUtils.isPlayActive() || PlayerInfo.sFullPathName == null) {
            return;
        }
        String fullPathName = PlayerInfo.sFullPathName;
        Uri audioUri = CommonUtils.getUriFromFullPathName(getActivity(), fullPathName);
        if (audioUri == null) {
            VRLog.e(TAG, "null == audioUri");
            return;
        }
        long audioId = ContentUris.parseId(audioUri);
        long position = IVRPlayServiceUtils.position();

        if (mBookmarkHeader != null && mBookmarkHeader.getBookmarksCount(fullPathName,
                VRFileDbUtils.getMimeType(getActivity(), fullPathName)) >= MAX_BOOKMARKS) {
            VRAccessUtils.toastMsg(getActivity(), String.format(
                    getString(R.string.sp_not_allowed_bookmarks_NORMAL), MAX_BOOKMARKS));
            return;
        }
        if (VRBookmarkDB.bookmarkPositionExists(getActivity(), audioId, position)) {
            VRAccessUtils.toastMsg(getActivity(), getString(R.string.sp_already_bookmark_popup));
            return;
        }

        String bookmarkName = getString(R.string.sp_bookmark_NORMAL);
        if (VRBookmarkDB.insertBookmarkDB(getActivity(), audioId, bookmarkName, position) == null) {
            VRLog.w(TAG, "Bookmark insert DB fail.");
            return;
        }
        if (mBookmarkHeader != null) {
            if (!mBookmarkHeader.isThreadAlive()) {
                mBookmarkHeader.init();
            }
            mBookmarkHeader.addBookmarkToHeader(getActivity(), fullPathName, bookmarkName, position);
        }
        VRGlbBookmark.setCurrentBookmarkPosition(position);
        ((VRListPlayActivity) getActivity()).notifyListAdapter();
    }

    /**
     * The list opens the trimmer for this file (8/8007); the trimmer closes this panel.
     */
    private void execTrim() {
        VRListFragment lf = (VRListFragment) getFragmentManager().findFragmentById(R.id.list_container);
        if (lf == null || PlayerInfo.sFullPathName == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FullPath_Name", PlayerInfo.sFullPathName);
        VRHandlerUtils.sendCommandMsg(lf.mCmdHandler, 8, 8007, 0, bundle);
    }

    /**
     * On the recorder's play screen (run mode 1) the file is attached and returned (6006).
     * Otherwise the recorder is asked to open its play screen for the file (6005), which knows
     * where the attachment goes.
     */
    private void execAttach() {
        String fullPathName = PlayerInfo.sFullPathName;
        if (fullPathName == null) {
            return;
        }
        if (IVRPlayServiceUtils.isPlayActive()) {
            IVRPlayServiceUtils.stop(0);
        }
        if (1 == mRunMode) {
            Uri uri = VRFileDB.doAttach(getActivity(), fullPathName, PlayerInfo.sEnterMode,
                    PlayerInfo.sMessageFilePath, PlayerInfo.sMessageFileName);
            getActivity().setResult(6006, (uri != null) ? new Intent().setData(uri) : null);
        } else {
            Intent intent = new Intent();
            intent.putExtra("fullpathname", fullPathName);
            getActivity().setResult(6005, intent);
        }
        getActivity().finish();
    }

    // ------------------------------------------------------------------ state and views

    private boolean isPlayerShown() {
        return getActivity() != null && PlayerInfo.sFullPathName != null
                && getActivity().findViewById(R.id.play_container).getVisibility() == View.VISIBLE;
    }

    private void showPlayerPanel() {
        View container = getActivity().findViewById(R.id.play_container);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            mPlayButton.requestFocus();
        }
    }

    /**
     * Brings the panel, PlayerInfo and the list's play state in line with the service, and keeps
     * the progress refresh running while playing.
     */
    private void refreshUI() {
        if (getActivity() == null || mPlayerView == null) {
            return;
        }
        mCmdHandler.removeMessages(4);
        PlayerInfo.sServiceStatus = IVRPlayServiceUtils.getServiceStatus();
        if (!isPlayerShown()) {
            return;
        }

        VRGlobals.setPlayState(PlayerInfo.sServiceStatus);
        ((VRListPlayActivity) getActivity()).notifyListAdapter();

        mFileNameText.setText(PlayerInfo.sFileName);

        DrawableCache playerDrawableCache = DrawableCache.getPlayerDrawables(getActivity());
        if (4 == PlayerInfo.sServiceStatus) {
            mPlayButton.setImageDrawable(playerDrawableCache.getPausePlayerDrawable());
            mPlayButton.setContentDescription(getString(R.string.pause));
        } else {
            mPlayButton.setImageDrawable(playerDrawableCache.getPlayPlayerDrawable());
            mPlayButton.setContentDescription(getString(R.string.play));
        }
        boolean isActive = VRActiveStatus.isPlayActive(PlayerInfo.sServiceStatus);
        mStopButton.setEnabled(isActive);
        mBookmarkButton.setEnabled(isActive);
        mTrimButton.setVisibility(VRConfig.SUPPORT_TRIM ? View.VISIBLE : View.GONE);

        if (2 == PlayerInfo.sEnterMode) {
            mSendButton.setVisibility(View.VISIBLE);
            mSendButton.setImageDrawable(playerDrawableCache.getSendPlayerDrawable());
            mSendButton.setContentDescription(getString(R.string.player_send));
        } else if (VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)) {
            mSendButton.setVisibility(View.VISIBLE);
            mSendButton.setImageDrawable(playerDrawableCache.getAttachPlayerDrawable());
            mSendButton.setContentDescription(getString(R.string.player_attach));
        } else {
            mSendButton.setVisibility(View.GONE);
        }

        mSpeedButton.setText("x" + String.format(getString(R.string.speed_value),
                PLAY_SPEEDS[getSpeedIndex()]));

        refreshProgress();
    }

    private void refreshProgress() {
        long durationMills = Math.max(PlayerInfo.sDurationMills, 0L);
        long positionMills = 0L;
        if (VRActiveStatus.isPlayActive(PlayerInfo.sServiceStatus)) {
            PlayerInfo.sCurrentPositionPercent = IVRPlayServiceUtils.positionPercent();
            positionMills = IVRPlayServiceUtils.position();
            mSeekBar.setProgress((int) PlayerInfo.sCurrentPositionPercent);
        } else {
            PlayerInfo.sCurrentPositionPercent = mSeekBar.getProgress();
            positionMills = durationMills * mSeekBar.getProgress() / 100L;
        }
        mCurrentTimeText.setText(VRTimerUtils.getTimerFormatMills(getActivity(), positionMills, false, false));
        mDurationText.setText(VRTimerUtils.getTimerFormatMills(getActivity(), durationMills, false, false));

        if (4 == PlayerInfo.sServiceStatus) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4003, 0, PROGRESS_REFRESH_INTERVAL);
        }
    }

    // ------------------------------------------------------------------ commands

    /**
     * Commands of the activity (service callbacks 7 and 1) and of this fragment's helpers (2, 6)
     * and progress refresh (4). Returns false for other families.
     */
    public boolean commandProcessing(int what, int arg1, int arg2) {
        VRLog.i(TAG, "-- commandProcessing(" + what + ", " + arg1 + ", " + arg2 + ") START --");
        switch (what) {
            case 1:
                errorCommandProcessing(arg1, arg2);
                break;
            case 2:
                buttonCommandProcessing(arg1, arg2);
                break;
            case 4:
                if (4003 == arg1 && isPlayerShown()) {
                    refreshProgress();
                }
                break;
            case 6:
                resultCommandProcessing(arg1, arg2);
                break;
            case 7:
                serviceCommandProcessing(arg1, arg2);
                break;
            default:
                VRLog.e(TAG, "undefined command");
                return false;
        }
        return true;
    }

    /**
     * Media buttons (2003 play/pause, 2005 stop, value = position percent) and the USB storage
     * cancel (2009, value = exit mode).
     */
    private void buttonCommandProcessing(int button, int value) {
        switch (button) {
            case 2003:
                if (isPlayerShown()) {
                    playPause(value);
                }
                break;
            case 2005:
                stopPlaying(0);
                break;
            case 2009:
                if (IVRPlayServiceUtils.isPlayActive()) {
                    IVRPlayServiceUtils.cancel(value);
                }
                refreshUI();
                break;
            default:
                break;
        }
    }

    /**
     * 6001: the error dialog is closed or the file is gone; 6003: leave to the recorder through
     * the list (value = resource id).
     */
    private void resultCommandProcessing(int result, int value) {
        switch (result) {
            case 6001:
                closePlayControl();
                break;
            case 6003:
                sendToList(6, 6003, value);
                break;
            default:
                break;
        }
    }

    private void serviceCommandProcessing(int index, int value) {
        switch (index) {
            case 7001: // service status
                if (1 == value && isPlayerShown()) {
                    mVRPlayerDialogs.showVRServiceErrorDialog();
                }
                refreshUI();
                break;
            case 7003: // playback complete
                mSeekBar.setProgress(0);
                refreshUI();
                break;
            case 7005: // mount status
                handleMountStatusChange();
                break;
            case 7008: // exit
                sendToList(6, 6003, value);
                break;
            default:
                break;
        }
    }

    private void errorCommandProcessing(int index, int value) {
        // 1008: the speed could not be applied; the normal speed is restored.
        if (1008 == index) {
            VRUtils.setSpeedPreference(getActivity(), 0);
            IVRPlayServiceUtils.setPlaySpeed(PLAY_SPEEDS[0]);
            refreshUI();
        }
    }

    /**
     * When the storage of the shown file goes away, the reason is shown and the panel closes on
     * dismiss (6001).
     */
    private void handleMountStatusChange() {
        PlayerInfo.sMountStatus = IVRPlayServiceUtils.getMountStatus(PlayerInfo.sMountStatus);
        if (isPlayerShown() && !VRFileNameUtils.doesFileExist(PlayerInfo.sFullPathName)) {
            PlayerInfo.sErrorUiMessage = VRStorageStatus.analysisMountStatus(getActivity(),
                    PlayerInfo.sMountStatus);
            if (PlayerInfo.sErrorUiMessage != null && PlayerInfo.sErrorUiMessage.length() > 0) {
                mVRPlayerDialogs.showErrorDialog(PlayerInfo.sErrorUiMessage);
            } else {
                closePlayControl();
            }
        }
    }

    private void sendToList(int what, int arg1, int arg2) {
        VRListFragment lf = (VRListFragment) getFragmentManager().findFragmentById(R.id.list_container);
        if (lf != null) {
            VRHandlerUtils.sendCommandMsg(lf.mCmdHandler, what, arg1, arg2);
        }
    }

    private Handler mCmdHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (commandProcessing(msg.what, msg.arg1, msg.arg2) == false) {
                VRLog.e(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };
}

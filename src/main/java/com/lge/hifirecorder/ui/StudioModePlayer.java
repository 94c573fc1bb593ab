/*
 * Plays a backing "MR" audio track through a MediaEditor while the recorder service records, and
 * keeps its title, progress bar and lyrics panel in step with it. The constructor registers
 * mServiceCmdHandler with the activity transporter. Service messages then pass through
 * commandProcessing, serviceCommandProcessing and studoModeMRPlayerController, which start, pause
 * or stop playback according to the service status. initStudioMode must run first because it binds
 * every view, resolves the track path and builds the editor. The editor's info and error listeners
 * move the progress bar and release the editor when playback ends or its server dies.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.Lyrics;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.media.MediaEditor;
import com.lge.utils.VRLog;

import java.io.IOException;

public class StudioModePlayer implements View.OnClickListener {
    private static final String TAG = "VRStudioMode";

    private IActivityTransporter mActivityTransporter;
    private Activity mContext;
    private MediaEditor mMediaEditor;
    private LinearLayout mLyricsBtnLayout;
    /**
     * Set true when the editor reports playback finished (202), and cleared by stopMediaPlayer and
     * by handleStudioMode with a non-null Uri. While it is true, startMediaPlayer builds an editor
     * but does not call play.
     */
    private boolean mIsFinished = false;
    private Uri mLocalUri;
    private FrameLayout mMRLyricsLayout;
    /**
     * Read from getDuration(mItemId) and used as the progress bar maximum. It stays at its
     * previous value if initialisation throws before that call.
     */
    private long mFileDuration = 0;
    private TextView mMRFileName;
    private ProgressBar mMRProgressBar;
    private TextView mMRLyricsText;
    private ImageButton mMRLyricsButton;
    private LinearLayout mPlayerLayout;
    private String mMRAudioFilename;
    private String mMRAudioFilePath;
    private int mItemId = -1;

    /**
     * The handler is registered here, so service commands can arrive as soon as this object
     * exists, while the views are bound only later in initStudioMode.
     */
    public StudioModePlayer(Activity context, IActivityTransporter activityTransporter, Uri localUri) {
        mContext = context;
        mActivityTransporter = activityTransporter;
        mActivityTransporter.setStudioModeHandler(mServiceCmdHandler);
        mLocalUri = localUri;
    }

    /**
     * Order matters here: handleStudioMode stores the resolved path with the transporter, and
     * updateUI reads it back in recording mode 1 before building the editor.
     */
    public void initStudioMode() {
        LinearLayout mrLayout = (LinearLayout) mContext.findViewById(R.id.mr_data);
        mMRFileName = (TextView) mrLayout.findViewById(R.id.mr_title);
        mMRProgressBar = (ProgressBar) mrLayout.findViewById(R.id.mr_progressBar);
        mMRLyricsButton = (ImageButton) mContext.findViewById(R.id.mr_lyricsButton);
        mMRLyricsButton.setOnClickListener(this);
        mMRLyricsText = (TextView) mContext.findViewById(R.id.mr_lyricstext);
        mMRLyricsLayout = (FrameLayout) mContext.findViewById(R.id.mr_lyricsview_layout);
        mLyricsBtnLayout = (LinearLayout) mContext.findViewById(R.id.mr_lyricsButton_layout);
        mPlayerLayout = (LinearLayout) mContext.findViewById(R.id.studio_player);
        mrLayout.setOnClickListener(this);
        handleStudioMode();
        updateUI();
    }


    /**
     * Builds the editor only once; while one exists, the call returns early, so switching tracks
     * needs nullifyMRPlayer first, as updateAudioPath does. The background track comes from
     * mMRAudioFilePath, so that field must be filled before this runs. Any exception is logged and
     * swallowed, so callers get no sign of failure.
     */
    private void initMediaPlayer(Uri uriPath) {
        if (null != mMediaEditor) {
            VRLog.d(TAG, "mMediaEditor is not null.");
            return;
        }
        VRLog.d(TAG, "MediaEditor Init for studio recording");
        try {
            mMediaEditor = MediaEditor.getInstance();
            mMediaEditor.setBGM(mMRAudioFilePath);
            mMediaEditor.setOnInfoListener(mEditorInfoListener);
            mMediaEditor.setOnErrorListener(mMediaEditorErrorListener);
            mFileDuration = mMediaEditor.getDuration(mItemId);
            mMRProgressBar.setProgress(0);
            // Playback-time events (204) set progress on the same scale, so the bar is full when
            // their extra value equals this duration.
            mMRProgressBar.setMax((int) mFileDuration);
        } catch (Exception e) {
            VRLog.d(TAG, "StudioMode - io not found at provided uri " + e.getMessage());
            e.printStackTrace();
        }
        VRLog.d(TAG, "MediaEditor Init for studio recording @ " + mMediaEditor);
    }

    /**
     * The title is refreshed from any name already derived. Mode 2 builds the editor and hides the
     * lyrics button. Mode 1 rereads the path from the transporter, prefers the local Uri, and
     * shows the lyrics button. Any other mode only sets the title.
     */
    public void updateUI() {
        if (mMRAudioFilename != null) {
            mMRFileName.setText(mMRAudioFilename);
        }
        if (mActivityTransporter.getRecordingMode() == 2) {
            initMediaPlayer(Uri.parse(mActivityTransporter.getStudioMRFullPathName()));
            mLyricsBtnLayout.setVisibility(View.GONE);
        } else if (mActivityTransporter.getRecordingMode() == 1) {
            mMRAudioFilePath = mActivityTransporter.getStudioMRAudioFilePath();
            if (mLocalUri != null) {
                initMediaPlayer(mLocalUri);
            }
            else if (mMRAudioFilePath != null) {
                // For "/music/song.flac", lastIndexOf gives 6, so the name is "song.flac". A path
                // with no slash gives -1 + 1 = 0, which keeps the whole string.
                mMRAudioFilename = mMRAudioFilePath.substring(mMRAudioFilePath.lastIndexOf('/')+1);
                mMRFileName.setText(mMRAudioFilename);
                initMediaPlayer(Uri.parse(mMRAudioFilePath));
            }
            mLyricsBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is cleared first, so a Uri that cannot be resolved leaves null rather than a stale
     * track. With a null Uri, the path stays null and mIsFinished is untouched.
     */
    public void handleStudioMode() {
        mMRAudioFilePath = null;
        if (mLocalUri != null) {
            mMRAudioFilePath = VRFileDbUtils.getAudioFilepathFromUri(mContext, mLocalUri);
            if (mMRAudioFilePath != null) {
                mActivityTransporter.setStudioMRAudioFilePath(mMRAudioFilePath);
                mMRAudioFilename = mMRAudioFilePath.substring(mMRAudioFilePath.lastIndexOf('/')+1);
                mMRFileName.setText(mMRAudioFilename);
            }
            mIsFinished = false;
        }
    }

    /* MEDIA EDITOR listeners*/
    MediaEditor.OnInfoListener mEditorInfoListener = new MediaEditor.OnInfoListener() {
        @Override
        public void onInfo(MediaEditor mr, int what, int extra) {
            // Info codes are compared as raw numbers; the inline comments name them.
            switch (what) {
                case 201: // player started
                    VRLog.i(TAG, "MR player started" + extra);
                    // Do Nothing
                    break;
                case 202: // player finished
                    VRLog.d(TAG, "MR file finished playback" + extra);
                    // On finish, the bar is filled to the full duration rather than the last
                    // reported time. The editor is then released, so a later start creates a new
                    // one but skips play because mIsFinished is now true.
                    mMRProgressBar.setProgress((int) mFileDuration);
                    mIsFinished = true;
                    nullifyMRPlayer();
                    break;
                case 204: // playback time
                    VRLog.d(TAG, "MR file time playback" + extra);
                    mMRProgressBar.setProgress(extra);
                    break;
                case 208: // rendering start time
                    VRLog.d(TAG, "MR Rendering time "+ extra);
                    // The rendering start time goes into a static field on VRConstants, where
                    // other code can read it.
                    VRConstants.sEditorModeAudioRenderingStart = extra;
                    break;
                case 203: // editor status changed
                    VRLog.d(TAG, "Media Editor status changed" + extra);
                    break;
                default:
                    VRLog.d(TAG, " Extra " + what + " Data" + extra);
                    break;
            };
        }
    };

    MediaEditor.OnErrorListener mMediaEditorErrorListener = new MediaEditor.OnErrorListener() {
        @Override
        public void onError(MediaEditor mr, int what, int extra) {
            // Only code 100 releases the editor; every other error is logged and the editor is
            // kept.
            switch (what) {
                case 100: // server died
                    VRLog.e(TAG, "onError(MEDIA_EDITOR_ERROR_SERVER_DIED, " + extra + ")");
                    nullifyMRPlayer();
                    break;
                default:
                    VRLog.e(TAG, "onError(DEFAULT, " + extra + ")");
                    break;
            }
        }
    };

    /**
     * Only command 7 is handled. Any other value returns false, and the handler then passes the
     * message to the base Handler.
     */
    private boolean commandProcessing(int cmd, int arg0, int arg1) {
        VRLog.i(TAG, "-- commandProcessing(" + cmd + ", " + arg0 + ", " + arg1 + ") START --");
        boolean val = true;
        switch (cmd) {
            case 7: // command from service
                serviceCommandProcessing(arg0, arg1);
                break;
            default:
                val = false;
                VRLog.e(TAG, "undefined command");
                break;
        }
        return val;
    }

    /**
     * Code 7017 stops and releases the editor but, unlike stopMediaPlayer, leaves the lyrics panel
     * and progress bar as they are. Unknown codes are ignored.
     */
    private void serviceCommandProcessing(int arg0, int arg1) {
        switch (arg0) {
            case 7001: // service status
                studoModeMRPlayerController(arg1);
                break;
            case 7017: // hide
                stopMRMediaPlayer();
                break;
            case 7018: // nullify MR player
                nullifyMRPlayer();
                break;
            default:
                break;
        }
    }

    /**
     * Statuses 2, 7 and 8 do a full stop: the lyrics are hidden and progress goes back to 0.
     * Status 3 starts playback only in recording mode 1 when the service was not entered in attach
     * mode, so status 3 with mode 2 does nothing. Status 5 pauses.
     */
    private void studoModeMRPlayerController(int arg1) {
        switch (arg1) {
            case 2:
            case 7:
            case 8:
                VRLog.d(TAG, "Stopping due to code: " + arg1);
                stopMediaPlayer();
                break;
            case 3: {
                VRLog.d(TAG, "Service status RECORDING");
                if(!VRCheckUtils.isAttachMode(IVRRecordServiceUtils.getEnterMode()) &&
                        mActivityTransporter.getRecordingMode()==1){
                    startMediaPlayer();
                }
            }
                break;
            case 5:
                VRLog.d(TAG, "Service status RECORD_PAUSE");
                pauseMediaPlayer();
                break;
            default:
                break;
        }
    }

    /* Service command handler */
    public Handler mServiceCmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VRLog.i(TAG, "-- handlMessage() START --");
            // msg.what is the command, and arg1 and arg2 carry the sub-command and the status
            // value.
            if (false == commandProcessing(msg.what, msg.arg1, msg.arg2)) {
                VRLog.i(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Handles clicks on the MR track area and the lyrics button.
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the activity is resumed.
        if (mContext.isResumed()) {
            switch (v.getId()) {
                case R.id.mr_data:
                    // The track can be changed only while no recording is active. The lyrics panel
                    // is closed first, then the request goes to the recorder command handler.
                    if (!IVRRecordServiceUtils.isRecordActive()) {
                        hideLyrics();
                        VRLog.d(TAG, "Can change track, not in record");
                        VRHandlerUtils.sendCommandMsg(
                                mActivityTransporter.getRecorderCommandHandler(),
                                2,
                                2011,
                                0);
                    }
                    break;
                case R.id.mr_lyricsButton:
                    showLyrics();
                    break;
                default:
                    VRLog.e(TAG, "unknown button id");
                    break;
            }
        }
    }

    //Multi line lyrics on GUI
    private void showLyrics() {
        String txt = getLyrics();
        CharSequence lyricsText = txt;
        if (txt != null && txt.length() >= 20) {
            if (mMRLyricsLayout.getVisibility() == View.GONE) {
                mMRLyricsLayout.setVisibility(View.VISIBLE);
                // Text is parsed as HTML only when "<br>" splits it into two or more pieces.
                // "a<br>b" gives 2 and is rendered with a line break, while "a<br>" gives 1
                // because split drops trailing empty strings, so it is shown raw.
                if (txt.split("<br>").length > 1) {
                    lyricsText = Html.fromHtml(txt, 0);
                }
                mMRLyricsText.setText(lyricsText);

                mLyricsBtnLayout.setBackground(mContext.getDrawable(R.drawable.lyrics_button_bg_circle_pressed));
                mMRLyricsButton.setImageDrawable(mContext.getDrawable(R.drawable.svg_ic_s_hifi_caption_pressed));
                mPlayerLayout.setBackground(mContext.getDrawable(R.drawable.round_background_top));
            } else {
                mMRLyricsLayout.setVisibility(View.GONE);
                mLyricsBtnLayout.setBackground(mContext.getDrawable(R.drawable.lyrics_button_bg_circle));
                mMRLyricsButton.setImageDrawable(mContext.getDrawable(R.drawable.svg_ic_s_hifi_caption));
                mPlayerLayout.setBackground(mContext.getDrawable(R.drawable.round_background_full));
            }
        } else {
            VRAccessUtils.toastMsg(mContext, R.string.sp_No_lyrics_available_NORMAL);
        }
    }

    /**
     * The button visuals are reset even when the panel was already hidden.
     */
    private void hideLyrics() {
        if (mMRLyricsLayout != null && mMRLyricsLayout.getVisibility() == View.VISIBLE) {
            mMRLyricsLayout.setVisibility(View.GONE);
        }
        mLyricsBtnLayout.setBackground(mContext.getDrawable(R.drawable.lyrics_button_bg_circle));
        mMRLyricsButton.setImageDrawable(mContext.getDrawable(R.drawable.svg_ic_s_hifi_caption));
    }

    /**
     * FLAC and Vorbis files are read with MediaExtractor from the first track's "unsynced-lyrics"
     * key. Other types go through Lyrics. Any exception is logged, and the method returns null.
     */
    private String getLyrics() {
        String lyrics = null;
        if (mMRAudioFilePath != null) {
            Lyrics lyr = null;
            String mimeType = null;
            try {
                mimeType = VRFileDbUtils.getMimeType(mContext, mMRAudioFilePath);
                if (("audio/flac".equals(mimeType)) || ("audio/vorbis".equals(mimeType))) {
                    MediaExtractor ext = new MediaExtractor();
                    ext.setDataSource(mMRAudioFilePath);
                    MediaFormat format = ext.getTrackFormat(0);
                    lyrics = format.getString("unsynced-lyrics");

                } else {
                    lyr = new Lyrics(mMRAudioFilePath);
                    if(null != lyr){
                        lyrics = lyr.getLyricsText();
                    }
                }
                if (lyrics != null) {
                    // Each "\n\r" pair becomes a single "\n", so lines are not double-spaced.
                    return lyrics.replace("\n\r", "\n");
                }
            } catch (IOException e) {
                VRLog.e(TAG, "io error " + e.toString());
            } catch (Exception e) {
                VRLog.e(TAG, "Exception " + e.toString());
            }
        }
        VRLog.d(TAG, "No lyrics found");
        return lyrics;
    }

    /* Media Player functionalities */
    public void stopMediaPlayer() {
        try {
            mIsFinished = false;
            stopMRMediaPlayer();
            hideLyrics();
            if (mMRProgressBar != null) {
                mMRProgressBar.setProgress(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no editor; otherwise it stops the editor and then resets and
     * releases it.
     */
    public void stopMRMediaPlayer() {
        VRLog.d(TAG, "Player stop requested @ " + mMediaEditor);
        if (null != mMediaEditor) {
            mMediaEditor.stop();
            nullifyMRPlayer();
        }
    }

    public boolean isMRMediaPlayerPlaying() {
        boolean val = false;
        VRLog.d(TAG, "isMRMediaPlayerPlaying @ " + mMediaEditor);
        if (null != mMediaEditor) {
            val = mMediaEditor.isPlaying();
        }
        return val;
    }

    public void pauseMediaPlayer() {
        VRLog.d(TAG, "Player pause requested @ " + mMediaEditor);
        // Pausing is skipped unless the editor exists and is playing.
        if (null != mMediaEditor && mMediaEditor.isPlaying()) {
            mMediaEditor.pause();
        }
    }

    public void startMediaPlayer() {
        VRLog.d(TAG, "Player start requested" + mMediaEditor);
        // The editor is created lazily when a start arrives after a release.
        if (null == mMediaEditor) {
            initMediaPlayer(mLocalUri);
        }
        if(!mIsFinished){
            mMediaEditor.play();
        }
    }

    /**
     * Resets before releasing. Once the field is null, later calls only log.
     */
    protected void nullifyMRPlayer() {
        if (null != mMediaEditor) {
            VRLog.d(TAG, "sMRMediaPlayer is released @ " + mMediaEditor);
            mMediaEditor.reset();
            mMediaEditor.release();
            mMediaEditor = null;
        }
        VRLog.d(TAG, "sMRMediaPlayer is released @ " + mMediaEditor);
    }

    /**
     * The new path is resolved first and the old editor released, so initMediaPlayer builds a new
     * editor with the new track instead of returning early with the old one.
     */
    public void updateAudioPath(Uri localUri){
        mLocalUri = localUri;
        handleStudioMode();
        nullifyMRPlayer();
        initMediaPlayer(mLocalUri);
    }
}

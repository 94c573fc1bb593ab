/*
 * Hosts the recorded-files screen: a list fragment from the layout plus a player fragment and,
 * when trimming is supported, a trimmer fragment added in code, all sharing one bookmark header.
 * onCreate reads the launch intent, gates on the EULA and storage permissions, and builds the
 * fragments. Each onResume posts serviceRunnable, which starts VRService and binds its remote and
 * play interfaces; each onPause unbinds them. Remote callbacks arrive on a binder thread and are
 * moved to the UI thread by mCmdHandler before reaching the fragments. A media content observer
 * tells every live fragment when stored data changes.
 */
package com.lge.hifirecorder;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.hifirecorder.bookmarkdb.BookmarkClutterHandler;
import com.lge.hifirecorder.bookmarkdb.BookmarkHeader;
import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.lang.ref.WeakReference;

/**
 * Implements DualWindowListener so the display manager can call onNewLaunchListener when the app
 * is launched again.
 */
@SuppressWarnings("boxing")
public class VRListPlayActivity extends Activity implements DualWindowListener {
    private static final String TAG = "VRListPlayActivity";

    /**
     * The list fragment is inflated from the layout, while the player and trimmer are added by
     * transaction in onCreate; all three are set to null in onDestroy.
     */
    private VRListFragment mListFragment;
    private VRPlayerFragment mPlayerFragment;
    /**
     * Created only when VRConfig.SUPPORT_TRIM is set, so most uses first check that flag.
     */
    private VRTrimmerFragment mTrimmerFragment;

    /**
     * Set by mRemoteConnection once connected and cleared on disconnect or in onDestroy; the
     * callback is unregistered only while it is non-null.
     */
    private IVRRemoteService mVRRemote = null;

    /**
     * Defaults to 1 and is replaced by the "entermode" extra in checkIntent before the fragments
     * receive it.
     */
    private int mEnterMode = 1;
    /**
     * A trim request is the EXTRA_STREAM uri together with a positive file-size limit; without
     * both, the play service connection takes the normal player path.
     */
    private Uri mTrimUri = null;
    private long mTrimLimitFileSize;
    private long mTrimLimitDuration;
    private RecorderResizeEventUpdate mEventUpdate;
    /**
     * Set when onCreate starts the EULA request so onResume does not ask again, and cleared when
     * that result returns in onActivityResult.
     */
    private boolean isEulaShowing = false;

    private BookmarkHeader mBookmarkHeader = null;
    /**
     * The helper holds only a weak reference to mBookmarkHeader, so this field is what keeps the
     * header alive.
     */
    BookmarkHeader.ListBookmarkHeaderHelper mListBookmarkHeaderHelper;

    /**
     * True from the remote connection's onServiceConnected until stopVRService unbinds.
     */
    boolean isServiceStarted = false;
    
    /**
     * Checked before the trim-file check and passed to VRService in the start intent.
     */
    private final String[] UI_REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    
    private boolean mIsShortCutLaunch  = false;
    /**
     * 0 means no id was supplied; the value is reused for every
     * VRDualDisplayManager.registerListener call.
     */
    private int mAppID = 0;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        VRLog.v( TAG, "-- onCreate() --" );
        super.onCreate( savedInstanceState );
        mEventUpdate = new RecorderResizeEventUpdate( this );
        // Reports the current freeform and multi-window state to the resize listener before any
        // layout is set.
        mEventUpdate.notifyUiReSizeAttachEvent( 200, VRConfig.isFreeformMode( this ),
                false, false,
               VRConfig.isMultiWindowStackID( new Configuration( getResources().getConfiguration() ) ) );

        // Resizing for the keyboard is turned off only in full-screen mode; freeform and
        // multi-window keep the default soft-input behaviour.
        if (!VRUtils.isFreeformOrMultiWindowMode(this)) {
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
        }
        boolean isFromCallLog = false;
        if (getIntent() != null) {
            // Launches marked "voicecall" skip the EULA gate here, in onResume and in
            // serviceRunnable.
            isFromCallLog = getIntent().getBooleanExtra("voicecall", false);
            mAppID = getIntent().getIntExtra("appID" , 0);
            if(mAppID == 0) { // no app id was passed in, so allocate a new one
                mAppID = VRDualDisplayManager.fetchNewAppID();
            }
        }
        // Registered again from onPrepareOptionsMenu and onConfigurationChanged, so the current
        // display id is refreshed.
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
        // On a fresh start the EULA comes first; permissions are requested here only once it is
        // agreed or for call launches, otherwise onActivityResult requests them after acceptance.
        if (savedInstanceState == null) {
            if (!isFromCallLog && !EulaUtils.isEulaAgreed(this)) {
                isEulaShowing = true;
                EulaUtils.requestEulaIfNeeded(this);
            } else {
                RequestPermissionsHelper.requestPermissionsIfNeeded(this,
                        UI_REQUIRED_PERMISSIONS, new VRUIProvider());
            }
        } else {
            // On recreation without storage permissions the activity finishes, but the rest of
            // onCreate still runs because finish() does not return early.
            if( !RequestPermissionsHelper.hasPermissions(this, UI_REQUIRED_PERMISSIONS) ) {
                VRLog.v(TAG, "-- onCreate savedInstanceState() -- not null");
                FragmentTransaction fts = getFragmentManager().beginTransaction();
                fts.remove(mListFragment);
                fts.remove(mPlayerFragment);
                finish();
            }
        }
        // Records the UI thread's hash code for the logger.
        VRLog.setUiThreadHashCode( Thread.currentThread().hashCode() );
        if ( getResources() != null ) {
            setRequestedOrientation( getResources().getInteger( R.integer.manifest_screen_orientation_config ) );
        }
        Intent intent = getIntent();
        // Launches from the record screen or options menu reset the file filter preference to 0;
        // checkIntent repeats this reset.
        if ( intent != null && intent.getBooleanExtra( "isRecordOrOptionMenu", false ) ) {
            VRListUtils.updateFileFilterPref( getApplicationContext(), 0 );
        }
        // Publishes the call-launch flag and config constants before the layout inflates the list
        // fragment.
        doFileListConfig();
        setContentView( R.layout.list_player_container );
        VRConfig.initializeMMSProperty( this );
        getActionBar().setDisplayShowHomeEnabled( false );
        // Message 0 turns the action bar title into a scrolling marquee.
        mTitleBarMarqueeHandler.sendEmptyMessage( 0 );
        setTitle( getString( R.string.sp_recorded_files_NORMAL ) );
        FragmentManager fm = getFragmentManager();
        mListFragment = (VRListFragment)fm.findFragmentById( R.id.list_container );
        FragmentTransaction ft = fm.beginTransaction();
        mPlayerFragment = new VRPlayerFragment();
        ft.replace( R.id.play_container, mPlayerFragment, "PLAY" );
        if ( VRConfig.SUPPORT_TRIM ) {
            mTrimmerFragment = new VRTrimmerFragment();
            ft.replace( R.id.trim_container, mTrimmerFragment, "TRIM" );
        }
        ft.commit();
        // Must run before the setEnterMode calls below so the fragments get the intent's enter
        // mode rather than the default 1.
        if (intent != null) {
            checkIntent(intent);
        }
        mBookmarkHeader = new BookmarkHeader();
        mListBookmarkHeaderHelper  = new BookmarkHeader.ListBookmarkHeaderHelper(new WeakReference<BookmarkHeader>(mBookmarkHeader));
        mListFragment.setEnterMode( mEnterMode );
        mPlayerFragment.setEnterMode( mEnterMode );
        mListFragment.setBookmarkHeaderData(mBookmarkHeader, mListBookmarkHeaderHelper);
        mPlayerFragment.setBookmarkHeader(mBookmarkHeader);
        mListFragment.mVRModes.setTrimmerEnterMode( mEnterMode );
        VRAccessUtils.initailizeToast();
        // Observes MEDIA_URI and its descendants; unregistered in onDestroy.
        getContentResolver().registerContentObserver(VRConstants.MEDIA_URI, true, dataChangeObserver);
    }

    /**
     * Copies launch extras into fields and may finish the activity when the trim target cannot be
     * trimmed; the remaining steps still run after that finish().
     */
    private void checkIntent(Intent intent) {
        VRLog.d(TAG,"-- checkIntent() --");
        mIsShortCutLaunch = intent.getBooleanExtra("fromShortcut", false);
        mEnterMode = intent.getIntExtra( "entermode", 1 );
        if ( intent.getBooleanExtra( "isRecordOrOptionMenu", false ) ) {
            VRListUtils.updateFileFilterPref( getApplicationContext(), 0 );
        }

        mTrimUri = intent.getParcelableExtra( Intent.EXTRA_STREAM );
        // A long extra read with getIntExtra gives the default 0, so the long read catches it:
        // putExtra("fileSize", 300000L) yields 0 here, then 300000 below. The duration uses the
        // same two-step read.
        mTrimLimitFileSize = intent.getIntExtra( "fileSize", 0 );
        if( mTrimLimitFileSize == 0 ) {
            mTrimLimitFileSize = intent.getLongExtra( "fileSize", 0 );
        }
        mTrimLimitDuration = intent.getIntExtra( "duration", 0 );
        if( mTrimLimitDuration == 0 ) {
            mTrimLimitDuration = intent.getLongExtra( "duration", 0 );
        }

        // The trim-format check is skipped while storage permissions are missing.
        if ( mTrimUri != null && mTrimLimitFileSize > 0
                && RequestPermissionsHelper.hasPermissions(this, UI_REQUIRED_PERMISSIONS)
                && !isTrimAvailableFile( mTrimUri ) ) {
            VRLog.w( TAG, "This file can't trim." );
            VRAccessUtils.toastMsg( getApplicationContext(), R.string.sp_cannot_support_file_format_NORMAL );
            finish();
        }

        // Attach-mode launches cancel any editor save still in progress.
        if ( VRCheckUtils.isAttachMode( mEnterMode ) ) {
            discardStudioSaving( mEnterMode );
        }

        VRLog.v( TAG, "mEnterMode = " + mEnterMode );
        VRLog.v( TAG, "mTrimUri = " + mTrimUri );
        VRLog.v( TAG, "mTrimLimitFileSize = " + mTrimLimitFileSize );
        VRLog.v( TAG, "mTrimLimitDuration = " + mTrimLimitDuration );

    }

    /**
     * Stores the enter mode in VRStatus; if an editor save is running and its helper instance
     * exists, it dismisses the saving popup, cancels, shows an error toast and clears the save
     * flag. With no instance the flag stays set.
     */
    private void discardStudioSaving( final int enterMode ) {
        VRLog.i( TAG, "-- discardStudioSaving() :" + enterMode );
        VRStatus.setEnterMode( enterMode );
        VRLog.i( TAG, "-- Is Studio Saving in Progress :" + VRStatus.isSavingEditorFile() );
        if ( VRStatus.isSavingEditorFile() ) {
            VRMediaEditorHelper mediaEditorObj = VRInstances.getEditorSaveInstance();
            if (mediaEditorObj != null) {
                ( mediaEditorObj.getMediaEditorListener() ).dismissSavingPopUp();
                mediaEditorObj.cancel();
                VRAccessUtils.toastMsg( this, R.string.sp_unexpected_error );
                VRStatus.setEditorSaveFlag( false, null, null );
            }
        }
    }

    @Override
    protected void onDestroy() {
        VRLog.i( TAG, "-- onDestroy() --" );
        super.onDestroy();
        // Stops resize updates and drops the dual-display registration made in onCreate.
        mEventUpdate.removeEventUpdate();
        VRDualDisplayManager.removeListener(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove( mListFragment );
        ft.remove( mPlayerFragment );
        mListFragment = null;
        mPlayerFragment = null;
        mTrimmerFragment = null;

        if ( mVRRemote != null ) {
            mVRRemote = null;
            // The service is released here only for shortcut launches.
            if (mIsShortCutLaunch) {
                VRServiceUtilReceiver.releaseService( getApplicationContext() );
            }
            mHandler.removeCallbacks( serviceRunnable );
        }

        // Recording mode 2 falls back by earphone state: plugged (1) gives mode 1, anything else
        // gives mode 0.
        if ( RecorderInfo.sRecordingMode == 2 ) {
            RecorderInfo.sRecordingMode = ( ( RecorderInfo.sIsEarphonePlugged == 1 ) ? 1 : 0 );
        }
        DrawableCache.clearPlayerInstance();
        getContentResolver().unregisterContentObserver( dataChangeObserver );
    }

    @Override
    protected void onResume() {
        VRLog.i(TAG,"-- onResume() --");
        boolean isFromInCallUI = getIntent() != null ? getIntent().getBooleanExtra("voicecall", false) : false;
        // The EULA is checked on every resume unless the launch came from a call or onCreate
        // already started the request.
        if(!isFromInCallUI && !isEulaShowing) {
            EulaUtils.requestEulaIfNeeded(this);
        }
        super.onResume();
        // Posting with delay 0 runs the service start after onResume returns; onPause removes the
        // post if it has not run.
        mHandler.postDelayed( serviceRunnable, 0 );
        doFileListConfig();
        // Starts a fresh background thread for bookmark cleanup on every resume.
        runBookmarkClearClutter();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
        return super.onPrepareOptionsMenu(menu);
    }

    private void doFileListConfig() {
        // VRConfig.sfromCallLog is static, so the last activity to run this sets it for all
        // readers.
        if (getIntent() != null)
            VRConfig.sfromCallLog = getIntent().getBooleanExtra("voicecall", false);
        VRConfig.initializeConfigConstant( getApplicationContext() );
    }

    @Override
    protected void onStart() {
        super.onStart();
        VRLog.i(TAG,"-- onStart() --");
    }

    @Override
    protected void onStop() {
        VRLog.i(TAG,"-- onStop() --");
        super.onStop();
    }

    @Override
    protected void onPause() {
        VRLog.i(TAG,"-- onPause() --");
        super.onPause();
        // Unbinding on every pause pairs with the start posted in onResume.
        stopVRService();
        // Remote control is switched off only when no playback is active.
        if( !IVRPlayServiceUtils.isPlayActive() ) {
            IVRPlayServiceUtils.setRemoteControl( false );
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        VRLog.i( TAG, "-- onConfigurationChanged() --" );
        super.onConfigurationChanged( newConfig );
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
        Window window = getWindow();
        // Reapplies the theme's window background so it matches the resources of the new
        // configuration.
        Drawable background = obtainStyledAttributes( new int[]{
                android.R.attr.windowBackground } ).getDrawable(0);
        if ( ( window != null ) && ( background != null ) ) {
            window.setBackgroundDrawable( background );
        }
        // The marquee is reapplied after 1000 ms, giving the action bar time to rebuild its title
        // view.
        mTitleBarMarqueeHandler.sendEmptyMessageDelayed( 0, 1000L );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Key-down goes only to the list fragment, and only while the file list is visible.
        if ( findViewById( R.id.file_list ).getVisibility() == View.VISIBLE ) {
            if ( mListFragment.onKeyDown( keyCode, event ) ) {
                return true;
            }
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        VRLog.i( TAG, "-- keyUp() --" );
        // Key-up goes to the visible pane in priority order: player, then trimmer when supported,
        // otherwise the list.
        if ( findViewById( R.id.play_container ).getVisibility() == View.VISIBLE ) {
            if ( mPlayerFragment.onKeyUp( keyCode, event ) ) {
                return true;
            }
        }
        else if ( VRConfig.SUPPORT_TRIM && findViewById( R.id.trim_container ).getVisibility() == View.VISIBLE ) {
            if ( mTrimmerFragment.onKeyUp( keyCode, event ) ) {
                return true;
            }
        }
        else {
            if ( mListFragment.onKeyUp( keyCode, event ) ) {
                return true;
            }
        }

        return super.onKeyUp( keyCode, event );
    }

    @Override
    public void onContextMenuClosed( Menu menu ) {
        VRLog.i( TAG, "onContextMenuClosed() START : mContextMenu = null" );
        super.onContextMenuClosed( menu );
        // Clears the list's context-menu reference and the global context flag, so neither points
        // at a closed menu.
        mListFragment.mVRListContextMenuHandler.mContextMenu = null;
        VRGlobals.sisContext = false;
    }

    /**
     * Binder calls arrive on a binder thread, so commands are forwarded through mCmdHandler
     * instead of touching fragments here.
     */
    private IVRRemoteServiceCallback mCallback = new IVRRemoteServiceCallback.Stub() {
        @Override
        public void callbackCommand( int cmd, int arg1, int arg2 ) throws RemoteException {
            VRLog.i( TAG, "-- callbackCommand() START --" );
            if ( mCmdHandler != null ) {
                VRHandlerUtils.sendCommandMsg( mCmdHandler, cmd, arg1, arg2 );
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so its messages run on the UI
     * looper.
     */
    private Handler mCmdHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            VRLog.i( TAG, "-- handlMessage() START --" );

            if ( mPlayerFragment != null ) {
                // The player sees every command; ones it does not handle go to the base
                // handleMessage, which does nothing.
                if ( !mPlayerFragment.commandProcessing( msg.what, msg.arg1, msg.arg2 ) ) {
                    VRLog.e( TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)" );
                    super.handleMessage( msg );
                }
            }

            // The trimmer also receives each command while its container is visible, so a command
            // can reach both fragments.
            if( VRConfig.SUPPORT_TRIM ) {
                if ( mTrimmerFragment != null
                        && ( findViewById( R.id.trim_container ).getVisibility() == View.VISIBLE ) ) {
                    mTrimmerFragment.commandProcessing( msg );
                }
            }
        }
    };

    /**
     * Starting VRService keeps it running apart from the bindings. The two interfaces are bound by
     * action name inside the app's own package, and the bound flag is set only after both bind
     * calls return. An exception here is caught by serviceRunnable, which retries.
     */
    private void startVRService() {
        VRLog.i( TAG, "-- startService() START --" );
        Intent intent = new Intent( this, VRService.class );
        intent.setPackage("com.lge.hifirecorder");
        intent.putExtra("com.lge.hifirecorder.uiRequiredPermissions", UI_REQUIRED_PERMISSIONS);
        startService( intent );

        Intent intentRemote = new Intent( IVRRemoteService.class.getName() );
        intentRemote.setPackage("com.lge.hifirecorder");
        bindService( intentRemote, mRemoteConnection, Context.BIND_AUTO_CREATE );

        Intent sintent = new Intent( IVRService.class.getName() );
        sintent.setPackage("com.lge.hifirecorder");
        bindService( sintent, mServiceConnection, Context.BIND_AUTO_CREATE );
        IVRPlayServiceUtils.setVRPlayServiceBound( true );
    }

    private void stopVRService() {
        VRLog.i( TAG, "-- stopService() START --" );
        // The bound flag says startVRService ran, so both connections are unbound, also when
        // onServiceConnected has not arrived yet.
        if( IVRPlayServiceUtils.isVRPlayServiceBound() ) {
            // The callback can be unregistered only if the remote connection has already delivered
            // its interface.
            if( mVRRemote != null ) {
                try {
                    mVRRemote.unregisterCallback( mCallback );
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
            }

            unbindService( mRemoteConnection );
            unbindService( mServiceConnection );
            isServiceStarted = false;
            IVRPlayServiceUtils.setVRPlayServiceBound( false );
        }
        // A retry is pending also when the start threw before the bound flag was set; onResume
        // posts the runnable again.
        mHandler.removeCallbacks( serviceRunnable );
    }

    private ServiceConnection mRemoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder iservice ) {
            VRLog.i( TAG, "-- mRemoteConnection => onServiceConnected() START --" );

            // Hands the remote interface to the player and records whether this was a shortcut
            // launch before registering for callbacks.
            mVRRemote = IVRRemoteService.Stub.asInterface( iservice );
            if ( mPlayerFragment != null ) {
                mPlayerFragment.setVRRemoteService( mVRRemote );
            }
            IVRRecordServiceUtils.setShortcutStatus( mIsShortCutLaunch );
            // Set once the connection has been established.
            isServiceStarted = true;
            if ( mVRRemote != null && mCallback != null ) {
                try {
                    // A false result is only logged; the connection stays in use without
                    // callbacks.
                    if ( true == mVRRemote.registerCallback( mCallback ) ) {
                        VRLog.i( TAG, "true == mVRRemoteService.registerCallback(mCallback)" );
                    }
                    else {
                        VRLog.e( TAG, "false == mVRRemoteService.registerCallback(mCallback)" );
                    }
                } catch ( RemoteException re ) {
                    re.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            VRLog.i( TAG, "-- mRemoteConnection => onServiceDisconnected() START --" );
            if ( mVRRemote != null ) {
                mVRRemote = null;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service ) {
            VRLog.i( TAG, "-- mServiceConnection => onServiceConnected() START --" );
            // Publishes the play service globally; onServiceDisconnected resets it to null.
            IVRPlayServiceUtils.setVRPlayService( IVRService.Stub.asInterface( service ) );
            if( VRConfig.SUPPORT_TRIM ) {
                // Trim playback is stopped on every play-service connection.
                mTrimmerFragment.stopPlayTrim();
            }

            // A trim request loads the uri and limits into the trimmer and sets trimmer enter mode
            // 6. Otherwise a waveform is requested only when no file path is set, the list is in
            // trim mode and the service enter mode is 0.
            if ( VRConfig.SUPPORT_TRIM && mTrimUri != null && mTrimLimitFileSize > 0 ) {
                mTrimmerFragment.setTrimInfo( mTrimUri, mTrimLimitFileSize, mTrimLimitDuration, true );
                mListFragment.mVRModes.setTrimmerEnterMode( 6 );
            }
            else {
                if( PlayerInfo.sFullPathName == null && mListFragment.mVRModes.isTrimMode() && IVRPlayServiceUtils.getEnterMode() == 0 ) {
                    mTrimmerFragment.makeWaveRequest();
                }
                mPlayerFragment.checkServiceConnectionStatus();
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            VRLog.i( TAG, "-- mServiceConnection => onServiceDisconnected() START --" );
            IVRPlayServiceUtils.setVRPlayService( null );
        }
    };

    /**
     * Main-thread handler for serviceRunnable; callbacks are removed in onPause and onDestroy.
     */
    private final Handler mHandler = new Handler();

    private final Runnable serviceRunnable = new Runnable() {

        @Override
        public void run() {
            boolean isFromInCallUI = getIntent() != null ? getIntent().getBooleanExtra("voicecall", false) : false;
            // Without an agreed EULA and outside a call launch nothing starts; the next onResume
            // tries again.
            if(isFromInCallUI || EulaUtils.isEulaAgreed(VRListPlayActivity.this)) {
                try {
                    startVRService();
                } catch ( Exception e ) {
                    VRLog.e( TAG, e.toString() );
                    // On failure the start is retried every 30 ms until it succeeds or onPause
                    // removes the callback.
                    mHandler.postDelayed( this, 30 );
                }
            }
        }
    };

    private Handler mTitleBarMarqueeHandler = new  Handler() {
        @Override
        public void handleMessage( Message msg ) {
            try {
                // Looks up the platform's action bar title view. If it is absent, findViewById
                // returns null and the resulting exception is caught and logged below.
                int resourceId = Resources.getSystem().getIdentifier( "action_bar_title", "id", "android" );
                TextView titleTextView = ( (TextView)findViewById( resourceId ) );
                titleTextView.setSingleLine( true );
                titleTextView.setEllipsize( TextUtils.TruncateAt.MARQUEE );
                // A repeat limit of -1 scrolls forever; focusable plus selected is what lets a
                // MARQUEE ellipsize actually scroll.
                titleTextView.setMarqueeRepeatLimit( -1 );
                titleTextView.setFocusable( true );
                titleTextView.setFocusableInTouchMode( true );
                titleTextView.setSelected( true );
            } catch ( Exception e ) {
                VRLog.e( TAG, e.toString() );
            }
        }
    };

    /**
     * Returns true only when is_music is "0" and the MIME type is 3gpp, AMR, AAC or an m4a type. A
     * null uri, an empty cursor or a failed query leaves the strings empty, giving false. For
     * example, is_music "1" with audio/aac returns false.
     */
    private boolean isTrimAvailableFile( Uri uri ) {
        String mimeType = "";
        String isMusic = "";
        if ( null == uri ) {
            VRLog.e( TAG, "null == uri" );
            return false;
        }

        VRLog.i( TAG, "uri : " + uri );
        Cursor cursor = null;
        String[] proj = {"mime_type", "is_music" };
        try{
            cursor = getApplicationContext().getContentResolver().query( uri, proj, null, null, null );

            if ( cursor != null && cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                mimeType = cursor.getString( cursor.getColumnIndex( proj[0] ) );
                isMusic = cursor.getString( cursor.getColumnIndex( proj[1] ) );
            }
        }catch( Exception e ) {
            // go on with whatever values were read
        }finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        VRLog.i( TAG, "mimeType : " + mimeType );
        VRLog.i( TAG, "isMusic : " + isMusic );

        if (( "0".equalsIgnoreCase( isMusic ) ) &&
                ( "audio/3gpp".equalsIgnoreCase( mimeType ) || "audio/amr".equalsIgnoreCase( mimeType ) ||
                  "audio/aac".equalsIgnoreCase( mimeType )  || VRConfig.isM4aFileMimeType( mimeType ) ) ) {
            VRLog.i( TAG, "The file is can trim." );
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        VRLog.i( TAG, "-- onSaveInstanceState() START --" );
        Intent intent = getIntent();

        // State is written into the activity's intent rather than outState, so it is read back
        // through getIntent().
        intent.putExtra( "fullpathname", mPlayerFragment.getFullPathName() );
        intent.putExtra( "current_bookmark_position", mPlayerFragment.getCurrentBookmarkPosition() );
        if( VRConfig.SUPPORT_TRIM ) {
            intent.putExtra( "trim_start_position", mTrimmerFragment.getStartPosition() );
            intent.putExtra( "trim_end_position", mTrimmerFragment.getEndPosition() );
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        event.setClassName( getClass().getName() );
        event.setPackageName( getPackageName() );
        // The event is marked full screen only when both window dimensions are MATCH_PARENT.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        boolean isFullScreen =
                ( params.width == ViewGroup.LayoutParams.MATCH_PARENT ) &&
                ( params.height == ViewGroup.LayoutParams.MATCH_PARENT );
        event.setFullScreen( isFullScreen );

        CharSequence title = getString( R.string.sp_recorded_files_list_NORMAL );
        if ( !TextUtils.isEmpty( title ) ) {
            event.setContentDescription( title );
        }
        // Returning true marks the event as populated with the fixed list title as its
        // description.
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 10001 result is checked with EulaUtils.isEulaAccepted; acceptance moves
        // on to the permission request, and refusal returns result 10005 and finishes.
        if (requestCode == 10001) {
            this.isEulaShowing = false;
            if (EulaUtils.isEulaAccepted(data)) {
                if (RequestPermissionsHelper.requestPermissionsIfNeeded(this,
                        UI_REQUIRED_PERMISSIONS, new VRUIProvider())) {
                    return;
                }
            } else {
                // User Not Accepted....close app
                this.setResult(10005);
                this.finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the player gets the new intent; getIntent() still returns the launching intent, so
        // the voicecall checks keep reading the first one.
        if (mPlayerFragment != null) {
            mPlayerFragment.onNewIntent(intent);
        }
    }

    /**
     * Safe to call after onDestroy nulls the list fragment, because of the null checks.
     */
    public void notifyListAdapter() {
        if (mListFragment != null && mListFragment.mAdapter != null) {
            mListFragment.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewLaunchListener(int mode) {
        VRLog.d(TAG, "onNewLaunchListener");
        // In attach mode a relaunch switches the player to attachment mode; otherwise this task is
        // finished and removed.
        if(VRCheckUtils.isAttachMode(mEnterMode)) {
            mPlayerFragment.onAttachmentMode();
        } else {
            finishAndRemoveTask();
        }
    }

    /**
     * Its handler is built on the main thread, so onChange runs on the UI looper, and fragments
     * already nulled in onDestroy are skipped.
     */
    private ContentObserver dataChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mPlayerFragment != null) {
                mPlayerFragment.onDataChanged();
            }
            if (mTrimmerFragment != null) {
                mTrimmerFragment.onDataChanged();
            }
            if (mListFragment != null) {
                mListFragment.onDataChanged();
            }
        }
    };

    private void runBookmarkClearClutter() {

        // A new thread is started on each call, so cleanups from quick repeated resumes can
        // overlap.
        Thread clutterThread = new Thread(new BookmarkClutterHandler(getContentResolver()));
        clutterThread.start();
    }

}

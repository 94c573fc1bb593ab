/*
 * Turns system and app events into actions for the recorder service: it registers broadcast
 * receivers, a phone state listener, a storage event listener and a media content observer. Each
 * event becomes a command message on the command handler, or a direct call on the audio, playback,
 * record or notification helper passed to the constructor. Every decision reads shared static
 * state in ServiceInfo and RecorderInfo, such as the service status number, the current file path,
 * the recording mode and the enter mode, so the same event may stop something or do nothing. The
 * constructor registers only the storage listener; registerAllMainListeners adds the rest and
 * unregisterAllMainListeners removes all of them. The locale receiver and the configuration
 * comparison rely on setServiceConfiguration having been called first.
 */
package com.lge.hifirecorder;

import android.app.StatusBarManager;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.lge.content.LocalBroadcastManager;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRStorageManager;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;

/**
 * Implements the callback interface of VRServiceUtilReceiver, which the constructor creates with
 * this instance as its callback, so batterySaverChanged and nightModeChanged are driven from that
 * receiver.
 */
public class VRServiceMainListener implements VRServiceUtilReceiver.IUtilReceiver {
    private static final String TAG = "VRServiceMainListener";
    /**
     * Path and enter mode captured when a media scan starts while status is 3; both are cleared at
     * every scan start and consumed when the scan finishes, to add that file to the media
     * database.
     */
    private String mBackupFileName = null;
    private int mBackupEnterMode = 0;
    /**
     * Static flag read from the kill-app intent; it is reset to false only after the end-key
     * branch has run.
     */
    private static boolean sIsEndKey = false;
    /**
     * Last configuration seen by the configuration receiver; created empty on the first broadcast,
     * then overwritten with updateFrom after each comparison.
     */
    private Configuration mPreviousConfig;
    /**
     * Stays 100 until a battery broadcast supplies a level; any extra value of -1 is ignored, so
     * the last good level is kept.
     */
    public int mBatteryLevel = 100;
    /**
     * Delay in milliseconds before the cancel popup runnable runs on the command handler.
     */
    private static final int CANCEL_POPUP_DELAY = 100;

    /**
     * Set in the constructor; unregisterAllMediaReceiver nulls it after removing the storage
     * listener.
     */
    public StorageManager mStorageManager = null;
    /**
     * Fetched lazily the first time the notification stop action arrives.
     */
    private StatusBarManager mStatusManager = null;
    /**
     * Each receiver field stays null until its register method builds it; the unregister paths
     * null it again, so a later register call builds a fresh receiver.
     */
    private BroadcastReceiver mLCDOnOffReceiver = null;
    private BroadcastReceiver mSDCardEventReceiver = null;
    private BroadcastReceiver mMusicReceiver = null;
    private BroadcastReceiver mLocaleChangedReceiver = null;
    private BroadcastReceiver mBatteryChangedReceiver = null;
    private BroadcastReceiver mCamcorderReceiver = null;
    private BroadcastReceiver mHeadsetReceiver = null;
    private BroadcastReceiver mPendingIntentReceiver = null;
    private BroadcastReceiver mAlarmIntentReceiver = null;
    private BroadcastReceiver mQPairIntentReceiver = null;
    private BroadcastReceiver mEndFolderKeysIntentReceiver = null;
    private Context mContext = null;
    /**
     * Fetched lazily by registerCallListener and nulled on unregister.
     */
    private TelephonyManager mTm = null;
    private VRServiceNotiManager mVRServiceNotiManager = null;
    private VRServicePlayHandler mVRServicePlayHandler = null;
    private VRServiceAudioManager mVRServiceAudioManager = null;
    private VRServiceMediaListener mVRServiceMediaListener = null;
    VRServiceRecordHandler mVRServiceRecordHandler = null;
    /**
     * Target for nearly all command messages (what codes 7 and 257 and their sub-codes do is
     * defined by that handler) and for the delayed cancel popup runnable.
     */
    private Handler mCmdHandler = null;
    /**
     * Used here only for message 264, sent on a media eject while USB mass storage is connected.
     */
    private Handler mVRServiceHandler = null;
    private VRServiceUtilReceiver mVRServiceUtilReceiver;
    /**
     * Null until setServiceConfiguration is called.
     */
    private VRServiceConfiguration mServiceConfiguration;

    private BroadcastReceiver mConfigurationChanged = null;
    private PhoneStateListener mPhonestateListener;
    private Configuration mCurrentConfig;

    /**
     * Watches VRConstants.MEDIA_URI and its descendants; the Handler is built without a Looper
     * argument, so callbacks run on the looper of the thread that constructs this object.
     */
    private ContentObserver dataChangeObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfchange) {
            Cursor c = null;
            String where = null;
            super.onChange(selfchange);
            VRLog.w(TAG,"Data Change!!");

            // With no current file or no active playback, only the studio player file is checked,
            // and only when one is set; otherwise the current file's media row is looked up.
            if (ServiceInfo.sFullPathName == null || !VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
                if (ServiceInfo.sMRAudioFilePath != null) {
                    dismissStudioPlayer();
                }
            } else {
                where = "_data=?";
                // Binds the full path to the _data column, so only a row with exactly that path
                // counts.
                String[] wherearg = { ServiceInfo.sFullPathName };
                ContentResolver content_resolver = mContext.getContentResolver();
                try {
                    c = content_resolver.query(VRConstants.MEDIA_URI, new String[] { MediaStore.Audio.AudioColumns.DATA },
                            where, wherearg, null);
                    // A count below one means the playing file's row is gone, so playback stops
                    // with argument 0; a null cursor is taken as "unknown" and playback continues.
                    if (c != null && c.getCount() < 1) {
                        VRLog.e(TAG,"File does not exist!");
                        mVRServicePlayHandler.stopPlaying(0);
                    }
                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor on the success, missing-row and
                    // exception paths alike.
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }
        }
    };


    /**
     * Registered in the constructor, so storage changes can arrive before registerAllMainListeners
     * runs.
     */
    StorageEventListener mStorageListener = new StorageEventListener() {
        @Override
        public void onStorageStateChanged(String path, String oldState, String newState) {
            VRLog.v(TAG,"Received storage state changed notification that " + path
                    + " changed state from " + oldState + " to " + newState);
            // A null path cannot be compared with the root directories, so it is logged and
            // ignored.
            if (path == null) {
                VRLog.d(TAG,"storage path is null!!");
                return;
            }
            // Only the internal and external roots are handled; any other path returns before the
            // 7/7005 message is sent.
            if (path.equals(VRConfig.EXTERNAL_STORAGE_ROOTDIR) || path.equals(VRConfig.INTERNAL_STORAGE_ROOTDIR)) {
                // A nonzero status from getMemoryMountStatus wins; zero falls back to
                // memoryStateChanged, which derives the new value from the transition and the
                // previous sMountStatus.
                int status = VRStorageStatus.getMemoryMountStatus();
                if (status != 0) {
                    ServiceInfo.sMountStatus = status;
                } else {
                    ServiceInfo.sMountStatus = VRStorageStatus.memoryStateChanged(path, oldState, newState, ServiceInfo.sMountStatus);
                }

                VRLog.d(TAG,"newState : " + newState);

                // For ejecting, unmounted, bad-removal and removed states, 7/7018 goes out first,
                // then recording is stopped if it uses removed storage, then the user is told
                // through a toast.
                if (Environment.MEDIA_EJECTING.equals(newState) || Environment.MEDIA_UNMOUNTED.equals(newState)
                        || Environment.MEDIA_BAD_REMOVAL.equals(newState) || Environment.MEDIA_REMOVED.equals(newState)) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7018, 0);
                    checkIdleState();
                    checkStorageManagerAndScanner(oldState);
                } else if (Environment.MEDIA_CHECKING.equals(newState) || (Environment.MEDIA_CHECKING.equals(oldState) && Environment.MEDIA_MOUNTED.equals(newState))) {
                    // nothing to do while the storage is being checked
                }

                // Sent for every state change on a root directory, including the removal states
                // after their handling above.
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7005, 0);
            } else {
                VRLog.d(TAG,"OTG storage state changed!!");
                return;
            }
        }
    };

    /**
     * Stores the collaborators, builds the util receiver with this as callback, and registers the
     * storage listener at once.
     */
    public VRServiceMainListener(Context context,Handler handler,Handler cHandler,VRServiceNotiManager vRservicenotimgr,
            VRServiceMediaListener vRserviceMediaListener,VRServiceAudioManager vRserviceAudiomgr,
            VRServicePlayHandler vRServicePlayHandler,VRServiceRecordHandler vRservicerecordHandle) {
        mContext = context;

        mVRServiceAudioManager = vRserviceAudiomgr;
        mCmdHandler = cHandler;
        mVRServiceHandler = handler;
        mVRServiceNotiManager = vRservicenotimgr;
        mVRServicePlayHandler = vRServicePlayHandler;
        mVRServiceMediaListener = vRserviceMediaListener;
        mVRServiceRecordHandler = vRservicerecordHandle;
        mVRServiceUtilReceiver = new VRServiceUtilReceiver(this, mContext, mCmdHandler);

        // The field starts null, so this branch always runs during construction.
        if (null == mStorageManager) {
            mStorageManager = VRStorageManager.getStorageManager(mContext);
            mStorageManager.registerListener(mStorageListener);
        }
    }

    /**
     * Checks whether the studio player file still has a media row; if it does not, the user is
     * told, recording is stopped when status is 5 or 3, the recording mode and path are reset, and
     * a local broadcast announces the change.
     */
    private void dismissStudioPlayer() {

        Cursor c = null;
        String where = "_data=?";
        String[] wherearg = { ServiceInfo.sMRAudioFilePath };
        ContentResolver content_resolver = mContext.getContentResolver();
        try {
            c = content_resolver.query(VRConstants.MEDIA_URI, new String[] { MediaStore.Audio.AudioColumns.DATA }, where,
                    wherearg, null);

            // A null cursor is not treated as a missing file, so nothing is reset.
            if (c != null && c.getCount() < 1) {
                VRLog.e(TAG,"Studio player file removed or modified");
                VRAccessUtils.toastMsg(mContext, R.string.sp_invali_file);
                // Only statuses 5 and 3 get the stop messages: 7/7017 first, then 257/5 with
                // argument 5.
                if (ServiceInfo.sServiceStatus == 5 || ServiceInfo.sServiceStatus == 3) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7017, 0);
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 5, 5);
                }

                // Clearing sMRAudioFilePath means later observer callbacks skip this check until a
                // new path is set.
                RecorderInfo.sRecordingMode = 0;
                ServiceInfo.sMRAudioFilePath = null;
                Intent intent = new Intent("com.lge.hifirecorder.MRPlayingFileModified");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
                c = null;
            }
        }
    }

    /**
     * Stops recording on a storage removal unless status is 2. With USAGE_EMMC set, it stops only
     * when the current path contains the external root; without it, it stops whenever external
     * storage is removable. With neither flag set, it does nothing.
     */
    private void checkIdleState() {
        if (2 != ServiceInfo.sServiceStatus) {
            if (VRConfig.USAGE_EMMC) {
                if (ServiceInfo.sFullPathName != null && ServiceInfo.sFullPathName.contains(VRConfig.EXTERNAL_STORAGE_ROOTDIR)) {
                    sendComnmandToStopRecording();
                }
            } else if (VRConfig.IS_EXTERNAL_STORAGE_REMOVABLE) {
                sendComnmandToStopRecording();
            }
        }
    }

    /**
     * Sends 257/5 with argument 4 in recording mode 0 and argument 5 in any other mode.
     */
    private void sendComnmandToStopRecording() {
        if (RecorderInfo.sRecordingMode == 0) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 5, 4);
        } else {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 5, 5);
        }
    }

    /**
     * Resets the storage index to 0 under USAGE_EMMC, then shows one toast. USB mass storage wins
     * with its own message and 7/7008; otherwise the unmounted message appears only if the old
     * state was mounted and status is not 2. Example: mounted to removed while status is 3 with no
     * USB gives the unmounted toast.
     */
    private void checkStorageManagerAndScanner(String oldState) {
        if (VRConfig.USAGE_EMMC) {
            ServiceInfo.sStorageIndex = 0;
        }
        String message;

        if (mStorageManager != null && mStorageManager.isUsbMassStorageConnected()) {
            message = String.format(mContext.getString(R.string.sp_mass_storage_connected_NORMAL)
                    , mContext.getString(R.string.audiorecorder_normal));
            VRAccessUtils.toastMsg(mContext, message);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7008, 0);
        } else if (Environment.MEDIA_MOUNTED.equals(oldState) && 2 != ServiceInfo.sServiceStatus) {
            VRAccessUtils.toastMsg(mContext, mContext.getString(R.string.sp_message_sdcard_unmounted_NORMAL));
        }
    }

    /**
     * Built and registered once per null field; screen on turns the LED off and sends 7/7007 with
     * 1, and screen off sends 7/7007 with 0.
     */
    private void registerLCDOnOffListener() {
        if (mLCDOnOffReceiver == null) {
            mLCDOnOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        VRLog.v(TAG,"registerLCDOnOffListener ACTION_SCREEN_ON");
                        VRServiceUtils.setEmotionalLED(mContext, false);
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7007, 1);
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        VRLog.v(TAG,"registerLCDOnOffListener ACTION_SCREEN_OFF");
                        // The LED is switched on at screen off only when status is 3.
                        if (3 == ServiceInfo.sServiceStatus) {
                            VRServiceUtils.setEmotionalLED(mContext, true);
                        }
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7007, 0);
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mLCDOnOffReceiver, iFilter);
        }
    }

    /**
     * Same mapping as the two methods below: status 3 or 5 sends 257/7, status 4 sends 257/8, and
     * any other status is ignored.
     */
    private void onMusicPlay() {
        VRLog.d(TAG,"Receive ACTION_MUSIC_PLAY");
        switch (ServiceInfo.sServiceStatus) {
        case 3:
        case 5:
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
            break;
        case 4:
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 8, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Stops recording or playback when another player starts playing.
     *
     * @param intent
     */
    private void onPlayStateChanged(Intent intent) {
        // A missing extra defaults to false, so such an intent causes no command.
        boolean isPlaying = intent.getBooleanExtra("playing", false);
        VRLog.d(TAG,"Receive ACTION_PLAYSTATE_CHANGED : playing (" + isPlaying + ")");
        if (isPlaying == true) {
            switch (ServiceInfo.sServiceStatus) {
            case 3:
            case 5:
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
                break;
            case 4:
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 8, 0);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Forwards the id unchanged as the argument of 7/7010.
     */
    public void handlePresetModeSignBoardEvents(int id) {
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7010, id);
    }

    /**
     * Stops recording or playback on a "pause" music service command that was not sent by this app.
     *
     * @param intent
     */
    private void onMusicServiceCommand(Intent intent) {

        String actionS = intent.getStringExtra("command");
        String musicServiceFrom = intent.getStringExtra("from");

        // The check is an exact match on the literal tag; a missing "from" extra counts as another
        // sender.
        if (musicServiceFrom != null && musicServiceFrom.equals("hifirecorder")) {
            VRLog.d(TAG,"Receive ACTION_MUSICSERVICE_COMMAND : from (" + musicServiceFrom + ") - skip..");
        } else {
            // Only the "pause" command is acted on; other or missing commands are ignored.
            if (actionS != null && actionS.equals("pause")) {
                VRLog.d(TAG,"Receive ACTION_MUSICSERVICE_COMMAND : command (" + actionS + ")");
                switch (ServiceInfo.sServiceStatus) {
                case 3:
                case 5:
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
                    break;
                case 4:
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 8, 0);
                    break;
                default:
                    break;
                }
            }
        }
    }

    private void registerMusicPlayListener() {

        if (null == mMusicReceiver) {
            mMusicReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The shutdown action is routed to onMusicPlay, which applies the same status
                    // mapping as the other two actions.
                    if (action.equals("com.android.soundrecorder.action.shutdown")) { //handle media player event
                        onMusicPlay();
                    } else if (action.equals("com.lge.music.playstatechanged")) {
                        onPlayStateChanged(intent);
                    } else if (action.equals("com.android.music.musicservicecommand")) {
                        onMusicServiceCommand(intent);
                    }
                }
            };
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.android.soundrecorder.action.shutdown");
        iFilter.addAction("com.lge.music.playstatechanged");
        iFilter.addAction("com.android.music.musicservicecommand");
        mContext.registerReceiver(mMusicReceiver, iFilter);
    }

    /**
     * Always clears the backup first, so a scan that starts in any status other than 3 leaves
     * nothing to add when it finishes; statuses 1 and 2 are explicit no-ops.
     */
    private void onActionMediaScannerStarted() {
        mBackupFileName = null;
        mBackupEnterMode = 0;
        switch (ServiceInfo.sServiceStatus) {
        case 2:
            break;
        case 1:
            break;
        case 3:
            mBackupFileName = ServiceInfo.sFullPathName;
            mBackupEnterMode = ServiceInfo.sEnterMode;
            break;
        default:
            break;
        }
    }

    private void registerExternalStorageListener() {
        if (null == mSDCardEventReceiver) {
            mSDCardEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.w(TAG,"registerExternalStorageListener: " + action);
                    // Scan start only takes a snapshot; the snapshot is used when the matching
                    // scan finishes.
                    if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                        onActionMediaScannerStarted();
                    } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) { // add to MediaDB
                        VRLog.w(TAG,"registerExternalStorageListener: " + mBackupFileName);
                        File file = null;
                        // A null or empty backup name skips the media database step.
                        if (mBackupFileName != null && mBackupFileName.length() > 0) {
                            try {
                                file = new File(mBackupFileName);
                            } catch (Exception e) {
                                VRLog.e(TAG,"new File exception");
                                return;
                            } finally {
                                // The finally block clears the name on both success and exception,
                                // so each snapshot is used at most once.
                                mBackupFileName = null;
                            }
                            // The file is added with the enter mode saved at scan start, and only
                            // if it still exists on disk.
                            if (file != null && file.exists()) {
                                CommonUtils.addToMediaDB(mContext, mBackupEnterMode, file, false);
                            }
                        }
                        return;
                    } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        // Eject acts only while USB mass storage is connected: it shows the toast,
                        // sends 257/5 with argument 4, then 7/7008, then 264 to the service
                        // handler with no delay.
                        if (mStorageManager != null && mStorageManager.isUsbMassStorageConnected()) {
                            String message = String.format(mContext.getString(R.string.sp_mass_storage_connected_NORMAL),
                                    mContext.getString(R.string.audiorecorder_normal));
                            VRAccessUtils.toastMsg(mContext, message);
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 5, 4);
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7008, 0);
                            VRLog.d(TAG,"stopSelf(): action = " + action);
                            VRHandlerUtils.sendCommandMsg(mVRServiceHandler, 264, 0, 0, 0L);
                        }
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // With a data scheme set, the filter matches only intents whose data uses the file
            // scheme.
            iFilter.addDataScheme("file");
            mContext.registerReceiver(mSDCardEventReceiver, iFilter);
        }
    }

    private void registerLocaleChangedListener() {
        if (null == mLocaleChangedReceiver) {
            mLocaleChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.d(TAG,"onReceiver : ACTION_LOCALE_CHANGED");
                    if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                        // Outside locale-change studio mode, the notification is rebuilt in the
                        // new language; in that mode the configuration helper moves to normal mode
                        // instead.
                        if (!mServiceConfiguration.isLocaleChangeStudioMode()) {
                            recreateNotification();
                            // Pending 260 messages are removed first, so at most one is queued,
                            // and a new one is sent only while recording is active.
                            mCmdHandler.removeMessages(260);
                            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        260, 0, 0);
                            }
                        } else {
                            mServiceConfiguration.moveToNormalMode();
                        }
                    }
                }
            };
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mContext.registerReceiver(mLocaleChangedReceiver, iFilter);
    }

    private void registerBatteryChangedListener() {
        if (mBatteryChangedReceiver == null) {
            mBatteryChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.i(TAG,"mBatteryChangedReceiver onReceive(): " + action);
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // Both battery actions share this logic; -1 marks a missing level and is
                        // ignored. Because ACTION_BATTERY_CHANGED is sticky, a current value
                        // usually arrives right after registration.
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        if (level != -1) {
                            mBatteryLevel = level;
                            VRGlobals.setBatteryLevel(mBatteryLevel);
                            // While recording and isBatteryAvailable rejects the level, 257/10
                            // carries the low-battery string id, and 257/7 follows 1000 ms later,
                            // so the first message is handled before it.
                            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)
                                    && !VRServiceUtils.isBatteryAvailable(mBatteryLevel)) {
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        257,
                                        10,
                                        R.string.sp_cannot_record_battery_low_NORMAL);
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        257,
                                        7, 0, 1000L);
                            }
                        }
                    } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        VRLog.i(TAG,"level: " + level);
                        if (level != -1) {
                            mBatteryLevel = level;
                            VRGlobals.setBatteryLevel(mBatteryLevel);
                            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)
                                    && !VRServiceUtils.isBatteryAvailable(mBatteryLevel)) {
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        257,
                                        10,
                                        R.string.sp_cannot_record_battery_low_NORMAL);
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        257,
                                        7, 0, 1000L);
                            }
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            mContext.registerReceiver(mBatteryChangedReceiver, intentFilter);
        }
    }

    private void registerCamcorderListener() {
        if (null == mCamcorderReceiver) {
            mCamcorderReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Acts only while recording is active: the mic mode is reset and then 257/7 is
                    // sent.
                    if (intent.getAction().equals("Stop_Voice_Rec")) {
                        VRLog.v(TAG,"ACTION_CAMCORDER_START");
                        if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                            handleBackGroundMicmode();
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 7, 0);
                        }
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("Stop_Voice_Rec");
            mContext.registerReceiver(mCamcorderReceiver, iFilter);
        }
    }

    private void registerHeadsetListener() {
        if (null == mHeadsetReceiver) {
            mHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    VRLog.i(TAG,"action = " + action);

                    // Noisy audio pauses playback and sets loopback to 2 whatever the status; the
                    // plug check below is a separate if, but one action cannot match both.
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                        mVRServicePlayHandler.pausePlaying();
                        VRServiceRecordHandler.setLoopback(2);
                    }

                    if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)
                            && intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", 0);
                        int usbState = intent.getIntExtra("usb", 0);
                        int microphoneState = intent.getIntExtra("microphone", 0);
                        VRLog.i(TAG,"HEADSET State = " + state);
                        VRLog.i(TAG,"HEADSET Microphone = " + microphoneState);
                        VRLog.i(TAG,"USB connected = " + usbState);
                        VRLog.i(TAG,"Name = " + intent.getStringExtra("name"));

                        // sIsUsbPlugged becomes 1 when the usb and state extras are both 1, when
                        // state is 1 and a USB headset is on, or when it is still -1 and a USB
                        // headset is on; this receiver never lowers it.
                        if (usbState == 1 && state == 1) {
                            RecorderInfo.sIsUsbPlugged = 1;
                        } else if (state == 1 && VRUtils.isUSBHeadsetOn(mContext)) {
                            RecorderInfo.sIsUsbPlugged = 1;
                        } else if (RecorderInfo.sIsUsbPlugged == -1 && VRUtils.isUSBHeadsetOn(mContext)) {
                            RecorderInfo.sIsUsbPlugged = 1;
                        }

                        // With a wired headset, the mic flag follows the microphone extra and the
                        // monitor or toast logic runs; with no wired headset, the flag is cleared
                        // and loopback is set to 2.
                        if (VRUtils.isWiredHeadsetOn(context) && microphoneState == 1) {
                            mVRServiceAudioManager.setHeadSetHasMic(true);
                            enableAudioMonitorDisplayToast();
                        } else if (VRUtils.isWiredHeadsetOn(context) && microphoneState == 0) {
                            mVRServiceAudioManager.setHeadSetHasMic(false);
                            enableAudioMonitorDisplayToast();
                        } else {
                            mVRServiceAudioManager.setHeadSetHasMic(false);
                            VRServiceRecordHandler.setLoopback(2);
                        }

                        // Set the AQM for the custom mode when Headset is connected
                        if (!VRCheckUtils.isPresetNormalMode()
                                && !VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
                            sendCurrentSeek();
                        }
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            // The two A2DP actions reach onReceive but match neither branch, so they are only
            // logged.
            iFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            iFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mContext.registerReceiver(mHeadsetReceiver, iFilter);
        }

    }

    /**
     * Chooses between a plain earjack toast and earphone monitoring. A nonzero mic setting index
     * outside ASMR preset, attach mode, or the normal preset, takes the first branch. Example:
     * index 0, custom preset and not attach mode take the monitoring branch.
     */
    private void enableAudioMonitorDisplayToast() {
        if ((VRUtils.getMicSettingIndex(mContext, "micvalue_preference") != 0 && !VRCheckUtils.isPresetASMRMode())
                || VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)
                || VRCheckUtils.isPresetNormalMode()) {
            // No earphone monitoring: only tell that an earjack with mic was inserted while recording
            if (RecorderInfo.sIsUsbPlugged != 1
                    && IVRRecordServiceUtils.isRecordActive()) {
                if (mVRServiceAudioManager.isHeadSetHasMic()) {
                    VRAccessUtils.toastMsg(mContext, R.string.sp_earjack_inserted_popup_NORMAL);
                }
            }
        } else {
            // Earphone monitoring: start the audio monitor or turn the loopback on
            if ((ServiceInfo.sServiceStatus == 2) &&
                    (VRPackageUtils.isLauncherActivity(mContext))) {
                if (VRUtils.isPortraitMode(mContext)) {
                    VRConfig.sAudioChannelGeneral = 1;
                } else {
                    VRConfig.sAudioChannelGeneral = 2;
                }
                if (!VRCheckUtils.isScreenLocked(mContext)) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                            13, 0);
                }
            } else if ((ServiceInfo.sServiceStatus == 3)
                    && (RecorderInfo.sRecordingMode != 1)) {
                VRServiceRecordHandler.setLoopback(1);
            }

            if (IVRRecordServiceUtils.isRecordActive()) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_earphone_monitor_only);
            }
        }
    }

    /**
     * Acts only in status 5: during a call the user gets a toast; otherwise 257/1 is sent.
     */
    private void onActionNotiRecord() {
        if (5 == ServiceInfo.sServiceStatus) {
            if (VRSpecialCarrier.isCalling(mContext)) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_cannot_record_during_call_NORMAL);
            } else {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                        1, 0);
            }
        }
    }

    /**
     * Acts only in status 6: during a call the user gets a toast; otherwise 257/2 is sent.
     */
    private void onActionNotiPlay() {
        if (6 == ServiceInfo.sServiceStatus) {
            if (VRSpecialCarrier.isCalling(mContext)) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_cannot_play_during_call_NORMAL);
            } else {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                        2, 0);
            }
        }
    }

    /**
     * Sends 257/3 only in status 3 or 4; other statuses ignore the action.
     */
    private void onActionNotiPause() {
        if (3 == ServiceInfo.sServiceStatus
                || 4 == ServiceInfo.sServiceStatus) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    3, 0);
        }
    }

    /**
     * Resets the mic mode if recording, then sends 257/4 for active recording or playback, marking
     * a studio stop when the recording mode is 1. The status bar panel is collapsed in every case.
     */
    private void onActionNotiStop() {
        if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
            handleBackGroundMicmode();
        }
        if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)
                || VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
            if (RecorderInfo.sRecordingMode == 1) {
                RecorderInfo.sStudioStopFromNotif  = true;
            }
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    4, 0);
        }

        try {
            if (null == mStatusManager) {
                mStatusManager = (StatusBarManager) mContext
                        .getSystemService("statusbar");
            }
            // collapsePanels is looked up by name, so a missing method or denied access only
            // prints a stack trace and the stop still goes ahead.
            StatusBarManager.class.getMethod("collapsePanels")
                    .invoke(mStatusManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerPendingIntentListener() {
        if (null == mPendingIntentReceiver) {
            // Receives the four notification button actions; any other action runs no handler, but
            // the accessibility event below is sent for every delivery.
            mPendingIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.lge.hifirecorder.RECORD".equals(action)) {
                        onActionNotiRecord();
                    } else if ("com.lge.hifirecorder.PLAY".equals(action)) {
                        onActionNotiPlay();
                    } else if ("com.lge.hifirecorder.PAUSE".equals(action)) {
                        onActionNotiPause();
                    } else if ("com.lge.hifirecorder.STOP".equals(action)) {
                        onActionNotiStop();
                    }
                    VRAccessUtils.accessibility(mContext, "", AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.lge.hifirecorder.RECORD");
            iFilter.addAction("com.lge.hifirecorder.PLAY");
            iFilter.addAction("com.lge.hifirecorder.PAUSE");
            iFilter.addAction("com.lge.hifirecorder.STOP");
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
            mContext.registerReceiver(mPendingIntentReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
            VRLog.i(TAG,"registerPendingIntentListener()");
        }
    }

    private void registerQpairIntentListener() {
        // Registered only on tablets; the call-connect action sends 257/7.
        if (VRConfig.IS_TABLET == true) {
            if (mQPairIntentReceiver == null) {
                mQPairIntentReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction()
                                .equals("com.lge.p2pclients.call.connect")) {
                            if (VRConfig.IS_TABLET == true) {
                                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                        257, 7, 0);
                            }
                        }
                    }
                };

                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("com.lge.p2pclients.call.connect");
                mContext.registerReceiver(mQPairIntentReceiver, iFilter);
            }
        }
    }

    /**
     * Alarm (LGE APP) intent listner
     */
    private void registerAlarmIntentListner() {
        // Either alarm or timer action sets the alarm flag; nothing in this receiver sets it back
        // to false.
        if (mAlarmIntentReceiver == null) {
            mAlarmIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mVRServiceMediaListener.setAlarmOn(true);
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.lge.clock.alarmclock");
            iFilter.addAction("com.lge.clock.timer");
            mContext.registerReceiver(mAlarmIntentReceiver, iFilter);
        }
    }

    private void registerCallListener() {

        if (mPhonestateListener == null) {
            mPhonestateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state,
                        String incomingNumber) {
                    // Restore vibration and notification sounds while a call is ringing
                    if (TelephonyManager.CALL_STATE_RINGING == state ||
                            101 == state) {
                        // Ringing restores vibration; on non-tablets notification sound is
                        // restored only while recording. The in-call flag is cleared and the audio
                        // monitor is disabled.
                        mVRServiceAudioManager.setVibrateMute(false);
                        if (!VRConfig.IS_TABLET) {

                            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                                mVRServiceAudioManager.setNotiSilent(false);
                            }
                        }
                        mVRServiceRecordHandler.setInCallstate(false);
                        disableAudioMonitor();
                    } else if (TelephonyManager.CALL_STATE_IDLE == state) {
                        // Idle mutes vibration only while recording; on non-tablets it also
                        // silences notification sound while recording, clears the in-call flag and
                        // re-enables the monitor.
                        if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                            mVRServiceAudioManager.setVibrateMute(true);
                        }
                        if (!VRConfig.IS_TABLET) {
                            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                                mVRServiceAudioManager.setNotiSilent(true);
                            }
                        }
                        mVRServiceRecordHandler.setInCallstate(false);
                        enableAudioMonitor();
                    }

                    // This check is separate from the chain above, so offhook runs handleInCall
                    // after neither of those branches has matched.
                    if (TelephonyManager.CALL_STATE_OFFHOOK == state ||
                            102 == state){
                        handleInCall();
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }

        if (null == mTm) {
            mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // A second call reuses the same listener object, since it is built only when the field is
        // null.
        mTm.listen(mPhonestateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Clears the transient-focus-loss flag, then reacts by status: 2 sets the in-call flag, 3 or 5
     * resets the mic mode and sends 257/4, and 4 sends 257/8. Any other status gets no command.
     */
    private void handleInCall() {
        mVRServiceMediaListener.setPausedByTransientLossOfFocus(false);
        switch (ServiceInfo.sServiceStatus) {
            case 2:
                VRLog.i(TAG, "registerCallListener & inCall state true");
                mVRServiceRecordHandler.setInCallstate(true);
                break;

            case 3:
            case 5:
                handleBackGroundMicmode();
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                            4, 0);
                break;

            case 4:
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                            8, 0);
                break;
        }
    }

    /**
     * Acts only with mic setting index 0 and a wired headset: loopback goes to 2 and 7/7013 is
     * sent.
     */
    private void disableAudioMonitor() {
        if (VRUtils.getMicSettingIndex(mContext,
                "micvalue_preference") == 0) {
            if (VRUtils.isWiredHeadsetOn(mContext)) {
                VRLog.i(TAG,"disableAudioMonitor");
                VRServiceRecordHandler.setLoopback(2);
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                        7013, 0);
            }
        }
    }

    /**
     * Needs mic index 0, a wired headset, a non-normal preset and not attach mode. In status 3
     * with recording mode 0 it turns loopback on; any other combination sends 7/7014.
     */
    private void enableAudioMonitor() {
        if ((VRUtils.getMicSettingIndex(mContext,
                "micvalue_preference") == 0)) {
            if (VRUtils.isWiredHeadsetOn(mContext)
                    && !VRCheckUtils.isPresetNormalMode()
                    && !VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) ) {
                VRLog.i(TAG,"enableAudioMonitor");

                if ((ServiceInfo.sServiceStatus == 3)
                        && (RecorderInfo.sRecordingMode == 0)) {
                    VRServiceRecordHandler.setLoopback(1);
                } else {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                            7014, 0);
                }
            }
        }
    }

    /**
     * Registers in a fixed order: the util receiver first, then the broadcast and call listeners,
     * the end/folder key receiver only on 12-key devices, and the media observer last, with
     * descendants included.
     */
    public void registerAllMainListeners() {

        if (null != mVRServiceUtilReceiver) {
            mVRServiceUtilReceiver.registerReceivers();
        }
        registerOnConfigurationChanged();
        registerLCDOnOffListener();
        registerMusicPlayListener();

        registerCallListener();
        registerExternalStorageListener();
        registerLocaleChangedListener();
        registerBatteryChangedListener();
        registerCamcorderListener();
        registerHeadsetListener();
        registerPendingIntentListener();
        registerQpairIntentListener();
        registerAlarmIntentListner();   // Register Alarm LGE app intent filter
        if (VRCheckUtils.is12Key()) {
            registerEndFolderKeysIntentListener();
        }
        mContext.getContentResolver().registerContentObserver(VRConstants.MEDIA_URI, true, dataChangeObserver);
    }

    private void registerOnConfigurationChanged() {
        if (mConfigurationChanged == null) {

            mConfigurationChanged = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the live configuration on each broadcast; the first time, the previous
                    // one is a blank Configuration, so the first comparison is against defaults.
                    String action = intent.getAction();
                    if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                        mCurrentConfig = context.getResources().getConfiguration();
                        boolean isChanged = false;
                        VRLog.i(TAG,"ACTION_CONFIGURATION_CHANGED: recived " + action);
                        if (mPreviousConfig == null) {
                            mPreviousConfig = new Configuration();
                        } else {
                            VRLog.i(TAG, "Previous Configuration: "+ String.valueOf(mPreviousConfig));
                        }
                        // Without a service configuration, no comparison is made, but the previous
                        // configuration is still updated.
                        if (mServiceConfiguration != null) {
                            mServiceConfiguration.setConFiguration(mPreviousConfig, mCurrentConfig);
                            isChanged = mServiceConfiguration.checkConfigurationChanged();
                        }
                        // Copies the fields into mPreviousConfig, so it does not share the live
                        // Resources object and the next broadcast has a real baseline; isChanged
                        // is only logged.
                        mPreviousConfig.updateFrom(mCurrentConfig);
                        VRLog.i(TAG, "Previous Configuration: isChanged "+ isChanged);
                    }

                }
            };

        }

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mContext.registerReceiver(mConfigurationChanged, mFilter);
    }

    /**
     * Removes the storage listener and the music, camcorder, SD card and headset receivers,
     * nulling each field; it is called at the end of unregisterAllMainListeners.
     */
    private void unregisterAllMediaReceiver(){

        if(mStorageManager != null && mStorageListener != null){
            mStorageManager.unregisterListener(mStorageListener);
            mStorageManager = null;
        }

        if(mMusicReceiver != null){
            mContext.unregisterReceiver(mMusicReceiver);
            mMusicReceiver = null;
        }

        if(mCamcorderReceiver != null){
            mContext.unregisterReceiver(mCamcorderReceiver);
            mCamcorderReceiver = null;
        }
        if(mSDCardEventReceiver != null){
            mContext.unregisterReceiver(mSDCardEventReceiver);
            mSDCardEventReceiver = null;
        }
        if(mHeadsetReceiver != null){
            mContext.unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }
    }

    private void registerEndFolderKeysIntentListener() {
        if (mEndFolderKeysIntentReceiver == null) {
            mEndFolderKeysIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The kill-app action passes this receiver along, so the handler can set
                    // ordered-broadcast results on it.
                    if (intent.getAction().equals("com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK")) {
                        handleActionKillAppByFrameworks(this, context, intent);
                    } else if (intent.getAction().equals("com.lge.hifirecorder.command.vrservice")) {
                        // The first matching branch wins: a cancel extra in status 3 or 5 sends
                        // 257/5 with 1, a stop-complete extra sends 257/7, and otherwise status 5
                        // sends 257/1.
                        if(intent.getBooleanExtra("com.lge.intent.extra.hifirecorder.cancel", false)
                                && (3 == ServiceInfo.sServiceStatus
                                    || 5 == ServiceInfo.sServiceStatus)) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                                    5, 1);
                        } else if (intent.getBooleanExtra("com.lge.hifirecorder.STOPCOMPLETE", false)) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                                    7, 0);
                        } else if (5 == ServiceInfo.sServiceStatus) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                                    1, 0);
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK");
            iFilter.addAction("com.lge.hifirecorder.command.vrservice");
            mContext.registerReceiver(mEndFolderKeysIntentReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Acts only in status 3 or 5 and only when the top package extra is present; the early returns
     * leave the broadcast's result untouched. Example: the end key in status 5 with the home app
     * on top sends 257/3, schedules the cancel popup after 100 ms and sets result code 2.
     */
    private void handleActionKillAppByFrameworks(BroadcastReceiver broadcastReceiver, Context context, Intent intent) {
        String topActivity = null;

        if (!((ServiceInfo.sServiceStatus == 3) ||
                (5 == ServiceInfo.sServiceStatus))) {
            return;
        }

        sIsEndKey = intent.getBooleanExtra("com.lge.intent.extra.isEndKey", false);

        String topPkgName = intent.getStringExtra("com.lge.intent.extra.topPkgName");

        if(topPkgName == null) {
            return;
        }

        // The folder key flag is the inverse of the end key flag.
        VRGlobals.setFolderKey(sIsEndKey ? false : true);
        if (sIsEndKey == true) {
            // With this app on top, the top activity name decides: a name containing VRCancelPopup
            // sends 257/1 and one containing HifiRecorder sends 257/7, both with result code 1.
            // Any other name sends nothing, but the result data is still set and the broadcast
            // aborted.
            if (topPkgName.equals(context.getPackageName())) {
                topActivity = VRPackageUtils.getTopActivity(context);
                if (topActivity != null && topActivity.contains("VRCancelPopup")) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                            1, 0);
                    broadcastReceiver.setResultCode(1);

                } else if (topActivity != null && topActivity.contains("HifiRecorder")) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                            7, 0);
                    broadcastReceiver.setResultCode(1);
                }

            } else {
                // The top package is tested as a substring of the home package; a non-home package
                // returns without any command.
                if (!VRPackageUtils.getHomePackage(context).contains(topPkgName)) {
                    return;
                }
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                        3, 0);
                showVRCancelPopup();
                broadcastReceiver.setResultCode(2);
            }
            sIsEndKey = false;

        } else {
            // For a folder key, 257/7 is sent and the result code is 1.
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    7, 0);
            broadcastReceiver.setResultCode(1);
        }

        // Every path that reaches here sets this package as result data and aborts the ordered
        // broadcast.
        broadcastReceiver.setResultData(context.getPackageName());
        broadcastReceiver.abortBroadcast();
    }

    /**
     * Starts VRCancelPopup from the application context; NEW_TASK is needed for a non-Activity
     * context, and CLEAR_TASK clears any existing task for it first.
     */
    private Runnable mVrCancelPopUp = new Runnable() {
        public void run() {
            Intent intent = new Intent() {
                {
                    setClass(mContext.getApplicationContext(), VRCancelPopup.class);
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
            };

            mContext.startActivity(intent);
        }
    };

    /**
     * Posts the popup runnable on the command handler, so the pause command sent just before it is
     * queued ahead of it.
     */
    private void showVRCancelPopup() {
        mCmdHandler.postDelayed(mVrCancelPopUp, CANCEL_POPUP_DELAY);
    }

    public void unregisterAllMainListeners() {
        if (mLCDOnOffReceiver != null) {
            mContext.unregisterReceiver(mLCDOnOffReceiver);
            mLCDOnOffReceiver = null;
        }
        if (mAlarmIntentReceiver != null) {
            mContext.unregisterReceiver(mAlarmIntentReceiver);
            mAlarmIntentReceiver = null;
        }
        if (mLocaleChangedReceiver != null) {
            mContext.unregisterReceiver(mLocaleChangedReceiver);
            mLocaleChangedReceiver = null;
        }
        if (mBatteryChangedReceiver != null) {
            mContext.unregisterReceiver(mBatteryChangedReceiver);
            mBatteryChangedReceiver = null;
        }
        if (mPendingIntentReceiver != null) {
            mContext.unregisterReceiver(mPendingIntentReceiver);
            mPendingIntentReceiver = null;
        }
        if (mQPairIntentReceiver != null) {
            mContext.unregisterReceiver(mQPairIntentReceiver);
            mQPairIntentReceiver = null;
        }
        // The end/folder key receiver is removed only if is12Key is still true.
        if(mEndFolderKeysIntentReceiver != null && VRCheckUtils.is12Key()) {
            mContext.unregisterReceiver(mEndFolderKeysIntentReceiver);
            mEndFolderKeysIntentReceiver = null;
        }

        if (mTm != null) {
            // LISTEN_NONE stops call callbacks; both fields are then nulled, so
            // registerCallListener builds a new listener next time.
            mTm.listen(mPhonestateListener, PhoneStateListener.LISTEN_NONE);
        }
        mTm = null;
        mPhonestateListener = null;

        if (mConfigurationChanged != null) {
            mContext.unregisterReceiver(mConfigurationChanged);
            mConfigurationChanged = null;
        }

        if (null != mVRServiceUtilReceiver) {
            mVRServiceUtilReceiver.unregisterReceivers();
        }

        // The media observer is removed before the media receivers and the storage listener are
        // released.
        mContext.getContentResolver().unregisterContentObserver(dataChangeObserver);
        unregisterAllMediaReceiver();
    }

    /**
     * Only in custom preset, it pushes gain, LCF and LMT as key=value parameter strings built from
     * the saved seek values; the defaults and the indexes 0, 2 and 3 are passed to
     * getCurrentSeekvalue.
     */
    private void sendCurrentSeek(){
        if (VRCheckUtils.isPresetCustomMode()) {
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_TX_GAIN=" + VRUtils
                    .getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_GAIN_VALUE, 0));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LCF=" + VRUtils
                    .getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_LCF_VALUE, 2));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LMT=" + VRUtils
                    .getCurrentSeekvalue(mContext,  VRConstants.sDEFAULT_LMT_VALUE, 3));
        }
    }

    /**
     * Runs only when hifi recording is supported and the audio manager exists; it sets the two mic
     * parameters, and the stop paths call it before sending their stop commands.
     */
    public void handleBackGroundMicmode() {
        if (VRConfig.sSupportHifiRecording && mVRServiceAudioManager != null) {
            mVRServiceAudioManager.setParameters("hifi-select-mic=0");
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=360");
        }
    }

    /**
     * The argument must be non-null, since the util receiver is handed to it at once.
     */
    public void setServiceConfiguration(VRServiceConfiguration serviceConfiguration) {
        mServiceConfiguration = serviceConfiguration;
        mServiceConfiguration.setBatteryUtilReceiver(mVRServiceUtilReceiver);
    }

    @Override
    public void batterySaverChanged(boolean batterySaverStatus) {
        if (mServiceConfiguration != null) {
            mServiceConfiguration.stopRecording(batterySaverStatus);
        }
    }

    @Override
    public void nightModeChanged() {
        mVRServiceNotiManager.stopVRForeground();
        recreateNotification();
    }

    /**
     * Rebuilds the foreground notification for status 3, 4, 5 or 6; other statuses start none.
     */
    private void recreateNotification() {
        long timeResume = 0;
        switch (ServiceInfo.sServiceStatus) {
        case 3:
            long currentTime = SystemClock.elapsedRealtime();

            // The elapsed time is the cumulative time plus now minus the resume mark, or minus the
            // start mark when resume is 0. Example: cumulative 10000, start 50000, resume 0 and
            // now 65000 give 25000.
            if (ServiceInfo.sRecorderResumeMills == 0) {
                timeResume = (ServiceInfo.sCumulativeRecordingTime + currentTime - ServiceInfo.sRecorderStartMills);
            } else {
                timeResume = (ServiceInfo.sCumulativeRecordingTime + currentTime - ServiceInfo.sRecorderResumeMills);
            }
            mVRServiceNotiManager.startVRForeground(R.drawable.indicator_recording,
                    R.string.sp_recording_SHORT, timeResume,
                    "com.lge.hifirecorder.HifiRecorder");
            break;
        // Status 4 and status 6 use the player's current position, with the trim action; status 5
        // uses the cumulative recording time alone.
        case 4:
            mVRServiceNotiManager.startVRForeground(
                    R.drawable.stat_notify_voice_play,
                    R.string.sp_playing_SHORT, ServiceInfo.sPlayer.getCurrentPosition(),
                    "com.lge.action.VR_RECORD_TRIM");
            break;
        case 5:
            mVRServiceNotiManager.startVRForeground(
                    R.drawable.stat_notify_voice_pause, R.string.paused,
                    ServiceInfo.sCumulativeRecordingTime, "com.lge.hifirecorder.HifiRecorder");
            break;
        case 6:
            mVRServiceNotiManager.startVRForeground(
                    R.drawable.stat_notify_voice_pause, R.string.paused,
                    ServiceInfo.sPlayer.getCurrentPosition(), "com.lge.action.VR_RECORD_TRIM");
            break;
        }

    }
}

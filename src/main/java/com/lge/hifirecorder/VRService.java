/*
 * Runs the recorder's Android service: onCreate builds a group of helper objects and wires them to
 * two message handlers, this service's own mCmdHandler and the command handler's mCmdHandler,
 * which most helpers receive. onStartCommand keeps the service running only when a start intent
 * exists and the needed permissions are granted. onBind hands out one of two binders, chosen by
 * the intent action. State shared with other classes lives in static fields of ServiceInfo and
 * RecorderInfo, such as the service status, the mount status and the current recorder and player.
 * onDestroy first sends a command when a recorder or player still exists, then saves preferences
 * and releases the recorder, media session, audio focus and listeners in a fixed order.
 */
package com.lge.hifirecorder;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.utils.VRLog;

/**
 * VRService handles various commands
 * and keeps track of current states of recording and playback.
 */
@SuppressLint("ServiceCast")
public class VRService extends Service {

    // TAG
    private static final String TAG = "VRService";

    // LONG NAME
    private static final String IVRREMOTESERVICE_CLASS_NAME = IVRRemoteService.class.getName();
    /**
     * Both class names are matched against the bind intent's action in onBind to decide which
     * binder to return.
     */
    private static final String IVRSERVICE_CLASS_NAME = IVRService.class.getName();

    // COMMON
    private Context mContext = null;

    // COMMON HANDLER
    private VRServiceMainListener mVRServiceMainListener = null;
    private VRServicePreferences mVRServicePreferences = null;
    private VRServiceAudioManager mVRServiceAudioManager = null;
    private VRServiceErrorHandler mVRServiceErrorHandler = null;

    private VRServiceMediaListener mVRServiceMediaListener = null;
    public VRServiceNotiManager mVRServiceNotiManager = null;

    public VRServiceCommandHandler mVRServiceCommandHandler = null;
    private VRServiceRecordHandler mVRServiceRecordHandler = null;
    public VRServicePlayHandler mVRServicePlayHandler = null;
    private VRServiceConfiguration mServiceConfiguration;

    // APPSHORTCUT
    private DynamicShortcutsUtils mDynamicShortcutUtils = null;

    /**
     * Returned from onBind for the IVRService action; the stub is given this service instance.
     */
    private final IBinder mBinder = new ServiceStub(this);

    @Override
    public void onCreate() {
        VRLog.i(TAG, "-- onCreate() START --");
        // Config constants are set up from the application context first, before super.onCreate
        // and before createInstances builds the helpers.
        VRConfig.initializeConfigConstant(getApplicationContext());
        super.onCreate();
        // The application context, not the service itself, is kept and passed to every helper; it
        // is assigned only while still null.
        if (null == mContext) {
            mContext = getApplicationContext();
        }
        createInstances();
        // Must follow createInstances, which is where mVRServiceMainListener is created; before
        // that call the field is null.
        mVRServiceMainListener.registerAllMainListeners();

        // Stored in the static ServiceInfo field so the storage mount state can be read without a
        // reference to this service.
        ServiceInfo.sMountStatus = VRStorageStatus.getMemoryMountStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VRLog.i(TAG, "-- onConfigurationChanged START --");
        // The configuration helper checks for an asset sequence change before the framework's own
        // handling runs.
        mServiceConfiguration.checkAssetSeqChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Construction order matters. Preferences are loaded first because the configuration and the
     * command handler receive them. The command handler exists before everything that takes its
     * mCmdHandler. The record and play handlers exist before the command handler is initialized
     * with them. The error handler and media listener are ready before the record and play
     * handlers are initialized. The main listener comes last because it takes almost every other
     * helper.
     */
    private void createInstances() {
        mVRServicePreferences = new VRServicePreferences(mContext);
        mVRServicePreferences.loadPreference();

        mDynamicShortcutUtils = DynamicShortcutsUtils.getInstance(mContext);
        mVRServiceAudioManager = new VRServiceAudioManager();
        mVRServiceAudioManager.initVRServiceAudioManager(mContext);

        // Gets this service's own mCmdHandler, whose messages run commandProcessing, rather than
        // the command handler's one.
        mVRServiceNotiManager = new VRServiceNotiManager(mContext, mCmdHandler);
        mVRServiceCommandHandler = new VRServiceCommandHandler();

        mVRServiceRecordHandler = new VRServiceRecordHandler();
        mVRServicePlayHandler = new VRServicePlayHandler();

        // The configuration is given both handlers plus the loaded preferences.
        mServiceConfiguration = new VRServiceConfiguration(mContext, mCmdHandler,
                mVRServiceCommandHandler.mCmdHandler, mVRServicePreferences);

        mVRServiceCommandHandler.initVRServiceCommandHandler(mContext, mVRServicePreferences,
                mVRServiceAudioManager, mVRServicePlayHandler, mVRServiceRecordHandler);

        mVRServiceErrorHandler = new VRServiceErrorHandler();
        mVRServiceErrorHandler.initVRServiceErrorHandler(mContext,
                mVRServiceCommandHandler.mCmdHandler, mVRServiceAudioManager);

        mVRServiceMediaListener = new VRServiceMediaListener(mContext,
                mVRServiceCommandHandler.mCmdHandler, mVRServiceNotiManager, mVRServiceAudioManager,
                mVRServiceErrorHandler);

        mVRServiceRecordHandler.initVRServiceRecordHandler(mContext,
                mVRServiceCommandHandler.mCmdHandler, mVRServiceNotiManager,
                mVRServiceMediaListener, mVRServiceAudioManager, mVRServiceErrorHandler);

        mVRServicePlayHandler.initVRServicePlayHandler(mContext,
                mVRServiceCommandHandler.mCmdHandler, mVRServiceNotiManager,
                mVRServiceMediaListener, mVRServiceAudioManager, mVRServiceErrorHandler);

        mVRServiceMainListener = new VRServiceMainListener(mContext, mCmdHandler,
                mVRServiceCommandHandler.mCmdHandler, mVRServiceNotiManager,
                mVRServiceMediaListener, mVRServiceAudioManager, mVRServicePlayHandler,
                mVRServiceRecordHandler);
        // Set separately after construction, using the configuration object created earlier.
        mVRServiceMainListener.setServiceConfiguration(mServiceConfiguration);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VRLog.d(TAG, "-- onStartCommand() START --");

        String[] permissionToCheck = null;
        // A caller may name the permissions it needs in this string array extra; a null intent
        // leaves the array null.
        if (intent != null) {
            permissionToCheck = intent.getStringArrayExtra(
                    "com.lge.hifirecorder.uiRequiredPermissions");
        }

        // With no extra, the default set is audio recording plus external storage read and write.
        if (permissionToCheck == null) {
            VRLog.d(TAG, "-- onStartCommand() START from Hifirecorder activity --");
            permissionToCheck = new String[] {
                    "android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
        }

        // The permission check runs even when the intent is null, using the default list. Either
        // failure stops the service at once and returns START_STICKY_COMPATIBILITY instead of
        // START_STICKY.
        if (!RequestPermissionsHelper.hasPermissions(mContext, permissionToCheck)
                || null == intent) {
            // finish self if there's no required permission or no start intent
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }

        // The record handler's task flag, which onTaskRemoved sets to true, is cleared on every
        // start unless the shared service status is 7.
        if (7 != ServiceInfo.sServiceStatus) {
            mVRServiceRecordHandler.setTaskStatus(false);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        VRLog.i(TAG, "-- onDestroy() START --");
        super.onDestroy();

        // Shortcuts are rebuilt on teardown when the shortcut helper was created.
        if (null != mDynamicShortcutUtils) {
            mDynamicShortcutUtils.createShortcuts();
        }

        // Command 257 with arg1 4 is processed directly only while ServiceInfo still holds a
        // recorder or a player, before any audio resource below is released.
        if (null != ServiceInfo.sRecorder || null != ServiceInfo.sPlayer) {
            mVRServiceCommandHandler.commandProcessing(257, 4, 0);
        }

        mVRServiceAudioManager.setParameters("LG_VM_MODE=OFF");
        mVRServiceMainListener.handleBackGroundMicmode();

        // Command 259 goes through the command handler's message queue via VRHandlerUtils instead
        // of being processed by a direct call.
        VRHandlerUtils.sendCommandMsg(mVRServiceCommandHandler.mCmdHandler,
                259, 0, 0, 0L);
        mVRServicePreferences.savePreference();

        mVRServiceRecordHandler.uninitMediaRecorder();
        mVRServiceAudioManager.unregisterRemoteControl();
        // The same listener object the media listener holds must be passed so AudioManager can
        // match the focus request being abandoned.
        mVRServiceAudioManager.abandonAudioFocus(mVRServiceMediaListener.mAudioFocusListener);
        mVRServiceMainListener.unregisterAllMainListeners();

        mVRServiceCommandHandler.mCallbacks.kill();
        // Drops pending messages with code 7 so none of them run on the command handler after the
        // service is gone.
        mVRServiceCommandHandler.mCmdHandler.removeMessages(7);
        // Only undoes a mute that VRServiceAudioManager itself applied; otherwise nothing changes.
        mVRServiceAudioManager.setSilentMode(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        VRLog.i(TAG, "onBind()");
        // A null or unknown action matches neither name, so null is returned and the client gets
        // no binder.
        if (IVRREMOTESERVICE_CLASS_NAME.equals(intent.getAction())) {
            VRLog.i(TAG, "IVRRemoteService.class.getName().equals(intent.getAction())");
            return mVRServiceCommandHandler.mRemoteBinder;
        } else if (IVRSERVICE_CLASS_NAME.equals(intent.getAction())) {
            VRLog.i(TAG, "IVRService.class.getName().equals(intent.getAction())");
            return mBinder;
        }
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        VRLog.d(TAG, "-- onTaskRemoved() START --");
        // Background mic handling runs only when the recording mode is 1 and the service status
        // counts as record-active. The task flag and the switch to normal mode happen in every
        // case.
        if (1 == RecorderInfo.sRecordingMode
                && VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
            mVRServiceMainListener.handleBackGroundMicmode();
        }
        mVRServiceRecordHandler.setTaskStatus(true);
        mServiceConfiguration.moveToNormalMode();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handler for service commands sent from UI.
     */
    private boolean commandProcessing(int cmd, int arg1, int arg2) {
        VRLog.d(TAG, new StringBuilder().append("commandProcessing(").append(cmd)
                .append(", ").append(arg1).append(", ").append(arg2).append(")").toString());

        // Returns true for codes 264, 265 and 266 and false for any other code, which lets
        // mCmdHandler pass the message on to the base Handler.
        switch (cmd) {
            case 266:
                // Passing true also removes the foreground notification.
                stopForeground(true);
                break;

            case 265:
                // Promotes the service to the foreground with notification id 1, using the
                // notification built by the notification manager.
                startForeground(1,
                        mVRServiceNotiManager.getNotification());
                break;

            /* UI commands */
            case 264:
                stopSelf();
                break;

            default:
                VRLog.i(TAG, "undefined command");
                return false;
        }
        return true;
    }

    public void updatePresetInfo(int value) {
        // The preset value is forwarded unchanged to the main listener.
        mVRServiceMainListener.handlePresetModeSignBoardEvents(value);
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * service; createInstances passes it to helpers.
     */
    public Handler mCmdHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            VRLog.d(TAG, "handlMessage()");
            if (!commandProcessing(msg.what, msg.arg1, msg.arg2)) {
                super.handleMessage(msg);
            }
        }
    };
}

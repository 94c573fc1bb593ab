/*
 * Collects the string constants the app uses for intents: broadcast and launch actions, extra
 * keys, and fully qualified class names of its own activities. Several values are platform-defined
 * strings and must match exactly what other apps use. The constant names do not always describe
 * their values.
 */
package com.lge.hifirecorder.utils;

public class VRIntentInfo {

    // Action
        public static final String ACTION_DISMISS_RESOLVER = "DismissResolverActivity";
        public static final String ACTION_ALARM = "com.lge.clock.alarmclock";
        public static final String ACTION_CLOCK_TIMER = "com.lge.clock.timer";
        /**
         * Despite its name, the value is a sound-recorder shutdown action string, not a play
         * action.
         */
        public static final String ACTION_MUSIC_PLAY = "com.android.soundrecorder.action.shutdown";
        public static final String ACTION_QPAIR_CALLCONNECT = "com.lge.p2pclients.call.connect";
        /**
         * The value reads as a stop request although the constant is named for a start.
         */
        public static final String ACTION_CAMCORDER_START ="Stop_Voice_Rec" ;
        /**
         * Same string as ACTION_MUSICSERVICE_COMMAND. VRIntentUtils.broadcastPauseMusicBGM sends
         * it with a command extra of pause.
         */
        public static final String INTENT_MUSIC_CMD ="com.android.music.musicservicecommand";
        public static final String ACTION_LDB ="com.lge.mlt.service.intent.action.APPEND_USER_LOG" ;
        public static final String ACTION_PLAYSTATE_CHANGED = "com.lge.music.playstatechanged";
        /**
         * VRIntentUtils sends this and ACTION_RECORDING_FINISH with the sender's package name as
         * an extra. The two values differ only in their last word.
         */
        public static final String ACTION_RECORDING_START ="voice_video_record_playing";
        public static final String ACTION_RECORDING_FINISH ="voice_video_record_finish" ;
        public static final String ACTION_MUSICSERVICE_COMMAND ="com.android.music.musicservicecommand";
        public static final String ACTION_HIFIRECORDER_COMMAND = "com.lge.hifirecorder.command.vrservice";
        /**
         * Sent by VRIntentUtils.broadcastStopFmRadioBGM with a request extra of power_off.
         */
        public static final String INTENT_FM_SHUTDOWN = "com.lge.fmradio.command.fmradioservice";
        /**
         * Same value as the platform's MediaStore.Audio.Media.RECORD_SOUND_ACTION, the standard
         * action other apps use to ask for a sound recording.
         */
        public static final String ACTION_RECORD_SOUND = "android.provider.MediaStore.RECORD_SOUND";
        public static final String ACTION_VR_RECORD_SOUND = "com.lge.action.VR_RECORD_SOUND";
        public static final String INTENT_FWK_BEFORE_KILL_APP = "com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK";
        /**
         * Equal to the platform's Intent.ACTION_GET_CONTENT value.
         */
        public static final String ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT";
        /**
         * The value names a trim action although the constant says player.
         */
        public static final String ACTION_VR_PLAYER = "com.lge.action.VR_RECORD_TRIM";
        public static final String ACTION_NOTI_RECORD = "com.lge.hifirecorder.RECORD";
        public static final String ACTION_NOTI_PLAY = "com.lge.hifirecorder.PLAY";
        public static final String ACTION_NOTI_PAUSE = "com.lge.hifirecorder.PAUSE";
        public static final String ACTION_NOTI_STOP = "com.lge.hifirecorder.STOP";
        public static final String ACTION_RECORDING_STOP_COMPLETE = "com.lge.hifirecorder.STOPCOMPLETE";
        public static final String INTENT_VR_MEDIAKEY = "com.lge.hifirecorder.MEDIABUTTONINTENTRECEIVER";
        /**
         * An extra key, not an action, though it sits in the action group.
         */
        public static final String INTENT_VR_MEDIAKEY_IS_STOP = "isStop";



    // Extra
        public static final String EXTRA_SIZE_LIMIT_BYTE = "android.intent.extra.sizeLimit";
        /**
         * This and EXTRA_SIZE_LIMIT_BYTE match the platform keys
         * MediaStore.Audio.Media.EXTRA_MAX_BYTES and MediaStore.EXTRA_SIZE_LIMIT, which callers
         * use to cap a recording's size in bytes.
         */
        public static final String EXTRA_MAX_BYTES = "android.provider.MediaStore.extra.MAX_BYTES";
        public static final String EXTRA_PLAYER_FULLPATHNAME = "fullpathname";
        public static final String EXTRA_VR_RECORDING_CANCEL = "com.lge.intent.extra.hifirecorder.cancel";
        public static final String EXTRA_FROM_VOICECALL = "voicecall";
        public static final String EXTRA_START_RECORDING = "start_recording";
        public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
        public static final String EXTRA_IS_MMS_MODE = "mms";
        public static final String EXTRA_IS_MICMODE = "MicMode";
        public static final String EXTRA_IS_RCSFT = "isRCSFT";
        public static final String EXTRA_RECORD_OR_OPTION = "isRecordOrOptionMenu";
        public static final String EXTRA_IS_TESTMODE = "FolderMFTS";
        public static final String EXTRA_RECORDER_LIST = "recorder_list";
        public static final String EXTRA_RESOURCE_ID = "resourceID";
        public static final String EXTRA_ENTER_MODE = "entermode";
        public static final String EXTRA_PACKAGE_NAME = "packagename";
        public static final String EXTRA_PACKAGE_LABEL = "packagelabel";
        public static final String EXTRA_RUNMODE = "runmode";
        public static final String EXTRA_FILE_SIZE = "fileSize";
        public static final String EXTRA_DURATION = "duration";
        public static final String EXTRA_RECORDING_STOP_REASON = "recordingStopReason";
        public static final String EXTRA_MIME_TYPE = "mimetype";
        public static final String EXTRA_MMS_FILEPATH = "dirpath";
        public static final String EXTRA_MMS_FILENAME = "filename";
        public static final String EXTRA_MMS_FAILURESIZELIMIT = "com.lge.mms.intent.extra.needResult_on_failureBySizeLimit";
        public static final String EXTRA_SERVICE_STATUS = "serviceStatus";
        public static final String EXTRA_STUDIO_EDITOR_FULLPATHNAME = "editor_fullpathname";
        public static final String EXTRA_UI_REQUIRED_PREMISSION = "com.lge.hifirecorder.uiRequiredPermissions";
        public static final String EXTRA_FWK_TOPPKGNAME = "com.lge.intent.extra.topPkgName";
        public static final String EXTRA_FWK_ISENDKEY = "com.lge.intent.extra.isEndKey";


    /**
     * Fully qualified class names of the app's own activities, usable as explicit component
     * targets with Intent.setClassName.
     */
    public static final String SHORTCUT_ACTIVITY = "com.lge.hifirecorder.ShortcutActivity";
    public static final String ACTIVITY_FRAGMENT = "com.lge.hifirecorder.VRListPlayActivity";
    public static final String LAUNCH_HIFIRECORDER = "com.lge.hifirecorder.LaunchHifiRecorder";
    public static final String ACTIVITY_RECORDER = "com.lge.hifirecorder.HifiRecorder";

}

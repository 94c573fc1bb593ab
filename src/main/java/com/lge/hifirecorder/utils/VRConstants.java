/*
 * Central table of the recorder's constants: preference and bundle keys, Handler-style message
 * codes, intent result codes, status and mode values grouped in nested interfaces, mount-state bit
 * flags, and the MediaStore query URI and projection. Most members are compile-time constants. A
 * set of non-final static fields (alphas, refresh intervals, the s-prefixed gain, LCF and LMT
 * values) acts as process-wide state that any code may reassign. The nested Command interface
 * derives each sub-command by multiplying its group id by 1000 and adding an offset, so every
 * group occupies its own block of a thousand values. The Service sub-group instead chains each
 * later code off the one before it.
 */
package com.lge.hifirecorder.utils;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Holds only static members and nested constant interfaces. Fields in an interface are implicitly
 * public static final, so VRConstants.PresetMode.CONCERT reads as 1 with no instance needed.
 * Primitive and String fields initialised from constant expressions are copied by javac into every
 * class that reads them, so changing one means recompiling those readers too.
 */
public class VRConstants {

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################define #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public interface Defs {
        /**
         * Plain strings suited to String.equals checks. COUNTRY_OPEN and CARRIER_OPEN hold the
         * same text "OPEN", so a value matching one matches the other.
         */
        public static final String VENDER_MTK = "MTK";

        public static final String COUNTRY_KR = "KR";
        public static final String COUNTRY_CN = "CN";
        public static final String COUNTRY_OPEN = "OPEN";
        public static final String COUNTRY_BR = "BR";
        public static final String COUNTRY_CIS = "CIS";
        public static final String COUNTRY_JP = "JP";

        public static final String CARRIER_KT = "KT";
        public static final String CARRIER_VZW = "VZW";
        public static final String CARRIER_OPEN = "OPEN";
        public static final String CARRIER_TLS = "TLS";
        public static final String CARRIER_KDDI = "KDDI";
    }

    /**
     * Only these two values, 0 and 1, are defined for the tips setting.
     */
    public static final int HIFI_RECORDER_TIPS_OFF = 0;
    public static final int HIFI_RECORDER_TIPS_ON = 1;

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################file_extension #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public interface GeneralFileExtn {
        /**
         * Each extension includes its leading dot, so it appends straight to a base name: "memo" +
         * WAV gives "memo.wav".
         */
        public static final String WAV = ".wav";
        public static final String AMR = ".amr";
        public static final String MPEG_4 = ".m4a";
        public static final String FLAC = ".flac";
    }

    /**
     * Each value is a type/subtype MIME string. The field names line up with GeneralFileExtn only
     * for WAV, FLAC and MPEG_4; THREE_GPP has no extension entry, and AMR has no MIME entry.
     */
    public interface GeneralFileMimeType {
        public static final String THREE_GPP = "audio/3gpp";
        public static final String WAV = "audio/wav";
        public static final String FLAC = "audio/flac";
        public static final String MPEG_4 = "audio/mpeg";
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################splash #################################
    // ////////////////////////////////////////////////////////////////////////////////
    public static final String GENERAL_PREFERENCE_CATEGORY = "general";
    /**
     * The name begins with a dot, which hides the file from default directory listings on
     * Unix-like file systems such as Android's.
     */
    public static final String TEMPORARY_RECORDING_FILENAME = ".TemporaryRecordingFile";
    public static final String PACKAGE_NAME = "com.lge.hifirecorder";

    /**
     * These are key strings. What gets stored and looked up is their literal text, not the field
     * name. If a key's text is changed, any value already saved under the old text stops being
     * found.
     */
    public static final String KEY_RECORDING_FILE_NAME = "recordingFilename";
    public static final String KEY_MESSAGE_FILE_NAME = "messageFileName";
    public static final String KEY_MESSAGE_FILE_PATH = "messageFilePath";
    public static final String KEY_FILE_NUMBER = "filenumber";
    public static final String KEY_FULL_PATH_NAME = "fullPathName";

    public static final String KEY_ENTER_MODE = "entermode";
    public static final String KEY_MIC_MAIN_MODE = "micMainMode";
    public static final String KEY_STORAGE_INDEX = "storageindex";
    public static final String KEY_MESSAGES_SIZE_LIMIT = "messagesSizeLimit";
    public static final String KEY_MAX_FILE_SIZE = "maxFileSize";

    /**
     * Unlike Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0), RESULT_OK here is 0. The
     * two sets must not be mixed. The limit codes take 1 to 3 and cancel/disabled take 4 and 5.
     * RESULT_ATTACH_MMS_FAILURE is negative, which keeps it apart from that 0 to 5 range.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 4;
    public static final int RESULT_DISABLED = 5;
    public static final int RESULT_EMAIL_LIMIT = 1;
    public static final int RESULT_GMAIL_LIMIT = 2;
    public static final int RESULT_MMS_LIMIT = 3;
    public static final int RESULT_ATTACH_MMS_FAILURE = -100;

    public static final int MAX_ARRAY_LENGTH_INDEX = 4;

    public static final int MIC_USB_OPTION = 3;

    /**
     * MIC_PHONE, MIC_EARPHONE and MIC_USB are 0, 1 and 2, a contiguous zero-based range.
     * MIC_USB_OPTION, at 3, lies outside it.
     */
    public static final int MIC_EARPHONE = 1;
    public static final int MIC_PHONE = 0;
    public static final int MIC_USB = 2;

    public static final int MAXIMUM_NUMBER_OF_SHARES = 2000;
    /**
     * This is an int, but at 24,117,248 it fits easily. Compared against a long byte count, it is
     * widened to long first.
     */
    public static final int MIN_FREE_BYTES = 24117248; // 23 * 1024 * 1024 =
                                                       // 23MB

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################record time #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public static final float TEXT_BG_DISABLE_ALPHA = 0.1f;
    /**
     * These fields are not final, unlike TEXT_BG_DISABLE_ALPHA. Any code can reassign them, and
     * readers see the current value instead of an inlined copy. As View alphas, 0.0 is fully
     * transparent and 1.0 opaque, so the disable values 0.1 to 0.5 dim while the enable values
     * draw normally.
     */
    public static float LIST_BG_DISABLE_ALPHA = 0.3f;
    public static float BUTTON_BG_DISABLE_ALPHA = 0.5f;
    public static float BUTTON_BG_ENABLE_ALPHA = 1.0f;
    public static float LIST_BG_ENABLE_ALPHA = 1.0f;

    /**
     * At 250 ms per tick these intervals give four refreshes per second. The fields are mutable,
     * so changing one at runtime takes effect for any later reader.
     */
    public static int RECORD_REFRESH_INTERVAL = 250; // ms
    public static int PLAY_REFRESH_INTERVAL = 250; // ms
    public static int PLAY_CONTROL_CLOSE_INTERBAL = 250; // ms
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 is evaluated in int arithmetic. That is well below
     * Integer.MAX_VALUE (2,147,483,647). The same int expression would overflow past about 596
     * hours.
     */
    public static int SAVING_DIALOG_POPUP_LIMIT_TIME = 1000 * 60 * 60 * 2; // 2
                                                                            // Hours

    public static final int LR_AMPLITUDE_HEX = 0x0000FF00;
    /**
     * 360 is one full turn in degrees.
     */
    public static final int BACKGROUND_MIC_DEGREE = 360;

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################giant_list #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public static final int SHARE_ID = 0;
    /**
     * Item IDs here are not contiguous (0, 1, 3, 5, 6), and the context-menu group uses 4 through
     * 8. A new ID has to be checked against every other value that can appear in the same menu.
     */
    public static final int DELETE_ID = 1;
    public static final int RENAME_ID = 3;
    public static final int TRIM_ID = 5;
    public static final int BOOKMARK_RENAME_ID = 6;

    /**
     * SORT_BY_DATE and SORT_BY_NAME are 0 and 1, so a boolean-like toggle between them covers
     * every defined sort.
     */
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int VOLUME_FADE_DOWN = 261;
    public static final int VOLUME_FADE_UP = 262;

    /**
     * Shortcut kinds run 0 to 2 with no gaps.
     */
    public static final int SHORTCUT_LIST = 0;
    public static final int SHORTCUT_NORMAL = 1;
    public static final int SHORTCUT_CUSTOM = 2;

    // //////////////////////////////////////////////////////////////////////////////
    // ####################context menu #################################
    // //////////////////////////////////////////////////////////////////////////////

    public static final int DELETE_MENU = 5;
    public static final int FILEINFO_ID = 4;
    public static final int DELETEALL_MENU = 6;
    public static final int NEW_RECORD = 7;
    public static final int NEW_RECORD_OVERFLOW = 8;

    // ////////////////////////////////////////////////////////////////////////////////
    // ####################shared_preference #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public static final String APP_ID = "appID";
    /**
     * SharedPreferences keys are case-sensitive, and the texts here mix cases, for example
     * "Timervalue_preference" against "timer_preference". Each key must be used with its exact
     * spelling.
     */
    public static final String PRESET_PREFERENCE = "preset_preference";
    public static final String AUTO_GAIN_PREFERENCE = "autogain_preference";
    public static final String BIT_RATE_PREFERENCE = "bitrate_preference";
    public static final String CHANNEL_TYPE_PREFERENCE = "channeltype_preference";
    public static final String SAMPLE_RATE_PREFERENCE = "samplerate_preference";
    public static final String FILE_FORMAT_PREFERENCE = "fileformat_preference";
    public static final String REVERB_EFFECT_PREFERENCE = "reverb_preference";
    public static final String ATTACH_SPEED_PREFERENCE = "attach_speed_preference";
    public static final String SPEED_PREFERENCE = "speed_preference";

    public static final String LOCATION_PREFERENCE = "location_preference";
    public static final String CALL_REJECT_PREFERENCE = "callreject_preference";
    public static final String EVENT_PREFERENCE = "event_preference";

    /**
     * Both values are nonnegative, which Activity.requestPermissions requires of its request code.
     */
    public static final int REQUEST_CODE_FINE_LOCATION = 0;
    public static final int REQUEST_CODE_READ_CALENDAR = 1;

    public static final String MIC_PREFERENCE = "micvalue_preference";
    public static final String TIMER_PREFERENCE = "Timervalue_preference";
    public static final String TIMER_INITIALISE_PREFERNCE = "timer_preference";
    public static final String STUDIO_ORIGINAL_PREFERENCE = "studio_original_preference";
    public static final String STORAGE_PREFERENCE = "storage_type";
    public static final String GAIN_SEEKBAR_PREFERENCE = "gain_preference";
    public static final String GAIN_SEEKBAR_VALUE = "gain_value";
    /**
     * These upper-case strings are matched by exact text, just like the lower-case keys above.
     */
    public static final String MANUAL_AGC = "MANUAL_AUDIO_AGC";
    public static final String MANUAL_GAIN = "MANUAL_AUDIO_TX_GAIN";

    public static final String LMT_SEEKBAR_PREFERENCE = "lmt_preference";
    public static final String LMT_SEEKBAR_VALUE = "lmt_value";
    public static final String AUDIO_MIC_SELECT = "AUDIO_MIC_SELECTON_MODE";
    public static final String MANUAL_LMT = "MANUAL_AUDIO_LMT";

    public static final String LCF_SEEKBAR_PREFERENCE = "lcf_preference";
    public static final String LCF_SEEKBAR_VALUE = "lcf_value";
    public static final String MANUAL_LCF = "MANUAL_AUDIO_LCF";

    /**
     * Three separate keys, so each skip-message choice is remembered on its own.
     */
    public static final String STUDIO_LOOPING_DONOTSHOW_PREFERENCE = "STUDIO_LOOPING_SKIPMSG";
    public static final String EARPHONE_DONOTSHOW_PREFERENCE = "EARPHONE_SKIPMSG";
    public static final String LOOPING_DONOTSHOW_PREFERENCE = "LOOPING_SKIPMSG";

    public static final String KEY_HELP_SETTINGS_HIFI_RECORDER_TIPS = "help_settings_hifi_recorder_tips";


    // ////////////////////////////////////////////////////////////////////////////////
    // ####################record #################################
    // ////////////////////////////////////////////////////////////////////////////////
    public static int sLMT_DEFAULT_PROGRESS = 1;
    /**
     * Without initialisers, sGAIN_DEFAULT_PROGRESS and sLCF_DEFAULT_PROGRESS start at Java's
     * default 0, while sLMT_DEFAULT_PROGRESS starts at 1. All three stay mutable.
     */
    public static int sGAIN_DEFAULT_PROGRESS;
    public static int sLCF_DEFAULT_PROGRESS;
    /**
     * 1000 * 30 = 30,000. This field is not final, so the limit can be reassigned at runtime.
     */
    public static int sLOCATION_LIMIT_TIME = 1000 * 30; // 30 sec
    /**
     * Integer.MAX_VALUE widened to long gives 2,147,483,647.
     */
    public static final long MAX_FILE_DURATION = Integer.MAX_VALUE;
    /**
     * 4095 * 1,048,576 = 4,293,918,720, exactly 1 MiB below 2^32 (4,294,967,296). It exceeds
     * Integer.MAX_VALUE, which is why the literal needs the L suffix and the field is a long.
     */
    public static final long MAX_FILE_SIZE = 4293918720L; // 4095MB
    /**
     * Negative, so it cannot coincide with any zero-or-greater position value.
     */
    public static final long NO_CURRENT_BOOKMARK_POSITION = -1;

    /**
     * The normal and concert values start at -1 instead of the default 0. Until something assigns
     * them, -1 is what readers get.
     */
    public static int sNORMAL_GAIN_VALUE = -1;
    public static int sNORMAL_LCF_VALUE = -1;
    public static int sNORMAL_LMT_VALUE = -1;
    /**
     * The sDEFAULT_* fields have no initialiser and read as 0 until assigned. They are static, so
     * one assignment is seen by every reader in the process.
     */
    public static int sDEFAULT_LMT_VALUE_UI;
    public static int sDEFAULT_LMT_VALUE;
    public static int sDEFAULT_GAIN_VALUE;
    public static int sDEFAULT_LCF_VALUE;
    public static int sCONCERT_GAIN_VALUE = -1;
    public static int sCONCERT_LCF_VALUE = -1;
    public static int sCONCERT_LMT_VALUE = -1;
    /**
     * Unlike the s-prefixed fields above, this default is final and fixed at 0.
     */
    public static final int STUDIO_SEEKBAR_DEFAULT_VALUE = 0;

    /**
     * These int fields start at Java's default 0 and are shared process-wide.
     */
    public static int sEditorModeMediaRecordingIntial;
    public static int sEditorModeAudioRenderingStart;

    /**
     * The fully qualified activity name repeats the PACKAGE_NAME text literally. Renaming the
     * package or the activity class means editing this string as well.
     */
    public static final String TIMER_ACTIVITY = "com.lge.hifirecorder.VRTimerActivity";

    /**
     * At most 50 bookmarks.
     */
    public static final int BOOKMARK_MAX_COUNT = 50;

    // ////////////////////////////////////////////////////////////////////////////////
    // ###################play #################################
    // ////////////////////////////////////////////////////////////////////////////////

    public static final int MALFORMED_ERROR_CODE = -1007;

    // ////////////////////////////////////////////////////////////////////////////////
    // ##########################command ################################
    // ////////////////////////////////////////////////////////////////////////////////
    public static final int USER_DEFINE_COMMAND = 257;

    /**
     * 10000, which is 10 seconds when taken as milliseconds.
     */
    public static final int CHECK_DISK_SPACE_AVAILABLE_DELAY = 10000;
    /**
     * Message codes are expressed as offsets from USER_DEFINE_COMMAND (257). This one is 257 + 1 =
     * 258, and the largest offset used below is +16, giving 273.
     */
    public static final int CHECK_DISK_SPACE_AVAILABLE_MSG = USER_DEFINE_COMMAND + 1;
    public static final int BIND_CMD_MSG = USER_DEFINE_COMMAND;
    public static final int REQUEST_FOCUS_COMMAND = USER_DEFINE_COMMAND + 2;
    public static final int RELEASE_WAKE_LOCK = USER_DEFINE_COMMAND + 2;
    public static final int ACQUIRE_WAKE_LOCK = USER_DEFINE_COMMAND + 6;
    public static final int UPDATE_PROGRESS = USER_DEFINE_COMMAND + 6;
    public static final int LISTEN_TRIM_COMPLETE = USER_DEFINE_COMMAND + 7;
    public static final int LISTEN_EXTERNAL_STORAGE = USER_DEFINE_COMMAND + 8;
    public static final int VRSERVICE_STOP_SELF = USER_DEFINE_COMMAND + 7;
    public static final int VRSERVICE_START_FOREGROUND = USER_DEFINE_COMMAND + 8;
    public static final int VRSERVICE_STOP_FOREGROUND = USER_DEFINE_COMMAND + 9;
    public static final int TRANSLATE_FILENAME = USER_DEFINE_COMMAND + 3;
    public static final int REQUEST_ACCESSIBLITY_COMMAND = USER_DEFINE_COMMAND + 3;
    public static final int DISMISS_DIALOG_COMMAND = USER_DEFINE_COMMAND + 1;
    public static final int CLOSE_PLAY_CONTROL = USER_DEFINE_COMMAND + 4;
    public static final int CLOSE_TRIM_CONTROL = USER_DEFINE_COMMAND + 5;
    public static final int IMMEDIATE_PLAY_WAVE = USER_DEFINE_COMMAND + 9;
    public static final int IMMEDIATE_PLAY_WAVE_BOOKMARK = USER_DEFINE_COMMAND + 10;
    public static final int PLAYER_UI_ENABLE = USER_DEFINE_COMMAND + 11;
    public static final int REQUEST_VIEW_REFRESH_COMMAND = USER_DEFINE_COMMAND + 16;

    /**
     * These continue the same offsets: 257 + 12 = 269 through 257 + 15 = 272.
     */
    public static final int UNKNOWN_DRAW_WAVE = USER_DEFINE_COMMAND + 12;
    public static final int STUDIO_EDITOR_SAVING_DONE = USER_DEFINE_COMMAND + 13;
    public static final int STUDIO_EDITOR_SAVING_CANCEL = USER_DEFINE_COMMAND + 14;
    public static final int STUDIO_EDITOR_PROGRESS_DISMISS = USER_DEFINE_COMMAND + 15;

    /**
     * The dialog ids sit at 3100 and 3101, apart from the 257-based message codes.
     */
    public static final int DIALOG_ID_STORAGE_FULL = 3100;
    public static final int DIALOG_ID_SYSTEM_STORAGE_FULL = 3101;

    public static final int REQUEST_PREV_LOOPINGFILE_SAVE = 267;

    public interface CancelReason {
        /**
         * CASE_UNDEFINED is 0, the same value an unassigned int field holds.
         */
        public static final int CASE_UNDEFINED = 0;
        public static final int CASE_BACK_KEY = 1;
        public static final int CASE_RESET_FILENAME = 2;
        public static final int CASE_NON_TOASTMSG = 3;
        public static final int CASE_NOT_SAVE = 4;
        public static final int STUDIO_RECORDING_CANCEL = 5;
        public static final int CASE_LOOPING = 5;
        public static final int STUDIO_BATTERY_SAVER_CANCEL = 7;
        public static final int FREE_FORM_SAVING = 8;
        public static final int ATTACH_MODE_SAVE = 9;
    }

    public interface PresetMode {
        /**
         * PresetMode runs 0 to 3. NORMAL and CONCERT share their numbers with LMTPostion.NORMAL
         * and LMTPostion.CONCERT.
         */
        public static final int NORMAL = 0;
        public static final int CONCERT = 1;
        public static final int CUSTOM = 2;
        public static final int ASMR = 3;
    }

    public interface MicMode {
        /**
         * MicMode values run 0 to 4 without gaps.
         */
        public static final int GAIN = 0;
        public static final int AUTOGAIN = 1;
        public static final int LCF = 2;
        public static final int LMT = 3;
        public static final int STUDIO_MR = 4;
    }

    public static final String TIMER_STRING = "timervalue";

    /**
     * Each timer constant's value equals its delay in seconds: 0, 3 and 10.
     */
    public static final int TIMER_0SEC = 0;
    public static final int TIMER_3SEC = 3;
    public static final int TIMER_10SEC = 10;

    public interface RunMode {
        /**
         * RunMode values run 0 to 3.
         */
        public static final int RUN_AFTER_THE_USER_INPUT = 0;
        public static final int IMMEDIATE = 1;
        public static final int IMMEDIATE_DO_ATTACH = 2;
        public static final int WAIT_AFTER_RECORD = 3;
    }

    public interface EnterMode {
        /**
         * UNDEFINED_ENTER_MODE is 0, so an int that was never set reads as this mode. Real modes
         * start at 1.
         */
        public static final int UNDEFINED_ENTER_MODE = 0;
        public static final int GENERAL_MODE = 1;
        public static final int MMS_MODE = 2;
        public static final int TEST_MODE = 3;
        public static final int ATTACH_MMS_MODE = 4;
        public static final int ATTACH_EMAIL_MODE = 5;
        public static final int RETURN_TRIM_MODE = 6;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // ##############################RecordMode ###################################
    // ////////////////////////////////////////////////////////////////////////////////
    public interface RecordMode {
        /**
         * RecordMode values run 0 to 2.
         */
        public static final int NORMAL = 0;
        public static final int STUDIO = 1;
        public static final int STUDIO_EDIT = 2;

    }

    /**
     * This interface has no public modifier, so only code in com.lge.hifirecorder.utils can name
     * it, although its fields are public static final.
     */
    interface RecordTime {
        public static final int RECORDING_HOUR = 1;
        public static final int RECORDING_MIN = 2;

    }

    /**
     * The *_MODE values run 0 through 5. SEARCH and SELECT sit apart at 9 and 10.
     */
    public static final int NORMAL_MODE = 0;
    public static final int DELETE_MODE = 1;
    public static final int RENAME_MODE = 2;
    public static final int FILTER = 2;
    public static final int SHARE = 3;
    public static final int SHARE_MODE = 3;
    public static final int SEARCH_MODE = 4;
    public static final int SELECT_MODE = 5;
    public static final int SEARCH = 9;
    public static final int SELECT = 10;

    // //////////////////////////////////////////////////////////////////////////////////////
    // ##############################ChannelModes ###################################
    // //////////////////////////////////////////////////////////////////////////////////////
    public interface ChannelModes {
        /**
         * MONO_MODE and STEREO_MODE equal their channel counts, 1 and 2. DEFAULT_MODE, at 3, is
         * not a channel count.
         */
        public static final int MONO_MODE = 1;
        public static final int STEREO_MODE = 2;
        public static final int DEFAULT_MODE = 3;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ##############################LMT ###################################
    // //////////////////////////////////////////////////////////////////////////////////////
    public interface LMTPostion {
        /**
         * NORMAL and CONCERT are 0 and 1, matching PresetMode. The two dB variants follow at 2 and
         * 3.
         */
        public static final int NORMAL = 0;
        public static final int CONCERT = 1;
        public static final int NORMAL_3DB = 2;
        public static final int NORMAL_6DB = 3;
    }

    public interface AutoGain {
        /**
         * AutoGain is a two-value switch, DEFAULT 0 and ENABLED 1.
         */
        public static final int DEFAULT = 0;
        public static final int ENABLED = 1;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ##############################record/Error ###################################
    // //////////////////////////////////////////////////////////////////////////////////////
    public static final int SERVICE_STATUS = 1;

    /**
     * ServiceStatus runs 0 to 8, with UNKNOWN 0 as the default int value.
     */
    public interface ServiceStatus {
        public static final int UNKNOWN = 0;
        public static final int ERROR = 1;
        public static final int IDLE = 2;
        public static final int RECORDING = 3;
        public static final int PLAYING = 4;
        public static final int RECORD_PAUSE = 5;
        public static final int PLAY_PAUSE = 6;
        public static final int SAVING = 7;
        public static final int STUDIO_RECORDING_HALT = 8;
    }

    public interface VRecResourceStatus {

        /**
         * This shares ERROR, IDLE and RECORDING (1, 2, 3) with ServiceStatus. RECORD_PAUSE,
         * however, is 4 here against 5 there, and SAVING is 5 against 7. A value from one set has
         * to be mapped, not copied, into the other.
         */
        public static final int ERROR = 1;
        public static final int IDLE = 2;
        public static final int RECORDING = 3;
        public static final int RECORD_PAUSE = 4;
        public static final int SAVING = 5;
    }

    /**
     * The type values are distinct powers of two, so they combine as bit flags. TYPE_AMR |
     * TYPE_AAC = 6, and (6 & TYPE_AAC) != 0 tests for AAC. The interface is package-private, like
     * RecordTime.
     */
    interface MimeType {

        public static final int TYPE_NONE = 0;
        public static final int TYPE_3GPP = 1;
        public static final int TYPE_AMR = 2;
        public static final int TYPE_AAC = 4;
        public static final int TYPE_MP4 = 8;
    }

    /**
     * StatusFwk values run 0 to 2.
     */
    public interface StatusFwk {

        public static final int KILLAPP = 0;
        public static final int GOHOME = 1;
        public static final int DONOTHING = 2;
    }

    /**
     * These are not Android's View visibility values: View.VISIBLE is 0, INVISIBLE 4 and GONE 8,
     * while here GONE is 0 and VISIBLE 1. They cannot be passed to View.setVisibility directly.
     */
    public interface PresetVisibility {

        public static final int GONE = 0;
        public static final int VISIBLE = 1;
        public static final int INVISIBLE = 2;
        public static final int SHOW = 3;
    }

    /**
     * INTERNAL_SDCARD and EXTERNAL_SDCARD are 0 and 1. MAX_STORAGE_INDEX is 2, which equals the
     * count and so works as an exclusive bound or array length.
     */
    public interface StorageIndex {
        public static final int INTERNAL_SDCARD = 0;
        public static final int EXTERNAL_SDCARD = 1;
        public static final int MAX_STORAGE_INDEX = 2;
    }

    public interface Command {
        /**
         * 0x000000100 is 256; the extra leading zero does not change the value. The group ids
         * below run 1 to 10, with 0x0000000A being 10.
         */
        public static final int USER_DEFINE = 0x000000100;
        public static final int ERROR = 0x00000001;
        public static final int BUTTON = 0x00000002;
        public static final int OPTION = 0x00000003;
        public static final int UI = 0x00000004;
        public static final int ACTIVITY = 0x00000005;
        public static final int RETURN_VALUE = 0x00000006;
        public static final int SERVICE = 0x00000007;
        public static final int FRAGMENT = 0x00000008;
        public static final int ALERT = 0x00000009;
        public static final int LISTCONTROL = 0x0000000A;

        // Each sub-command group starts at its command id * 1000
        public interface Button {
            /**
             * Each code is the group id times 1000 plus an offset. For example, STOP = 2 * 1000 +
             * 5 = 2005, and SPEED = 2000 + 0x0c = 2012. Offset 6 is unused. Offsets must stay
             * below 1000 so one group cannot spill into the next.
             */
            public static final int USER_DEFINE_BUTTON = BUTTON * 1000 + 0x000000000;
            public static final int LIST = BUTTON * 1000 + 0x00000001;
            public static final int RECORDING = BUTTON * 1000 + 0x00000002;
            public static final int PLAYING = BUTTON * 1000 + 0x00000003;
            public static final int PAUSE = BUTTON * 1000 + 0x00000004;
            public static final int STOP = BUTTON * 1000 + 0x00000005;
            public static final int ATTACH = BUTTON * 1000 + 0x00000007;
            public static final int DELETE = BUTTON * 1000 + 0x00000008;
            public static final int CANCEL = BUTTON * 1000 + 0x00000009;
            public static final int IMMEDIATE_PLAY = BUTTON * 1000 + 0x0000000a;
            public static final int TRACK_CHANGE = BUTTON * 1000 + 0x0000000b;
            public static final int SPEED = BUTTON * 1000 + 0x0000000c;
        }

        public interface Error {
            /**
             * Error codes run 1000 to 1008, with offset 7 unused. MALFORMED_ERROR (1004) is a
             * separate number from the top-level MALFORMED_ERROR_CODE, -1007, which equals
             * Android's MediaPlayer.MEDIA_ERROR_MALFORMED.
             */
            public static final int USER_DEFINE_ERROR = ERROR * 1000 + 0x000000000;
            public static final int UNDEFINE_ERROR = ERROR * 1000 + 0x00000001;
            public static final int INTERNAL_ERROR = ERROR * 1000 + 0x00000002;
            public static final int SDCARD_ACCESS_ERROR = ERROR * 1000 + 0x00000003;
            public static final int MALFORMED_ERROR = ERROR * 1000 + 0x00000004;
            public static final int DB_INSERT_ERROR = ERROR * 1000 + 0x00000005;
            public static final int IS_RECORDING_ERROR = ERROR * 1000 + 0x00000006;
            public static final int BT_PLAY_SPEED_ERROR = ERROR * 1000 + 0x00000008;
        }

        public interface Option {
            /**
             * The hex offsets are ordinary numbers: 0x0A is 10, so SELECT_MIC = 3000 + 10 = 3010,
             * and HELP = 3012.
             */
            public static final int USER_DEFINE_OPTION = OPTION * 1000 + 0x000000000;
            public static final int CHANGE_STORAGE = OPTION * 1000 + 0x00000001;
            public static final int LIST = OPTION * 1000 + 0x00000002;
            public static final int RENAME = OPTION * 1000 + 0x00000003;
            public static final int DELETE = OPTION * 1000 + 0x00000004;
            public static final int SHARE = OPTION * 1000 + 0x00000005;
            public static final int SETTINGS = OPTION * 1000 + 0x00000006;
            public static final int STUDIO_MODE = OPTION * 1000 + 0x00000007;
            public static final int TIMER = OPTION * 1000 + 0x00000008;
            public static final int ADD_TAG = OPTION * 1000 + 0x00000009;
            public static final int SELECT_MIC = OPTION * 1000 + 0x0000000A;
            public static final int EFFECTS = OPTION * 1000 + 0x0000000B;
            public static final int HELP = OPTION * 1000 + 0x0000000C;
        }

        public interface Ui {
            /**
             * The UI codes run 4000 to 4009.
             */
            public static final int USER_DEFINE_UI = UI * 1000 + 0x000000000;
            public static final int REFRESH = UI * 1000 + 0x00000001;
            public static final int REFRESH_UPDATE = UI * 1000 + 0x00000002;
            public static final int REFRESH_REPEAT = UI * 1000 + 0x00000003;
            public static final int REFRESH_COMPLETE = UI * 1000 + 0x00000004;
            public static final int LOOPBACK_INIT = UI * 1000 + 0x00000005;
            public static final int PROGRESS_DONE = UI * 1000 + 0x00000006;
            public static final int LOOPBACK_ENABLE = UI * 1000 + 0x00000007;
            public static final int LOOPBACK_DISABLE = UI * 1000 + 0x00000008;
            public static final int STUDIO_EDITOR_ERROR = UI * 1000 + 0x00000009;
        }

        public interface Activity {
            /**
             * The activity codes run 5000 to 5003.
             */
            public static final int USER_DEFINE_ACTIVITY = ACTIVITY * 1000 + 0x000000000;
            public static final int RECORDER_ACTIVITY = ACTIVITY * 1000 + 0x00000001;
            public static final int PLAYER_ACTIVITY = ACTIVITY * 1000 + 0x00000002;
            public static final int LIST_ACTIVITY = ACTIVITY * 1000 + 0x00000003;
        }

        public interface ReturnValue {
            /**
             * These are 6001 and 6002 for cancel and OK. They differ from the top-level
             * RESULT_CANCEL (4) and RESULT_OK (0), so the two result families are not
             * interchangeable.
             */
            public static final int USER_DEFINE_RETURN_VALUE = RETURN_VALUE * 1000 + 0x000000000;
            public static final int RESULT_CANCEL = RETURN_VALUE * 1000 + 0x00000001;
            public static final int RESULT_OK = RETURN_VALUE * 1000 + 0x00000002;
            public static final int RESULT_APK_EXIT = RETURN_VALUE * 1000 + 0x00000003;
            public static final int RESULT_NEW_RECORD = RETURN_VALUE * 1000 + 0x00000004;
            public static final int RESULT_PLAY = RETURN_VALUE * 1000 + 0x00000005;
            public static final int RESULT_ATTACH = RETURN_VALUE * 1000 + 0x00000006;
        }

        public interface Service {
            /**
             * The first nine service codes take fixed offsets: 7000 + 0 through 7000 + 8 = 7008
             * for APK_EXIT.
             */
            public static final int USER_DEFINE_SERVICE = SERVICE * 1000 + 0x000000000;
            public static final int SERVICESTATUS_CHANGED = SERVICE * 1000 + 0x00000001;
            public static final int RECORD_COMPLETE = SERVICE * 1000 + 0x00000002;
            public static final int PLAY_COMPLETE = SERVICE * 1000 + 0x00000003;
            public static final int PAUSE_COMPLETE = SERVICE * 1000 + 0x00000004;
            public static final int MOUNTSTATUS_CHANGED = SERVICE * 1000 + 0x00000005;
            public static final int STORAGEINDEX_CHANGED = SERVICE * 1000 + 0x00000006;
            public static final int LCD_ONOFF = SERVICE * 1000 + 0x00000007;
            public static final int APK_EXIT = SERVICE * 1000 + 0x00000008;
            /**
             * From here each code is the previous one plus 1, so SAVING = 7009 up to
             * STUDIO_MODE_CANCEL_TO_NORMAL = 7019. Inserting an entry mid-chain renumbers every
             * entry after it.
             */
            public static final int SAVING = APK_EXIT + 0x00000001;
            public static final int PRESETMODE_CHANGED = SAVING + 0x00000001;
            public static final int SAVING_INCOMPLETE = PRESETMODE_CHANGED + 0x00000001;
            public static final int STUDIO_EDITOR_CANCEL = SAVING_INCOMPLETE + 0x00000001;
            public static final int LOOPBACK_DISABLED = STUDIO_EDITOR_CANCEL + 0x00000001;
            public static final int LOOPBACK_ENABLED = LOOPBACK_DISABLED + 0x00000001;
            public static final int POWER_SAVER_ENABLED = LOOPBACK_ENABLED + 0x00000001;
            public static final int POWER_SAVER_DISABLED = POWER_SAVER_ENABLED + 0x00000001;
            public static final int STUDIO_MR_PLAYER_STOP = POWER_SAVER_DISABLED + 0x00000001;
            public static final int STUDIO_MR_PLAYER_NULLIFY = STUDIO_MR_PLAYER_STOP + 0x00000001;
            public static final int STUDIO_MODE_CANCEL_TO_NORMAL = STUDIO_MR_PLAYER_NULLIFY
                    + 0x00000001;
        }

        public interface Fragment {
            /**
             * The fragment codes run 8000 to 8007.
             */
            public static final int USER_DEFINE_FRAGMENT = FRAGMENT * 1000 + 0x000000000;
            public static final int REQUEST_PLAY_PAUSE = FRAGMENT * 1000 + 0x00000001;
            public static final int REQUEST_PLAY_CLOSE = FRAGMENT * 1000 + 0x00000002;
            public static final int REQUEST_PLAY_STOP = FRAGMENT * 1000 + 0x00000003;
            public static final int REQUEST_PLAY_SHOW = FRAGMENT * 1000 + 0x00000004;
            public static final int REQUEST_PLAY_FILLINFO = FRAGMENT * 1000 + 0x00000005;
            public static final int REQUEST_PLAY_SEEK = FRAGMENT * 1000 + 0x00000006;
            public static final int REQUEST_TRIM_SHOW = FRAGMENT * 1000 + 0x00000007;
        }

        public interface Alert {
            /**
             * The alert codes run 9000 to 9007.
             */
            public static final int USER_DEFINE_ALERT = ALERT * 1000 + 0x000000000;
            public static final int REQUEST_DELETE_ONE = ALERT * 1000 + 0x00000001;
            public static final int REQUEST_DELETE_LONGPRESS = ALERT * 1000 + 0x00000002;
            public static final int REQUEST_DELETE_MULTI = ALERT * 1000 + 0x00000003;
            public static final int REQUEST_DELETE_ALL = ALERT * 1000 + 0x00000004;
            public static final int REQUEST_DELETETASK_CANCEL = ALERT * 1000 + 0x00000005;
            public static final int REQUEST_NOTIFY_ADAPTER = ALERT * 1000 + 0x00000006;
            public static final int REQUEST_RENAME_FINISH = ALERT * 1000 + 0x00000007;
        }

        public interface ListControl {
            /**
             * LISTCONTROL is 0x0A, which is 10, so these codes start at 10000 and end at 10008
             * with LIST_SHIFT_COMMAND.
             */
            public static final int USER_DEFINE_LISTCONTROL = LISTCONTROL * 1000 + 0x000000000;
            public static final int UPDATE_ACTIONBAR_COMMAND = LISTCONTROL * 1000 + 0x00000001;
            public static final int UPDATE_ACTIONBAR_ITEM_COMMAND =
                    LISTCONTROL * 1000 + 0x000000002;
            public static final int REMOVE_ACC_DELEGATE_COMMAND =
                    LISTCONTROL * 1000 + 0x000000003;
            public static final int LIST_SCROLL_COMMAND = LISTCONTROL * 1000 + 0x000000004;
            public static final int EXPAND_GROUP_COMMAND = LISTCONTROL * 1000 + 0x000000005;
            public static final int LIST_REFRESH = LISTCONTROL * 1000 + 0x000000006;
            public static final int CLOSE_CONTEXTMENU = LISTCONTROL * 1000 + 0x000000007;
            public static final int LIST_SHIFT_COMMAND = LISTCONTROL * 1000 + 0x000000008;
        }
    }

    public interface MRPlayerState {
        /**
         * MRPlayerState values run 0 to 7 without gaps.
         */
        public static final int PLAY = 0;
        public static final int PAUSE = 1;
        public static final int STOP = 2;
        public static final int RESUME = 3;
        public static final int MUTE = 4;
        public static final int UNMUTE = 5;
        public static final int NULLIFY_PLAYER = 6;
        public static final int STOP_MR = 7;
    }


    public interface LocationStatus {
        /**
         * NO_RESULT is -1, outside the 0 to 3 range of the other statuses.
         */
        public static final int SUCCESS = 0;
        public static final int NO_RESULT = -1;
        public static final int NO_NETWORK = 1;
        public static final int FAILED = 2;
        public static final int LOCATION_NOT_ENABLED = 3;
    }

    public interface BindCmdMsg {
        /**
         * The commands start at 1, so 0 (an unset int) matches none of them. Value 6 is not
         * assigned, and the list ends at 18.
         */
        public static final int RECORD = 1;
        public static final int PLAY = 2;
        public static final int PAUSE = 3;
        public static final int STOP = 4;
        public static final int CANCEL = 5;

        public static final int STOP_AND_COMPLETE = 7;
        public static final int PAUSE_AND_COMPLETE = 8;
        public static final int SAVE_PREFERENCE = 9;
        public static final int SHOW_TOASTMSG = 10;
        public static final int REMOTE_CONTROL = 11;
        public static final int PLAY_MILLS = 12;
        public static final int READY = 13;
        public static final int RELEASE = 14;
        public static final int STUDIO_EDIT_CANCEL = 15;
        public static final int DO_LOOPING = 16;
        public static final int PLAY_SPEED = 17;
        public static final int SHORTCUT_RECORD_NOTIFICATION = 18;
    }

    public interface RemainTimeConstants {
        /**
         * These are upper-case format labels, distinct from the dotted lower-case extensions in
         * GeneralFileExtn.
         */
        public static final String WAV = "WAV";
        public static final String FLAC = "FLAC";
        public static final String M4A = "M4A";
        /**
         * 0.625 is 5/8. A WAV figure of 1600 multiplied by it gives 1000.
         */
        public static final float WAV_TO_FLAC_CONVERT = 0.625f;
    }

    public interface LcdOnOff {
        /**
         * LcdOnOff has two values, OFF 0 and ON 1.
         */
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public interface RequestCode {
        /**
         * Codes run 2 to 7. For startActivityForResult, a negative code would mean no result is
         * delivered, so these are all nonnegative.
         */
        public static final int REQUEST_PLAYER = 2;
        public static final int REQUEST_LIST = 3;
        public static final int REQUEST_RESOLVER = 4;
        public static final int REQUEST_HELP = 5;
        public static final int REQUEST_OPTION_MENU_ACTIVITY = 6;
        public static final int STUDIO_EDITOR_ACTIVITY = 7;
    }

    /**
     * Key strings for bundle entries, matched by exact text.
     */
    public static final String BUNDLE_RECORDER = "bundle.recorder";

    public static final String BUNDLE_MODE = "Mode";
    public static final String BUNDLE_SEARCH_TEXT = "";
    public static final String BUNDLE_CHECKED_DATA = "Checked_Data";
    public static final String BUNDLE_POSITION = "Position";
    public static final String BUNDLE_EXPANDED_GROUP = "ExpandedGroup";
    public static final String BUNDLE_ISANIM_NEEDED = "IsAnimationNeeded";
    public static final String BUNDLE_ISCONTEXTMENU = "IsContextMenu";
    public static final String BUNDLE_FULLPATH_NAME = "FullPath_Name";
    public static final String BUNDLE_TRIM_MODE = "Trim_Mode";
    public static final String IS_LAUNCH_AWARENESS = "contextAwareness";
    public static final String IS_FROM_SHORTCUT = "fromShortcut";
    public static final String SHORTCUT_CODE = "shortcutCode";

    /**
     * Key strings for intent extras, matched by exact text.
     */
    public static final String BGM_URI_EXTRA = "bgmuri";
    public static final String CHANNEL_EXTRA = "channel";
    public static final String EXTRA_CURRENT_BOOKMARK_POSITION = "current_bookmark_position";
    public static final String EXTRA_TRIM_START_POSITION = "trim_start_position";
    public static final String EXTRA_TRIM_END_POSITION = "trim_end_position";

    public interface MountType {
        /**
         * Every mount state is a distinct power of two, so states combine with | and test with &.
         * Internal flags use bits 0 to 7 and bit 10 (1 to 1024). External flags start at bit 16
         * (65536). MOUNT_TYPE_NONE, at 0, has no bit set.
         */
        public static final int MOUNT_TYPE_NONE = 0;
        public static final int MT_INTERNAL_MOUNT = 1;
        public static final int MT_INTERNAL_REMOVED = 2;
        public static final int MT_INTERNAL_UNMOUNT = 4;
        public static final int MT_INTERNAL_NOFS = 8;
        public static final int MT_INTERNAL_CHECKING = 16;
        public static final int MT_INTERNAL_BAD_REMOVAL = 32;
        public static final int MT_INTERNAL_MOUNT_START_SCAN = 64;
        public static final int MT_INTERNAL_MOUNT_FINISH_SCAN = 128;
        public static final int MT_INTERNAL_SHARED = 1024;
        /**
         * External flags use bits 16 to 23, 25 and 26; bit 24 is not assigned. For example,
         * MT_INTERNAL_MOUNT | MT_EXTERNAL_MOUNT = 65537, and (65537 & MT_EXTERNAL_MOUNT) != 0
         * detects the external mount.
         */
        public static final int MT_EXTERNAL_MOUNT = 65536;
        public static final int MT_EXTERNAL_REMOVED = 131072;
        public static final int MT_EXTERNAL_UNMOUNT = 262144;
        public static final int MT_EXTERNAL_NOFS = 524288;
        public static final int MT_EXTERNAL_CHECKING = 1048576;
        public static final int MT_EXTERNAL_BAD_REMOVAL = 2097152;
        public static final int MT_EXTERNAL_MOUNT_START_SCAN = 4194304;
        public static final int MT_EXTERNAL_MOUNT_FINISH_SCAN = 8388608;
        public static final int MT_EXTERNAL_UNMOUNT_FINISH_SCAN = 33554432;
        public static final int MT_EXTERNAL_SHARED = 67108864;

    }

    /**
     * If values are joined with "~", any value that itself contains "~" splits at the wrong place.
     */
    public static final String VR_INFO_SEPARATOR = "~";

    /**
     * Call states occupy 100 to 102.
     */
    public static final int VT_CALL_STATE_DIALING = 100;
    public static final int VT_CALL_STATE_INCOMING = 101;
    public static final int VT_CALL_STATE_INCALL = 102;

    /**
     * The service name is matched by exact text.
     */
    public static final String VRSERVICENAME = "VRService";

    /**
     * The audio table on the primary external storage volume. The Uri is not a compile-time
     * constant, so the first read of this field triggers VRConstants' static initialisation;
     * reading the int and String constants does not.
     */
    public static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * A query with this projection returns columns in this order. Cursor index 0 is
     * "_display_name", 3 is "_data", 6 is "_id", and 7 is the last, "voicerecorder_info".
     * Reordering or inserting entries shifts every index after the change.
     */
    public static final String[] PROJECTION = {"_display_name", "duration", "date_modified", "_data", "mime_type",
            "_size", "_id", "voicerecorder_info"};

}

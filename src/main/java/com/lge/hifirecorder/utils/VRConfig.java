/*
 * Holds the recorder app's process-wide configuration as static state: build properties read at
 * class load, audio format defaults, storage directories, MMS limits and the MediaStore selection
 * string used to list recordings. Static initializers run in textual order, so the block that sets
 * IS_AAC_LISTUP feeds configDirectory, whose result becomes sListUpSelectionOriginal. Callers then
 * run initializeConfigConstant and initializeMMSProperty with a Context to fill the fields that
 * need system services or settings, and each guards its one-time work with a flag.
 * updateSearchQuery later appends a title search to the saved selection, and setExternalDirs
 * refreshes only the external directory.
 */
package com.lge.hifirecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.VRListUtils;
import com.lge.internal.telephony.ITelephonyEx;
import com.lge.utils.VRLog;

/**
 * All members are static, so mutable fields such as sListUpSelection and the storage directories
 * are shared by every caller in the process.
 */
public class VRConfig implements VRConstants.Defs {
    public static final int MONO_MODE_CHANNEL = 0x01;
    public static final int STEREO_MODE_CHANNEL = 0x02;

    public static final int GENERAL_BYTE_PER_SECOND = 12000;

    public static final String HIFIRECORDER_PREFIX = "Voice";
    public static final String HIFIRECORDER_TESTMODE_DIR = "/data/data/com.lge.hifirecorder/Temp";

    /**
     * Set true only at the end of the first initializeConfigConstant call that has a non-null
     * Context; later calls skip the storage and feature probes.
     */
    public static boolean CONFIG_CONSTANT_IS_INITIALIZED = false;

    public static final String MODEL = Build.MODEL;
    /**
     * Read once at class load; COUNTRY and CARRIER default to OPEN when the properties are absent,
     * and they select AAC listing, the MMS fallbacks and location support.
     */
    public static final String COUNTRY = SystemProperties.get("ro.vendor.lge.build.target_country", "OPEN");
    public static final String CARRIER = SystemProperties.get("ro.vendor.lge.build.target_operator", "OPEN");
    public static final String VENDER = SystemProperties.get("ro.vendor.lge.chip.vendor");
    public static final boolean IS_SUPPORTS_STERO_IN_POTRAIT = false;
    public static final boolean IS_SUPPORT_EARJECK_ICON = isSupportEarjackICon();
    public static final boolean RECORD_PAUSE = supportRecordPauseResume();
    /**
     * True only when ro.build.characteristics is exactly tablet; isTabletUI applies the same test
     * with a different default.
     */
    public static final boolean IS_TABLET = SystemProperties.get("ro.build.characteristics", "default").equals("tablet");
    static {
        if (COUNTRY.equals("KR") || COUNTRY.equals("CN") || CARRIER.equals("KDDI")) {
            IS_AAC_LISTUP = true;
        } else {
            IS_AAC_LISTUP = false;
        }
        if (AppTier.IS_NOT_DEFINED) {
            VRLog.e(VRConfig.TAG, "AppTier is NOT DEFINED");
        }
    }
    /**
     * Computed during class initialization, so an exception thrown by isTagsSupports surfaces as a
     * class initialization error.
     */
    public static final boolean IS_TAG_SUPPORTS = isTagsSupports();
    /**
     * Assigned in the static block above; a field declaration without an initializer does not
     * overwrite that value.
     */
    public static boolean IS_AAC_LISTUP;
    public static final boolean TABLET_UI = isTabletUI();

    public static long TEST_MAX_DURATION = 2; // sec
    public static final boolean NOT_ALLOW_ENTER_DURING_SCANNING = false;

    /* These values are to configure which properties are used in the Voice Recorder */
    public static final boolean USAGE_WAKE_LOCK = true;
    public static final boolean USAGE_MEMORY_FULL_POPUP = true;
    public static final boolean USAGE_DCF_FILENAME_RULE = true;
    public static final boolean USAGE_DROPDOWN_POPUP = true;
    public static final boolean USAGE_TOAST_TALKBACK = false;
    public static final boolean SUPPORT_DURING_CALLING = true;
    public static final boolean SUPPORT_ADD_NEW_RECORD = true;

    public static final boolean SUPPORT_VT = true;

    /**
     * Filled by initializeConfigConstant; USAGE_EMMC must be set before getInternalPath and
     * getExternalPath run, because both change their volume choice on it.
     */
    public static boolean USAGE_EMMC = false;
    public static boolean SUPPORT_TRIM = false;
    public static boolean IS_SUPPORT_ELED = false;

    /**
     * The storage roots and the recorder directories built from them stay null until
     * initializeConfigConstant runs; each directory value appends sAudioRecorderDir to a root.
     */
    public static String INTERNAL_STORAGE_ROOTDIR;
    public static String EXTERNAL_STORAGE_ROOTDIR;
    public static String HIFIRECORDER_DEFAULT_DIR;
    public static String HIFIRECORDER_INTERNAL_SDCARD_DIR;
    public static String HIFIRECORDER_EXTERNAL_SDCARD_DIR;

    public static final int AUDIO_SAMPLING_RATE_GENERAL_441 = 44100;
    public static final int AUDIO_SAMPLING_RATE_GENERAL_96 = 96000;
    public static final int AUDIO_BIT_DEPTH_GENERAL_16 = 16;
    public static final int AUDIO_BIT_RATE_GENERAL_96 = 96000;
    public static final int AUDIO_BIT_RATE_GENERAL_192 = 192000;
    public static final int GENERAL_AUDIO_ENCODING_BITRATE = 96000;

    public static final int MMS_AUDIO_SAMPING_RATE = 8000;
    public static final int MMS_BYTE_PER_SECOND = 1600;
    public static final int MMS_AUDIO_ENCODING_BITRATE = 12200;
    public static final int MMS_AUDIO_RECORD_SEC_UNIT = 60;

    public static final String AAC_MIME_TYPE = "audio/aac";
    public static final String MP4_MIME_TYPE_BACK_TRACK = "audio/mp4";
    public static final String GENERAL_MIME_TYPE = "audio/mpeg";
    public static final String WAV_MIME_TYPE = "audio/wav";
    public static final String WAV_MIME_TYPE_BACK_TRACK = "audio/x-wav";
    public static final String MMS_MIME_TYPE = "audio/amr";

    public static final int BOOKMARKHEADERSIZE = 10000;

    /**
     * Defaults for general recording: AAC in a 3GPP container, mono, 96 kHz sampling, 16-bit,
     * 96000 bps, saved with the .m4a extension.
     */
    public static String sFileExtnGeneral = ".m4a";
    public static String sFileMimeTyeGeneral = VRConfig.GENERAL_MIME_TYPE;

    public static int sAudioEncoderGeneral = MediaRecorder.AudioEncoder.AAC;
    public static int sAudioOutputFormatGeneral = MediaRecorder.OutputFormat.THREE_GPP;

    public static int sAudioChannelGeneral = MONO_MODE_CHANNEL;
    public static int sAudioSamplingRateGeneral = AUDIO_SAMPLING_RATE_GENERAL_96;
    public static int sAudioBitDepthGeneral = AUDIO_BIT_DEPTH_GENERAL_16;
    public static int sAudioBitrateGeneral = AUDIO_BIT_RATE_GENERAL_96;


    /**
     * Set by initializeMMSProperty; MMS_MAX_SIZE must be assigned before MMS_MAX_DURATION, because
     * getMMSMaxDuration divides it.
     */
    public static long MMS_MAX_SIZE;                             // Bytes
    public static long MMS_MAX_DURATION;                         // Seconds
    public static boolean SUPPORT_DISPLAY_MMS_ICON = true;
    /**
     * Initialized at class load and depends only on MODEL, which is declared earlier.
     */
    public static final long MMS_DURATION_BOUNDARY = getMMSDurationBoundary();

    public static long ATTACH_MIN_SIZE = 1024 * 2;
    public static final String MMS_FILE_EXT = ".amr";

    public static final String AUDIO_ALL = "*/*";
    public static final String AUDIO_ANY = "audio/*";
    public static final int MAX_FILENAME_LENGTH = 50;

    public static long sAACMAXDuration;
    static public boolean sSupportHifiRecording = false;
    public static String sAudioRecorderDir;
    public static String sHifiRecorderDir;
    public static String sVoiceRecorderDir;
    private static String sCallDir;
    public static final boolean IS_EXTERNAL_STORAGE_REMOVABLE = Environment.isExternalStorageRemovable();
    /**
     * The MediaStore where-clause for the recording list; rebuilt by configDirectory and extended
     * by updateSearchQuery.
     */
    public static String sListUpSelection;
    private static String sDirSel;
    static public boolean sfromCallLog = false;
    /**
     * List filter preference, read in initializeConfigConstant; it is still 0 during class load,
     * so the first selection built then uses the all-folders branch.
     */
    private static int sSharedPrefFilter;
    /**
     * Set from the phone service's supportVoiceRecord answer in initializeConfigConstant; false
     * until then or if the request fails.
     */
    static public boolean sIsFilterAllowed = false;
    /**
     * Starts true; the first full initializeConfigConstant run sets it false.
     */
    static public boolean sIsSignBoardEnabled = true;
    static String sListUpAAC;
    static public final String TAG = "VR";

    /**
     * Case-insensitive match against audio/mpeg or audio/mp4; a null argument throws
     * NullPointerException.
     */
    public static boolean isM4aFileMimeType(String fileMimeType) {
        if(fileMimeType.equalsIgnoreCase(GENERAL_MIME_TYPE) || fileMimeType.equalsIgnoreCase(MP4_MIME_TYPE_BACK_TRACK))
            return true;
        else
            return false;
    }

    /**
     * Same test for the two WAV types, audio/wav and audio/x-wav.
     */
    public static boolean isWavFileMimeType(String fileMimeType) {
        if(fileMimeType.equalsIgnoreCase(WAV_MIME_TYPE) || fileMimeType.equalsIgnoreCase(WAV_MIME_TYPE_BACK_TRACK))
            return true;
        else
            return false;
    }
    /**
     * Builds sListUpSelection from three parts joined with and: a mime-type list, a folder clause
     * sDirSel chosen by sSharedPrefFilter and sfromCallLog, and a file-extension check. It reads
     * IS_AAC_LISTUP and sSharedPrefFilter, so it must run after both are set; the static block
     * calls it once at load and initializeConfigConstant calls it again.
     */
    private static void configDirectory() {
        VRLog.d(TAG, "ContryCode : " + COUNTRY);
        VRLog.d(TAG, "OperatorCode : " + CARRIER);
        if (IS_AAC_LISTUP) {
            sListUpAAC = " or mime_type= 'audio/aac'";
        } else {
            sListUpAAC = "";
        }

        // Folder fragments for the glob patterns; each pattern starts with * so it matches under
        // any storage root, and SQLite GLOB is case-sensitive, so a path in a different case does
        // not match.
        sHifiRecorderDir = "/HDAudioRecorder/my_sounds";
        sAudioRecorderDir = "/AudioRecorder/my_sounds";
        sVoiceRecorderDir = "/VoiceRecorder/my_sounds";
        sCallDir = "/call_rec";
        // filter 1 (or coming from the call log) lists only call recordings, filter 0 lists all folders recursively
        if(sSharedPrefFilter == 1 || (sfromCallLog == true)) {
            sDirSel = " and (_data glob " + "'*"+sHifiRecorderDir+sCallDir+"*' or _data glob " +
                "'*"+sAudioRecorderDir+sCallDir+"*' or _data glob " +
                "'*"+sVoiceRecorderDir+sCallDir+"*')";
        } else if (sSharedPrefFilter == 0) {
            sDirSel = " and (_data glob " + "'*"+sHifiRecorderDir+"*' or _data glob " +
                    "'*"+sAudioRecorderDir+"*' or _data glob " + "'*"+sVoiceRecorderDir+"*')";
        } else {
            sDirSel = " and (_data glob " + "'*"+sHifiRecorderDir+"*' or _data glob " +
                    "'*"+sAudioRecorderDir+"*' or _data glob " + "'*"+sVoiceRecorderDir+"*') and " +
                    "(_data not glob " + "'*"+sHifiRecorderDir+"/*/*' and _data not glob " +
                    "'*"+sAudioRecorderDir+"/*/*' and _data not glob "+"'*"+sVoiceRecorderDir+"/*/*')";
        }

        // The extension check compares the last three characters of _data, or four for flac, so
        // /x/my_sounds/a.m4a passes on its m4a suffix; a row is listed only if its mime type, its
        // folder and its suffix all match.
        sListUpSelection =
            // mime type filter
            "(mime_type= 'audio/3gpp'" +
            " or mime_type= 'audio/mpeg'" +
            " or mime_type= 'audio/wav'" +
            " or mime_type= 'audio/mp4'" +
            " or mime_type= 'audio/x-wav'" +
            " or mime_type= 'audio/flac'"+sListUpAAC+
            " or mime_type= 'audio/amr')" +
            sDirSel +
            " and (substr(_data, -3) = '3gp' or " +
            "substr(_data, -3) = 'mp4' or " +
            "substr(_data, -3) = 'm4a' or " +
            "substr(_data, -3) = 'aac' or " +
            "substr(_data, -4) = 'flac' or " +
            "substr(_data, -3) = 'wav' or " +
            "substr(_data, -3) = 'amr')";
    }
    static {
        // Must follow the static block that sets IS_AAC_LISTUP and come before
        // sListUpSelectionOriginal below, which copies the string built here.
        configDirectory();
    }

    /**
     * Base selection without any search term; updateSearchQuery always starts from it, and
     * initializeConfigConstant replaces it after rebuilding the selection.
     */
    public static String sListUpSelectionOriginal = sListUpSelection;
    /**
     * Characters that makeSearchWord prefixes with SQL_ESCAPE_CHAR; % and _ are LIKE wildcards.
     */
    private static final char[] ILLEGAL_CHARACTERS_SQL = { '%', '_', '?' };
    private static final String SQL_ESCAPE_CHAR = "\\";

    /**
     * With search off, restores the base selection. With search on, adds an OR of three LIKE tests
     * that use a backslash as ESCAPE: on title, on voicerecorder_info up to and including its
     * first '~', and on the text after that '~'. SQLite instr returns 0 when '~' is absent, so the
     * first substring is empty and the second covers the whole column. Each call replaces the
     * previous search clause rather than stacking on it.
     */
    public static void updateSearchQuery(String detailSearchName, boolean qSearchActivated) {

        if (qSearchActivated == false) {
            sListUpSelection = sListUpSelectionOriginal;
        } else {
            String escapedString = makeSearchWord(detailSearchName);
            sListUpSelection = sListUpSelectionOriginal
                    + " and (" + "title" + " like " + "'%" + escapedString + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "' " + "or substr(" + "voicerecorder_info" + "," + " 1, instr("
                    + "voicerecorder_info" + ", '~')) like " + "'%" + escapedString + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "' " + "or substr(" + "voicerecorder_info" + ","
                    + " instr(" + "voicerecorder_info" + ", '~') + 1,"
                    + " (length(" + "voicerecorder_info" + ")) ) like " + "'%" + escapedString + "%' ESCAPE '"
                    + SQL_ESCAPE_CHAR + "' )";
        }
    }

    /**
     * Doubles every single quote so the word stays inside the quoted literal, then puts a
     * backslash before each %, _ or ?; for example 50%_it's becomes 50\%\_it''s. A null word
     * returns null.
     */
    private static String makeSearchWord(String originalWord) {
        if (originalWord == null)
            return null;

        StringBuilder sb = new StringBuilder();
        String wordSQI = originalWord.replace("'", "''");
        for (int i = 0; i < wordSQI.length(); i++) {
            // The break stops after the first match, so each character gets at most one backslash.
            for (char c : ILLEGAL_CHARACTERS_SQL) {
                if (wordSQI.charAt(i) == c) {
                    sb.append(SQL_ESCAPE_CHAR);
                    break;
                }
            }
            sb.append(wordSQI.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Returns false when primary external storage is removable or the volume query throws. With
     * non-removable primary storage, exactly one volume gives true only if SD card support is
     * reported and that volume's state is not MEDIA_REMOVED; any other volume count gives true.
     */
    public static boolean isEMMCmemory(Context context) {

        boolean isSupportEmmc = false;

        if (Environment.isExternalStorageRemovable() == false) {
            try {
                StorageVolume[] volumeList = VRStorageManager.getStorageManager(context).getVolumeList();
                VRLog.d(TAG, "volumeList.length : " +volumeList.length);
                if (volumeList.length == 1) {
                    return VRConfig.isSdCardSupported() && ! volumeList[0].getState().equals(Environment.MEDIA_REMOVED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isSupportEmmc;
            }
            return true;
        }
        return isSupportEmmc;
    }

    /**
     * Compares the activity's current windowing mode with the local freeform value 5.
     */
    public static boolean isFreeformMode(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return (config.windowConfiguration.getWindowingMode() == WINDOWING_MODE_FREEFORM);
    }

    /**
     * True for windowing mode 3 or 4; in the local constants 4 stands for both the
     * split-screen-secondary name and the fullscreen-or-split-screen-secondary name. A null
     * Configuration yields -1 and so false.
     */
    public static boolean isMultiWindowStackID(Configuration config) {
        int stackId = getWindowStackId(config);
        return (stackId == WINDOWING_MODE_SPLIT_SCREEN_PRIMARY
                || stackId == WINDOWING_MODE_SPLIT_SCREEN_SECONDARY);
    }

    public static boolean isFreeFormWindowStackID(Configuration config) {
        int stackId = getWindowStackId(config);
        return (stackId == WINDOWING_MODE_FREEFORM);
    }

    public static final int WINDOWING_MODE_UNDEFINED = 0;
    public static final int WINDOWING_MODE_FULLSCREEN = 1;
    public static final int WINDOWING_MODE_PINNED = 2;
    public static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3;
    public static final int WINDOWING_MODE_FULLSCREEN_OR_SPLIT_SCREEN_SECONDARY = 4;
    public static final int WINDOWING_MODE_FREEFORM = 5;
    public static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4;

    /**
     * Returns the configuration's windowing mode, or -1 when the configuration is null or reading
     * the mode throws; -1 matches none of the mode constants above.
     */
    public static int getWindowStackId(Configuration config) {
        if (config != null) {
            try {
                int value =  config.windowConfiguration.getWindowingMode();
                VRLog.d(TAG, " value = " + value);
                return value;
            } catch (Exception e) {
                VRLog.d(TAG, "Exception occur while getting Window StackId");
                return -1;
            }
        }
        return -1;
     }

     /**
      * Reports SD card support unless ro.build.characteristics equals nosdcard, ignoring case; the
      * comparison covers the whole value, so a value such as tablet gives true.
      */
     public static boolean isSdCardSupported() {
         final String NO_SDCARD = "nosdcard";
         String sdCard = SystemProperties.get("ro.build.characteristics");
         VRLog.d(TAG, "sdCard " +sdCard);
         if (sdCard == null) {
             return false;
         } else {
             return !NO_SDCARD.equalsIgnoreCase(sdCard);
         }
     }

     public static boolean isSupportASMR() {
         boolean supported = SystemProperties.getBoolean("ro.product.lge.hifi_rec_asmr", false);
         VRLog.d(TAG, "supportASMR " +supported);
         return supported;
     }

     public static boolean isDynamicActionbarDisabled() {
         boolean supportDynamicAB = SystemProperties.getBoolean("ro.product.lge.hidedynamicactionbar", false);
         VRLog.d(TAG, "supportDynamicAB = " + supportDynamicAB);
         return supportDynamicAB;
     }

     /**
      * Picks the internal storage root from the volume list: the first volume by default, or with
      * USAGE_EMMC the first non-removable volume, keeping the first volume if none qualifies. An
      * empty list gives /mnt/sdcard and a null list gives null.
      */
     public static String getInternalPath(Context context) {
         StorageVolume[] volumeList = VRStorageManager.getStorageManager(context).getVolumeList();

         if (volumeList != null) {
             if (volumeList.length < 1) {
                 return "/mnt/sdcard";
             } else {
                 String internalPath = volumeList[0].getPath();
                 if (USAGE_EMMC) {
                     for (int i = 0; i < volumeList.length; i++) {
                         VRLog.d(TAG, "Storage info : " +volumeList[i].getPath() + " R :  " + volumeList[i].isRemovable());
                         if (!volumeList[i].isRemovable()) {
                             internalPath = volumeList[i].getPath();
                             break;
                         }
                     }
                 }
                 return internalPath;
             }
         }
         return null;
     }

     /**
      * Picks the external storage root: null for an empty or null list, otherwise the first volume
      * unless USAGE_EMMC is set. With USAGE_EMMC, the EXTERNAL_ADD_STORAGE environment variable
      * wins when present; otherwise the first volume that is not primary, is removable and is
      * mounted is chosen, falling back to the first volume.
      */
     public static String getExternalPath(Context context) {
         StorageVolume[] volumeList = VRStorageManager.getStorageManager(context).getVolumeList();
         if (volumeList != null) {
             if (volumeList.length < 1) {
                 return null;
             } else {
                 String externalPath = volumeList[0].getPath();
                 if (USAGE_EMMC) {
                     String addstorgae = System.getenv("EXTERNAL_ADD_STORAGE");
                     if (addstorgae != null) {
                         VRLog.d(TAG, "ExternalPath info : " + addstorgae);
                         return addstorgae;
                     }

                     for (int i = 0; i < volumeList.length; i++) {
                         VRLog.d(TAG, "Storage info : " +volumeList[i].getPath() + " R :  " + volumeList[i].isRemovable());
                         if (!volumeList[i].isPrimary() && volumeList[i].isRemovable() && Environment.MEDIA_MOUNTED.equals(volumeList[i].getState())) {
                             externalPath = volumeList[i].getPath();
                             break;
                         }
                     }
                 }
                 return externalPath;
             }
         }
         return null;
     }


    /**
     * False for the three listed models, true for any other.
     */
    public static boolean isSupportEarjackICon() {
        return ! (MODEL.equals("IS11LG") || MODEL.equals("LG-SU660") || MODEL.equals("LG-P990"));
    }

    /**
     * Reads the MMS attachment size limit from system settings, with a default of 1048576 bytes. A
     * value such as 307200.0 becomes 307200 once every .0 is removed. A missing setting throws
     * NullPointerException inside the try, which leaves the default, or 60 * 1024 = 61440 for
     * carrier KT, and also turns SUPPORT_DISPLAY_MMS_ICON off. A VZW tablet then always gets
     * 1168480 with the icon turned back on.
     */
    private static long getMMSMaxSize(Context context) {
        long mmsMaxSize = 1048576;
        String mmsAttachmentSize = null;

        try {
            mmsAttachmentSize = Settings.System.getString(context.getContentResolver(),
                                    "android.msg.attachment.max.size");
            VRLog.d(TAG, "android.msg.attachment.max.size : " + mmsAttachmentSize);
            mmsAttachmentSize = mmsAttachmentSize.replace(".0", "");
            mmsMaxSize = Long.parseLong(mmsAttachmentSize);
        } catch (Exception e) {
            if (CARRIER.equals("KT")) {
                mmsMaxSize = 60 * 1024;
            }
        }

        if (mmsAttachmentSize == null) {
            // MMS only needs mmsAttachmentSize
            SUPPORT_DISPLAY_MMS_ICON = false;
        }
        if (CARRIER.equals("VZW")) {
            if (IS_TABLET) {
                mmsMaxSize = 1168480;
                SUPPORT_DISPLAY_MMS_ICON = true;
            }
        }
        VRLog.d(TAG, "mmsMaxSize = " + mmsMaxSize);
        return mmsMaxSize;
    }

    /**
     * Derives the MMS recording limit in seconds. When the MMS icon is supported, the size cap is
     * MMS_MAX_SIZE / MMS_BYTE_PER_SECOND rounded down to whole minutes: 1048576 / 1600 = 655, then
     * 655 / 60 * 60 = 600. A readable voice max-time setting is used, capped by that 600 when the
     * icon is supported, so a setting of 300 gives 300.
     */
    private static long getMMSMaxDuration(Context context) {
        long maxMmsDuration = 60; // default duration for MMS
        long mmsDurationLimitedByMmsSize = Long.MAX_VALUE;

        if (SUPPORT_DISPLAY_MMS_ICON) {
            mmsDurationLimitedByMmsSize = MMS_MAX_SIZE / MMS_BYTE_PER_SECOND;
            if (mmsDurationLimitedByMmsSize > maxMmsDuration){
                mmsDurationLimitedByMmsSize =  mmsDurationLimitedByMmsSize / maxMmsDuration * maxMmsDuration;
            }
        }
        try {
            String mmsAttachmentTime = Settings.System.getString(context.getContentResolver(),
                                    "android.msg.record.voice.max.time");
            VRLog.d(TAG, "android.msg.record.voice.max.time : " + mmsAttachmentTime);
            maxMmsDuration = Long.parseLong(mmsAttachmentTime);
            if (SUPPORT_DISPLAY_MMS_ICON) { // MMS related feature
                maxMmsDuration = Math.min(maxMmsDuration, mmsDurationLimitedByMmsSize);
            }
       } catch (Exception e) {
            // If the setting is missing or unparsable, parseLong throws before the assignment, so
            // maxMmsDuration is still 60 here. With the icon supported the size cap is used;
            // otherwise non-KR builds get 600 for carrier TLS or 180 elsewhere, and KR keeps 60.
            if (SUPPORT_DISPLAY_MMS_ICON) {
                maxMmsDuration = mmsDurationLimitedByMmsSize; // exceptional case
            } else if (!COUNTRY.equals("KR")) { // KR -> keep default max duration
                if (CARRIER.equals("TLS")) {
                    maxMmsDuration = 10*maxMmsDuration;
                } else {
                    maxMmsDuration = 3*maxMmsDuration;
                }
            }
        }
        VRLog.d(TAG, "mmsMaxDuration = " + maxMmsDuration);
        return maxMmsDuration;
    }

    /**
     * True unless the 3gp support setting is present and parses to something other than true;
     * Boolean.parseBoolean gives true only for true in any case.
     */
    private static boolean getSupport3gp(Context context) {
        boolean support3gpSettingFortWifiOnly = true; // default
        try {
            String support3gpAttach = Settings.System.getString(context.getContentResolver(),
                                            "android.msg.record.support.3gp");
            if (support3gpAttach != null) {
                support3gpSettingFortWifiOnly = Boolean.parseBoolean(support3gpAttach);
            }
            VRLog.d(TAG, "android.msg.record.support.3gp : " + support3gpAttach);
        } catch (Exception e) {
         //don't nothing
        }
        VRLog.d(TAG, "support3gp = " + support3gpSettingFortWifiOnly);
        return support3gpSettingFortWifiOnly;
    }

    private static final String TELEPHONY_REQUEST = "request";
    private static final String TELEPHONY_RESULT = "return";
    /**
     * Sends a generic request named supportVoiceRecord to the phone service and reads the boolean
     * under the return key; a null response or any exception during the exchange gives false.
     */
    private static boolean supportCallVoiceRecord() {
        ITelephonyEx phoneEx = ITelephonyEx.Stub.asInterface(ServiceManager.getService("phone"));
        try {
            Bundle req = new Bundle();
            req.putString(TELEPHONY_REQUEST, "supportVoiceRecord");
            Bundle res;

            res = phoneEx.invokeGenericRequest(req);
            return ((res != null) && res.getBoolean(TELEPHONY_RESULT, false));
        } catch (Exception e) {
           VRLog.d(TAG, "supportCallVoiceRecord exception " + e.toString());
           return false;
        }
    }

    /**
     * Turns the mime-type list setting into a bit mask by substring search: 3GPP sets bit 0 (1),
     * AMR bit 1 (2), AAC bit 2 (4), MP4 bit 3 (8). For example AMR,AAC gives 6, and a null or
     * missing setting gives 0.
     */
    private static int getCheckTimeSizeMimetype(Context context) {
        int mimetype = 0;
        String mimetypeList = "";
        try {
            mimetypeList = Settings.System.getString(context.getContentResolver(),
                                "android.msg.record.voice.check.time.size.mimetype");
            VRLog.d(TAG, "android.msg.record.voice.check.time.size.mimetype : "+ mimetypeList);
        } catch (Exception e) {
          //Don't nothing
        }

        if (mimetypeList != null && mimetypeList.contains("AMR")) {
            mimetype |= (1<<1);
        }
        if (mimetypeList != null && mimetypeList.contains("3GPP")) {
            mimetype |= (1<<0);
        }
        if (mimetypeList != null && mimetypeList.contains("AAC")) {
            mimetype |= (1<<2);
        }
        if (mimetypeList != null && mimetypeList.contains("MP4")) {
            mimetype |= (1<<3);
        }

        return mimetype;
    }

    public static boolean MMS_PROPERTY_IS_INITIALIZED = false;

    private static boolean isMMSPropertyInitialized() {
        return MMS_PROPERTY_IS_INITIALIZED;
    }

    public static boolean MMS_PROPERTY_SUPPORT_3GPP;
    public static int MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION;

    /**
     * Fills the four MMS fields once; later calls, and calls with a null Context, only log the
     * current values. The order matters: getMMSMaxSize can change SUPPORT_DISPLAY_MMS_ICON and
     * sets the size that getMMSMaxDuration divides.
     */
    public static void initializeMMSProperty(Context context) {
        if (isMMSPropertyInitialized()) {
            VRLog.d(TAG, "MMS property has already been initialized.");
        } else if (context != null) { // All conditions are satisfied.
            MMS_MAX_SIZE = getMMSMaxSize(context);
            MMS_MAX_DURATION = getMMSMaxDuration(context);
            MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION = getCheckTimeSizeMimetype(context);
            MMS_PROPERTY_SUPPORT_3GPP = getSupport3gp(context);
            MMS_PROPERTY_IS_INITIALIZED = true;
        }
        VRLog.d(TAG, "======================= MMS PROPERTY =======================");
        VRLog.d(TAG, "MMS_MAX_SIZE : " + MMS_MAX_SIZE);
        VRLog.d(TAG, "MMS_MAX_DURATION : " + MMS_MAX_DURATION);
        VRLog.d(TAG, "MMS_PROPERTY_SUPPORT_3GPP : " + MMS_PROPERTY_SUPPORT_3GPP);
        VRLog.d(TAG, "MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION : " + MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION);
        VRLog.d(TAG, "MMS_PROPERTY_IS_INITIALIZED : " + MMS_PROPERTY_IS_INITIALIZED);
        VRLog.d(TAG, "============================================================");
    }

    /**
     * Returns seconds: 0 for the two listed models, and 10 * 60 = 600 for any other.
     */
    public static long getMMSDurationBoundary() {
        if ("LG-LU6800".equals(MODEL)) {
            return 0L * 60L;
        } else if ("LG-KU5900".equals(MODEL)) {
            return 0L * 60L;
        }
        return 10L * 60L; // 10 m
    }

    /**
     * Location support is off only for CN builds.
     */
    public static final boolean IS_SUPPORT_LOCATION = !COUNTRY.equals("CN");

    public static boolean isJapanBuild() {
        if (COUNTRY.equals("JP"))
            return true;

        return false;
    }

    /**
     * True only when ro.build.characteristics is exactly tablet; the phone default and any
     * exception leave it false.
     */
    public static boolean isTabletUI() {
        String DEFAULT = null;
        try {
            DEFAULT = SystemProperties.get("ro.build.characteristics", "phone");
        } catch (Exception e) {
            VRLog.e(TAG, e.toString());
        }
        if ("tablet".equals(DEFAULT)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * True only when a non-null Context's PackageManager reports the com.lge.hifirecorder.trim
     * system feature.
     */
    public static boolean supportTrim(Context context) {
        boolean isSupportTrim = false;
        PackageManager pm = null;

        if (context != null) {
            pm = context.getPackageManager();
            if (pm != null) {
                isSupportTrim = pm.hasSystemFeature("com.lge.hifirecorder.trim");
            }
        }

        VRLog.i(TAG, "supportTrim : " + isSupportTrim);
        return isSupportTrim;
    }

    /**
     * The support_hifirecording resource decides: 1 enables, -1 defers to the platform, and any
     * other value disables. When deferring, an undefined AppTier falls back to the hifirecording
     * system feature; otherwise only tiers above 3 enable it, so tier 4 gives true and tier 3
     * false.
     */
    public static boolean supportHiFiMode(Context context) {
        int hasFeature = context.getResources().getInteger(R.integer.support_hifirecording);
        boolean isSupportHifi = false;
        VRLog.d(TAG, "R.integer.support_hifirecording : "+hasFeature);
        if (hasFeature == -1) {
            if (AppTier.IS_NOT_DEFINED) {
                VRLog.d(TAG, "hasSystemFeature is deprecated");
                PackageManager pm = null;
                pm = context.getPackageManager();
                if (pm != null) {
                    isSupportHifi = pm.hasSystemFeature("com.lge.hifirecorder.hifirecording");
                }
            } else {
                if (AppTier.CURRENT > 3) {
                    isSupportHifi = true;
                } else {
                    isSupportHifi = false;
                }
            }
        } else if (hasFeature == 1) {
            isSupportHifi = true;
        } else {
            isSupportHifi = false;
        }
        VRLog.i(TAG, "isSupportHifiRecording : " + isSupportHifi);
        return isSupportHifi;
    }

    public static boolean supportELED(Context context) {
        // a vendor framework integer resource; stock Android has none and no emotional LED
        int hasFeature = 0;
        boolean isSupportELED = false;

        // hasFeature is fixed at 0, so this returns false for every context.
        if (hasFeature == 0) {
            isSupportELED = false;
        } else {
            isSupportELED = true;
        }
        return isSupportELED;
    }

    public static boolean isConfigConstantInitialized() {
        return CONFIG_CONSTANT_IS_INITIALIZED;
    }

    /**
     * The first three steps run on every call, so a changed list filter preference takes effect;
     * they also reset sListUpSelectionOriginal and rebuild sListUpSelection, which drops any
     * search clause added by updateSearchQuery. The rest runs once, and only when context is
     * non-null.
     */
    public static void initializeConfigConstant(Context context) {
        sSharedPrefFilter = VRListUtils.getListFileFilterPref(context);
        configDirectory();
        sListUpSelectionOriginal = sListUpSelection;
        if (isConfigConstantInitialized()) {
            VRLog.d(TAG, "Config constant has already been initialized.");
        } else if (context != null) { // All conditions are satisfied
            sIsSignBoardEnabled = false;
            // USAGE_EMMC is set first because both path lookups below branch on it, and the
            // directory strings after them depend on those paths.
            USAGE_EMMC = isEMMCmemory(context);
            INTERNAL_STORAGE_ROOTDIR = getInternalPath(context);
            EXTERNAL_STORAGE_ROOTDIR = getExternalPath(context);
            HIFIRECORDER_DEFAULT_DIR = INTERNAL_STORAGE_ROOTDIR + sAudioRecorderDir;
            HIFIRECORDER_INTERNAL_SDCARD_DIR = HIFIRECORDER_DEFAULT_DIR;
            HIFIRECORDER_EXTERNAL_SDCARD_DIR = EXTERNAL_STORAGE_ROOTDIR + sAudioRecorderDir;
            SUPPORT_TRIM = supportTrim(context);
            IS_SUPPORT_ELED = supportELED(context);
            CONFIG_CONSTANT_IS_INITIALIZED = true;
            sSupportHifiRecording = supportHiFiMode(context);
            sIsFilterAllowed = supportCallVoiceRecord();
        }
        VRLog.d(TAG, "====================== CONFIG CONSTANT =====================");
        VRLog.d(TAG, "IS_SIGNBOARD_ENABLED : " + sIsSignBoardEnabled);
        VRLog.d(TAG, "USAGE_EMMC : " + USAGE_EMMC);
        VRLog.d(TAG, "INTERNAL_STORAGE_ROOTDIR : " + INTERNAL_STORAGE_ROOTDIR);
        VRLog.d(TAG, "EXTERNAL_STORAGE_ROOTDIR : " + EXTERNAL_STORAGE_ROOTDIR);
        VRLog.d(TAG, "HIFIRECORDER_DEFAULT_DIR : " + HIFIRECORDER_DEFAULT_DIR);
        VRLog.d(TAG, "HIFIRECORDER_INTERNAL_SDCARD_DIR : " + HIFIRECORDER_INTERNAL_SDCARD_DIR);
        VRLog.d(TAG, "HIFIRECORDER_EXTERNAL_SDCARD_DIR : " + HIFIRECORDER_EXTERNAL_SDCARD_DIR);
        VRLog.d(TAG, "LISTUP_SELECTION : " + sListUpSelection);
        VRLog.d(TAG, "SUPPORT_TRIM : " + SUPPORT_TRIM);
        VRLog.d(TAG, "SUPPORT_HIFI_MODES : " + sSupportHifiRecording);
        VRLog.d(TAG, "CONFIG_CONSTANT_IS_INITIALIZED : " + CONFIG_CONSTANT_IS_INITIALIZED);
        VRLog.d(TAG, "============================================================");
    }

    /**
     * Re-reads only the external root and its recorder directory; USAGE_EMMC and the internal
     * paths keep their values.
     */
    public static void setExternalDirs(Context context) {
        EXTERNAL_STORAGE_ROOTDIR = getExternalPath(context);
        HIFIRECORDER_EXTERNAL_SDCARD_DIR = EXTERNAL_STORAGE_ROOTDIR + sAudioRecorderDir;
    }
    public static boolean checkMultiWindowMode(Activity activity) {
        return activity.isInMultiWindowMode();
    }
    public static boolean supportRecordPauseResume() {
       return true;
    }

    /**
     * Splits the release string on dots and parses the first part: 9.0 gives 9 and true, while 10
     * gives false. A non-numeric first part throws NumberFormatException.
     */
    private static boolean isTagsSupports() {
        // tags are supported when the major version of ORIGINAL_RELEASE is below 10
        String originalOsVersion = com.lge.os.Build.VERSION.ORIGINAL_RELEASE;
        VRLog.i(TAG, "onCreate , originalOsVersion = " + originalOsVersion);
        String SPLITE_PNT ="\\.";
        String[] tagArray = originalOsVersion.split(SPLITE_PNT);
        return Integer.parseInt(tagArray[0]) < 10 ? true : false;
    }
}

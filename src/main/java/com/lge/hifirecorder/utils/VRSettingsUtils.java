/*
 * Reads and writes recording settings in the private "Settings" SharedPreferences and turns them
 * into recorder parameters. Each setting is stored as an index into a resource array;
 * getSettingsIndex applies defaults and cross-setting limits, and getSettingsName and
 * getSettingsValue map that index to a display string or an integer value. setFileProperties,
 * setAACMAXDuration and setBitRate copy the resulting values into static VRConfig fields, so
 * VRConfig.sAudioChannelGeneral must be filled before setBitRate runs. Boolean flags live in the
 * same preference file through setPref and getPref.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.lge.hifirecorder.R;

public class VRSettingsUtils {

	public final static String SETTINGS_PREFERENCE = "Settings";
    private static final int FILE_FORMAT_DEFAULT_INDEX = 2;
    private static final int CHANNEL_DEFAULT_MONO_INDEX = 0;
    private static final int CHANNEL_DEFAULT_INDEX = 1;
    private static final int SAMPLINGRATE_DEFAULT_INDEX = 3;
    private static final int BITRATE_DEFAULT_INDEX = 1;
    /**
     * Reassigned from the context on every read or write, so it only ever holds the last fetched
     * instance.
     */
    private static SharedPreferences sSettingPref;

    public static void write(Context context, String settingsKey, int value) {
        sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sSettingPref.edit();
        editor.putInt(settingsKey, value);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }

    //Note.Please take care of default value when add new values.
    public static int getSettingsDefaultIndex(Context context, String preferencekey) {
        // Without hi-fi support every key defaults to index 0. Otherwise sample rate defaults to
        // 3, file format to 2, bit depth to 1, and any other key, such as channel type, to 0 when
        // the mic setting index is 1 and to 1 otherwise.
        if (!VRConfig.sSupportHifiRecording) {
            return CHANNEL_DEFAULT_MONO_INDEX;
        }
        if (preferencekey.equals("samplerate_preference")) {
            return SAMPLINGRATE_DEFAULT_INDEX;
        } else if (preferencekey.equals("fileformat_preference")) {
            return FILE_FORMAT_DEFAULT_INDEX;
        } else if (preferencekey.equals("bitrate_preference")) {
            return BITRATE_DEFAULT_INDEX;
        } else if (VRUtils.getMicSettingIndex(context, "micvalue_preference") == 1) {
            return CHANNEL_DEFAULT_MONO_INDEX;
        }
        return CHANNEL_DEFAULT_INDEX;
    }
    public static int getSettingsIndex(Context context, String preferenceKey) {
        int getIntValue = 0;
        sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE,
                Context.MODE_PRIVATE);
        if (preferenceKey.equals("bitrate_preference")) {
            // The fallback for an unset file format here is the bit-rate default, not the
            // file-format default. When the stored format index is 0, an unset bit depth reads as
            // 0 instead of its default.
            if (sSettingPref.getInt("fileformat_preference", getSettingsDefaultIndex(
                    context, preferenceKey)) != 0) {
                getIntValue = sSettingPref.getInt(preferenceKey,
                        getSettingsDefaultIndex(context, preferenceKey));
                return getIntValue;
            } else {
                getIntValue = sSettingPref.getInt(preferenceKey, 0);
                return getIntValue;
            }
        } else if (preferenceKey.equals("samplerate_preference")) {
            // Recursion on the format key reaches only the general read below, so it ends after
            // one level. With format index 0, a stored sample rate of 3 is returned as 1.
            if (getSettingsIndex(context, "fileformat_preference") == 0) {
                getIntValue = sSettingPref.getInt(preferenceKey,
                        getSettingsDefaultIndex(context, preferenceKey));
                // AAC caps the sampling rate index at 1
                if (getIntValue > 1) {
                    getIntValue = 1;
                }
                return getIntValue;
            }
        }
        // Channel type, file format and any other key, plus sample rate under a non-zero format
        // index, read the stored value or their default.
        getIntValue = sSettingPref.getInt(preferenceKey,
                getSettingsDefaultIndex(context, preferenceKey));
        return getIntValue;
    }

    public static String getSettingsName(Context context, String preferenceKey, int index) {
        String settingString = null;
        // A negative index means use the stored index from getSettingsIndex; an unmatched key
        // returns null, and an index past the array end throws.
        if (index < 0) {
            index = getSettingsIndex(context, preferenceKey);
        }
        if (preferenceKey.equals("channeltype_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.channel_names)[index];
        } else if (preferenceKey.equals("fileformat_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.file_format_names)[index];
        } else if (preferenceKey.equals("bitrate_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.bit_depth_names)[index];
        } else if (preferenceKey.equals("samplerate_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.sample_rate_names)[index];
        }
        return settingString;
    }
    /**
     * Same mapping as getSettingsName but over the attach arrays, with no negative-index lookup,
     * so callers must pass a valid index.
     */
    public static String getAttachSettingsName(Context context, String preferenceKey, int index) {
        String settingString;
        if (preferenceKey.equals("channeltype_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.attach_channel_names)[index];
            return settingString;
        } else if (preferenceKey.equals("fileformat_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.attach_file_format_names)[index];
            return settingString;
        } else if (preferenceKey.equals("bitrate_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.attach_bit_depth_names)[index];
            return settingString;
        } else if (preferenceKey.equals("samplerate_preference")) {
            settingString = context.getResources().getStringArray(
                    R.array.attach_sample_rate_names)[index];
            return settingString;
        }
        return null;
    }

    public static void setSettingPreferencevalues(PreferenceFragment preferenceFragment,
            Context context, String preferene,int index){
        // The key must name a ListPreference in the fragment; the index is persisted first, then
        // shown as the selected entry and as the summary text.
        ListPreference settingsPref =
                (ListPreference) preferenceFragment.findPreference(preferene);
        write(context, preferene, index);
        settingsPref.setValueIndex(index);
        settingsPref.setSummary(getSettingsName(context, preferene, index));
    }

    public static int getSettingsValue(Context context, String preferenceKey) {
        int index = getSettingsIndex(context, preferenceKey);
        String value = null;
        if (preferenceKey.equals("channeltype_preference")) {
            value = context.getResources()
                            .getStringArray(R.array.channel_values)[index];
        } else if (preferenceKey.equals("fileformat_preference")) {
            value = context.getResources()
                            .getStringArray(R.array.file_format_values)[index];
        } else if (preferenceKey.equals("bitrate_preference")) {
            value = context.getResources()
                            .getStringArray(R.array.bit_depth_values)[index];
        } else if (preferenceKey.equals("samplerate_preference")) {
            value = context.getResources()
                            .getStringArray(R.array.sample_rate_values)[index];
        }
        // Each values array holds numeric strings; an unmatched key leaves value null and parseInt
        // throws NumberFormatException.
        return Integer.parseInt(value);
    }

    public static void setAACMAXDuration(Context context) {
        int index = getSettingsIndex(context, "samplerate_preference");
        // In preset normal mode the first duration entry is used whatever the sample rate;
        // otherwise the entry at the stored sample-rate index, which getSettingsIndex caps at 1
        // when the format index is 0.
        if (VRCheckUtils.isPresetNormalMode()) {
            VRConfig.sAACMAXDuration =
                    context.getResources().getIntArray(
                            R.array.sample_rate_durations_aac)[0];
        } else {
        VRConfig.sAACMAXDuration =
                context.getResources().getIntArray(R.array.sample_rate_durations_aac)[index];
        }
    }

    public static void setFileProperties(Context context) {
        // Nothing changes while a recording is active, so a running session keeps its parameters.
        if (!IVRRecordServiceUtils.isRecordActive()) {
            VRConfig.sAudioChannelGeneral = VRSettingsUtils
                    .getSettingsValue(context, "channeltype_preference");
            int fileformat = VRSettingsUtils
                    .getSettingsValue(context, "fileformat_preference");
            // The branch keys on the parsed format value: 0 selects MPEG-4 with AAC and sets the
            // AAC duration limit, 1 the .wav settings, and any other value the .flac settings.
            if (fileformat == 0) {
                VRConfig.sAudioOutputFormatGeneral = MediaRecorder.OutputFormat.MPEG_4;
                VRConfig.sAudioEncoderGeneral = MediaRecorder.AudioEncoder.AAC;
                VRConfig.sFileExtnGeneral = ".m4a";
                VRConfig.sFileMimeTyeGeneral = "audio/mpeg";
                setAACMAXDuration(context);
            } else if (fileformat == 1) {
                VRConfig.sAudioOutputFormatGeneral = 21;
                VRConfig.sAudioEncoderGeneral = 12;
                VRConfig.sFileExtnGeneral = ".wav";
                VRConfig.sFileMimeTyeGeneral = "audio/wav";
            } else {
                VRConfig.sAudioOutputFormatGeneral = 98;
                VRConfig.sAudioEncoderGeneral = 98;
                VRConfig.sFileExtnGeneral = ".flac";
                VRConfig.sFileMimeTyeGeneral = "audio/flac";
            }

            // Bit depth and sample rate are read after the format, through getSettingsIndex's
            // format-dependent rules.
            VRConfig.sAudioBitDepthGeneral = VRSettingsUtils
                    .getSettingsValue(context, "bitrate_preference");
            VRConfig.sAudioSamplingRateGeneral = VRSettingsUtils
                    .getSettingsValue(context, "samplerate_preference");
        }
    }

    public static void setBitRate(Context context) {
        int fileformat = getSettingsValue(context, "fileformat_preference");
        if (fileformat == 0) {
            String[] aac_bitrate_array;
            // The sample-rate index picks the bit rate; VRConfig.sAudioChannelGeneral equal to 1
            // picks the mono table, anything else the stereo one.
            int index = getSettingsIndex(context, "samplerate_preference");
            if (VRConfig.sAudioChannelGeneral == 1) {
                aac_bitrate_array =
                        context.getResources().getStringArray(R.array.bit_rate_values_aac);
                VRConfig.sAudioBitrateGeneral = Integer.parseInt(aac_bitrate_array[index]);
            } else {
                aac_bitrate_array =
                        context.getResources().getStringArray(R.array.bit_rate_values_aac_stereo);
                VRConfig.sAudioBitrateGeneral = Integer.parseInt(aac_bitrate_array[index]);
            }
        } else {
            // Non-AAC formats store a bit rate of 0.
            VRConfig.sAudioBitrateGeneral = 0;
        }
    }

    public static void setPref(Context context, String name, boolean value) {
        sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sSettingPref.edit();
        ed.putBoolean(name, value);
        ed.commit();
    }

    public static boolean getPref(Context context, String name) {
        sSettingPref = context.getSharedPreferences(SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        // Unset flags read as false.
        boolean value = sSettingPref.getBoolean(name, false);
        return value;
    }

    public static String getAudioSettingValue(Context context) {
        StringBuilder sb = new StringBuilder();
        // Channel text comes from VRConfig rather than the stored preference; the result looks
        // like Mono|name|name|name, each name taken from the stored index.
        sb.append(VRConfig.sAudioChannelGeneral == 1 ? "Mono" : "Stereo");
        sb.append("|");
        sb.append(getSettingsName(context, "fileformat_preference", -1));
        sb.append("|");
        sb.append(getSettingsName(context, "bitrate_preference", -1));
        sb.append("|");
        sb.append(getSettingsName(context, "samplerate_preference", -1));
        return sb.toString();
    }
}

/*
 * Builds the recorder settings screen from an XML preference resource, loads each list's entries
 * and selected index from saved settings, and writes user changes back through onPreferenceChange.
 * The file-format choice decides which bit-depth and sample-rate arrays the other lists offer, so
 * those entries are set before saved indexes are restored. Which rows stay visible depends on the
 * preset mode, the vendor and whether the current user is the system user. Storage choices are
 * rebuilt by setStorageindex on create, on each resume and on each storage state event; the
 * listener is registered on create and resume and unregistered in onStop.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.hifirecorder.customview.CustomSwitchPreference;
import com.lge.hifirecorder.utils.FileTypeSingleTon;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRStorageManager;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "SettingsFragment";
    private ListPreference mBitRatePrefrence;
    private ListPreference mSampleRatePreference;
    private ListPreference mChannelTypePreference;
    private ListPreference mFileFormatPreference;
    private CustomSwitchPreference mAutoGainPreference;
    private CustomSwitchPreference mStudioOriginalPreference;

    private ListPreference mStoragePreference;
    private UserManager userManager = null;
    private Context mContext = null;

    /**
     * Mount flags filled by setStorageindex: slot 0 from checkMemoryMountStatus(0), slot 1 from
     * checkMemoryMountStatus(1); slot 1 decides whether the storage list offers the SD card.
     */
    private boolean[] mStorageStatus = new boolean[2];
    /**
     * Non-null only while the listener is registered; onStop nulls it so
     * registerStorageChangeListener registers again on the next resume.
     */
    public StorageManager mStorageManager = null;
    StorageEventListener mStorageListener = new StorageEventListener() {
        @Override
        public void onStorageStateChanged(String path, String oldState,
                String newState) {

            // Only the system user keeps a storage row (others have it removed in onCreate), so
            // the rebuild is skipped for everyone else.
            if (userManager.isSystemUser()) {
                setStorageindex();
            }

        }

    };

    /**
     * The fragment lifecycle runs onAttach before onCreate, so mContext is already set when the
     * saved settings are read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        registerStorageChangeListener();

        // Runs first so mFileFormatPreference is assigned and listening before the preset checks
        // below may remove it.
        setFileFormat();


        mBitRatePrefrence = (ListPreference) findPreference("bitrate_preference");

        mSampleRatePreference = (ListPreference) findPreference("samplerate_preference");

        mChannelTypePreference = (ListPreference) findPreference("channeltype_preference");

        mAutoGainPreference = (CustomSwitchPreference) findPreference("autogain_preference");

        mStudioOriginalPreference = (CustomSwitchPreference) findPreference("studio_original_preference");

        mAutoGainPreference.setOnPreferenceChangeListener(this);
        mStudioOriginalPreference.setOnPreferenceChangeListener(this);

        // Mirrors the saved studio-original flag onto the switch so the row shows the stored state
        // rather than the XML default.
        if (VRSettingsUtils.getPref(mContext, "studio_original_preference")) {
            mStudioOriginalPreference.setChecked(true);
        } else {
            mStudioOriginalPreference.setChecked(false);
        }

        // Format index 0 loads the AAC arrays and any other index the FLAC/WAV arrays; entries
        // must be in place before restoreFileValues selects indexes within them.
        int index = VRSettingsUtils.getSettingsIndex(mContext, "fileformat_preference");
        if (index == 0) {
            setValuesAACFiletype();
        } else {
            setValuesFlacWavFiletypes();
        }

        restoreFileValues();


        // With mic setting index 1 the channel list shows earphone names and is reset to its first
        // entry; otherwise the saved channel index is restored and shown as the summary.
        if(1==VRUtils.getMicSettingIndex(mContext, "micvalue_preference")) {
            setValuesChanneltype();
        } else {
            index = VRSettingsUtils.getSettingsIndex(mContext, "channeltype_preference");
            mChannelTypePreference.setValueIndex(index);
            mChannelTypePreference.setSummary(getResources()
                    .getStringArray(R.array.channel_names)[index]);
        }

        setPreferenceChangeListener();

        userManager = (UserManager) getActivity().getSystemService(
                Context.USER_SERVICE);
        // Non-system users lose the storage row entirely; the system user gets it filled from the
        // current mount state.
        if (userManager.isSystemUser()) {
            setStorageindex();
        } else {
            removeStoragePreference();
        }
        Log.d(TAG, "RecorderInfo.sPresetMode : " + RecorderInfo.sPresetMode);
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("settings");
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
        PreferenceCategory advanceCategory = (PreferenceCategory) findPreference("advanced");
        // Normal preset hides bit depth, sample rate, channel type, file format and the whole
        // advanced category; other presets always hide channel type, and concert or ASMR also hide
        // the advanced category.
        if (VRCheckUtils.isPresetNormalMode()) {
            generalCategory.removePreference(mBitRatePrefrence);
            generalCategory.removePreference(mSampleRatePreference);
            generalCategory.removePreference(mChannelTypePreference);
            generalCategory.removePreference(mFileFormatPreference);
            preferenceScreen.removePreference(advanceCategory);

        } else {
            if (VRCheckUtils.isPresetConcertMode()
                    || VRCheckUtils.isPresetASMRMode()) {
                preferenceScreen.removePreference(advanceCategory);
            }
            generalCategory.removePreference(mChannelTypePreference);
        }
        setAutoGainPreference(generalCategory);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Auto gain stays visible only in the normal preset on a vendor other than MTK; on MTK the
     * storage row also gets a different layout resource.
     */
    private void setAutoGainPreference(PreferenceCategory generalCategory) {
        if (!VRCheckUtils.isPresetNormalMode() || VRConfig.VENDER.equalsIgnoreCase("MTK")) {
            generalCategory.removePreference(mAutoGainPreference);
            if (VRConfig.VENDER.equalsIgnoreCase("MTK")) {
                mStoragePreference.setLayoutResource(33751177);
            }
        }
    }

    /**
     * Reads the saved format index, selects it and shows the matching name from file_format_names
     * as the summary.
     */
    private void setFileFormat() {
        int index = VRSettingsUtils.getSettingsIndex(mContext, "fileformat_preference");

        mFileFormatPreference = (ListPreference) findPreference("fileformat_preference");

        mFileFormatPreference.setValueIndex(index);
        mFileFormatPreference.setSummary(getResources()
                .getStringArray(R.array.file_format_names)[index]);
        mFileFormatPreference.setOnPreferenceChangeListener(this);
    }


    /**
     * Replaces the channel entries with the earphone names and always selects index 0, so any
     * previously chosen channel is not kept.
     */
    private void setValuesChanneltype() {

        mChannelTypePreference.setEntries(getResources().getStringArray(R.array.earphone_channel_names));
        mChannelTypePreference.setEntryValues(getResources().getStringArray(R.array.channel_index));

        int index = 0;
        mChannelTypePreference.setValueIndex(index);
        mChannelTypePreference.setSummary(getResources()
                .getStringArray(R.array.earphone_channel_names)[index]);
    }

    /**
     * Loads the FLAC/WAV bit-depth and sample-rate arrays; the channel names again depend on
     * whether the mic setting index is 1.
     */
    private void setValuesFlacWavFiletypes() {

        mBitRatePrefrence.setEntries(getResources().getStringArray(R.array.bit_depth_names));
        mBitRatePrefrence.setEntryValues(getResources().getStringArray(R.array.bit_depth_index));

        mSampleRatePreference.setEntries(getResources().getStringArray(R.array.sample_rate_names));
        mSampleRatePreference.setEntryValues(getResources().getStringArray(R.array.sample_rate_index));

        if(1==VRUtils.getMicSettingIndex(mContext, "micvalue_preference")) {
            mChannelTypePreference.setEntries(getResources().getStringArray(R.array.earphone_channel_names));
        } else {
            mChannelTypePreference.setEntries(getResources().getStringArray(R.array.channel_names));
        }

        mChannelTypePreference.setEntryValues(getResources().getStringArray(R.array.channel_index));
    }

    /**
     * Used when switching to a non-AAC format: selects the default bit-depth and sample-rate
     * indexes and saves both, so stored values match the newly loaded arrays.
     */
    private void setDefaultValuesFlacWavFiletypes() {

        int index = VRSettingsUtils.getSettingsDefaultIndex(mContext, "bitrate_preference");
        mBitRatePrefrence.setValueIndex(index);
        mBitRatePrefrence.setSummary(getResources()
                .getStringArray(R.array.bit_depth_names)[index]);

        int index_sr = VRSettingsUtils.getSettingsDefaultIndex(mContext, "samplerate_preference");
        mSampleRatePreference.setValueIndex(index_sr);
        mSampleRatePreference.setSummary(getResources()
                .getStringArray(R.array.sample_rate_names)[index_sr]);


        VRSettingsUtils.setSettingPreferencevalues(this,mContext, "samplerate_preference" ,index_sr);
        VRSettingsUtils.setSettingPreferencevalues(this,mContext, "bitrate_preference" ,index);
    }

    /**
     * For format index 0 a saved sample-rate index above 1 is clamped, e.g. a saved 3 is shown as
     * 1; the clamped value is displayed but not written back here.
     */
    private void restoreFileValues() {
        int index = VRSettingsUtils.getSettingsIndex(mContext, "bitrate_preference");

        mBitRatePrefrence.setValueIndex(index);
        mBitRatePrefrence.setSummary(getResources()
                .getStringArray(R.array.bit_depth_names)[index]);

        int index_sr = VRSettingsUtils.getSettingsIndex(mContext, "samplerate_preference");
        int file_index = VRSettingsUtils.getSettingsIndex(mContext, "fileformat_preference");


        if( file_index == 0 && index_sr > 1 ) {
            index_sr = 1;
        }
        mSampleRatePreference.setValueIndex(index_sr);
        mSampleRatePreference.setSummary(getResources()
                .getStringArray(R.array.sample_rate_names)[index_sr]);
    }

    private void setPreferenceChangeListener() {
        mBitRatePrefrence.setOnPreferenceChangeListener(this);
        mSampleRatePreference.setOnPreferenceChangeListener(this);
        mChannelTypePreference.setOnPreferenceChangeListener(this);

    }

    /**
     * Registers only when no manager is held, so repeated calls from onCreate and onResume
     * register once until onStop clears it.
     */
    private void registerStorageChangeListener() {

        if (mStorageManager == null) {
            mStorageManager = VRStorageManager
                    .getStorageManager(mContext);
            mStorageManager.registerListener(mStorageListener);
        }
    }

    /**
     * Used for non-system users. The storage row is dropped; the neighbouring rows keep their
     * layouts, as the vendor framework's alternate ones are missing on stock Android.
     */
    private void removeStoragePreference() {
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
        mStoragePreference = (ListPreference)findPreference("storage_type");
        generalCategory.removePreference(mStoragePreference);
    }

    /**
     * Rebuilds the storage row from the current mount state; it runs on create, on resume and on
     * storage events, so it must cope with the row already showing.
     */
    private void setStorageindex() {

        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
        mStoragePreference = (ListPreference)findPreference("storage_type");

        // An open selection dialog is dismissed because the entries it lists may be replaced
        // below.
        Dialog dialog = null;
        if( mStoragePreference != null) {
            dialog = mStoragePreference.getDialog();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        // Storage selection is offered only on eMMC devices for the owner user, and only while the
        // storage row still exists.
        if (VRConfig.isEMMCmemory(mContext)
                && VRCheckUtils.isCurrentUserOwner() && mStoragePreference != null) {
            // If the hosting activity is gone or finishing, resources cannot be read, so the row
            // is disabled and removed instead of rebuilt.
            if (mContext == null || ((Activity) mContext).isDestroyed() ||
                    ((Activity) mContext).isFinishing() || getActivity() == null) {
                mStoragePreference.setEnabled(false);
                generalCategory.removePreference(mStoragePreference);
                return;
            }

            String[] storageNames = getResources().getStringArray(R.array.storage_names);
            // Selects and summarises the index the record service currently uses before the mount
            // check may override it.
            mStoragePreference.setValueIndex(IVRRecordServiceUtils.getStorageIndex());
            mStoragePreference.setSummary(storageNames[IVRRecordServiceUtils.getStorageIndex()]);
            mStorageStatus[0] = VRStorageStatus
                    .checkMemoryMountStatus(0);

            mStorageStatus[1] = VRStorageStatus
                    .checkMemoryMountStatus(1);

            // Without an SD card the list shrinks to one internal entry with value "0", and the
            // service-side index is forced to 0.
            if (!mStorageStatus[1]) {
                VRLog.d(TAG, "SD card unavailable.");
                ServiceInfo.sStorageIndex = 0;

                String[] entriesName = new String[1];
                String[] entriesValue = new String[1];

                entriesName[0] = getResources().getString(
                        R.string.sp_internal_storage_NORMAL);
                entriesValue[0] = "0";

                mStoragePreference.setEntries(entriesName);
                mStoragePreference.setEntryValues(entriesValue);

                mStoragePreference.setValueIndex(0);
                mStoragePreference
                        .setSummary(storageNames[0]);

            } else {
                VRLog.d(TAG, "SD card available.");
                // With an SD card mounted the full storage_names/storage_values arrays are
                // restored, undoing any earlier single-entry list.
                mStoragePreference.setEntries(getResources().getStringArray(
                        R.array.storage_names));
                mStoragePreference.setEntryValues(getResources()
                        .getStringArray(R.array.storage_values));

            }

            mStoragePreference.setOnPreferenceChangeListener(this);

        }
    }

    /**
     * Stores the context before anything else so onCreate and the storage listener can use it,
     * then titles the host activity.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        ((Activity) context).setTitle(getString(R.string.sp_settings_NORMAL));
    }
    /**
     * Returning true lets each preference keep the new value. Switch keys save a boolean; every
     * other key is parsed as an integer index.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String key = preference.getKey();

        VRLog.d(TAG, "[onPreferenceChange]key : " + key);
        if ("autogain_preference".equals(key)) {

            VRSettingsUtils.setPref(mContext, "autogain_preference", (Boolean) objValue);

        } else if ("studio_original_preference".equals(key)) {

            VRSettingsUtils.setPref(mContext, "studio_original_preference", (Boolean) objValue);

        } else {
            int index = Integer.parseInt(objValue.toString());

            // Storage changes return early, so the index is not saved through
            // setSettingPreferencevalues; the storage handlers push it to the record service
            // instead.
            if ("storage_type".equals(key)) {
                String[] storageNames = getResources().getStringArray(R.array.storage_names);
                index = Integer.parseInt(objValue.toString());
                if(index==0){
                    handleInternalSDStorageIndex();
                } else if(1==index) {
                    handleExternalSDStorageIndex(index);
                }
                mStoragePreference.setSummary(storageNames[index]);
                mStoragePreference.setDefaultValue(index);
                return true;
            } else if( "fileformat_preference".equals(key)) {
                handleFileFormatChange(index);
            }
            VRSettingsUtils.setSettingPreferencevalues(this,mContext, key, index);
        }
        return true;
    }

    /**
     * Registers again because onStop dropped the listener, and rebuilds storage since mounts may
     * have changed while stopped.
     */
    @Override
    public void onResume() {
        registerStorageChangeListener();
        setStorageindex();
        super.onResume();
    }

    /**
     * Resets the file-type singleton, then loads the arrays for the new format before choosing
     * defaults, since defaults index into those arrays.
     */
    private void handleFileFormatChange(int index) {

        FileTypeSingleTon.reset();

        if (index == 0) {
            setValuesAACFiletype();
            setDefaultValuesAACFiletypes();
        } else {
            setValuesFlacWavFiletypes();
            setDefaultValuesFlacWavFiletypes();
        }

    }

    /**
     * Loads the AAC bit-depth and sample-rate arrays; channel names still follow the mic setting
     * (index 1 gives earphone names).
     */
    private void setValuesAACFiletype() {

        mBitRatePrefrence.setEntries(getResources().getStringArray(R.array.attach_bit_depth_names));
        mBitRatePrefrence.setEntryValues(getResources().getStringArray(R.array.attach_bit_depth_index));
        mSampleRatePreference.setEntries(getResources().getStringArray(R.array.sample_rate_names_aac));
        mSampleRatePreference.setEntryValues(getResources().getStringArray(R.array.sample_rate_index_aac));

        if(1==VRUtils.getMicSettingIndex(mContext, "micvalue_preference")) {
            mChannelTypePreference.setEntries(getResources().getStringArray(R.array.earphone_channel_names));
        } else {
            mChannelTypePreference.setEntries(getResources().getStringArray(R.array.channel_names));
        }
        mChannelTypePreference.setEntryValues(getResources().getStringArray(R.array.channel_index));
    }

    /**
     * AAC defaults: bit depth forced to index 0 and the default sample rate capped at 1, e.g. a
     * default of 2 becomes 1; both indexes are saved.
     */
    private void setDefaultValuesAACFiletypes() {

        mBitRatePrefrence.setValueIndex(0);
        mBitRatePrefrence.setSummary(getResources()
                .getStringArray(R.array.bit_depth_names)[0]);

        int index_sr = VRSettingsUtils.getSettingsDefaultIndex(mContext, "samplerate_preference");

        if(index_sr > 1) {
            index_sr = 1;
        }

        mSampleRatePreference.setValueIndex(index_sr);
        mSampleRatePreference.setSummary(getResources()
                .getStringArray(R.array.sample_rate_names)[index_sr]);

        VRSettingsUtils.setSettingPreferencevalues(this,mContext, "samplerate_preference" ,index_sr);
        VRSettingsUtils.setSettingPreferencevalues(this, mContext, "bitrate_preference", 0);
    }

    /**
     * With internal storage mounted, tries index 0 first; if it reports no remaining time and the
     * SD card is mounted, tries 1, and falls back to 0 if that also has none. When neither branch
     * applies, RecorderInfo.sStorageIndex keeps its prior value, which is then pushed to the
     * service.
     */
    private void handleInternalSDStorageIndex() {
        if (VRStorageStatus.checkMemoryMountStatus(0)) {
            IVRRecordServiceUtils.setStorageIndex(0);
            if(0<IVRRecordServiceUtils.getRemainingTime()) {
                RecorderInfo.sStorageIndex=0;
            } else if(VRStorageStatus.checkMemoryMountStatus(1)) {
                RecorderInfo.sStorageIndex = 1;
                IVRRecordServiceUtils.setStorageIndex(1);
                if(0>=IVRRecordServiceUtils.getRemainingTime()) {
                    RecorderInfo.sStorageIndex=0;
                }
            }

            IVRRecordServiceUtils.setStorageIndex(RecorderInfo.sStorageIndex);
        }
    }

    /**
     * Only a mounted SD card is pushed to the service; otherwise RecorderInfo falls back to index
     * 0 and the service index is left untouched.
     */
    private void handleExternalSDStorageIndex(int index) {
        if (VRStorageStatus.checkMemoryMountStatus(1)) {
            RecorderInfo.sStorageIndex = index;
            IVRRecordServiceUtils.setStorageIndex(RecorderInfo.sStorageIndex);
        } else {
            RecorderInfo.sStorageIndex = 0;
        }

    }

    /**
     * Unregisters and clears the manager so no storage events reach a stopped fragment and
     * onResume registers afresh.
     */
    @Override
    public void onStop() {
        VRLog.d(TAG, "onStop");
        if(mStorageManager != null && mStorageListener != null) {
            mStorageManager.unregisterListener(mStorageListener);
            mStorageManager = null;
        }
        super.onStop();
    }

    /**
     * Lets the preference list take part in nested scrolling inside its parent layout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setNestedScrollingEnabled(true);
    }



}

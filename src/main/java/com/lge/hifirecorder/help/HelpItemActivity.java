/*
 * Shows one help topic chosen by the "Position" extra: an image, a title in the action bar and a
 * numbered description. When VRConfig reports ASMR support, the first topic gets another image and
 * the recording-modes topic gets another image and description. The activity registers with the
 * dual-display manager on create and after configuration changes, removes itself on destroy and
 * closes its task on a new launch. A refused EULA request finishes it with result code 10005.
 */
package com.lge.hifirecorder.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.hifirecorder.DualWindowListener;
import com.lge.hifirecorder.DynamicActionBarActivity;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.VRDualDisplayManager;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class HelpItemActivity extends DynamicActionBarActivity implements DualWindowListener {

    /**
     * Position values handled by initLayout; the list screen sends the index of the clicked row.
     */
    private static final int HIFI_RECORDER = 0;
    private static final int RECORDING_MODES = 1;
    private static final int STUDIO_MODE = 2;
    private static final int MICROPHONE = 3;

    private static final String TAG = HelpItemActivity.class.getSimpleName();
    /**
     * Default 0 shows the first topic when the extra is missing.
     */
    private int position = 0;
    private int mAppID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_page_layout);

        mAppID = getIntent().getIntExtra("appID", 0);
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        // Registered here and removed in onDestroy; onNewLaunchListener closes the task.
        VRDualDisplayManager.registerListener(this, displayId, mAppID);

        position = getIntent().getIntExtra("Position", 0);
        findViewById(android.R.id.content);
        initLayout();
    }

    private void initLayout() {
        ImageView imageView = (ImageView) findViewById(R.id.help_image);
        LinearLayout description = (LinearLayout) findViewById(R.id.help_desc_wrapper);
        int titleId = 0;
        int imageId = 0;
        int descriptionId = 0;

        // A position outside 0 to 3 matches no case and leaves all three ids at 0.
        switch (position) {
            case HIFI_RECORDER:
                titleId = R.string.sp_help_hd_audio_recorder;
                // Only the image depends on ASMR support for this topic; title and description
                // stay the same.
                if (VRConfig.isSupportASMR()) {
                    imageId = R.drawable.help_hifi_image_hifi_asmr;
                } else {
                    imageId = R.drawable.help_hifi_image_hifi;
                }
                descriptionId = R.string.sp_help_hd_audio_recorder_desc;
                break;
            case RECORDING_MODES:
                // With ASMR support both the image and the description change; the title is the
                // same in both branches.
                if (VRConfig.isSupportASMR()) {
                    titleId = R.string.sp_recording_modes;
                    imageId = R.drawable.help_hifi_image_preset_asmr;
                    descriptionId = R.string.sp_recording_modes_with_asmr_desc;
                } else {
                    titleId = R.string.sp_recording_modes;
                    imageId = R.drawable.help_hifi_image_preset;
                    descriptionId = R.string.sp_recording_modes_desc;
                }
                break;

            case STUDIO_MODE:
                titleId = R.string.sp_options_studio_mode;
                imageId = R.drawable.help_hifi_image_studiomode;
                descriptionId = R.string.sp_help_studio_mode_desc;
                break;

            case MICROPHONE:
                titleId = R.string.sp_mic_controller_setting_title;
                imageId = R.drawable.help_hifi_image_mic_controller;
                descriptionId = R.string.sp_help_mic_controller_setting_desc;
                break;
        }
        imageView.setImageDrawable(getDrawable(imageId));

        String desc = getString(descriptionId);
        // The description string is not set on a TextView directly;
        // VRUtils.addTabToNumberedDescription fills the wrapper layout with it, using the inline
        // help text style.
        VRUtils.addTabToNumberedDescription(description, desc, this, false,
                R.style.indi_help_desc_text);

        // The action bar title is set last, after the image and description are in place.
        setActionBar(titleId);
    }

    /**
     * Sets up the action bar with the given title
     */
    private void setActionBar(int titleResId) {
        setUpActionBar();
        setUpTitle(titleResId);
    }

    @Override
    protected void onResume() {
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        // Registers again using the display id read after the change.
        VRDualDisplayManager.registerListener(this, displayId, mAppID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 10001:
                // For request code 10001, a result that EulaUtils does not count as accepted ends
                // this screen with result code 10005.
                if (!EulaUtils.isEulaAccepted(data)) {
                    setResult(10005);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        VRDualDisplayManager.removeListener(this);
    }

    @Override
    public void onNewLaunchListener(int appID) {
        VRLog.d(TAG, "onNewLaunchListener");
        // Finishes the activity and removes its task from recents.
        finishAndRemoveTask();
    }
}

package com.lge.hifirecorder.help;

import android.content.Context;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.VRConfig;

/**
 * Describes one first-run tip by index. Its order is not the order used by HelpItemActivity.
 */
public class VRTipItems {

    private static final int HIFI_RECORDER = 0;
    private static final int MICROPHONE = 1;
    private static final int STUDIO_MODE = 2;
    private static final int STEREO_MODE = 3;

    public static final String TAG = "VRTipItems";

    /**
     * ID of VRTipItems object. This should be one of HIFI_RECORDER, MICROPHONE,
     * STUDIO_MODE, STEREO_MODE
     */
    int index = -1;

    /**
     * Resource ID of tip's title
     */
    public int title = -1;

    /**
     * Resource ID of tip's helpImage
     */
    public int helpImage = -1;

    /**
     * Resource ID of tip's descriptionText
     */
    public int descriptionText = -1;

    /**
     * Whether we show this Tip in Help UI
     */
    public boolean isShowInHelp = false;

    /**
     * Create VRTipItems object by specific index
     * @param context Context to use
     * @param index Tip's index. It should be one of below
     *              1. HIFI_RECORDER
     *              2. MICROPHONE
     *              3. STUDIO_MODE
     *              4. STEREO_MODE
     * @return Created VRTipItems object
     */
    public static final VRTipItems createVRTipItems(Context context, int index) {
        VRTipItems item = new VRTipItems();
        item.index = index;
        // An index outside 0 to 3 returns an item with -1 resource ids and isShowInHelp false.
        switch (index) {
            case HIFI_RECORDER:
                item.title = R.string.audiorecorder_normal;
                // ASMR-capable devices get a different image and a different description.
                if (VRConfig.isSupportASMR()) {
                    item.helpImage = R.drawable.initial_help_hifi_image_hifi_asmr;
                    item.descriptionText = R.string.sp_init_hd_audio_recorder_with_asmr_desc;
                } else {
                    item.helpImage = R.drawable.initial_help_hifi_image_hifi;
                    item.descriptionText = R.string.sp_init_hd_audio_recorder_desc;
                }
                item.isShowInHelp = true;
                break;

            case MICROPHONE:
                item.descriptionText = R.string.sp_mic_controller_setting_desc;
                item.title = R.string.sp_mic_controller_setting_title;
                item.helpImage = R.drawable.initial_help_hifi_image_mic_controller;
                item.isShowInHelp = true;
                break;

            case STUDIO_MODE:
                item.descriptionText = R.string.sp_init_studio_mode_desc;
                item.title = R.string.sp_options_studio_mode;
                item.helpImage = R.drawable.initial_help_hifi_image_studiomode;
                item.isShowInHelp = true;
                break;
            case STEREO_MODE:
                item.descriptionText = R.string.sp_init_stereo_desc;
                item.title = R.string.sp_init_stereo_title;
                item.helpImage = R.drawable.initial_help_image_mic_indicator;
                item.isShowInHelp = true;
                break;
        }
        return item;
    }
}

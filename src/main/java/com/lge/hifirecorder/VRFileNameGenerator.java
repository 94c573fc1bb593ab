/*
 * Builds the absolute path for a new recording as directory + timestamp + category label +
 * extension. The timestamp format depends on the carrier. The label comes from string resources
 * picked by entry mode, the signboard flag and RecorderInfo.sPresetMode. The directory depends on
 * entry mode and storage id. Unknown entry modes return null, so callers must handle a null name.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.text.format.DateFormat;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.utils.VRLog;

import java.util.Date;

public class VRFileNameGenerator {

    private final static String TAG = "VRFileNameGenerator";

    public static String getNewFileName(Context context, int monenEnterMode, int storageId) {

        VRLog.i(TAG, "-- getNewFileName(" + monenEnterMode + ", " + storageId + ") : START --");

        String newFileName = null;
        String strRecorderIdentifier = getHifiRecorderPrefix(context);
        String strRecorderIdentifierMms = getHifiRecorderMmsPrefix(context);
        String strFileNumber = "";

        // VZW stamps put month, day and two-digit year before the time; all others start with the
        // four-digit year. Both end in an underscore that separates the stamp from the label.
        if (VRConfig.CARRIER.equals("VZW")) {
            strFileNumber = getFileNumberVZW(new Date().getTime());
        } else {
            strFileNumber = getFileNumber(new Date().getTime());
        }

        // Mode 1 uses the preset-based label with the general extension. Modes 2, 4 and 5 use the
        // MMS label with ".amr". Mode 3 writes into the app's private Temp directory whatever
        // storageId is.
        switch (monenEnterMode) {
            case 1: {
                // The external directory is chosen only when eMMC usage is configured and
                // storageId is 1; any other storageId, or USAGE_EMMC being false, falls back to
                // the internal directory.
                if (VRConfig.USAGE_EMMC && 1 == storageId) {
                    // external
                    newFileName = VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR + "/" + strFileNumber + strRecorderIdentifier
                            + VRConfig.sFileExtnGeneral;
                } else {
                    // internal
                    newFileName = VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR + "/" + strFileNumber + strRecorderIdentifier
                            + VRConfig.sFileExtnGeneral;
                }
                break;
            }
            case 2:
            case 4:
            case 5:
                if (VRConfig.USAGE_EMMC && 1 == storageId) {
                    // external
                    newFileName = VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR + "/" + strFileNumber + strRecorderIdentifierMms + ".amr";
                } else {
                    // internal
                    newFileName = VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR + "/" + strFileNumber + strRecorderIdentifierMms + ".amr";
                }
                break;
            case 3: {
                newFileName = "/data/data/com.lge.hifirecorder/Temp/" + strFileNumber + strRecorderIdentifier + VRConfig.sFileExtnGeneral;
                break;
            }
            default: {
                VRLog.i(TAG, "undefined enterMode = " + monenEnterMode);
                return null;
            }
        }

        VRLog.d(TAG, "strNewFileName = " + newFileName);
        VRLog.i(TAG, "-- getNewFileName(" + monenEnterMode + ", " + storageId + ") : END --");
        return newFileName;
    }

    private static String getHifiRecorderPrefix(Context context) {

        // "Voice" is returned unchanged when context is null, so a name can still be built without
        // resources.
        String recorderIdentifierName = "Voice";

        if (null != context) {
            // With signboard enabled the untranslated names are used
            if (VRConfig.sIsSignBoardEnabled) {
                recorderIdentifierName = getHifiRecorderPrefixName(context, false);
            } else {
                recorderIdentifierName = getHifiRecorderPrefixName(context, true);
            }
        }

        return recorderIdentifierName;
    }

    private static String getHifiRecorderPrefixName(Context context, boolean needTranslated) {

        String recorderIdentifierName = "Voice";

        String[] dataList;
        if (needTranslated) {
            dataList = context.getResources().getStringArray(R.array.sp_filename_category_translated);
        } else {
            dataList = context.getResources().getStringArray(R.array.sp_filename_category);
        }

        // Preset modes 0 to 3 index the resource array directly, so both arrays must hold at least
        // four entries; any other preset keeps "Voice".
        switch (RecorderInfo.sPresetMode) {
            case 0: {
                recorderIdentifierName = dataList[0];
                break;
            }
            case 1: {
                recorderIdentifierName = dataList[1];
                break;
            }
            case 2: {
                recorderIdentifierName = dataList[2];
                break;
            }
            case 3: {
                recorderIdentifierName = dataList[3];
                break;
            }
            default: {
                break;
            }
        }

        return recorderIdentifierName;
    }

    private static String getHifiRecorderMmsPrefix(Context context) {
        // Same null-context fallback as the preset label: without a context the MMS label is
        // "Voice".
        String recorderIdentifierName = "Voice";
        if (null != context) {
            recorderIdentifierName = context.getResources().getString(R.string.sp_filename_category_X01);
        }
        return recorderIdentifierName;
    }

    /**
     * getFileNumber by DateFormat yyyyMMdd_HHmmss_
     */
    private static String getFileNumber(long time) {
        // The trailing underscore belongs to the stamp, so the full name reads stamp + label +
        // extension, e.g. the stamp followed by "Voice" and the general extension.
        return DateFormat.format("yyyyMMdd_HHmmss_", time).toString();
    }

    /**
     * getFileNumber by DateFormat MMddyyHHmmss_
     */
    private static String getFileNumberVZW(long time) {
        return DateFormat.format("MMddyyHHmmss_", time).toString();
    }

}

/*
 * Decides whether an audio row from a MediaStore cursor may be attached to a message by comparing
 * its size, duration and MIME type with VRConfig limits. canFileBeAttached reads the current
 * cursor row and rejects files above the size limit. It then either allows only AMR when 3GPP
 * support is off, or routes by MIME type to a helper that enforces the duration limit when that
 * type's bit in a bit mask is set. Any exception while reading the row yields false.
 */
package com.lge.hifirecorder.utils;

import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Files;

import com.lge.utils.VRLog;

/**
 * This class provides utilities for Attachment checking.
 */
public class VRAttachUtils {
    private static final String TAG = "VRAttachUtils";

    public static boolean canFileBeAttached(Cursor cursor) {
        boolean result = false;
        try {
            // The duration column holds milliseconds and is divided by 1000, so it is compared in
            // whole seconds, truncated: 30999 ms counts as 30 s.
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DURATION)) / 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(Files.FileColumns.SIZE));
            String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE));

            VRLog.i(TAG, "size = " + size + " duration = " + duration + " mimeType = " + mimetype);
            VRLog.i(TAG, "VRConfig.MMS_MAX_SIZE = " + VRConfig.MMS_MAX_SIZE + " VRConfig.MMS_MAX_DURATION = " + VRConfig.MMS_MAX_DURATION);
            VRLog.i(TAG, "VRConfig.MMS_PROPERTY_SUPPORT_3GPP = " + VRConfig.MMS_PROPERTY_SUPPORT_3GPP + " VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION = " + VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION);


            // The cursor must already sit on a row; a missing column makes getColumnIndexOrThrow
            // throw, which the catch below turns into false.
            if (size > VRConfig.MMS_MAX_SIZE)
                return false;

            // With a zero mask no duration is checked: without 3GPP support only "audio/amr"
            // passes, and with it any type under the size limit passes.
            if (VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION == 0) {
                if (!VRConfig.MMS_PROPERTY_SUPPORT_3GPP)
                    return "audio/amr".equals(mimetype);
            } else {
                // Types not listed fall through and are accepted once under the size limit.
                // Example: mask 2, an AMR file of 40 s and a limit of 30 s make onMMSMimeType
                // return false; with mask 1 the same file passes, since only MP3 durations are
                // checked.
                if ("audio/mpeg".equals(mimetype)) {
                    return onGeneralMimetype(duration);
                } else if ("audio/amr".equals(mimetype)) {
                    return onMMSMimeType(duration);
                } else if ("audio/aac".equals(mimetype)) {
                    return onAACMimeType(duration);
                } else if ("audio/mp4".equals(mimetype)) {
                    return onMP4MimeType(duration);
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Bit 1: check duration for MP3
    private static boolean onGeneralMimetype(long duration){
        // MP3 is rejected outright without 3GPP support; with it, bit 1 decides whether the
        // duration must be at most MMS_MAX_DURATION (inclusive).
        if (VRConfig.MMS_PROPERTY_SUPPORT_3GPP) {
            if ((VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION & 1) == 1){
                return (duration <= VRConfig.MMS_MAX_DURATION);
            } else {
                return true;
            }
        }else{
            return false;
        }
    }

    // Bit 2: check duration for AMR
    private static boolean onMMSMimeType(long duration){
        // AMR does not depend on 3GPP support; only bit 2 decides whether its duration is limited.
        if ((VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION & 2) == 2){
            return (duration <= VRConfig.MMS_MAX_DURATION);
        } else {
            return true;
        }
    }

    // Bit 4: check duration for AAC
    private static boolean onAACMimeType(long duration){
        // Same rule as for MP3, keyed on bit 4.
        if (VRConfig.MMS_PROPERTY_SUPPORT_3GPP) {
            if ((VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION & 4) == 4){
                return (duration <= VRConfig.MMS_MAX_DURATION);
            } else {
                return true;
            }
        }else{
            return false;
        }
    }

    // Bit 8: check duration for MP4
    private static boolean onMP4MimeType(long duration){
        if (VRConfig.MMS_PROPERTY_SUPPORT_3GPP) {
            if ((VRConfig.MMS_PROPERTY_MIME_TYPE_FOR_CHECKING_DURATION & 8) == 8){
                return (duration <= VRConfig.MMS_MAX_DURATION);
            } else {
                return true;
            }
        }else{
            return false;
        }
    }
}

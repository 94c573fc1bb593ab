/*
 * Reads how the recorder activity was launched and stores the outcome in RecorderInfo's static
 * fields and in the enter mode held by VRecorderPreferences. checkIntent runs the MIME type, the
 * size-limit extras, MMS and capture actions, the test flag and the run mode in that order, so a
 * later step can overwrite an enter mode set by an earlier one. checkBundle restores the same
 * values from a saved bundle. newIntentHandler and activityResultHandler handle later intents and
 * sub-activity results: they either post commands to the shared command handler or set the
 * activity result and finish. initVRecorderIntentHelper must be called before any other method.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.VRLog;

public class VRecorderIntentHelper {
    private static final String TAG = "VRecorderIntentHelper";

    private Activity mContext = null;
    private Handler mCmdHandler = null;
    private VRecorderPreferences mVRecorderPreferences = null;

    /**
     * Stores the activity, command handler and preferences object that the other methods use
     * without null checks.
     */
    public void initVRecorderIntentHelper(Activity context, Handler commandHandler,
            VRecorderPreferences vrecorderPreferences) {
        mContext = context;
        mCmdHandler = commandHandler;
        mVRecorderPreferences = vrecorderPreferences;
    }

    void checkIntent(Intent intent) {
        VRLog.i(TAG, "-- checkIntent() START --");
        if (null == intent) {
            VRLog.e(TAG, "null == intent");
            return;
        }

        final String strType = intent.getType();
        VRLog.d(TAG, "strType : " + strType);

        // The type is checked before any extra is read. A non-empty unknown type cancels and
        // finishes the activity, but checkIntent still carries on with the remaining steps.
        loadGenMode(strType);

        String actionName = intent.getAction();
        // Limits are loaded before loadMMSMode, because that step compares them and may clear
        // them.
        getLimitBytes(intent);

        VRLog.d(TAG, "[actionName : " + actionName + "]"
                + " [mMaxFileSize : " + RecorderInfo.sMaxFileSize + "] "
                + "[mMessageSizeLimit : " + RecorderInfo.sMessageSizeLimit + "]");

        loadMMSMode(intent, actionName);

        RecorderInfo.sIsRCSFT = intent.getBooleanExtra("isRCSFT", false);
        loadTestMode(intent);

        // The extra is reset to 0 in the intent, so a later read of the same intent sees no
        // immediate request, while sRunMode keeps the 1.
        if (1 == intent.getIntExtra("runmode", 0)) {
            VRLog.i(TAG, "RunMode IMMEDIATE");
            intent.putExtra("runmode", 0);
            RecorderInfo.sRunMode = 1;
        }
        // Checked last, after every limit has been adjusted. A positive limit below
        // ATTACH_MIN_SIZE rejects the launch with a toast. A limit of 0, the default when no extra
        // was sent, passes.
        if ((0 < RecorderInfo.sMessageSizeLimit && RecorderInfo.sMessageSizeLimit < VRConfig.ATTACH_MIN_SIZE)
                || (0 < RecorderInfo.sMaxFileSize && RecorderInfo.sMaxFileSize < VRConfig.ATTACH_MIN_SIZE)) {
            VRAccessUtils.toastMsg(mContext, R.string.sp_message_recording_limit_NORMAL);
            mContext.finish();
            return;
        }
    }

    /**
     * Values come from the nested bundle stored under "bundle.recorder". A missing key reads as 0,
     * false or null, and that value overwrites what RecorderInfo already held.
     */
    void checkBundle(Bundle bundle) {
        VRLog.i(TAG, "-- checkBundle() START --");
        if (bundle == null) {
            return;
        }
        Bundle bundle_in = bundle.getBundle("bundle.recorder");
        if (bundle_in != null) {
            mVRecorderPreferences.setEnterMode(bundle_in.getInt("entermode"));
            RecorderInfo.sMaxFileSize = bundle_in.getLong("maxFileSize");
            RecorderInfo.sMessageSizeLimit = bundle_in.getLong("messagesSizeLimit");
            RecorderInfo.sbMicMainMode = bundle_in.getBoolean("micMainMode", false);
            RecorderInfo.sMessageFilePath = bundle_in.getString("messageFilePath");
            RecorderInfo.sMessageFileName = bundle_in.getString("messageFileName");
            RecorderInfo.sRecordingFilename = bundle_in.getString("recordingFilename");

            VRLog.i(TAG, "mEnterMode = "
                    + mVRecorderPreferences.getEnterMode());
            VRLog.i(TAG, "RecorderInfo.sMaxFileSize = " + RecorderInfo.sMaxFileSize);
            VRLog.i(TAG, "RecorderInfo.sMessageSizeLimit = " + RecorderInfo.sMessageSizeLimit);
            VRLog.i(TAG, "RecorderInfo.sbMicMainMode = " + RecorderInfo.sbMicMainMode);
            VRLog.i(TAG, "RecorderInfo.sMessageFilePath = "
                    + RecorderInfo.sMessageFilePath);
            VRLog.i(TAG, "RecorderInfo.sMessageFileName = "
                    + RecorderInfo.sMessageFileName);
            VRLog.i(TAG, "mRecordingFilename = "
                    + RecorderInfo.sRecordingFilename);
        }
    }

    /**
     * The activity's intent is replaced even when the new one is null. Intents whose "from" extra
     * is "hifirecorder" only apply the run mode, reload preferences and clear both size limits.
     * Any other intent takes the full checkIntent path.
     */
    void newIntentHandler(Intent intent) {
        mContext.setIntent(intent);
        if (null != intent) {
            String strFrom = intent.getStringExtra("from");
            if (null != strFrom && strFrom.equals("hifirecorder")) {
                if (1 == intent.getIntExtra("runmode", 0)) {
                    VRLog.i(TAG, "RunMode IMMEDIATE");
                    intent.putExtra("runmode", 0);
                    RecorderInfo.sRunMode = 1;
                }
                mVRecorderPreferences.loadPreference();
                RecorderInfo.sMaxFileSize = 0;
                RecorderInfo.sMessageSizeLimit = 0;
            } else {
                checkIntent(intent);
            }
        }
    }

    /**
     * The ignore-record flag is cleared before dispatching. For request 5, only result 6001
     * finishes the activity.
     */
    void activityResultHandler(int requestCode, int resultCode, Intent data) {
        mVRecorderPreferences.setIgnoreRecord(false);

        switch (requestCode) {
        case 3:
            handleReqListCode(resultCode, data);
            break;
        case 2:
            handleReqPlayerCode(resultCode, data);
            break;
        case 5:
            if (6001 == resultCode) {
                mContext.finish();
            }
            break;

        default:
            VRLog.e(TAG, "undefined requestCode");
            break;
        }
    }

    /**
     * Limits may arrive as int or long extras. The int read runs first, and the long read only
     * runs if it gave 0. Example: a long extra of 300000 reads as 0 through getIntExtra, because a
     * type mismatch returns the default, and then as 300000 through getLongExtra.
     */
    private void getLimitBytes(Intent intent) {
        RecorderInfo.sMaxFileSize = intent.getIntExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 0);
        RecorderInfo.sMessageSizeLimit = intent.getIntExtra("android.intent.extra.sizeLimit", 0);

        if (0 == RecorderInfo.sMaxFileSize) {
            RecorderInfo.sMaxFileSize = intent.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 0);
        }

        if (0 == RecorderInfo.sMessageSizeLimit) {
            RecorderInfo.sMessageSizeLimit = intent.getLongExtra("android.intent.extra.sizeLimit",
                    0);
        }
    }

    /**
     * Any of the four listed types sets enter mode 1. A null or empty type leaves the enter mode
     * unchanged.
     */
    private void loadGenMode(String strType) {
        if ("audio/amr".equals(strType) || "audio/mpeg".equals(strType)
                || "audio/*".equals(strType)
                || "*/*".equals(strType)) {
            mVRecorderPreferences.setEnterMode(1);
        } else if (null != strType && strType.length() > 0) {
            VRLog.e(TAG, "Unknown Type");
            mContext.setResult(Activity.RESULT_CANCELED);
            mContext.finish();
            return;
        }
    }

    private void loadMMSMode(Intent intent, String actionName) {
        if (intent.getBooleanExtra("mms", false)) {
            mVRecorderPreferences.setEnterMode(2);
            // The larger of the two limits decides, and the product is computed as a long.
            // Example: if MMS_MAX_DURATION were 60, the threshold is 1600 × 61 = 97600, so any
            // limit of 97600 or more clears both limits.
            long limit = Math.max(RecorderInfo.sMaxFileSize,
                    RecorderInfo.sMessageSizeLimit);

            if (1600L * (VRConfig.MMS_MAX_DURATION + 1) <= limit) {
                VRLog.i(TAG, "MMS for KR has max 1 minute duration!!");
                RecorderInfo.sMaxFileSize = 0;
                RecorderInfo.sMessageSizeLimit = 0;
            }
        } else {
            // Without the mms flag, the enter mode comes from stored preferences instead.
            mVRecorderPreferences.loadPreference();
        }

        // These checks run after the MMS branch, so a capture action replaces enter mode 2 with 4
        // or 5.
        if (null != actionName
                && actionName.length() > 0
                && (actionName.equals("android.intent.action.GET_CONTENT")
                        || actionName.equals("android.provider.MediaStore.RECORD_SOUND") || actionName
                            .equals("com.lge.action.VR_RECORD_SOUND"))) {
            mVRecorderPreferences.setEnterMode(4);

            // Outside KR, a message limit above 7300000 bytes selects mode 5, even for MMS
            // requests.
            if (!VRConfig.COUNTRY.equals("KR") && (7300000 < RecorderInfo.sMessageSizeLimit)) {
                mVRecorderPreferences.setEnterMode(5);
            }

            // Record-sound actions without the mms flag end in mode 5. A missing size limit
            // becomes Long.MAX_VALUE, which passes the minimum-size check in checkIntent.
            if (false == intent.getBooleanExtra("mms", false)
                    && (actionName.equals("android.provider.MediaStore.RECORD_SOUND") || actionName
                            .equals("com.lge.action.VR_RECORD_SOUND"))) {
                mVRecorderPreferences.setEnterMode(5);
                if (0 == RecorderInfo.sMaxFileSize) {
                    RecorderInfo.sMaxFileSize = Long.MAX_VALUE;
                }
            }

            // Read for every capture action; each field is null when its extra is absent.
            RecorderInfo.sMessageFilePath = intent.getStringExtra("dirpath");
            RecorderInfo.sMessageFileName = intent.getStringExtra("filename");
            VRLog.v(TAG, "RecorderInfo.sMessageFilePath = " + RecorderInfo.sMessageFilePath);
            VRLog.v(TAG, "RecorderInfo.sMessageFileName = " + RecorderInfo.sMessageFileName);
        }
    }

    /**
     * Only a true FolderMFTS extra changes state: it sets mode 3, an immediate run, and copies the
     * MicMode extra into sbMicMainMode. Otherwise the earlier values stay.
     */
    private void loadTestMode(Intent intent) {
        boolean bFolderMFTS = intent.getBooleanExtra("FolderMFTS", false);

        if (bFolderMFTS) {
            mVRecorderPreferences.setEnterMode(3);
            RecorderInfo.sRunMode = 1;

            boolean micMode = intent.getBooleanExtra("MicMode", false);
            if (!micMode) {
                RecorderInfo.sbMicMainMode = false;
            } else {
                RecorderInfo.sbMicMainMode = true;
            }
            VRLog.i(TAG, "bMicMainMode : " + RecorderInfo.sbMicMainMode);
        }
    }

    /**
     * Result 6003 forwards the returned resourceID, or 0 when there is no data, as command 7/7008.
     * Result 6004 drops the service's path. Result 6006 passes the result back to this activity's
     * caller and finishes.
     */
    private void handleReqPlayerCode(int resultCode, Intent data) {
        switch (resultCode) {
        case 6003:
            int resourceID = 0;
            if (null != data) {
                resourceID = data.getIntExtra("resourceID", 0);
            }
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                    7008,
                    resourceID);
            break;

        case 6004:
            if (null != IVRRecordServiceUtils.getFullPathName()) {
                VRLog.i(TAG, "reset full path name");
                IVRRecordServiceUtils.setFullPathName(null);

                // The service path was just set to null, so a non-empty local path is replaced
                // with whatever getFullPathName now returns. A null or empty local path is left as
                // is.
                if (null != RecorderInfo.sFullPathName && RecorderInfo.sFullPathName.length() > 0) {
                    RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
                }
            }
            // Only an explicit runmode of 1 in the returned data posts command 2/2002.
            if (null != data && 1 == data.getIntExtra("runmode", 0)) {
                VRLog.i(TAG, "RunMode IMMEDIATE");
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 2,
                        2002, 0);
            }
            break;

        case 6006:
            if (null != data) {
                VRLog.i(TAG, "data.getDataString() = " + data.getDataString());
                mContext.setResult(Activity.RESULT_OK, data);
            } else {
                VRLog.i(TAG, "null == data");
                mContext.setResult(Activity.RESULT_CANCELED, null);
            }
            mContext.finish();
            break;

        default:
            break;
        }
    }

    private void handleReqListCode(int resultCode, Intent data) {
        switch (resultCode) {
        case 6004:
            if (null != IVRRecordServiceUtils.getFullPathName()) {
                VRLog.i(TAG, "reset full path name");
                IVRRecordServiceUtils.setFullPathName(null);

                if (null != RecorderInfo.sFullPathName && RecorderInfo.sFullPathName.length() > 0) {
                    RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
                }
                VRLog.i(TAG, "mFullPathName = " + RecorderInfo.sFullPathName);
            }
            break;

        case 6005:
            // The path chosen in the list becomes current, and command 5/5002 is posted with
            // argument 1. A null or empty path, or missing data, does nothing.
            String fullPathName = null != data ? data.getStringExtra("fullpathname") : null;
            if (null != fullPathName && fullPathName.length() > 0) {
                VRLog.i(TAG, "fullPathName = " + fullPathName);

                RecorderInfo.sFullPathName = fullPathName;
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 5,
                        5002,
                        1);
            }
            break;
        case 6006:
            // Same as the player case: returned data becomes RESULT_OK, no data becomes
            // RESULT_CANCELED, and the activity finishes either way.
            if (null != data) {
                VRLog.i(TAG, "data.getDataString() = " + data.getDataString());
                mContext.setResult(Activity.RESULT_OK, data);
            } else {
                VRLog.i(TAG, "null == data");
                mContext.setResult(Activity.RESULT_CANCELED, null);
            }
            mContext.finish();
            break;

        default:
            break;
        }
    }

}

/*
 * Hands a finished recording back to whoever launched the activity. It acts only when the
 * recording service status is 2 or 7: it takes the service's full path name and enter mode,
 * registers the file through VRFileDB.doAttach, and sets the activity result. VRecorderFileOpinit
 * must run before doAttach, since doAttach calls methods on the stored activity.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.utils.VRLog;

public class VRecorderFileOp {
    private static final String TAG = "VRecorderFileOp";

    private Activity mContext = null;

    public void VRecorderFileOpinit(Activity context) {
        mContext = context;
    }

    void doAttach() {
        VRLog.w(TAG, "RecorderInfo.sServiceStatus = " + RecorderInfo.sServiceStatus);
        // For any other status, the result and the service state stay untouched.
        boolean bCreateFile = (2 == RecorderInfo.sServiceStatus) || (7 == RecorderInfo.sServiceStatus);

        if (bCreateFile) {
            RecorderInfo.sFullPathName = IVRRecordServiceUtils.getFullPathName();
            int entermode = IVRRecordServiceUtils.getEnterMode();
            Uri uri = VRFileDB.doAttach(mContext, RecorderInfo.sFullPathName, entermode,
                    RecorderInfo.sMessageFilePath, RecorderInfo.sMessageFileName);

            VRLog.i(TAG, "mFullPathName = " + RecorderInfo.sFullPathName
                    + ", RecorderInfo.sMessageFilePath"
                    + RecorderInfo.sMessageFilePath);
            // A null Uri from the attach step becomes RESULT_CANCELED with no data. The service
            // utilities are reset after either outcome.
            if (uri != null) {
                mContext.setResult(Activity.RESULT_OK,
                        new Intent().setData(uri));
            } else {
                mContext.setResult(Activity.RESULT_CANCELED, null);
            }
            IVRRecordServiceUtils.reset();
        }
    }

}

/*
 * Checks and requests EULA agreement for this app. getAgreement queries a content provider at
 * CommonUtils.sEULA_CONTENT_URI for the row whose package_name matches, and treats an agreement
 * column value of 1 as agreed; isEulaAgreed runs it for com.lge.hifirecorder. When the app has not
 * agreed, requestEulaIfNeeded starts the com.lge.eula UnifiedEula activity for a result with
 * request code 10001. isEulaAccepted then reads the eula_agreement boolean from the Intent that
 * comes back.
 */
package com.lge.hifirecorder.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

public class EulaUtils {

    static final String TAG = "VREulaUtils";

    private static final String EXTRA_EULA_AGREEMENT = "eula_agreement";
    private static final String EXTRA_PACKAGE_NAME = "package_name";

    private static boolean getAgreement(Context context, String packageName) {
        VRLog.i(TAG, "-- getAgreement -- ");
        Uri eulaContentUri = CommonUtils.sEULA_CONTENT_URI;

        // A null or blank name returns false before any query is made.
        if (null == packageName || "".equals(packageName.trim())) {
            return false;
        }

        // The selection is built by concatenation, e.g. package_name = 'com.lge.hifirecorder'.
        String packageNameWhere = "package_name" +
                " = " + "'" + packageName + "'";

        boolean agreed = false;
        Cursor cursor = context.getContentResolver().query(eulaContentUri,
                null, packageNameWhere, null, null);
        try {
            // Only the first matching row is read; a null cursor, no rows or a missing agreement
            // column all leave agreed false.
            if (null != cursor && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("agreement");
                if (columnIndex != -1) {
                    agreed = (cursor.getInt(columnIndex) == 1);
                }
            }
        } catch (Exception e) {
            // A failure while reading is logged and reported as not agreed.
            VRLog.e(TAG, "getAgreement : " + e.getLocalizedMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return agreed;
    }


    public static Intent makeEulaIntent(final Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.lge.eula",
                "com.lge.eula.UnifiedEula");
        // The EULA activity gets this app's own package name under the package_name extra.
        intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    public static boolean isEulaAccepted(final Intent intent) {
        boolean isEulaAccepted = false;
        // A null result Intent or a missing extra counts as not accepted.
        if(intent != null) {
            isEulaAccepted = intent.getBooleanExtra(EXTRA_EULA_AGREEMENT, false);
        }
        return isEulaAccepted;
    }

    public static boolean isEulaAgreed(Context context) {
        return getAgreement(context, "com.lge.hifirecorder");
    }

    public static void requestEulaIfNeeded(Context context) {
        // The cast requires context to be an Activity; the answer comes back through that
        // Activity's onActivityResult with request code 10001.
        if (!isEulaAgreed(context)) {
            try {
                ((Activity) context).startActivityForResult(makeEulaIntent(context),
                        10001);
            } catch (ActivityNotFoundException e) {
                // If the EULA activity cannot be found, the request is dropped after logging.
                VRLog.e(TAG, "Eula Agreement = " + e.getMessage());
            }
        }
    }

}

/*
 * Decides whether the quick-help app can be used and builds the intent that opens it. Support
 * needs two things: the help package is installed, and its provider reports the current language
 * as valid.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.lge.utils.VRLog;

public class QHelpUtils {
    private static final String TAG = "QHelpUtils";
    private static final String QHELP_URI = "content://com.lge.qhelp";
    private static final String VALID_LANGUAGE = "valid_language";
    private static final String QHELP_CATEGORY_HELP_MENU = "com.lge.qhelp.intent.category.help";
    public static final String QHELP_HIFIRECORDER = "audiorecorder_helplist";

    // check quick help available device,language.
    public static boolean isSupportQuickHelp(Context context) {
        boolean isQhelp = checkPackage(context, "com.lge.qhelp");
        VRLog.d(TAG, "isQhelp:" + isQhelp);
        // Checks the language only when the package exists, so the provider is not queried on
        // devices without it.
        if (isQhelp && checkSupportLanguage(context)) {
            return true;
        }
        VRLog.d(TAG, "isSupportQuickHelp : false");
        return false;
    }

    private static boolean checkSupportLanguage(Context context) {
        Cursor cursor = null;
        boolean isValid = false;
        try {
            // Reads valid_language from the first row. A missing column or an empty cursor throws
            // inside the try, and that leaves the result false.
            cursor = context.getContentResolver().query(Uri.parse(QHELP_URI), null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                isValid = cursor.getInt(cursor.getColumnIndex(VALID_LANGUAGE)) > 0 ? true : false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        VRLog.d(TAG, "isValid : " + isValid);
        return isValid;
    }

    private static boolean checkPackage(Context context, final String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        }
        // true only when getPackageInfo finds the package. NameNotFoundException is turned into
        // false.
        return packageInfo.packageName.equals(packageName) ? true : false;
    }

    public static Intent makeIntentToQHelp(Context context, String qHelpKeyword) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(QHELP_CATEGORY_HELP_MENU);
        VRLog.d(TAG, "keyword : " + qHelpKeyword);
        // Only the help-list keyword, which equals QHELP_HIFIRECORDER, adds this app's package
        // name. Every other keyword sends only the keyword extra.
        if ("audiorecorder_helplist".equals(qHelpKeyword)) {
            VRLog.d(TAG, "packagename : " + context.getPackageName());
            intent.putExtra("packagename", context.getPackageName());
        }
        intent.putExtra("keyword", qHelpKeyword);
        return intent;
    }
}

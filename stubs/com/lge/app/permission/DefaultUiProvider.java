/*
 * Stand-in for the vendor's DefaultUiProvider: what RequestPermissionsHelper shows when the user
 * refuses a permission. Apps subclass it to give their own reason text (VRUIProvider); this base
 * gives none.
 */
package com.lge.app.permission;

import android.content.Context;

public class DefaultUiProvider {

    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return null;
    }
}

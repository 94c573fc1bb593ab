/*
 * Supplies the app's own string resource as the reason text shown when permissions are requested;
 * all else is inherited.
 */
package com.lge.hifirecorder;

import android.content.Context;

import com.lge.app.permission.DefaultUiProvider;

public class VRUIProvider extends DefaultUiProvider{

	@Override
	public CharSequence getReasonForRequestingPermissions(Context context,
			String[] permissions) {
		return context.getResources().getString(R.string.activity_reason_for_request_permissions);
	}

}

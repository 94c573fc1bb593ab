/*
 * Stand-in for the vendor's runtime-permission helper, written from its callers (VRService,
 * VRListPlayActivity, TagActivity, VRUIProvider).
 * - hasPermissions: Context.checkSelfPermission for every permission.
 * - requestPermissionsIfNeeded: asks for the missing permissions through the Activity API. The
 *   activities that call it have no onRequestPermissionsResult, so the result goes to a headless
 *   fragment of the helper's own: on grant the activity simply goes on; on refusal the provider's
 *   reason is shown, with OK leading to the app's settings page, and the activity finishes.
 * - handlePermissionRequestResult: for an activity that asked by itself; false when every
 *   permission is granted, otherwise true after showing the reason (when showReason is set).
 */
package com.lge.app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

public class RequestPermissionsHelper {
    private static final String FRAGMENT_TAG = "com.lge.app.permission.RequestPermissionsHelper";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    public static boolean hasPermissions(Context context, String[] permissions) {
        return getMissingPermissions(context, permissions).length == 0;
    }

    /**
     * Returns true when a request was started (or one is still on screen), false when every
     * permission is already granted.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions,
            DefaultUiProvider uiProvider) {
        String[] missing = getMissingPermissions(activity, permissions);
        if (missing.length == 0) {
            return false;
        }
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            RequestFragment fragment = new RequestFragment();
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, missing);
            fragment.setArguments(args);
            fragment.mUiProvider = uiProvider;
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return true;
    }

    public static boolean handlePermissionRequestResult(Activity activity, String[] permissions,
            boolean showReason, DefaultUiProvider uiProvider) {
        if (hasPermissions(activity, permissions)) {
            return false;
        }
        if (showReason) {
            showReason(activity, permissions, uiProvider, false);
        }
        return true;
    }

    private static String[] getMissingPermissions(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    private static void showReason(final Activity activity, String[] permissions,
            DefaultUiProvider uiProvider, final boolean finishActivity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (uiProvider == null) {
            uiProvider = new DefaultUiProvider();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(uiProvider.getReasonForRequestingPermissions(activity, permissions))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once refused, the permissions can be granted on the app's settings page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Headless fragment that makes the request and receives its result. It is retained across
     * configuration changes, so the provider survives a rotation while the system asks.
     */
    public static class RequestFragment extends Fragment {
        DefaultUiProvider mUiProvider;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            Activity activity = getActivity();
            String[] asked = getArguments().getStringArray(KEY_PERMISSIONS);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An interrupted request reports empty arrays, so the outcome is read from the
            // granted state rather than from grantResults.
            if (activity != null && !hasPermissions(activity, asked)) {
                showReason(activity, asked, mUiProvider, true);
            }
        }
    }
}

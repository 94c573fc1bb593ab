/*
 * Stand-in for Google Play services' SettingsClient (play-services-location). The check passes
 * when location is on in Android's settings; when it is off it fails with a
 * ResolvableApiException whose resolution opens Android's location settings.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Activity mActivity;

    SettingsClient(Activity activity) {
        mActivity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager =
                (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // This stub ignores the request, so any enabled location passes; Play services also fails
        // when the location settings do not meet the accuracy the request asks for.
        if (manager != null && manager.isLocationEnabled()) {
            return new Task<LocationSettingsResponse>(new LocationSettingsResponse(), null);
        }
        PendingIntent resolution = PendingIntent.getActivity(mActivity, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE);
        return new Task<LocationSettingsResponse>(null, new ResolvableApiException(resolution));
    }
}

/*
 * Stand-in for Google Play services' LocationServices (play-services-location): the location API
 * for GoogleApiClient, the fused location client and the settings client, all served by
 * Android's LocationManager here because this host has no Play services app.
 */
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}

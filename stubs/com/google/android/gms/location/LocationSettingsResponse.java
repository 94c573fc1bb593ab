/*
 * Stand-in for Google Play services' LocationSettingsResponse (play-services-location): the
 * result of a settings check that passed. The caller reads nothing from it.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}

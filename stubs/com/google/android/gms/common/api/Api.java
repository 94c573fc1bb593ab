/*
 * Stand-in for Google Play services' Api (play-services-base): names an API a GoogleApiClient is
 * built for. Only LocationServices.API exists here.
 */
package com.google.android.gms.common.api;

public final class Api {
}

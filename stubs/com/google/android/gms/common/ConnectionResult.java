/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement): why a
 * GoogleApiClient could not connect. This host has no Play services app; see GoogleApiClient.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /** The service the client needs is missing on the device. */
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

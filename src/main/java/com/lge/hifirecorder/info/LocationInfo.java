/*
 * Turns the device's position into a short place name using the fused location provider and
 * Geocoder. Once the Google API client is connected, checkLocationStatus checks network and GPS,
 * then either requests location updates or geocodes the last fix. Each fix from onLocationChanged
 * is geocoded on a background thread and parsed into mAddress. mLocationStatus reports the outcome
 * to callers that poll getLocationStatus: -1 pending, 0 address set, 1 network check failed, 3 GPS
 * check failed, 2 geocoding gave no usable name.
 */
package com.lge.hifirecorder.info;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lge.hifirecorder.utils.NetworkUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class LocationInfo implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "VRLocationInfo";
    private final static long POLLING_FREQ = 1000 * 30;
    private final static long FASTEST_UPDATE_FREQ = 1000 * 5;

    private LocationRequest mLocationRequest;

    private GoogleApiClient mGoogleApiClient = null;
    private Location mLastLocation = null;
    private String mAddress;
    private boolean misThread = false;
    /**
     * Held weakly so this object does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> weakContext;
    private int mLocationStatus = -1;

    public LocationInfo(Context context) {
        weakContext = new WeakReference<Context>(context);
        mAddress = "";
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns true only when the client is already connected; otherwise it starts a connect
     * (building the client first if needed), resets the status to -1 and returns false, so callers
     * poll until it reports true.
     */
    public boolean isGoogleApiClientConnected() {
        // build or reconnect the client if it is not connected yet
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
            mLocationStatus = -1;
            return false;
        } else if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            mLocationStatus = -1;
            return false;
        }
        return true;
    }

    /**
     * Asks for high-accuracy fixes every 30 seconds, accepting them as often as every 5 seconds,
     * and connects at once; connection events come back to this object.
     */
    public synchronized void buildGoogleApiClient() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(POLLING_FREQ);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);

        mGoogleApiClient = new GoogleApiClient.Builder(weakContext.get())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    public void checkLocationStatus() {
        // Cleared first so that a check which fails leaves getAddress empty rather than showing an
        // earlier place.
        mAddress = "";
        VRLog.i(TAG, "-- checkLocationStatus START --");

        if (!NetworkUtils.checkNetworkEnabled(weakContext.get())) {
            mLocationStatus = 1;
            return;
        }
        if (!NetworkUtils.checkGPSEnabled(weakContext.get())) {
            mLocationStatus = 3;
            return;
        }

        // Without a fix yet, updates are requested, and geocoding happens later in
        // onLocationChanged.
        if (mLastLocation == null) {
            startLocationUpdates();
        } else {
            getLocation();
        }
    }

    /**
     * Picks one place name from up to three Geocoder results. On Japan builds it takes the second
     * address line of the first result, otherwise the feature name of the third result when there
     * is one. If that is null or empty, it falls back to the first address line of the first
     * result; an empty list throws at get(0) and ends in status 2.
     */
    private void parseLocation(List<Address> Addrlist) {
        VRLog.i(TAG, "-- parseLocation -- ");
        String address = null;
        //for use specific location naming manner
        try {
            if (VRConfig.isJapanBuild()) {
                address = Addrlist.get(0).getAddressLine(1);
            } else {
                if (Addrlist.size() > 2) {
                    address = Addrlist.get(2).getFeatureName();
                }
            }
            if ((address == null) || address.isEmpty()) {
                //if specific location is null, this will set basic location
                address = Addrlist.get(0).getAddressLine(0);
                if (isKorLanguage()) {
                    // For Korean, a first line that begins with the 4-character country name loses
                    // those characters and the one after them through substring(5).
                    if (address != null && address.length() > 4 && address.substring(0, 4).equals(Addrlist.get(0).getCountryName())) {
                        address = address.substring(5);
                    }

                }
                if ((address == null) || address.isEmpty()) {
                    mLocationStatus = 2;
                    return;
                }
            }
            mAddress = address;
            VRLog.i(TAG, "-- getLocation -- " + address);
            mLocationStatus = 0;
        } catch (IndexOutOfBoundsException e) {
            mLocationStatus = 2;
        }
    }

    private void getLocation() {
        VRLog.i(TAG, "-- getLocation -- ");

        // misThread keeps a second geocoding thread from starting while one is running; the
        // network lookup runs off the calling thread.
        if (mLastLocation != null && !misThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> add;

                        misThread = true;
                        Geocoder geocoder = new Geocoder(weakContext.get(), Locale.getDefault());
                        add = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 3);
                        parseLocation(add);
                        misThread = false;
                    } catch (IOException e) {
                        mLocationStatus = 2;
                        misThread = false;
                    }
                }
            }).start();
        }
        // Set as soon as the lookup is started; the worker thread later overwrites it with 0 or 2.
        mLocationStatus = -1;
    }

    @Override
    public void onConnected(Bundle arg0) {
        VRLog.i(TAG, "onConnected");
    }

    /**
     * The stored context must be an Activity, because the request is posted to its UI thread. If
     * the client is not connected, this only reconnects, and updates are not requested until it
     * runs again, since onConnected just logs.
     */
    public void startLocationUpdates() {
        VRLog.i(TAG, "-- startLocationUpdates --");
        VRUtils.broadcastLdbLog(weakContext.get(), "GetLocation", null);

        ((Activity) weakContext.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    VRLog.i(TAG, "GoogleApiClient is connected");
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient,
                            mLocationRequest,
                            LocationInfo.this);
                } else if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                    // try again ...
                    mGoogleApiClient.connect();
                } else {
                    VRLog.i(TAG, "GoogleApiClient is not connected");
                }
            }
        });
    }

    /**
     * Removes updates only while connected. With destroy it also disconnects and drops the last
     * fix, so the next checkLocationStatus requests fresh updates.
     */
    public void stopLocationUpdates(boolean destroy) {
        VRLog.i(TAG, "-- stopLocationUpdates --");

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            VRLog.i(TAG, "mGoogleApiClient will be disconnected");
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient,
                    this);

            if (destroy) {
                mGoogleApiClient.disconnect();
                mLastLocation = null;
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        VRLog.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + arg0.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // Each fix replaces the stored one and starts a geocode, unless a geocode is already
        // running.
        getLocation();
    }

    private boolean isKorLanguage() {
        String contry = Locale.getDefault().getLanguage();
        if ("ko".equals(contry))
            return true;
        return false;
    }

    public int getLocationStatus() {
        return mLocationStatus;
    }

    public void setLocationStatus(int status) {
        mLocationStatus = status;
    }
}

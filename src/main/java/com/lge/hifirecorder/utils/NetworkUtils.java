/*
 * Checks whether the device has a usable data connection, whether a location provider is enabled,
 * and which location mode the secure settings hold. Each method queries the system services on
 * every call and keeps nothing.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lge.utils.VRLog;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Returns true on the first network that is connected, available and not of type 11. It
     * returns false for a null context or when no network qualifies.
     */
    public static boolean checkNetworkEnabled(Context context) {
        if (null == context) {
            return false;
        }
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        NetworkInfo networkInfo;
        if (null != networks) {
            for (Network network : networks) {
                networkInfo = cm.getNetworkInfo(network);
                // getNetworkInfo can return null for a network that has just disappeared; such
                // a network is skipped.
                if (null == networkInfo) {
                    continue;
                }
                int networkType = networkInfo.getType();
                if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                    // network type 11 is not counted as a usable connection
                    if (networkType != 11) {
                            return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean checkGPSEnabled(Context context) {
        // True if either the GPS or the network location provider is on. Unlike
        // checkNetworkEnabled, this method needs a non-null context.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int getLocationMode(Context context) {
        // Stays at LOCATION_MODE_OFF when the setting is missing or reading it throws.
        int location_mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            location_mode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
            VRLog.i(TAG, "getLocationMode=" + location_mode);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location_mode;
    }
}

/*
 * Stand-in for Google Play services' LocationSettingsRequest (play-services-location): the
 * location requests whose settings SettingsClient checks.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> mLocationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        mLocationRequests = locationRequests;
    }

    /**
     * Only collects requests; the Play services builder also has setAlwaysShow and setNeedBle.
     */
    public static final class Builder {
        private final ArrayList<LocationRequest> mLocationRequests =
                new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(mLocationRequests));
        }
    }
}

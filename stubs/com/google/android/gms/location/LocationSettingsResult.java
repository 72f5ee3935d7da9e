/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Status and location states of a settings check. */
public final class LocationSettingsResult implements Result {
    private final Status status;
    private final LocationSettingsStates states;

    public LocationSettingsResult(Status status, LocationSettingsStates states) {
        this.status = status;
        this.states = states;
    }

    @Override
    public Status getStatus() { return status; }

    public LocationSettingsStates getLocationSettingsStates() { return states; }
}

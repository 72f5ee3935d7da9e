/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

/** A successful settings check. */
public class LocationSettingsResponse {
    private final LocationSettingsResult result;

    public LocationSettingsResponse(LocationSettingsResult result) { this.result = result; }

    public LocationSettingsStates getLocationSettingsStates() { return result.getLocationSettingsStates(); }
}

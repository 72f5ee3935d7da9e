/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

/** Which location sources are on. */
public final class LocationSettingsStates {
    private final boolean gpsUsable;
    private final boolean networkUsable;

    public LocationSettingsStates(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    public boolean isGpsUsable() { return gpsUsable; }

    /**
     * This is always true here, unlike the library, which reports whether the device has a GPS
     * receiver.
     */
    public boolean isGpsPresent() { return true; }

    public boolean isNetworkLocationUsable() { return networkUsable; }

    public boolean isLocationUsable() { return gpsUsable || networkUsable; }
}

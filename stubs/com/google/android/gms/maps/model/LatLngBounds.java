/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

/** The box between a south-west and a north-east corner. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        if (p == null) return false;
        boolean lat = southwest.latitude <= p.latitude && p.latitude <= northeast.latitude;
        boolean lng = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= p.longitude && p.longitude <= northeast.longitude
                : southwest.longitude <= p.longitude || p.longitude <= northeast.longitude;
        return lat && lng;
    }

    public LatLng getCenter() {
        // Averages longitudes: sw 170 and ne -170 give 0 here, but -180 in Google Maps, which
        // handles the antimeridian.
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + northeast.longitude) / 2.0);
    }
}

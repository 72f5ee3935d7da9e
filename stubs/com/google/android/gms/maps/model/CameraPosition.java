/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

/** Where the camera looks: target, zoom, tilt and bearing. */
public final class CameraPosition {
    /**
     * Lacking equals, two equal positions compare unequal here, unlike Google Maps, where
     * CameraPosition compares by value.
     */
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) throw new NullPointerException("camera target must not be null.");
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = (bearing % 360f + 360f) % 360f;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) { return new CameraPosition(target, zoom, 0f, 0f); }

    @Override
    public String toString() { return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}"; }
}

/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera moves. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() { }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) throw new NullPointerException("cameraPosition must not be null");
        return new CameraUpdate(position, 0f);
    }

    /**
     * Sets zoom to 15 and tilt and bearing to 0 in this stub, unlike Google Maps, where newLatLng
     * moves only the centre and keeps the current zoom, tilt and bearing.
     */
    public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(new CameraPosition(latLng, 15f, 0f, 0f), 0f); }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(new CameraPosition(latLng, zoom, 0f, 0f), 0f); }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? 15f : (float) Math.max(2.0, Math.min(21.0, Math.log(360.0 / span) / Math.log(2.0)));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom, 0f, 0f), 0f);
    }

    public static CameraUpdate zoomIn() { return new CameraUpdate(null, 1f); }

    public static CameraUpdate zoomOut() { return new CameraUpdate(null, -1f); }

    public static CameraUpdate zoomBy(float amount) { return new CameraUpdate(null, amount); }
}

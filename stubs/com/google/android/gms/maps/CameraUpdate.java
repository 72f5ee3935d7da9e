/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: to a position, or a zoom change kept relative to the current camera. */
public final class CameraUpdate {
    final CameraPosition position;
    final float zoomBy;

    CameraUpdate(CameraPosition position, float zoomBy) {
        this.position = position;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition(current.target, Math.max(2f, Math.min(21f, current.zoom + zoomBy)), current.tilt, current.bearing);
    }
}

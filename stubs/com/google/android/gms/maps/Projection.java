/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen pixels to points and back (Web Mercator, 256 px tiles), for a camera and view size. */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        // A view not yet laid out, or no view at all, counts as 1080 by 1920 pixels in this stub;
        // Google Maps projects against the map view's real size.
        this.width = width > 0 ? width : 1080;
        this.height = height > 0 ? height : 1920;
    }

    private double scale() { return 256.0 * Math.pow(2.0, camera.zoom); }

    private static double worldX(double lng) { return (lng + 180.0) / 360.0; }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        // Tilt and bearing are ignored here, unlike Google Maps, whose projection takes them into
        // account.
        double dx = (worldX(p.longitude) - worldX(camera.target.longitude)) * scale();
        double dy = (worldY(p.latitude) - worldY(camera.target.latitude)) * scale();
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale();
        double wy = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale();
        double lng = wx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}

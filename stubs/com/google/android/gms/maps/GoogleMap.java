/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: camera, markers, map type and the listeners it calls. */
public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveListener { void onCameraMove(); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    /** Told to redraw; the renderer view of SupportMapFragment. */
    interface Surface {
        void redraw();

        int surfaceWidth();

        int surfaceHeight();
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private int nextId;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private Surface surface;

    void attach(Surface surface) { this.surface = surface; redraw(); }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        if (update == null) throw new NullPointerException("CameraUpdate must not be null.");
        camera = update.apply(camera);
        if (moveListener != null) moveListener.onCameraMove();
        redraw();
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /**
     * Jumps at once and calls the move and idle listeners before returning in this stub, unlike
     * Google Maps, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (nextId++), options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** The markers still on the map, in the order they were added. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public void clear() {
        markers.clear();
        redraw();
    }

    public int getMapType() { return mapType; }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public Projection getProjection() {
        return new Projection(camera, surface != null ? surface.surfaceWidth() : 0, surface != null ? surface.surfaceHeight() : 0);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { idleListener = l; }

    public void setOnCameraMoveListener(OnCameraMoveListener l) { moveListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    /** A tap at a marker: the listener decides; if it does not consume it, the info window opens. */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || !markers.contains(marker)) return false;
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        // When the listener does not consume the tap, only the info window opens in this stub;
        // Google Maps also moves the camera to the marker.
        if (!consumed) {
            for (Marker m : markers) if (!m.equals(marker) && m.isInfoWindowShown()) m.hideInfoWindow();
            marker.showInfoWindow();
        }
        return consumed;
    }

    /** A tap on the map away from markers. */
    public void performMapClick(LatLng point) {
        // Open info windows stay open here, whereas Google Maps closes an open info window when
        // the map itself is tapped.
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** The user dragged the map so that its centre is now at target. */
    public void performDrag(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        if (moveListener != null) moveListener.onCameraMove();
        redraw();
    }

    /** The drag ended. */
    public void performDragEnd() {
        if (idleListener != null) idleListener.onCameraIdle();
    }

    @Override
    public void onMarkerChanged(Marker marker) { redraw(); }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        redraw();
    }

    private void redraw() { if (surface != null) surface.redraw(); }
}

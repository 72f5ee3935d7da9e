/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

/** What a new marker looks like and where it stands. */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean visible = true;
    float alpha = 1f;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }

    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public BitmapDescriptor getIcon() { return icon; }

    public boolean isVisible() { return visible; }
}

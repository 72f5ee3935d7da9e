/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

/** A marker on a map; changes redraw the map. */
public final class Marker {
    /** Called when the marker changes or is removed. */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private float alpha;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(Owner owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.visible = options.visible;
        this.alpha = options.alpha;
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; changed(); }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; changed(); }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; changed(); }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed(); }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; changed(); }

    public float getAlpha() { return alpha; }

    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    /**
     * Other markers' windows stay open and visibility is not checked here; Google Maps shows at
     * most one info window, and only for a visible marker.
     */
    public void showInfoWindow() { infoWindowShown = true; changed(); }

    public void hideInfoWindow() { infoWindowShown = false; changed(); }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() { if (owner != null) owner.onMarkerRemoved(this); }

    private void changed() { if (owner != null) owner.onMarkerChanged(this); }

    @Override
    public boolean equals(Object o) { return o instanceof Marker && ((Marker) o).id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }
}

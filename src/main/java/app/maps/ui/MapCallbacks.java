package app.maps.ui;

/**
 * Marker type with no methods; the map listeners cast holders of it to
 * MapsWorksActivity.ClientFilter before use.
 */
public interface MapCallbacks {
}

/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

/** Told when the map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

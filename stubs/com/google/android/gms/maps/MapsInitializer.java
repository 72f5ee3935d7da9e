/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to load for the stand-in renderer; reports success. */
public final class MapsInitializer {
    private MapsInitializer() { }

    public static synchronized int initialize(Context context) { return 0; }
}

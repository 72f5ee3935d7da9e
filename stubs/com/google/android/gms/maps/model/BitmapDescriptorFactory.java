/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images. */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_ORANGE = 30f;
    public static final float HUE_YELLOW = 60f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_CYAN = 180f;
    public static final float HUE_AZURE = 210f;
    public static final float HUE_BLUE = 240f;
    public static final float HUE_VIOLET = 270f;
    public static final float HUE_MAGENTA = 300f;
    public static final float HUE_ROSE = 330f;

    private BitmapDescriptorFactory() { }

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId, null, HUE_RED); }

    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(0, image, HUE_RED); }

    public static BitmapDescriptor defaultMarker() { return defaultMarker(HUE_RED); }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) throw new IllegalArgumentException("Hue must be in [0, 360).");
        return new BitmapDescriptor(0, null, hue);
    }
}

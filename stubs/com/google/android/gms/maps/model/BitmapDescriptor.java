/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a drawable resource, a bitmap or a default pin of a hue. */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image to draw, or null for a coloured pin. */
    public Bitmap load(Context context) {
        if (bitmap != null) return bitmap;
        if (resourceId != 0 && context != null) return BitmapFactory.decodeResource(context.getResources(), resourceId);
        return null;
    }

    public float getHue() { return hue; }
}

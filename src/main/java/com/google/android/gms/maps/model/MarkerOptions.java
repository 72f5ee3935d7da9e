package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.a;
import f.e.b.b.j.j.k_2;

/**
 * Defines options for a marker, such as its position, title, and icon.
 */
public final class MarkerOptions extends AbstractSafeParcelable {
    /** The marker's position. */
    public LatLng position;

    /** The marker's title or label. */
    public String title;

    /**
     * The marker's snippet (an additional line of text that can be displayed under a title).
     */
    public String snippet;


    /** The marker's icon. */
    public a icon;

    /** Represents the (horizontal) point within the image that should be mapped to the latlng. */
    public float anchorU = 0.5f;

    /** Represents the (vertical) point within the image that should be mapped to the latlng. */
    public float anchorV = 1.0f;

    /** Whether or not the marker is draggable. */
    public boolean draggable;

    /** The marker's visibility. */
    public boolean visible = true;

    /** Whether the marker is drawn flat against the map. */
    public boolean flat = false;

    /** Rotation angle for this marker. */
    public float rotation = 0.0f;

    /** The horizontal anchor of the info window. */
    public float infoWindowAnchorU = 0.5f;

    /** The vertical anchor of the info window. */
    public float infoWindowAnchorV = 0.0f;

    /** Opacity between 0.0 & 1.0. */
    public float alpha = 1.0f;

    /** Z-Index to indicate the stacking order. */
    public float zIndex;

    /**
     * Leaves position null until setPosition is called. writeToParcel still writes position as
     * field 2 whether or not it is set.
     */
    public MarkerOptions() {}

    @RecentlyNonNull
    public MarkerOptions setPosition(@RecentlyNonNull LatLng position) {
        // The annotation is not enforced at run time. This check keeps a null position out only
        // through this setter, while the full constructor and the public field still accept null.
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<MarkerOptions> CREATOR =
            new k_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        b.x(out, 2, position, flags, false);
        b.y(out, 3, title, false);
        b.y(out, 4, snippet, false);
        // Only the binder taken from icon.a is written, or null when no icon is set. The full
        // constructor wraps a received binder back into an a.
        b.v(out, 5,
                (icon == null ? null : icon.a.asBinder()), false);
        // Each field header holds the value size in the upper 16 bits and the field id in the lower 16 bits.
        out.writeInt(262150);
        out.writeFloat(anchorU);
        out.writeInt(262151);
        out.writeFloat(anchorV);
        out.writeInt(262152);
        // Booleans are written as the int 1 or 0, here and for visible and flat.
        out.writeInt(draggable ? 1 : 0);
        out.writeInt(262153);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(262154);
        out.writeInt(flat ? 1 : 0);
        out.writeInt(262155);
        out.writeFloat(rotation);
        out.writeInt(262156);
        out.writeFloat(infoWindowAnchorU);
        out.writeInt(262157);
        out.writeFloat(infoWindowAnchorV);
        out.writeInt(262158);
        out.writeFloat(alpha);
        out.writeInt(262159);
        out.writeFloat(zIndex);
        b.e2(out, headerValue);
    }

    /**
     * Takes every field in the order writeToParcel writes them, with the icon as a raw binder. A
     * null binder leaves icon null.
     */
    public MarkerOptions(LatLng position, String title, String snippet, IBinder icon,
                         float anchorU, float anchorV, boolean draggable, boolean visible, boolean flat,
                         float rotation, float infoWindowAnchorU, float infoWindowAnchorV, float alpha,
                         float zIndex) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        if (icon == null) {
            this.icon = null;
        } else {
            this.icon = new a(f.e.b.b.f.b.a.v0(icon));
        }
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.draggable = draggable;
        this.visible = visible;
        this.flat = flat;
        this.rotation = rotation;
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.infoWindowAnchorV = infoWindowAnchorV;
        this.alpha = alpha;
        this.zIndex = zIndex;
    }
}

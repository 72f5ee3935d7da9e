package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.o_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines options for a Polyline, which is a series of connected line segments.
 */
public final class PolylineOptions extends AbstractSafeParcelable {
    @RecentlyNonNull
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new o_2();

    /** The collection of points for the polyline. */
    public final List<LatLng> points;

    /** The width, in screen pixels of the polyline. */
    public float width = 10;

    /** The color of the polyline in 0xAARRGGBB form. */
    public int color = 0xff000000;

    /** The zIndex of the polyline. */
    public float zIndex = 0;

    /** Whether the polyline is visible or not. */
    public boolean visible = true;

    /** Whether this polyline's segments are geodesics. Defaults to false. */
    public boolean geodesic = false;

    /** Tracks whether this polyline is clickable. Defaults to false. */
    public boolean clickable = false;

    /** the cap to use at start of the polyline */
    public Cap startCap = new ButtCap();

    /** the cap to use at end of the polyline */
    public Cap endCap = new ButtCap();

    /** The joint type of the polyline. */
    public int jointType = 0;

    /** Contains a list of {@link PatternItem} of the polyline. */
    public List<PatternItem> pattern = null;


    /**
     * Starts with an empty points list. The default color 0xff000000 is opaque black.
     */
    public PolylineOptions() {
        this.points = new ArrayList<>();
    }

    /**
     * The raw points list is stored as given, with no copy or element type check, and may be null.
     */
    public PolylineOptions(List points, float width, int color, float zIndex,
                    boolean visible, boolean geodesic, boolean clickable,
                    Cap startCap, Cap endCap, int jointType, List<PatternItem> pattern) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        // Null caps keep the ButtCap defaults, so this constructor never leaves either cap null.
        if (startCap != null) {
            this.startCap = startCap;
        }
        if (endCap != null) {
            this.endCap = endCap;
        }
        this.jointType = jointType;
        this.pattern = pattern;
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        b.D(out, 2, points, false);
        // Each field header holds the value size in the upper 16 bits and the field id in the lower 16 bits.
        out.writeInt(262147);
        out.writeFloat(width);
        out.writeInt(262148);
        out.writeInt(color);
        out.writeInt(262149);
        out.writeFloat(zIndex);
        out.writeInt(262150);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(262151);
        out.writeInt(geodesic ? 1 : 0);
        out.writeInt(262152);
        out.writeInt(clickable ? 1 : 0);
        // The caps are written as nested values under ids 9 and 10, between the clickable and
        // jointType fields.
        b.x(out, 9, startCap, flags, false);
        b.x(out, 10, endCap, flags, false);
        out.writeInt(262155);
        out.writeInt(jointType);
        // A null pattern is passed to b.D as it is.
        b.D(out, 12, pattern, false);
        b.e2(out, headerValue);
    }
}

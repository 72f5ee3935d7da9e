package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.n_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines options for a Polygon, which is a many-sided area outlined by a series of connected
 * coordinates.
 */
public final class PolygonOptions extends AbstractSafeParcelable {
    /**
     * The references are final but the lists are mutable. The no-arg constructor starts both
     * empty, while the full constructor stores whatever it is given, including null.
     */
    public final List<LatLng> points;
    public final List<List<LatLng>> holes;


    /**
     * The width, in screen pixels of the polygon outline.
     */
    public float strokeWidth = 10;


    /**
     * The color of the polygon outline in 0xAARRGGBB form.
     */
    public int strokeColor = 0xff000000;


    /**
     * The fill color of the polygon in 0xAARRGGBB form.
     */
    public int fillColor = 0;


    /**
     * The zIndex of the polygon.
     */
    public float zIndex = 0;


    /**
     * Whether the polygon is visible or not.
     */
    public boolean visible = true;


    /**
     * Whether this polygon's segments are geodesics. Defaults to false.
     */
    public boolean geodesic = false;


    /**
     * Tracks whether this polygon is clickable. Defaults to false.
     */
    public boolean clickable = false;

    /**
     * The joint type of the polygon outline.
     */
    public int strokeJointType = 0;

    /**
     * Null means no pattern. It is handed to b.D as field 12 either way.
     */
    public List<PatternItem> strokePattern = null;

    /**
     * Starts with empty point and hole lists. The default stroke 0xff000000 is opaque black and
     * the default fill 0 is fully transparent.
     */
    public PolygonOptions() {
        this.points = new ArrayList<>();
        this.holes = new ArrayList<>();
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        b.D(out, 2, points, false);
        List<List<LatLng>> holes = this.holes;
        // A null holes list is skipped entirely, so field 3 is absent from the parcel. An empty
        // list is still written.
        if (holes != null) {
            int holesHeader = b.a1(out, 3);
            // Holes go through Parcel.writeList as a generic list of lists, unlike points, which
            // go through b.D.
            out.writeList(holes);
            b.e2(out, holesHeader);
        }
        // Each field header holds the value size in the upper 16 bits and the field id in the lower 16 bits.
        out.writeInt(262148);
        out.writeFloat(strokeWidth);
        out.writeInt(262149);
        out.writeInt(strokeColor);
        out.writeInt(262150);
        out.writeInt(fillColor);
        out.writeInt(262151);
        out.writeFloat(zIndex);
        out.writeInt(262152);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(262153);
        out.writeInt(geodesic ? 1 : 0);
        out.writeInt(262154);
        out.writeInt(clickable ? 1 : 0);
        out.writeInt(262155);
        out.writeInt(strokeJointType);
        b.D(out, 12, strokePattern, false);
        b.e2(out, headerValue);
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<PolygonOptions> CREATOR =
            new n_2();

    /**
     * Both lists are stored as given, with no copy or element type check, and either may be null.
     */
    public PolygonOptions(List<LatLng> points, List holes, float strokeWidth, int strokeColor,
                          int fillColor, float zIndex, boolean visible, boolean geodesic, boolean clickable,
                          int strokeJointType, List<PatternItem> strokePattern) {
        this.points = points;
        this.holes = holes;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        this.strokeJointType = strokeJointType;
        this.strokePattern = strokePattern;
    }
}

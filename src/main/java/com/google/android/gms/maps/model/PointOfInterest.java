/*
 * Carries a map point of interest (its position, place id and name) as an immutable Parcelable;
 * writeToParcel passes the three values with ids 2, 3 and 4.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.m_2;

/**
 * Information about an interesting point of interest on the map.
 */
public final class PointOfInterest extends AbstractSafeParcelable {
    @RecentlyNonNull
    public final LatLng latLng;
    @RecentlyNonNull
    public final String placeId;
    @RecentlyNonNull
    public final String name;

    public PointOfInterest(@RecentlyNonNull LatLng latLng, @RecentlyNonNull String placeId,
                           @RecentlyNonNull String name) {
        // Values are stored as given, with no null checks; the @RecentlyNonNull annotations only
        // document the expectation.
        this.latLng = latLng;
        this.name = name;
        this.placeId = placeId;
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<PointOfInterest> CREATOR =
            new m_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        // The ids 2, 3 and 4 label each value in the parcel, so changing them alters the written
        // layout.
        b.x(out, 2, this.latLng, flags, false);
        b.y(out, 3, this.placeId, false);
        b.y(out, 4, this.name, false);
        b.e2(out, headerValue);
    }
}

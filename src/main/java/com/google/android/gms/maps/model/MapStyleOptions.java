/*
 * Holds the JSON styling rules for the base map as a Parcelable; the constructor stores the
 * string, and writeToParcel passes it with id 2.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.l_2;
import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.j_2;

/**
 * MapStyleOptions defines a JSON object containing styling rules to apply to the appearance of the
 * base map.
 */
public final class MapStyleOptions extends AbstractSafeParcelable {
    /**
     * Public and not final, so callers can replace the string after construction.
     */
    public String json;

    public MapStyleOptions(@RecentlyNonNull String json) {
        l_2.j(json, "json must not be null");
        this.json = json;
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<MapStyleOptions> CREATOR =
            new j_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        b.y(out, 2, this.json, false);
        b.e2(out, headerValue);
    }
}

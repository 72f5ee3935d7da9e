package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.j_2;
import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.q_2;

import java.util.Arrays;

/**
 * A navigation link between Street View panoramas, holding the linked panorama's id and bearing.
 */
public class StreetViewPanoramaLink extends AbstractSafeParcelable {

    /** The id of the linked Street View panorama. */
    @RecentlyNonNull
    public final String panoId;

    /** The bearing of the link in degrees, normalized to the range [0, 360). */
    public final float bearing;

    public StreetViewPanoramaLink(@RecentlyNonNull String panoId, float bearing) {
        float f = bearing;
        // Same normalization as the camera bearing: -90 gives 270, 0 and -360 give 0, and 370
        // gives 10.
        if (f <= 0) {
            f = (f % 360.0f) + 360.0f;
        }
        // panoId is stored without a null check, but equals calls panoId.equals directly, so it is
        // expected to be non-null.
        this.panoId = panoId;
        this.bearing = f % 360.0f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StreetViewPanoramaLink)) {
            return false;
        }
        StreetViewPanoramaLink that = (StreetViewPanoramaLink) o;
        // The bearing is compared by bit pattern, which matches the Float hash used in hashCode.
        return this.panoId.equals(that.panoId)
                && Float.floatToIntBits(this.bearing) == Float.floatToIntBits(that.bearing);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {this.panoId, Float.valueOf(this.bearing)});
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        j_2 helper = new j_2(this);
        helper.a("panoId", this.panoId);
        helper.a("bearing", this.bearing);
        return helper.toString();
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<StreetViewPanoramaLink> CREATOR =
            new q_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        // The panorama id is written under id 2, before the bearing.
        b.y(out, 2, this.panoId, false);
        // Field header: value size in the upper 16 bits, field id in the lower 16 bits.
        out.writeInt(262147);
        out.writeFloat(this.bearing);
        b.e2(out, headerValue);
    }
}

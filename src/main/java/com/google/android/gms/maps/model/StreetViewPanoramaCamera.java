package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.j_2;
import f.e.b.b.e.n.l_2;
import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.p_2;

import java.util.Arrays;

/**
 * Defines a viewing position for the camera of a Street View panorama.
 */
public class StreetViewPanoramaCamera extends AbstractSafeParcelable implements ReflectedParcelable {
    /**
     * The zoom level of the camera. Values at or below 0 are stored as 0.
     */
    public final float zoom;

    /**
     * The camera tilt angle in degrees, between -90 and 90 inclusive.
     */
    public final float tilt;

    /**
     * The camera's bearing in degrees, normalized to the range [0, 360).
     */
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        // NaN fails this condition just as out-of-range tilts do. The bounds -90 and 90 themselves
        // pass.
        l_2.b(tilt >= -90 && tilt <= 90,
                new StringBuilder(62).append("Tilt needs to be between -90 and 90 inclusive: ").append(tilt).toString());
        // Negative zoom and -0.0 both become 0. NaN fails the test and is stored unchanged.
        this.zoom = (zoom <= 0 ? 0 : zoom);
        // Adding 0f turns a tilt of -0.0 into 0.0, so the bit-pattern equality in equals treats
        // the two alike.
        this.tilt = tilt + 0f;
        // Java's % keeps the dividend's sign, so non-positive bearings are shifted up by 360
        // first. Examples: -30 gives 330, 0 gives 360 and then 0, and 720 gives 0.
        float bearing2 = (bearing <= 0 ? bearing % 360.0f + 360.0f : bearing);
        this.bearing = bearing2 % 360.0f;
        new StreetViewPanoramaOrientation(tilt, bearing);
    }

    /**
     * Compares the specified {@code Object} with this {@code StreetViewPanoramaCamera} for equality.
     *
     * @param o The {@code Object} to be compared.
     * @return {@code true} if both objects are {@code StreetViewPanoramaCamera} instances storing the
     *         same values, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StreetViewPanoramaCamera)) {
            return false;
        }
        StreetViewPanoramaCamera other = (StreetViewPanoramaCamera) o;
        // Compares bit patterns rather than using ==, so NaN equals NaN.
        return Float.floatToIntBits(this.zoom) == Float.floatToIntBits(other.zoom)
                && Float.floatToIntBits(this.tilt) == Float.floatToIntBits(other.tilt)
                && Float.floatToIntBits(this.bearing) == Float.floatToIntBits(other.bearing);
    }

    /** Returns the hash code value for this {@code StreetViewPanoramaCamera} object. */
    @Override
    public int hashCode() {
        // Float.hashCode uses the same bits as floatToIntBits, so equal cameras hash alike.
        return Arrays.hashCode(new Object[] {Float.valueOf(zoom), Float.valueOf(tilt), Float.valueOf(bearing)});
    }

    /** Returns a human-readable string representation of this {@code StreetViewPanoramaCamera}. */
    @RecentlyNonNull
    @Override
    public String toString() {
        j_2 toStringHelper = new j_2(this);
        toStringHelper.a("zoom", this.zoom);
        toStringHelper.a("tilt", this.tilt);
        toStringHelper.a("bearing", this.bearing);
        return toStringHelper.toString();
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<StreetViewPanoramaCamera> CREATOR = new p_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerValue = b.a1(out, 20293);
        // Each field header holds the value size in the upper 16 bits and the field id in the lower 16 bits.
        out.writeInt(262146);
        out.writeFloat(this.zoom);
        out.writeInt(262147);
        out.writeFloat(this.tilt);
        out.writeInt(262148);
        out.writeFloat(this.bearing);
        b.e2(out, headerValue);
    }
}

package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import f.e.b.b.e.n.n.b;
import f.e.b.b.j.j.i_2;

/**
 * Defines an immutable tuple of latitude/longitude coordinates.
 * <p>
 * Latitude is in the range &plusmn;90.0 degrees, inclusive. Out of range values
 * are clamped.
 * <p>
 * Longitude is in the range [-180.0, +180.0). Out of range values are
 * normalized.
 */
public final class LatLng extends AbstractSafeParcelable implements ReflectedParcelable {
    /**
     * The latitude in degrees. It is in the range [-90.0, +90.0].
     */
    public final double latitude;

    /**
     * The longitude in degrees. It is in the range
     * [-180.0, +180.0).
     */
    public final double longitude;

    /**
     * Constructs a {@code LatLng} using the given latitude and longitude in
     * decimal degrees.
     * <p>
     * If {@code latitude} is out of range, it will be clamped. If
     * {@code longitude} is out of range, it will be wrapped around. Latitude is
     * clipped at [-90, 90], and longitude is wrapped around in range [-180,
     * 180), so latitude = -100 will result in latitude = -90, and longitude =
     * 200 will result in longitude = -160.
     *
     * @param latitude  The latitude in degrees. It is in the range [-90.0, +90.0].
     * @param longitude The longitude in degrees. It is in the range
     *                  [-180.0, +180.0).
     */
    public LatLng(double latitude, double longitude) {
        // Only out-of-range longitudes go through the arithmetic, so in-range values are stored
        // exactly as given. NaN fails both tests and is kept as NaN.
        if (longitude < -180.0 || longitude >= 180.0) {
            // Java's % keeps the dividend's sign, so 360 is added before the second %. Example:
            // 200 gives (20 + 360) % 360 - 180 = -160, and -190 gives (-10 + 360) % 360 - 180 =
            // 170. 180 becomes -180, and an infinite longitude becomes NaN.
            longitude = ((((longitude + -180.0) % 360.0) + 360.0) % 360.0) + -180.0;
        }
        // Clamps to [-90, 90], so -100 becomes -90. NaN passes through Math.min and Math.max
        // unchanged, and -0.0 stays -0.0.
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude;
    }

    /**
     * Compares the specified {@code Object} with this {@code LatLng} for
     * equality.
     *
     * @param o The {@code Object} to be compared.
     * @return {@code true} if both objects are {@code LatLng} instances storing
     * the same latitude and longitude values, {@code false}
     * otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0.
        // This matches hashCode.
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    /**
     * Returns the hash code value for this {@code LatLng} object.
     *
     * @return the hash code value for this {@code LatLng} object.
     */
    @Override
    public int hashCode() {
        long latitudeBits = Double.doubleToLongBits(latitude);
        long longitudeBits = Double.doubleToLongBits(longitude);
        // Each 64-bit pattern is folded to 32 bits by XORing its halves. These are the same bits
        // equals compares, so equal objects hash alike.
        int result = 31 + (int) (latitudeBits ^ (latitudeBits >>> 32));
        result = result * 31 + (int) (longitudeBits ^ (longitudeBits >>> 32));
        return result;
    }

    /**
     * Returns a human-readable string representation of this {@code LatLng}. */
    @RecentlyNonNull
    @Override
    public String toString() {
        double latitude = this.latitude;
        double longitude = this.longitude;
        return new StringBuilder(60).append("lat/lng: (").append(latitude).append(",")
                .append(longitude).append(")").toString();
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<LatLng> CREATOR =
            new i_2();

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        // Latitude and then longitude are written between this call and b.e2, which receives the
        // value returned here.
        int headerValue = b.a1(out, 20293);
        // Each field header holds the value size in the upper 16 bits and the field id in the lower 16 bits.
        out.writeInt(524290);
        out.writeDouble(this.latitude);
        out.writeInt(524291);
        out.writeDouble(this.longitude);
        b.e2(out, headerValue);
    }
}

package com.google.android.gms.maps.model;

import androidx.annotation.RecentlyNonNull;

/**
 * A Square cap.
 */
public final class SquareCap extends Cap {
    public SquareCap() {
        // Passes 1 to Cap, where RoundCap passes 2. The other two arguments are null.
        super(1, null, null);
    }

    /** Returns a human-readable representation of the cap. */
    @RecentlyNonNull
    @Override
    public String toString() {
        return "[SquareCap]";
    }
}

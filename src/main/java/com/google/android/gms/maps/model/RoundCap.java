package com.google.android.gms.maps.model;

import androidx.annotation.RecentlyNonNull;

/**
 * A Round cap.
 */
public final class RoundCap extends Cap {
    public RoundCap() {
        // Passes 2 to Cap, where SquareCap passes 1. The other two arguments are null.
        super(2, null, null);
    }

    /** Returns a human-readable representation of the cap. */
    @RecentlyNonNull
    @Override
    public String toString() {
        return "[RoundCap]";
    }
}

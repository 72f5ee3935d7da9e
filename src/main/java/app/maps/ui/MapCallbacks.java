package app.maps.ui;

/**
 * The day filter of MapsWorksActivity (its distanceListener), driven by the seek bar and the
 * checkbox of the filter panel.
 */
public interface MapCallbacks {
    /**
     * Applies the day window of the given seek-bar step; -1 keeps the current window and only
     * re-applies the marker visibility with the new force flag.
     */
    void onDistanceChanged(int distance, boolean force);
}

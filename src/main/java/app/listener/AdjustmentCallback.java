package app.listener;

import app.util.AppDate;

/**
 * Receives the date and amount of a balance adjustment.
 */
public interface AdjustmentCallback {
    void onAdjusted(AppDate date, double value);
}

/*
 * Callback reporting transmission progress as a double, with an int and a ProductSnapshot.
 */
package app.listener;

import app.sales.db.ProductSnapshot;

public interface TransmitProgressListener {

    void onProgressUpdate(double progress, int order, ProductSnapshot snapshot);
}

/*
 * A StockSyncTask whose constructor only stores the given SyncRequest as its session.
 */
package app.dialogs;

public class DerivedHolder extends StockSyncTask {

    public DerivedHolder(SyncRequest sessionData) {
        this.session = sessionData;
    }

}

/*
 * A click listener that starts a sync run on the given SyncDialog, just as the OK button does.
 */
package app.jobs;

import android.view.View;

public class SyncClickListener implements View.OnClickListener {
    public final SyncDialog syncDialog;

    public SyncClickListener(SyncDialog syncDialog) {
        this.syncDialog = syncDialog;
    }

    @Override
    public void onClick(View view) {
        syncDialog.startSync();
    }
}

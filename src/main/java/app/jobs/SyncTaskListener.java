/*
 * Forwards the sync engine's table name and message to the running SyncJob as a two-part progress
 * update.
 */
package app.jobs;

public class SyncTaskListener implements ItemSyncListener {
    public final SyncDialog.SyncJob task;

    public SyncTaskListener(SyncDialog.SyncJob task) {
        this.task = task;
    }

    @Override
    public void onWorkingTable(String tabName, String msg) {
        SyncDialog.SyncJob.publishUpdate(this.task, new String[]{tabName, msg});
    }
}

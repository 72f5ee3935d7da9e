package app.jobs;

/**
 * Told which table the sync is working on (SyncTaskListener forwards it to the sync dialog).
 */
public interface ItemSyncListener {

    void onWorkingTable(String tabName, String msg);
}

/*
 * Holds one record's sync code, remote id, revision and pending change; the change starts as
 * ChangeType.nenhum until a caller sets it.
 */
package app.jobs;

import app.sales.db.ChangeType;

public class SyncItem {
    public String key;
    public String revision;
    public ChangeType action;
    public int remoteId;

    public SyncItem(String key, int remoteId, String revision) {
        this.key = key;
        this.action = ChangeType.nenhum;
        this.remoteId = remoteId;
        this.revision = revision;
    }

}

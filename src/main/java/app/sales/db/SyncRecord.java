/*
 * Plain holder for a record's id, flags, name, revision and status.
 */
package app.sales.db;

public class SyncRecord {
    public long recordId;
    public int recordFlags = 0;
    public String recordName = "";
    public String recordRev = "";
    public int recordStatus = 0;

    public SyncRecord() {
    }
}

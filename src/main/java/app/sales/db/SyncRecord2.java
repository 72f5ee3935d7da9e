package app.sales.db;

/**
 * Represents a sync record item.
 */
public class SyncRecord2 {
    /**
     * Pairs a local id with a web id for the named table.
     */
    public long localId  = 0;
    public long webId  = 0;
    public String tableName  = "";
    public int syncState  = 0;
}

package app.sales.db;

/**
 * Plain holder of one pending order row and its sync timestamps.
 */
public class PendingOrder {
    public long serverId = 0, orderId, createdAt = 0, updatedAt, syncedAt = 0;
    public String name, code, description;
    public int quantity, status = 0;
    public long id;
}

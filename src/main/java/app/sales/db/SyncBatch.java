package app.sales.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups stock movements under one batch uid with its local and server ids.
 */
public class SyncBatch {
    public String uid = "";
    public long id = 0, serverId = 0;
    public final List<StockMovement2> items = new ArrayList<>();
}

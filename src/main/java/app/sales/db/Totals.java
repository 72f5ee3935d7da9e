package app.sales.db;

/**
 * Plain holder of four aggregate counters, all starting at zero.
 */
public class Totals {
    // Columns read and written by DatabaseHelper.
    public long id;
    public long listId;
    public long materialId;
    public long priceTableItemId;

	public long total = 0, count = 0, sum = 0, maximum = 0;
	
	public Totals() {}
}

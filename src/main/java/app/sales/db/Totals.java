package app.sales.db;

/**
 * Plain holder of four aggregate counters, all starting at zero.
 */
public class Totals {
	public long total = 0, count = 0, sum = 0, maximum = 0;
	
	public Totals() {}
}

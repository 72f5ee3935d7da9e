/*
 * Plain data holder for a percentage discount over a start and end time.
 */
package app.sales.db;

public class Discount {
    public long startDate = 0L;
    public long endDate = 0L;
    public Company2 order;
    public Double percent = 0.D;
}

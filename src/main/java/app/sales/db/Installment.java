/*
 * Plain data holder for one installment with its amount, discount, period and due time.
 */
package app.sales.db;

import app.util.AppDate;

public class Installment {
    public long startDate = 0L;
    public long endDate = 0L;
    public Company2 order;
    public AppDate amount = AppDate.empty();
    public double discount = 0.D;
    public long dueDate = 0L;
}

/*
 * Plain data holder for one sale line: total and discount are boxed Doubles starting at 0.0, and
 * the linked customer, campaign, store and product start as null.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Represents one sale item in a sale.
 */
public class SaleItem {

    public int lineNumber = 0;
    public String description = "";
    public long productId = 0;
    public AppDate date = new AppDate();
    public long orderId = 0;
    public String observation = "";
    public String reference = "";
    public long clientId = 0;
    public Double total = 0.0, discount = 0.0;
    public String note = "";
    public long sellerId = 0;
    public Company2 customer = null;
    public Order2 campaign = null;
    public StockMovement2 store = null;
    public Product product = null;
}

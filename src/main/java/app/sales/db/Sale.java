/*
 * Plain data holder for a sale with its customer name, status, monetary breakdown as boxed doubles
 * defaulting to zero, due time and optional related records.
 */
package app.sales.db;

import app.util.AppDate;

public class Sale {
    public long id, date;
    public String customerName = "";
    public String status = "";
    public String note = "";
    public AppDate total = new AppDate();
    public Company2 order;
    public String code = "";
    public Double subtotal = 0.0D;
    public Double discountValue = 0.0;
    public Double taxValue = 0.0D;
    public Double freightValue = 0.0D;
    public Double commissionValue = 0.0D;
    public Double interestValue = 0.0D;
    public Double grandTotal = 0.0D;
    public long dueDate = 0L;
    public Order2 tax = null;
    public OrderItem3 client = null;
    public Product customer = null;
}

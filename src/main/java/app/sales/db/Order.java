/*
 * Plain data holder for one sales order: its amounts start at zero, its date at a fresh AppDate,
 * and its linked customer, seller, payment method and campaign start as null until assigned.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Represents sales orders in a structure more
 * easily accessible.
 */
public class Order {

    public long id = 0;
    public AppDate date = new AppDate();
    public String code = "";
    public double subtotal = 0;
    public double tax = 0;
    public double freight = 0;
    public double discount = 0;
    public double commission = 0;
    public double profit = 0;
    public double cost = 0;
    public double total = 0;
    public String note = "";

    public long customerId = 0;
    public String customerCode = "";
    public Company2 customer = null;
    public Order2 seller = null;
    public PaymentMethod paymentMethod = null;
    public PaymentTerm campaign = null;

    public Order() {

    }
}

/*
 * Plain data holder for a quote row: amounts start at zero, start and end dates at fresh AppDate
 * values, and the names and number at empty strings.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Stores quote/freight data.
 */
public class Quote {
    // Columns read and written by DatabaseHelper.
    public String symbol = "";
    public String name = "";
    public double value;
    public int sortOrder;
    public String crypto = "";
    public String residFlag = "";

    public long id = 0;
    public long webId = 0;
    public String number = "";
    public double subtotal = 0;
    public double total = 0;
    public AppDate startDate = new AppDate();
    public AppDate endDate = new AppDate();
    public String customerName = "";
    public String sellerName = "";
    public double discount = 0;
    public Quote() {

    }
}

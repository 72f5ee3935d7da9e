package app.sales.db;

import app.util.AppDate;

/**
 * Plain record holder. Text and date fields start empty rather than null, except orderNumber and stateCode.
 */
public class SyncRecord3 {
    public String name = "";
    public String tradeName = "";
    public AppDate orderDate = AppDate.empty();
    public AppDate deliveryDate = AppDate.empty();
    public String cityName = "";
    public long companyId, orderId;
    public boolean active;
    public Object payload;
    public String orderNumber;
    public String stateCode;
    public double amount;
}

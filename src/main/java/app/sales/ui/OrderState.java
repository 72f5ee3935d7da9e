package app.sales.ui;

import app.sales.db.Company2;
import app.sales.db.EventReason;
import app.sales.db.EventStatus;
import app.sales.db.EventType;
import app.util.AppDate;

/**
 * Mutable holder with public fields. Times default to "00:00" and text fields to empty strings,
 * not null.
 */
public class OrderState {

    public long startMillis = 0;
    public long endMillis = 0;
    public int status;
    public AppDate timeRange = new AppDate();
    public Company2 parentCat;
    public String description = "";
    public String startTime = "00:00";
    public String endTime = "00:00";
    public String notes = "";
    public EventStatus eventType;
    public EventReason scheduleItem;
    public EventType payment;

    public long valueI = 0;
    public long valueJ = 0;
    public long valueK = 0;
    public long valueL = 0;
    public long valueM = 0;
}

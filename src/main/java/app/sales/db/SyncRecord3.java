package app.sales.db;

import app.util.AppDate;

/**
 * Plain record holder. Text and date fields start empty rather than null, except code and title.
 */
public class SyncRecord3 {
    public String method = "";
    public String body = "";
    public AppDate request = AppDate.empty();
    public AppDate response = AppDate.empty();
    public String uid = "";
    public long responseTime, queueTime;
    public boolean active;
    public Object payload;
    public String code;
    public String title;
    public double amount;
}

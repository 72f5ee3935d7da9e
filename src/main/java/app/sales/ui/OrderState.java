/*
 * Plain holder for the fields of an event being edited: its ids, color, date range, start and end
 * times as text, notes, and the linked company, status, reason and type.
 */
package app.sales.ui;

import app.sales.db.Company2;
import app.sales.db.EventReason;
import app.sales.db.EventStatus;
import app.sales.db.EventType;
import app.util.AppDate;

public class OrderState {

    public long id = 0;
    public long profileId = 0;
    public int color;
    public AppDate timeRange = new AppDate();
    public Company2 company;
    public String description = "";
    /**
     * Times are kept as text and default to "00:00".
     */
    public String startTime = "00:00";
    public String endTime = "00:00";
    public String notes = "";
    public EventStatus eventStatus;
    public EventReason reason;
    public EventType type;

    /**
     * The numeric ids are kept alongside the loaded objects above and all start at 0.
     */
    public long typeId = 0;
    public long reasonId = 0;
    public long statusId = 0;
    public long companyId = 0;
    public long orderId = 0;
}

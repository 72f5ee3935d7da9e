package app.sales.db;

import app.util.AppDate;

public class Activity2 {
    // Columns of rotas_itens without a field below (DatabaseHelper.saveRouteItem / getRotaItem).
    public long userId;
    public String agentSid = "";
    public String itemSid = "";
    public String routeItemSid = "";
    public String revision = "";
    public String routeSid = "";

    public long id = 0L, startedAt = 0L, endedAt = 0L;
    public String label = "", note = "";
    public double latitude = 0.0, longitude = 0.0;
    public String eventCode = "";

    public long startTs = 0;
    public long endTs = 0;
    public int version;
    public int kind = 0;
    public String printedFlag = "";
    public AppDate opening = new AppDate();
    public AppDate closing = new AppDate();
    public AppDate pending = AppDate.empty();
    public String street = "";
    public String number = "";
    public String district = "";
    public String zipCode = "";
    public String cityName = "";
    public String stateCode = "";

    /**
     * A point exactly at 0,0 reads as having no location.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Codes match case-sensitively. INI and FIM mark boundaries, and VE marks a sale.
     */
    public boolean isBoundary() {
        return eventCode.equals("INI") || eventCode.equals("FIM");
    }

    public boolean isSaleEvent() {
        return eventCode.equals("VE");
    }

    /**
     * Only "S" counts as printed, so the empty default reads as not printed.
     */
    public boolean isPrinted() {
        return printedFlag.equals("S");
    }
}

/*
 * Holds one route stop as plain public fields whose defaults make unset text read as empty and
 * unset numbers as zero. A few predicates classify the stop by its coordinates, its origin code
 * and its visited flag.
 */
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

    public long id = 0L, routeId = 0L, endedAt = 0L;
    public String label = "", note = "";
    public double latitude = 0.0, longitude = 0.0;
    public String origin = "";

    public long orderId = 0;
    public long companyId = 0;
    public int version;
    public int position = 0;
    public String visitedFlag = "";
    public AppDate opening = new AppDate();
    public AppDate closing = new AppDate();
    public AppDate pending = AppDate.empty();
    public String instructions = "";
    public String number = "";
    public String district = "";
    public String zipCode = "";
    public String cityName = "";
    public String stateCode = "";

    /**
     * True when either coordinate is non-zero, so a point at exactly 0,0 reads as having no
     * location.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Only the codes "INI" and "FIM" count. A null origin would throw here, so keep it at least
     * empty.
     */
    public boolean isBoundary() {
        return origin.equals("INI") || origin.equals("FIM");
    }

    /**
     * Matches only the exact, case-sensitive code "VE".
     */
    public boolean isSaleEvent() {
        return origin.equals("VE");
    }

    /**
     * Only "S" counts as visited, so the empty default reads as not visited.
     */
    public boolean isVisited() {
        return visitedFlag.equals("S");
    }
}

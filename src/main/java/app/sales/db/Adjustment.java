/*
 * Plain data holder for a coded adjustment with its amount, ratio, note and enabled flag.
 */
package app.sales.db;

import app.util.AppDate;

public class Adjustment {
    public String code = "";
    public String description = "";
    public AppDate amount;
    public String note = "";
    public double ratio;
    public boolean enabled;
}

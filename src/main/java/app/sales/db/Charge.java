/*
 * Plain data holder for a charge. Status defaults to "N" and the numbers default to zero.
 */
package app.sales.db;

import app.util.AppDate;

public class Charge {
    public long id = 0L;
    public long amount = 0L;
    public AppDate total = new AppDate();
    public String title = "";
    public String subtitle = "";
    public String code = "";
    public double rate = 0.D;
    public String status = "N";
}

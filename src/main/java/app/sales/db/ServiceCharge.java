/*
 * Holds an extra charge's rate, installment count and grace days; the five-argument constructor
 * leaves id, priority and enabled at 0, 0 and false.
 */
package app.sales.db;

/**
 *  Represents an extra charge.
 */
public class ServiceCharge {
    public long id = 0;
    public String name = "";
    public String code = "";
    public double rate = 0.0;
    public int installments = 0;
    public int graceDays = 0;
    public int priority = 0;
    public boolean enabled;

    public ServiceCharge() {
    }

    public ServiceCharge(String name, String code, double rate, int installments, int graceDays) {
        this.name = name;
        this.code = code;
        this.rate = rate;
        this.installments = installments;
        this.graceDays = graceDays;
    }
}

/*
 * Wraps a mutable double quantity value set by the constructor.
 */
package app.report;

public class Quantity {

    public double value;

    public Quantity(double value, double quantityPerBox) {
        this.value = value;
    }
}

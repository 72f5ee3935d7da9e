/*
 * Holds one numeric value.
 */
package app.sales.db;

public class Sequence {
    public long value;
}

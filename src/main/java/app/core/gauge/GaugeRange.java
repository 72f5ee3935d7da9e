/*
 * Describes one coloured band of a gauge scale and tests whether a value falls inside it.
 */
package app.core.gauge;

/**
 * One coloured band of a half gauge (com.lannotro.graph2.HalfGaugeView): the arc from
 * {@code from} to {@code to} on the gauge scale is drawn in {@code color}.
 */
public class GaugeRange {
    public double from;
    public double to;
    public int color;

    /** True when value lies in this band, both ends included. */
    public boolean contains(double value) {
        // A band whose from is greater than its to contains no value.
        return value >= from && value <= to;
    }
}

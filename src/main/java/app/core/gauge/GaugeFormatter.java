/*
 * A single method maps a gauge value to the label shown for it.
 */
package app.core.gauge;

/**
 * Turns a value of the gauge scale into the label a half gauge shows for it.
 */
public interface GaugeFormatter {
    String format(double value);
}

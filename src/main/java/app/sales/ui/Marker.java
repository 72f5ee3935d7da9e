/*
 * An empty interface with no members; it only declares a type.
 */
package app.sales.ui;

public interface Marker {

}

/*
 * Marker interface with no methods and no behaviour of its own.
 */
package app.listener;

public interface ExtraMarker {

}

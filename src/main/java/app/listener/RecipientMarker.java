/*
 * Empty marker interface; implementing it requires no methods at all.
 */
package app.listener;

public interface RecipientMarker {

}

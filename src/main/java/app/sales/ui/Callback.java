/*
 * Declares an empty interface with no methods for callback types.
 */
package app.sales.ui;

public interface Callback {
}

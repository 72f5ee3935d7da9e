/*
 * Callback type with no methods; FinanManager.setup takes one as its last parameter.
 */
package app.core.period;

public interface FinanCallback {
}

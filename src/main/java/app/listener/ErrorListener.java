/*
 * Callback that receives an error as an untyped Object for the implementer to interpret.
 */
package app.listener;

public interface ErrorListener {
    void onError(Object object);
}

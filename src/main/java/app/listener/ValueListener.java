/*
 * Callback reporting a changed value by position, with an untyped holder object.
 */
package app.listener;

public interface ValueListener {
    void onValueChanged(int position, Object holder);
}

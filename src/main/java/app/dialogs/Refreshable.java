/*
 * Declares a single no-argument refresh callback for implementing classes.
 */
package app.dialogs;

public interface Refreshable {
    public void refresh();
}

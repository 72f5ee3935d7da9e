/*
 * Callback for a flag and an int; CallbackHolder passes whether an update is available and its
 * version code.
 */
package app.util;

public interface SelectionCallback {
    void onChanged(boolean isChecked, int accountId);
}

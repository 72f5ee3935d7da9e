package app.util;

import lib.ui.listener.ChangeListener;

/**
 * Keeps one SelectionCallback, fixed at construction.
 */
public final class CallbackHolder implements ChangeListener {
    public final SelectionCallback callback;

    public CallbackHolder(SelectionCallback checkedChangedCallback) {
        this.callback = checkedChangedCallback;
    }
}

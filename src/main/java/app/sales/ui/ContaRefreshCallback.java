/*
 * Links the account dialog to the list's refresh: when onError fires, it calls the owning
 * adapter's SaveCallback.onSaved, reached through the menu listener, and does nothing when that
 * callback is null.
 */
package app.sales.ui;

import app.listener.ErrorListener;
import app.listener.SaveCallback;

public class ContaRefreshCallback implements ErrorListener {

    public final ContaListAdapter.ContaMenuListener holder;

    public ContaRefreshCallback(ContaListAdapter.ContaMenuListener holder) {
        this.holder = holder;
    }

    @Override
    public void onError(Object data) {
        SaveCallback callback = holder.adapter.callback;
        if (callback != null) {
            callback.onSaved();
        }
    }
}

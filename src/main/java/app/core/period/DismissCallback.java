/*
 * ErrorListener that closes the given dialog and notifies the observers of
 * list.appSettings.notifier; the object passed to onError is ignored.
 */
package app.core.period;

import android.content.DialogInterface;

import com.lannotro.vendas.finan.FinanView15UltimosLancamentos;

import app.listener.ErrorListener;

public class DismissCallback implements ErrorListener {
    public final DialogInterface dialog;
    public final FinanView15UltimosLancamentos list;

    public DismissCallback(FinanView15UltimosLancamentos list, DialogInterface dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onError(Object object) {
        this.dialog.dismiss();
        this.list.appSettings.notifier.notifyObservers();
    }
}

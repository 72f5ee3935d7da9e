/*
 * Moves the selected entry to the account chosen in a picker and then updates the screen. onError
 * receives the chosen Conta, or null, in which case nothing happens. moveLancamento gets the entry
 * from settings.item plus a second callback, which removes the row from the adapter, redraws the
 * list, refreshes tracking and totals, and shows a toast with the destination name.
 */
package app.report;

import android.app.Activity;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.ui2.SelectedItem;

public class MoveLancamentoCallback implements ErrorListener {
    public final Activity context;
    public final SelectedItem settings;
    public final HomeSonhosLancActivity activity;

    public MoveLancamentoCallback(HomeSonhosLancActivity activity, Activity activity2, SelectedItem selectedItem) {
        this.activity = activity;
        this.context = activity2;
        this.settings = selectedItem;
    }

    @Override
    public void onError(final Object toAccount) {
        if (toAccount != null) {
            HomeReceitasDespesasActivity.moveLancamento(this.context,
                    (Conta) toAccount, this.settings.item,
                    new ErrorListener() {
                        @Override
                        public void onError(Object o) {
                            // The row is removed through the same SelectedItem that supplied the
                            // moved entry.
                            MoveLancamentoCallback.this.activity.adapter.removeItem(MoveLancamentoCallback.this.settings);
                            MoveLancamentoCallback.this.activity.adapter.notifyDataSetInvalidated();
                            MoveLancamentoCallback.this.activity.listView.invalidateViews();
                            MoveLancamentoCallback.this.activity.trackScreen();
                            MoveLancamentoCallback.this.activity.refreshTotals();
                            Toast.makeText(MoveLancamentoCallback.this.activity, VMApp.getFormattedString(R.string.lancamento_movido_para, ((Conta) toAccount).nome), Toast.LENGTH_LONG).show();
                        }
            });
        }
    }
}

/*
 * Callback that resets the given title whatever Boolean it receives. It sets titleRowId and
 * orderId to 0, balance back to totalValue and status to "AB". It then saves the title, refreshes
 * AccountLoader and reloads the activity's list, in that order.
 */
package app.report;

import android.app.Activity;

import app.core.period.AccountLoader;
import app.listener.BooleanCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;

public class MarkPaidListener implements BooleanCallback {

    public final FinanTitulosEfetuadosPendentesActivity activity;
    public final Activity context;
    public final BillTitle title;

    public MarkPaidListener(FinanTitulosEfetuadosPendentesActivity activity, Activity context, BillTitle t) {
        this.activity = activity;
        this.context = context;
        this.title = t;
    }

    @Override
    public void onResult(Boolean value) {

        DatabaseHelper db = DatabaseHelper.getInstance(context);
        title.titleRowId = 0;
        title.orderId = 0;
        title.balance = title.totalValue;
        title.status = "AB";
        db.saveTitulo(title);
        AccountLoader.refresh();
        activity.recarregarLista();
    }
}

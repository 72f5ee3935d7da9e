/*
 * Handles the answer to the question about scheduling a visit after an order. An accepted answer
 * stores false under the question's preference key. In either case it prefills an event for the
 * order's company dated now, with notes built from the order id, the date and the formatted total,
 * and opens the add-event dialog. Saving goes through PedidoEventoUpdater and cancelling through
 * DetailsClickListener.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;

public final class VisitConfirmListener implements app.listener.BooleanCallback {
    public final Activity activity;
    public final app.sales.db.Order2 visit;

    public VisitConfirmListener(final Activity act,
                                final app.sales.db.Order2 v) {
        activity = act;
        visit = v;
    }

    @Override

    public void onResult(final Boolean accepted) {
        if (accepted) {
            app.sales.db.Prefs.putBoolean(
                    "pergunta_agendar_visita_apos_inserir_pedido_2", false);
        }

        final Activity activity = this.activity;
        final app.sales.db.Order2 visit = this.visit;

        final app.sales.ui.EventStore store =
                new app.sales.ui.EventStore(activity);

        final app.sales.ui.OrderState state =
                new app.sales.ui.OrderState();
        state.timeRange = new app.util.AppDate();
        state.companyId = visit.companyId;
        state.notes = String.format(
                VMApp.getStringRes(R.string.nro_d_dia_s_s),
                visit.orderId, state.timeRange.toDdMmYyyy(),
                app.util.AppUtils.formatCurrency(visit.totalValue));
        // findOrCreateType and findOrCreateReason both use the code V, and each id is read from
        // the object just returned, so each pair must stay in this order.
        state.type = store.findOrCreateType("V");
        state.typeId = state.type.id;
        state.reason = store.findOrCreateReason("V");
        state.reasonId = state.reason.id;

        final Calendar cal = Calendar.getInstance();
        // The dialog's calendar is set from the same date as timeRange, so the date it shows
        // matches the one written into the notes.
        cal.setTimeInMillis(state.timeRange.date.getTime());

        final app.dialogs.EventDialogs.AddEventDialog dialogEvento =
                new app.dialogs.EventDialogs.AddEventDialog(
                        activity, cal, state, new PedidoEventoUpdater(store, visit, activity));
        final String title = VMApp.getStringRes(R.string.incluir_evento);
        dialogEvento.dialogBuilder.setTitle(title);
        dialogEvento.cancelListener = new DetailsClickListener(activity, visit);
        dialogEvento.dialogBuilder.show();
    }
}

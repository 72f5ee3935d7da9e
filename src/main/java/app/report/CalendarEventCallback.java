package app.report;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity.AdapterActivityCallback;
import com.lannotro.vendas.global.R;

import app.dialogs.EventDialogs;
import app.listener.EventDialogListener;
import app.listener.EventSelectListener;
import app.sales.ui.OrderState;

import java.util.Calendar;

/**
 * Retorno do clique em uma data do calendário para pedir se quer inserir ou editar um evento
 */
public class CalendarEventCallback implements EventDialogListener, EventSelectListener {
    public final AdapterActivityCallback owner;

    public CalendarEventCallback(AdapterActivityCallback outer) {
        this.owner = outer;
    }

    /** EventPickerDialog hands the picked (or new) event here. */
    @Override
    public void onEventSelected(OrderState event, Calendar day) {
        openEventDialog(event, day);
    }

    @Override
    public void openEventDialog(final OrderState event, final Calendar date) {
        // A null event opens the dialog for a new event on that date.
        EventDialogs.AddEventDialog dialog = new EventDialogs.AddEventDialog(owner.activity, date, event, null);
        // The title uses the include text for a null event and the edit text otherwise.
        final String title = String.format(VMApp.getResourceString(R.string.s_evento),VMApp.getResourceString(event == null ? R.string.incluir: R.string.editar));
        dialog.dialogBuilder.setTitle(title);
        dialog.dialogBuilder.show();
    }
}

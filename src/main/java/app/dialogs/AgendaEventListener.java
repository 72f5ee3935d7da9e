/*
 * Handles a choice made in the agenda event picker by opening the add/edit event dialog for the
 * chosen date, built on the owning click listener's activity.
 */
package app.dialogs;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.EventSelectListener;
import app.sales.ui.OrderState;

import java.util.Calendar;

public class AgendaEventListener implements EventSelectListener {

    public final AgendaClickListener owner;

    public AgendaEventListener(AgendaClickListener agendaClickListener) {
        this.owner = agendaClickListener;
    }

    @Override
    public void onEventSelected(OrderState orderState, Calendar selectedDate) {
        EventDialogs.AddEventDialog addEventDialog = new EventDialogs.AddEventDialog(owner.activity, selectedDate, orderState, null);
        // A null orderState means no existing event was picked, so the title uses the include
        // string; any other value uses the edit string.
        addEventDialog.dialogBuilder.setTitle(String.format(VMApp.resString(R.string.s_evento), VMApp.resString((orderState == null) ? R.string.incluir : R.string.editar)));
        addEventDialog.dialogBuilder.show();
    }
}

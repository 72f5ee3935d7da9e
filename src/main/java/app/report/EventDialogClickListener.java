/*
 * Click handler on the agenda's floating menu that opens an add-event dialog. The dialog state
 * starts from a new AppDate, with type and reason looked up by the code "V". When the dialog
 * reports a save, the host's calendar view is invalidated so it redraws, and the menu is closed
 * right after the dialog is shown.
 */
package app.report;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;

import app.dialogs.EventDialogs;
import app.listener.EventSaveListener;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppDate;

public class EventDialogClickListener implements View.OnClickListener {

    public final AgendaFragment host;
    public final FloatingActionMenu menu;

    public EventDialogClickListener(AgendaFragment host, FloatingActionMenu menu) {
        this.host = host;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {

        OrderState state = new OrderState();
        // timeRange is a new AppDate, and its date later seeds the Calendar that the dialog
        // receives.
        state.timeRange = new AppDate();

        EventStore store = new EventStore(host.getActivity());
        // Defaults come from the records coded "V". When a lookup finds nothing, typeId or reasonId
        // is left unset.
        state.type = store.findOrCreateType("V");
        if (state.type != null) {
            state.typeId = state.type.id;
        }

        state.reason = store.findOrCreateReason("V");
        if (state.reason != null) {
            state.reasonId = state.reason.id;
        }

        // The Calendar is built from the millis of timeRange.date, so the dialog and the state
        // start from the same instant.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(state.timeRange.date.getTime());

        EventDialogs.AddEventDialog dialog =
        new EventDialogs.AddEventDialog(host.getActivity(),
                c,
                state,
                new EventSaveListener() {
                    // Runs when the dialog saves; invalidating calendarView makes it redraw.
                    @Override public void onEventSaved(OrderState state) {
                        host.calendarView.invalidate();
                    }
                });

        String title = VMApp.getResString(R.string.incluir_evento);
        dialog.dialogBuilder.setTitle(title);
        dialog.dialogBuilder.show();

        // close(true) runs right after show and does not wait for the dialog to be dismissed.
        menu.close(true);
    }
}

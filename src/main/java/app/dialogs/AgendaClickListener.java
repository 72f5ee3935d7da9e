/*
 * Opens the agenda for one company: on click it loads that company's events and shows them in an
 * event picker titled with the agenda string, whose selections go to an AgendaEventListener that
 * keeps a reference back to this listener.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;

import app.sales.ui.EventStore;
import app.sales.ui.OrderState;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.List;

public class AgendaClickListener implements View.OnClickListener {

    public final Activity activity;
    public final long companyId;

    public AgendaClickListener(final CompanyHistDialog companyHistDialog, final Activity activity, final long companyId) {
        this.activity = activity;
        this.companyId = companyId;
    }

    @Override
    public void onClick(View view) {
        EventStore eventStore = new EventStore(activity);
        List<OrderState> events = eventStore.getEventsByCompany(companyId);
        // The picker starts at the current date, and this listener passes itself so the event
        // handler can reach the activity later.
        EventPickerDialog eventPickerDialog = new EventPickerDialog(activity, events, new AgendaEventListener(this), null, Calendar.getInstance(), companyId);
        eventPickerDialog.dialog.setTitle(VMApp.resString(R.string.agenda));
        eventPickerDialog.dialog.show();
    }
}

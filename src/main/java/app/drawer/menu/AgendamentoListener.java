/*
 * Opens the add-event dialog from the drawer. Before that it runs two access checks on
 * PERM_AGENDAMENTO: CommonUtils.isNotRecognized shows the acesso_bloqueado text, and
 * Permissions.isNotAllowed shows acesso_bloqueado_site. Either failed check ends the click. If
 * both pass, a new OrderState is prefilled with the type and reason that EventStore returns for
 * the code "V", and the state is handed to EventDialogs.AddEventDialog. When the user saves,
 * CommonUtils reschedules the reminders.
 */
package app.drawer.menu;

import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;

import app.common.CommonUtils;
import app.listener.EventSaveListener;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.dialogs.EventDialogs;
import app.util.AppDate;

public class AgendamentoListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public AgendamentoListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The checks run in this order, so a key that fails both shows only the first alert.
        if (CommonUtils.isNotRecognized("PERM_AGENDAMENTO")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado));
            return;
        }
        if (app.sales.db.Permissions.isNotAllowed("PERM_AGENDAMENTO")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado_site));
            return;
        }

        final OrderState os = new OrderState();

        // The Calendar below is seeded from timeRange.date, so this assignment has to come before
        // that read.
        os.timeRange = new AppDate();

        final EventStore eventStore = new EventStore(owner.activity);
        // When the store returns null for type "V", typeId keeps whatever OrderState started with.
        os.type = eventStore.findOrCreateType("V");
        if(os.type != null) {
            os.typeId = os.type.id;
        }

        os.type = eventStore.findOrCreateType("V");
        if(os.type != null) {
            os.typeId = os.type.id;
        }

        // The same rule holds for the reason: reasonId is set only when a reason is returned.
        os.reason = eventStore.findOrCreateReason("V");
        if(os.reason != null) {
            os.reasonId = os.reason.id;
        }

        // The dialog gets its own Calendar set to the same instant as os.timeRange.date, so both
        // start at the same moment.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(os.timeRange.date.getTime());

        final EventDialogs.AddEventDialog eventDialog
                = new EventDialogs.AddEventDialog(owner.activity, c, os, new EventSaveListener() {
            @Override
            public void onEventSaved(OrderState os) {
                // This runs only after the dialog reports a save. The saved OrderState is not
                // passed on; only the activity goes to the reminder call.
                CommonUtils.rescheduleAllReminders(owner.activity);
            }
        });
        String title = VMApp.getResString(R.string.incluir_evento);
        // The title is set on the builder before show(), so the dialog opens with it.
        eventDialog.dialogBuilder.setTitle(title);

        eventDialog.dialogBuilder.show();
    }
}

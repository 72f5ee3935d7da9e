/*
 * Handles the add-event button. It closes the floating menu, builds an event state with type and
 * reason found or created under code "V", and opens the add-event dialog with a title from
 * resources. The dialog reports completion to an EventCreatedCallback that holds this listener.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.EventDialogs;
import app.sales.db.EventReason;
import app.sales.db.EventType;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppDate;

import java.util.Calendar;

public class EventAddClickListener implements View.OnClickListener {
	final public Activity activity;
	final public FloatingActionMenu menu;

	public EventAddClickListener(StartFragment fragment, FloatingActionMenu menu, Activity activity) {
		super();
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		menu.close(true);

		final OrderState state = new OrderState();
		state.timeRange = new AppDate();

		EventStore store = new EventStore(activity);

		EventType eventType = store.findOrCreateType("V");
		// If a lookup returns null, the state's type stays unset and the dialog still opens.
		if (eventType != null) {
			state.type = eventType;
			state.typeId = eventType.id;
		}
		eventType = store.findOrCreateType("V");
		if (eventType != null) {
			state.type = eventType;
			state.typeId = eventType.id;
		}
		EventReason eventReason = store.findOrCreateReason("V");
		if (eventReason != null) {
			state.reason = eventReason;
			state.reasonId = eventReason.id;
		}

		// The calendar is seeded from the same instant as state.timeRange, so the dialog and the
		// state start on one date.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(state.timeRange.date.getTime());
		EventDialogs.AddEventDialog eventDialog = new EventDialogs.AddEventDialog(activity, c, state, new EventCreatedCallback(this));
		String title = VMApp.getResString(R.string.incluir_evento);
		eventDialog.dialogBuilder.setTitle(title);
		eventDialog.dialogBuilder.show();
	}
}

/*
 * Shows a plain Dialog that lists OrderState events for one day and reports the user's pick
 * through an EventSelectListener. The add icon hands back a new OrderState stamped with the given
 * value and day. A list tap hands back the adapter's item at that position. Both paths then
 * dismiss. The adapter is filled by a LoadItemsTask2 run on a new thread, and it gets an
 * EventoListCallback that points back at this picker.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.listener.EventSaveListener;
import app.listener.EventSelectListener;
import app.listener.EventoCallback;
import app.sales.ui.EventoListAdapter;
import app.sales.ui.OrderState;

import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.List;

public class EventPickerDialog {
    public final Activity activity;
    public final Dialog dialog;
    public ListView listView;
    public EventoListAdapter adapter;
    public EventSaveListener saveListener;
    public List<OrderState> events;

    /**
     * The events list only sets the visibility of the empty-state text here and is kept in the
     * events field. The rows on screen come from the adapter.
     */
    public EventPickerDialog(Activity activity, List<OrderState> events, final EventSelectListener listener, EventSaveListener saveListener, final Calendar day, final long value) {
        this.activity = activity;
        this.saveListener = saveListener;
        this.events = events;
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.activity_dialog_seleciona_evento);
        ImageView addButton = (ImageView) this.dialog.findViewById(R.id.img_menu_add_evento_ev);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a null listener the add icon just closes the dialog, and no event is
                // created.
                if (listener != null) {
                    OrderState savedEvent = new OrderState();
                    savedEvent.companyId = value;
                    // Copies the day's millis into the new event's own date instead of sharing the
                    // Calendar's Date, so the event keeps this instant.
                    savedEvent.timeRange.date.setTime(day.getTime().getTime());
                    listener.onEventSelected(savedEvent, day);
                }
                EventPickerDialog.this.dialog.dismiss();
            }
        });
        this.listView = (ListView) this.dialog.findViewById(R.id.lvSelEvento);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tapped row from the adapter, not from the events list, so the pick
                // matches what the adapter holds at that moment.
                OrderState item = EventPickerDialog.this.adapter.getItem(i);
                if (listener != null) {
                    listener.onEventSelected(item, day);
                }
                EventPickerDialog.this.dialog.dismiss();
            }
        });
        this.adapter = new EventoListAdapter(activity, new EventoListCallback(this));
        this.listView.setAdapter(this.adapter);
        // Computed once from the list passed in, at construction time.
        this.dialog.findViewById(R.id.txt_evento_no_data).setVisibility(events.size() == 0 ? View.VISIBLE : View.GONE);
        // Starts LoadItemsTask2 on a new plain thread, handing it this picker. The constructor
        // returns without waiting for the task.
        new Thread(new LoadItemsTask2(this)).start();
    }

    /** Handed to EventoListAdapter, whose delete button reaches this dialog through picker. */
    public static class EventoListCallback implements EventoCallback {
        /**
         * Set once in the constructor. It is the only link the adapter's callback has to the
         * dialog.
         */
        public final EventPickerDialog picker;

        public EventoListCallback(EventPickerDialog picker) {
            this.picker = picker;
        }
    }
}

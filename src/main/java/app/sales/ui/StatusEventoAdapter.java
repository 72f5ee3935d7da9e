/*
 * Shows EventStatus entries as editable rows, both in the list and in dropdowns. Each row writes
 * typed text straight back into its status's label through a DescriptionWatcher. Each row's delete
 * icon passes its status to the StatusListener.
 */
package app.sales.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import app.listener.StatusListener;
import app.sales.db.EventStatus;
import com.lannotro.vendas.global.R;

/**
 * Adapter for editable event status rows
 */
public class StatusEventoAdapter extends ArrayAdapter<EventStatus> {
    public StatusListener listener;
    public Context context;

    public StatusEventoAdapter(Context context, StatusListener listener) {
        super(context, 0);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildRow(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildRow(position, convertView, parent);
    }

    public View buildRow(int position, View convertView, ViewGroup parent) {
        final EventStatus status = getItem(position);
        // A new row is inflated every time, so each EditText gets exactly one watcher. Reusing
        // convertView would pile up watchers from earlier statuses on the same field.
        convertView = LayoutInflater.from(context).inflate(R.layout.row_status_evento, parent, false);
        EditText descr = convertView.findViewById(R.id.txt_desc_status_evento);
        ImageView delBtn = (ImageView)convertView.findViewById(R.id.img_del_status_evento);
        // The watcher is added before setText, so setting the initial text also fires
        // afterTextChanged and writes the same label back.
        descr.addTextChangedListener(new DescriptionWatcher(status));
        descr.setText(status.label);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener a delete does nothing, and the adapter never removes the
                // item itself.
                if (listener != null) listener.onDelete(status);
            }
        });
        return convertView;
    }

    public class DescriptionWatcher implements TextWatcher {
        public EventStatus status;

        public DescriptionWatcher(EventStatus eventStatus) {
            status = eventStatus;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit replaces the label with the field's full current text straight away, with
            // no separate save step. Typing "ok" after "Done" sets the label to "Doneok".
            status.label = editable.toString();
        }
    }
}

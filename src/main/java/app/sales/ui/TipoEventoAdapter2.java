/*
 * Builds editable rows for EventType items, each with a label field, an icon spinner and a delete
 * icon, for both the list and the drop-down. Every row's spinner shares one EventIconAdapter. The
 * spinner starts on the position whose icon value equals the type's duration, and later selections
 * write the chosen value back into duration. Label edits update the type's label, and the delete
 * icon passes the type to the CategoryActions listener when one is set. Rows are inflated anew on
 * each call.
 */
package app.sales.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lannotro.vendas.global.R;

import app.listener.CategoryActions;
import app.sales.db.EventType;

/**
 * Adapter para os tipos de evento.
 */
public class TipoEventoAdapter2 extends ArrayAdapter<EventType> {

	public Context context;
	public CategoryActions listener;
	/**
	 * One icon adapter, created in the constructor and shared by every row's spinner.
	 */
	public EventIconAdapter spinnerAdapter;
	
	public TipoEventoAdapter2(Context context, CategoryActions listener2) {
		super(context, 0);
		this.listener = listener2;
		this.context = context;
		spinnerAdapter = new EventIconAdapter(this.context, 0);
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}

	public View buildRow(int position, View view, ViewGroup parent) {
		final EventType eventType = getItem(position);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View vRow = inflater.inflate(R.layout.row_tipo_evento, parent, false);
		
		EditText desc = (EditText) vRow.findViewById(R.id.txt_desc_tipo_evento);
		Spinner spn = (Spinner) vRow.findViewById(R.id.spnr_icon_eveto);
		spn.setAdapter(spinnerAdapter);
		
		// duration carries the icon value. The loop picks the first spinner position whose Integer
		// equals it.
		int icon = eventType.duration;
		// This local shadows the field; it is the same shared adapter, read back from the spinner.
		EventIconAdapter spinnerAdapter = (EventIconAdapter) spn.getAdapter();
		int i;
		for (i = 0; i < spinnerAdapter.getCount(); i++) {
			if (spinnerAdapter.getItem(i).intValue()==icon ) {
				spn.setSelection(i);
				break;
			}
		}
		// nenhum ícone correspondente: seleciona o primeiro
		if (i >= spinnerAdapter.getCount()) {
			spn.setSelection(0);
		}
		
		
		// Attached after the initial selection is set. If the spinner still reports that
		// selection, duration is rewritten with the value at that position.
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				EventIconAdapter spinnerAdapter = (EventIconAdapter) parent.getAdapter();
				// Stores the chosen icon's value in duration, replacing whatever value did not
				// match before.
				eventType.duration = spinnerAdapter.getItem(position).intValue();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		ImageView img = (ImageView) vRow.findViewById(R.id.img_del_tipo_evento);
		
		// The watcher is added before setText, so the initial fill assigns the same label back to
		// the item.
		desc.addTextChangedListener(new TipoEventoTextWatcher(eventType));
		desc.setText(eventType.label);
		
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Does nothing when no listener was given.
					listener.onDelete(eventType);
				}
			}

		});
		
		return vRow;
	}

	/**
	 * Copies a row's text into its EventType's label on every edit.
	 */
	public class TipoEventoTextWatcher implements TextWatcher {

		public EventType item;
		
		public TipoEventoTextWatcher(EventType item) {
			this.item = item;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Assigns without comparing, so every change, including the initial fill, writes the
			// label.
			this.item.label = s.toString();
		}
		
	}
	
}

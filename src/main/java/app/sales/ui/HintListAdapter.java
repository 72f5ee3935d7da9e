/*
 * Shows Tag names in a simple one-line row for both the list and the drop-down. A priority of 0
 * shows the name as normal text; any other priority shows it only as the field's hint.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Tag;

public class HintListAdapter extends ArrayAdapter<Tag> {

	public Context context;

	public HintListAdapter(Context context) {
		super(context, 0);
		this.context = context;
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
		Tag model = this.getItem(position);

		// A missing item returns the convert view as given.
		if (model == null) return view;

		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call; the convert view is never reused.
		view = inflater.inflate(R.layout.simple_list_item, parent, false);
		
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		if (model.priority == 0) {
			text.setText(model.name);
		} else {
			// The text is cleared so the hint shows. For example, priority 2 with name "X" renders
			// "X" as a hint over empty text.
			text.setText("");
			text.setHint(model.name);
		}

		return view;
	}

}

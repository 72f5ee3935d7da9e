/*
 * Shows each Prefs entry as a report row, its key as name and its value as description, inflating
 * row_report only when no recycled row is given.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Prefs;

/**
 * Adapter for custom reports
 **/
public class ReportAdapter extends ArrayAdapter<Prefs> {
	
	public Context context;

	public ReportAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);
		this.context = context;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate( R.layout.row_report, parent, false );
		}
		Prefs item = getItem(position);
		((TextView) row.findViewById(R.id.txt_report_name)).setText(item.key);
		((TextView) row.findViewById(R.id.txt_report_desc)).setText(item.value);
		// Preserve the preference in the caller's tag
		parent.setTag(item);
		return row;
	}


}

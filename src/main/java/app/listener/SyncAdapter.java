package app.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Rows of the web-update screen: a check box with the data set's label, and its state message
 * coloured by the last result (green updated, red error).
 */
public class SyncAdapter extends ArrayAdapter<SyncRow> {

	public SyncAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SyncRow row = getItem(position);
		LinearLayout layout;
		if (convertView instanceof LinearLayout) {
			layout = (LinearLayout) convertView;
		} else {
			Context context = getContext();
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			layout.addView(new CheckBox(context));
			layout.addView(new TextView(context));
		}
		CheckBox check = (CheckBox) layout.getChildAt(0);
		TextView message = (TextView) layout.getChildAt(1);
		check.setOnCheckedChangeListener(null);
		check.setText(row.title);
		check.setChecked(row.selected);
		check.setOnCheckedChangeListener((button, checked) -> row.selected = checked);
		message.setText(row.message);
		if (row.status == AppUtils.SyncResult.Atualizado) {
			message.setTextColor(Color.rgb(0, 128, 0));
		} else if (row.status == AppUtils.SyncResult.Erro) {
			message.setTextColor(Color.RED);
		} else {
			message.setTextColor(Color.GRAY);
		}
		return layout;
	}
}

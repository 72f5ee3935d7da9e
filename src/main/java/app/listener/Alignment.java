package app.listener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * List of the clients with overdue titles on the collection e-mail screen: one row per
 * {@link CobrancaData} with a check box that marks it for sending.
 */
public class Alignment extends ArrayAdapter<CobrancaData> {
	public final CallbackMarker callback;

	public Alignment(Context context, CallbackMarker callback) {
		super(context, 0);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CobrancaData group = getItem(position);
		LinearLayout row;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			Context context = getContext();
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(pad, pad, pad, pad);
			CheckBox check = new CheckBox(context);
			check.setFocusable(false);
			row.addView(check);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			TextView name = new TextView(context);
			name.setTypeface(Typeface.DEFAULT_BOLD);
			texts.addView(name);
			TextView email = new TextView(context);
			texts.addView(email);
			TextView summary = new TextView(context);
			texts.addView(summary);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		CheckBox check = (CheckBox) row.getChildAt(0);
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		((TextView) texts.getChildAt(0)).setText(group.companyName);
		((TextView) texts.getChildAt(1)).setText(group.email);
		((TextView) texts.getChildAt(2)).setText(group.resultMessage.isEmpty() ? group.summary
				: group.summary + "\n" + group.resultMessage);
		((TextView) texts.getChildAt(2)).setTextColor(group.syncResult == AppUtils.SyncResult.Erro
				? Color.RED : ((TextView) texts.getChildAt(1)).getCurrentTextColor());
		check.setOnCheckedChangeListener(null);
		check.setChecked(group.selected);
		check.setOnCheckedChangeListener((button, checked) -> group.selected = checked);
		return row;
	}
}

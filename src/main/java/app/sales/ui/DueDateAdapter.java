/*
 * Lists due-day numbers parsed from a comma-separated string and lets the user delete them one row
 * at a time. The constructor fills dueDays once. getView inflates a fresh row on each call and
 * shows the day through a string resource. It also wires the row's delete icon to remove that
 * position and invalidate the data set. dueDays is public and holds the list as it stands after
 * deletions.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import app.util.FileConstants;

public class DueDateAdapter extends BaseAdapter {
	public final List<Integer> dueDays;
	public LayoutInflater inflater;

	public DueDateAdapter(Context context, String dueDate) {
		this.dueDays = new ArrayList<Integer>();
		this.inflater = LayoutInflater.from(context);

		for (String day : dueDate.split(FileConstants.COMMA)) {
			if (!day.isEmpty()) {
				// Every non-digit is stripped before parsing, so the piece " 15 dias" becomes
				// "15".
				day = day.replaceAll("[^0-9]", "");
				dueDays.add(AppUtils.parseIntOrNull(day));
			}
		}
	}

	@Override
	public int getCount() {
		return dueDays.size();
	}

	@Override
	public Object getItem(int position) {
		return dueDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Integer day = dueDays.get(position);
		// A null entry gets no row of its own; the recycled view passed in is returned as it is.
		if (day == null) {
			return view;
		}

		view = inflater.inflate(R.layout.row_vencimento, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.txt_desc_venc);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_del_vencimento);
		textView.setText(String.format(Locale.US, VMApp.getResString(R.string.d_dias), day));

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position is captured when the row is drawn. Invalidating rebuilds every row, so
				// rows after the removed one are bound again to their shifted positions.
				dueDays.remove(position);
				notifyDataSetInvalidated();
			}
		});

		return view;
	}
}

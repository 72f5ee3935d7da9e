/*
 * Builds a reorder dialog for a list of SalesTarget items in which one row is selected. The up and
 * down buttons swap the selected row with its neighbour in the caller's own list and move the
 * selection with it. OK only calls onSort(), so the caller reads the new order from its list.
 * Because swaps happen in place, Cancel does not undo them.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import java.util.List;

import app.listener.SortCallback;
import app.sales.db.SalesTarget;
import app.ui.AppHelpers;
import app.ui2.FormaCobrancaAdapter2;

public class SortDialog3 {
	public final AlertDialog.Builder builder;

	public SortDialog3(final Activity activity, final List<SalesTarget> list, final SortCallback callback) {
		builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ordenacao));

		View dialogView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, builder);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onSort();
				}
			}
		});

		builder.setNegativeButton(android.R.string.cancel, null);

		final ListView listView = dialogView.findViewById(R.id.lvListDialog);
		final FormaCobrancaAdapter2 adapter = new FormaCobrancaAdapter2(activity, list);

		// The first row starts selected so the arrow buttons have something to move.
		if (list.size() > 0) {
			adapter.selectedPosition = 0;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectedPosition = position;

				// invalidateViews redraws the rows so the highlight follows the new position.
				listView.invalidateViews();
			}
		});

		listView.setAdapter(adapter);

		((ImageView) dialogView.findViewById(R.id.btn_up)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: [A, B, C] with C selected (position 2) becomes [A, C, B] with selection
				// 1; at position 0 nothing happens.
				if (adapter.selectedPosition > 0) {
					SalesTarget current = list.get(adapter.selectedPosition - 1);
					SalesTarget swap = list.get(adapter.selectedPosition);

					list.set(adapter.selectedPosition - 1, swap);
					list.set(adapter.selectedPosition, current);

					adapter.selectedPosition--;

					listView.invalidateViews();
				}
			}
		});

		((ImageView) dialogView.findViewById(R.id.btn_down)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The bound comes from the adapter's count, so the adapter and the list must stay
				// the same size.
				if (adapter.selectedPosition < adapter.getCount() - 1) {
					SalesTarget current = list.get(adapter.selectedPosition);
					SalesTarget swap = list.get(adapter.selectedPosition + 1);

					list.set(adapter.selectedPosition, swap);
					list.set(adapter.selectedPosition + 1, current);

					adapter.selectedPosition++;

					listView.invalidateViews();
				}
			}
		});
	}
}

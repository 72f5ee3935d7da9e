/*
 * Builds, but does not show, an alert dialog for reordering a list of FinanViewBase items in
 * place. A list view shows the items through FinanOrdenacaoAdapter, whose selectedPosition marks
 * the row being moved. Tapping a row selects it. The up and down image buttons swap the selected
 * item with its neighbour and move the selection along with it. Holding either button repeats the
 * move through UpRepeatListener or DownRepeatListener. Because the caller's own list is mutated,
 * OK only notifies the SortCallback, and Cancel closes the dialog with the list already reordered.
 * The caller shows dialogBuilder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.listener.SortCallback;
import app.ui.AppHelpers;
import app.ui2.FinanOrdenacaoAdapter;

@SuppressWarnings("deprecation")
public class ListOrderDialog {

	public final AlertDialog.Builder dialogBuilder;

	public ListOrderDialog(final Activity activity, final List<FinanViewBase> list, final SortCallback sortCallback) {
		this.dialogBuilder = new AlertDialog.Builder(activity);

		View view = AppHelpers.inflateIntoDialog(activity, R.layout.activity_list_ordenacao_dialog, null, this.dialogBuilder);

		this.dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (sortCallback != null)
					sortCallback.onSort();
			}
		});

		this.dialogBuilder.setNegativeButton(android.R.string.cancel, null);

		final ListView listView = (ListView) view.findViewById(R.id.lvListDialog);

		final FinanOrdenacaoAdapter adapter = new FinanOrdenacaoAdapter(activity, list);
		// The first row is preselected only when there is a row to select.
		if (list.size() > 0)
			adapter.selectedPosition = 0;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectedPosition = position;
				// invalidateViews redraws the rows so that the highlight follows the new
				// selection.
				listView.invalidateViews();
			}
		});

		listView.setAdapter(adapter);

		View.OnClickListener upListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Example: with the selection at 2, items 1 and 2 swap and the selection becomes
				// 1, so the same item stays selected. At 0 nothing moves.
				if (adapter.selectedPosition > 0) {
					FinanViewBase item = list.get(adapter.selectedPosition - 1);
					FinanViewBase item2 = list.get(adapter.selectedPosition);

					list.set(adapter.selectedPosition - 1, item2);
					list.set(adapter.selectedPosition, item);

					adapter.selectedPosition--;

					listView.invalidateViews();
				}
			}
		};
		ImageView upButton = (ImageView)view.findViewById(R.id.btn_up);
		upButton.setOnClickListener(upListener);
		// The click listener handles a single tap, and the touch listener repeats the same move
		// while the button is held.
		upButton.setOnTouchListener(new UpRepeatListener(this, upListener));

		View.OnClickListener downListener = new View.OnClickListener() {
			public void onClick(View v) {
				// At the last row, count - 1, there is no lower neighbour, so the press is
				// ignored.
				if (adapter.selectedPosition < adapter.getCount() - 1) {
					FinanViewBase item = list.get(adapter.selectedPosition);
					FinanViewBase item2 = list.get(adapter.selectedPosition + 1);

					list.set(adapter.selectedPosition, item2);
					list.set(adapter.selectedPosition + 1, item);

					// The selection moves down with the item. Example: at 3, items 3 and 4 swap
					// and the selection becomes 4.
					adapter.selectedPosition++;

					listView.invalidateViews();
				}
			}
		};
		ImageView downButton = (ImageView)view.findViewById(R.id.btn_down);
		downButton.setOnClickListener(downListener);
		downButton.setOnTouchListener(new DownRepeatListener(this, downListener));
	}

}

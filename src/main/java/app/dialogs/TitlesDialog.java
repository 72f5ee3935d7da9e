/*
 * Prepares an alert dialog, without showing it, that lists installment titles through
 * InstallmentAdapter and displays the total of the selected ones. The caller is left to show the
 * builder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.SelectionListener;
import app.sales.db.SnapshotState;
import app.sales.ui.InstallmentAdapter;
import app.util.AppUtils;

import java.util.List;

public class TitlesDialog {

	public ListView list;
	public InstallmentAdapter adapter;
	public android.app.AlertDialog.Builder builder;

	public TitlesDialog(Activity activity, List<SnapshotState> titles, final SelectionListener mainScreen) {
		builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.app_titulos_dialog, null);
		builder.setView(view);
		list = (ListView) view.findViewById(R.id.lvAppTitulos);
		final TextView totalView = (TextView) view.findViewById(R.id.txt_total_sel_parc);
		adapter = new InstallmentAdapter(activity, titles) {
			@Override
			public void refresh() {
				// Sums value over the titles whose color field is true. Selected 10.0 and 25.5
				// with an unselected 5.0 give 35.5, shown as currency.
				double total = 0.0;
				for (int i = 0; i < titles.size(); i++)
					if (titles.get(i).color) total += titles.get(i).value;
				totalView.setText(AppUtils.formatCurrency(total));
			}
		};
		list.setAdapter(adapter);
		// Cancel closes the dialog.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SelectionListener listener = null;
				if (listener != null)
					listener.onSelected(null);
				dialog.dismiss();
			}
		});
	}

}

/*
 * Handles a click in a single-choice list dialog. It reads the checked row, stores the key at that
 * row's position in the ListaCampo's currentValue, redraws the parent's list so the new value
 * shows, then closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

public class CheckedItemListener implements DialogInterface.OnClickListener {
	public final CamposAdicionaisDialog parent;
	public final CamposAdicionaisDialog.ListaCampo run;

	public CheckedItemListener(CamposAdicionaisDialog parent, CamposAdicionaisDialog.ListaCampo run) {

		this.parent = parent;
		this.run = run;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView listView = ((AlertDialog) dialog).getListView();
		int checkedItemPosition = listView.getCheckedItemPosition();
		// Rows map to keys by position, so keys must line up one-to-one with the items the dialog
		// lists.
		run.currentValue = run.keys[checkedItemPosition];
		parent.listView.invalidateViews();
		dialog.dismiss();
	}
}

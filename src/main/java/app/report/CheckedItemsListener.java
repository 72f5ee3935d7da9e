/*
 * Records each tap in a multi-choice dialog into the caller's boolean array at the item's
 * position, so the caller can read the selection later.
 */
package app.report;

import android.content.DialogInterface;

public class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
	public final boolean[] checkedItems;

	public CheckedItemsListener(PedidoListFragment host, boolean[] checkedItems) {
		this.checkedItems = checkedItems;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		this.checkedItems[which] = isChecked;
	}
}

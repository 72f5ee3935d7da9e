/*
 * After confirmation, sets the bill title's row id and order id to 0, sets its balance to its
 * total and its status to "AB", saves it through the database and reloads the fragment; the answer
 * value is not read.
 */
package app.report;

import app.listener.BooleanCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

public class SaveRecordCallback implements BooleanCallback {

	public final FinanceFragment parent;

	public final BillTitle title;

	public SaveRecordCallback(FinanceFragment financeFragment, BillTitle title) {
		this.parent = financeFragment;
		this.title = title;
	}

	@Override
	public void onResult(Boolean value) {
		DatabaseHelper db = DatabaseHelper.getInstance(parent.getActivity());
		title.titleRowId = 0L;
		title.orderId = 0L;
		title.balance = title.totalValue;
		title.status = "AB";

		db.saveTitulo(title);
		parent.recarregar();
	}
}

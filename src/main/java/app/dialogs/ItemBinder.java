/*
 * Callback for a picked company. It puts the Company2 into the add-event dialog's client button
 * tag and shows the company name as the button text.
 */
package app.dialogs;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;

public class ItemBinder implements OrderSendListener {

	public final EventDialogs.AddEventDialog parent;

	public ItemBinder(EventDialogs.AddEventDialog parent) {

		this.parent = parent;
	}

	@Override
	public void onSendRequested(Company2 c, CnpjResult record) {

		parent.clientButton.setTag(c);
		parent.clientButton.setText(c.name);
	}
}

/*
 * Handles OK in the flex edit dialog. It copies the description, both dates, credit value and
 * minimum percent from the dialog back into the same Flex object the row shows, and sets its user
 * id to the logged-in user. It then saves the Flex, updates its revision entry and notifies the
 * adapter's callback.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.db.DatabaseHelper;
import app.sales.db.Flex;
import app.util.AppUtils;

import com.lannotro.vendas.dlg.DateDisplayPicker;

import app.ui.AppHelpers;

/**
 * OK handler for the flex edit dialog. It copies the dialog fields into the Flex, saves it,
 * updates its revision and notifies the adapter's callback.
 */
public class FlexSaveListener implements DialogInterface.OnClickListener
{
	public final FlexAdapter.FlexMenuListener menuListener;
	public final Flex flex;
	public final EditText edFlexDesc;
	public final DateDisplayPicker ddpFlexFrom;
	public final DateDisplayPicker ddpFlexTo;
	public final EditText edFlexValue;
	public final EditText edFlexPercent;
	public final DatabaseHelper db;

	public FlexSaveListener(FlexAdapter.FlexMenuListener menuListener, Flex flex, EditText edFlexDesc, DateDisplayPicker ddpFlexFrom, DateDisplayPicker ddpFlexTo, EditText edFlexValue, EditText edFlexPercent, DatabaseHelper db)
	{
		this.menuListener = menuListener;
		this.flex = flex;
		this.edFlexDesc = edFlexDesc;
		this.ddpFlexFrom = ddpFlexFrom;
		this.ddpFlexTo = ddpFlexTo;
		this.edFlexValue = edFlexValue;
		this.edFlexPercent = edFlexPercent;
		this.db = db;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The user id comes from the adapter's context and replaces whatever userId the Flex had.
		long webId = AppUtils.getLoggedUserId(menuListener.adapter.context);
		String flexDesc = edFlexDesc.getText().toString();

		flex.description = flexDesc;
		// The selected dates are written into the Flex's existing date wrappers rather than
		// replacing them.
		flex.startDate.date = ddpFlexFrom.selectedDate;
		flex.endDate.date = ddpFlexTo.selectedDate;
		// Both numbers are parsed from the edit text by AppHelpers.readDouble.
		flex.creditValue = AppHelpers.readDouble(edFlexValue);
		flex.minPercent = AppHelpers.readDouble(edFlexPercent);
		flex.userId = webId;

		// saveFlex runs before updateRevision, which updates the revision for the flex row with
		// this id; the callback fires only after both, so a reload reads the saved values.
		db.saveFlex(flex);
		db.updateRevision("flex", "idflex", flex.id);
		if (menuListener.adapter.listener != null)
			menuListener.adapter.listener.onSaved();

		// The dialog is dismissed explicitly once saving and notifying are done.
		dialog.dismiss();
	}
}

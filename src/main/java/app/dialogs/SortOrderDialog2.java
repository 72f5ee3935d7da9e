/*
 * Builds a sort dialog with one radio button per option plus ascending and descending choices. On
 * OK, the listener receives the first checked option index and the order (0 ascending, 1
 * descending) through selectedIndex, setResult and onClick(null). This happens only if a listener
 * was assigned after construction. Both buttons then dismiss the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;

public class SortOrderDialog2 {
	public StubClickListener listener;
	public final Activity activity;
	public final AlertDialog.Builder builder;

	public SortOrderDialog2(final Activity activity, String[] options, int selected, int currentOrder) {
		this.activity = activity;

		builder = new AlertDialog.Builder(activity);

		final View dialogView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_dialog_ordenacao, null, builder);
		RadioGroup radioGroup = dialogView.findViewById(R.id.radrio_group_holder);

		// Clears whatever the layout put in the group so it holds only the generated option
		// buttons.
		radioGroup.removeAllViews();

		for (int i = 0; i < options.length; i++) {
			// A selected index outside the options leaves no button checked, and OK then reports
			// index 0.
			Boolean checked = i == selected;
			String text = options[i];

			RadioButton button = new RadioButton(activity);

			button.setText(text);
			// Ids 1000 + i give each generated button its own id within the group.
			button.setId(1000 + i);
			button.setTextSize(12f);
			button.setChecked(checked);

			radioGroup.addView(button);
		}

		// Set the current order
		RadioButton order;

		// Only 0 selects ascending; any other value selects descending.
		if (currentOrder == 0) {
			order = dialogView.findViewById(R.id.rb_ordem_asc);
		} else {
			order = dialogView.findViewById(R.id.rb_ordem_desc);
		}

		order.setChecked(true);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (SortOrderDialog2.this.listener != null) {
					RadioGroup radioGroup = dialogView.findViewById(R.id.radrio_group_holder);

					// Index of the first checked option, 0 if none is checked
					int selectedIndex = 0;
					for (int i = 0; i < radioGroup.getChildCount(); i++) {
						if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
							selectedIndex = i;
							break;
						}
					}
					listener.selectedIndex = selectedIndex;

					// Example: with options [Name, Date], Date checked and ascending on, the
					// listener gets setResult(1, 0).
					int selectedOrder = ((RadioButton) dialogView.findViewById(R.id.rb_ordem_asc)).isChecked() ? 0 : 1;

					listener.setResult(selectedIndex, selectedOrder);
					listener.onClick(null);
				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}


}

/*
 * Builds a two-option dialog for choosing the home screen. Clicking an option highlights it and
 * remembers its view id. OK saves whether the second option was picked as a boolean preference,
 * and Cancel closes without saving anything.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lannotro.vendas.global.R;

import app.sales.db.RegistryStore;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class HomeSelectorDialog {

	public final AlertDialog.Builder builder;
	public View[] options;
	/**
	 * Holds the view id of the last clicked option, not the index tag, and stays 0 until an option
	 * is clicked.
	 */
	public int optTag;

	public HomeSelectorDialog(Activity a) {

		builder = new AlertDialog.Builder(a);
	
		final View v = AppHelpers.inflateIntoDialog(a, R.layout.activity_dialog_seleciona_home, null, builder);

		options = new View[]{v.findViewById(R.id.button1), v.findViewById(R.id.button2)};

		for (int i = 0; i < options.length; i++) {
			View opt = options[i];
			opt.setOnClickListener(optionClickListener);
			opt.setTag(i);
		}

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If no option was clicked, optTag is still 0, so OK saves false.
				boolean isHomeAfterPeriodSelection = optTag == R.id.button2;

				AppUtils.putBoolPref(RegistryStore.RegistryKey.USA_HOME_FINANCAS.name(), isHomeAfterPeriodSelection);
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
	
	public View.OnClickListener optionClickListener = new View.OnClickListener () {

		@Override
		public void onClick(View v) {

			// Every option is reset to the plain border before the clicked one is highlighted, so
			// only one option ever looks selected.
			for (int i = 0; i < options.length; i++) {
				options[i].setBackgroundResource(R.drawable.border_header);
			}
			
			v.setBackgroundResource(R.drawable.border_alerta_hi);
			
			optTag = v.getId();

		}
	};
}

/*
 * A button handler that only dismisses its dialog; the activity passed to the constructor is not
 * kept.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.ListaVendedoresActivity;

public class CloseDialogListener implements DialogInterface.OnClickListener {
	public CloseDialogListener(ListaVendedoresActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

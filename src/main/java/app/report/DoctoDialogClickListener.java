/*
 * Whichever dialog button is pressed, asks the DoctoActivity to show its installments dialog,
 * passing true; the button index is ignored.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.DoctoActivity;

public class DoctoDialogClickListener implements DialogInterface.OnClickListener {

	public final DoctoActivity activity;

	public DoctoDialogClickListener(DoctoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showInstallmentsDialog(true);
	}

}

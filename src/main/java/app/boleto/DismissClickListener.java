/*
 * Dialog button handler that only dismisses the dialog; the constructor ignores its PrintJob
 * argument.
 */
package app.boleto;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
	public DismissClickListener(PrintJob alertInactivity) {
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}	
}

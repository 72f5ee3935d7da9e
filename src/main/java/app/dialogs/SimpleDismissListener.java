/*
 * Closes whichever dialog sent the click, for any button index, and keeps no state from its
 * constructor.
 */
package app.dialogs;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on click.
 */
public class SimpleDismissListener implements DialogInterface.OnClickListener {

	public SimpleDismissListener(TitleFormDialog titleFormDialog) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

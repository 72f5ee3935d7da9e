/*
 * Dialog button handler whose only action is to dismiss the dialog; the activity given to the
 * constructor is not kept.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.DoctoActivity;

public class DismissClickListener3 implements DialogInterface.OnClickListener {

	public DismissClickListener3(DoctoActivity doctoActivity) {
		super();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * On click, passes the digit 4 to NumpadDialog.appendDigit for its dialog.
 */
package app.dialogs;

import android.view.View;

public class ShowStockClickListener implements View.OnClickListener
{
	public final NumpadDialog dialog;
	
	public ShowStockClickListener(NumpadDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		NumpadDialog.appendDigit(this.dialog, 4);
	}
}

/*
 * Click handler that closes the dialog of the sync dialog owned by the held job.
 */
package app.jobs;

import android.view.View;

public class DismissListener implements View.OnClickListener
{
	public final SyncDialog.SyncJob holder;

	public DismissListener(SyncDialog.SyncJob holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		holder.syncDialog.dialog.dismiss();
	}
}

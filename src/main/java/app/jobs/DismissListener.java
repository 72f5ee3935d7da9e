package app.jobs;

import android.view.View;

/**
 * Click handler that closes the progress dialog owned by the holder's outer view.
 */
public class DismissListener implements View.OnClickListener
{
	public final SyncProgress.UpdateTask holder;

	public DismissListener(SyncProgress.UpdateTask holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		holder.outer.dialog.dismiss();
	}
}

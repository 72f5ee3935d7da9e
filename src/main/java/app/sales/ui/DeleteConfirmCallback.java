/*
 * Deletes an account once the confirmation dialog reports back, then notifies the list adapter's
 * save callback.
 */
package app.sales.ui;

import android.app.Activity;

import app.listener.BooleanCallback;
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import com.lannotro.vendas.dao.Conta;

public class DeleteConfirmCallback implements BooleanCallback
{
	public final ContaListAdapter.ContaMenuListener owner;
	public final Conta account;
	public final Activity activity;

	public DeleteConfirmCallback(ContaListAdapter.ContaMenuListener owner, Conta account, Activity activity)
	{
		this.owner = owner;
		this.account = account;
		this.activity = activity;
	}

	@Override
	public void onResult(Boolean result)
	{
		// The delete runs on a new thread. The callback is then posted to the activity's UI
		// thread, and it is skipped when the adapter has none set.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DatabaseHelper.getInstance(owner.adapter.getContext()).deleteConta(account.id);
				activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							SaveCallback callback = owner.adapter.callback;
							if (callback != null) {
								callback.onSaved();
							}
						}
					});
			}
		}).start();
	}
	

}

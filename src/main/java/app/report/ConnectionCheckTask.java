/*
 * Runs a NotificationLoader off the main thread and reports the result on the owning fragment. On
 * success it keeps the loaded items, shows a completion toast and refreshes the owner's list. On
 * failure it shows a connection-problem toast.
 */
package app.report;

import android.os.AsyncTask;
import android.widget.Toast;

import app.dialogs.NotificationLoader;
import app.sales.db.SalesFilter;
import com.lannotro.vendas.global.R;

import java.util.List;

public class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {
	
	public List<SalesFilter> items;
	
	public final NotificationsFragment owner;
	
	public ConnectionCheckTask(final NotificationsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public Boolean doInBackground(final Void... params) {
		// The loader is given the owner's activity and a false flag.
		final NotificationLoader loader = new NotificationLoader(this.owner.getActivity(), false);
		final boolean result = loader.load();
		if (result) {
			// items are copied only when load succeeds, so they stay null after a failed load.
			this.items = loader.items;
		}
		return result;
	}
	
	@Override
	public void onPostExecute(final Boolean result) {
		// If owner.getContext() returns null, neither the toast nor the refresh happens.
		if (this.owner.getContext() != null) {
			// Unboxes the value returned by doInBackground, which is always a non-null Boolean.
			if (!result) {
				final String message = this.owner.requireContext().getString(R.string.problemas_na_conexao_de_internet);
				Toast.makeText(this.owner.requireContext(), message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.owner.requireContext(), this.owner.requireContext().getString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
				this.owner.refreshList(true);
			}
		}
	}
}

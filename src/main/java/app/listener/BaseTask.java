package app.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

/**
 * Checks, off the main thread and behind a progress dialog, that the web panel can be reached.
 * The result handed to {@link #onPostExecute(Object)} is a Boolean; subclasses dismiss
 * {@link #progressDialog} and act on it.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Object> {
	public final Context context;
	public final ProgressDialog progressDialog;

	public BaseTask(Context context) {
		this.context = context;
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage(VMApp.getResourceString(R.string.favor_aguarde));
		this.progressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		try {
			progressDialog.show();
		} catch (Exception ignored) {
			// the window may be gone already
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		return Boolean.valueOf(NetworkUtils.isServerReachable());
	}

	@Override
	public abstract void onPostExecute(Object result);
}

/*
 * Sends a notification key to the server's notificacoes path in the background; when the reply
 * carries no error flag, it deletes that notification from the local database.
 */
package app.dialogs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;

import org.json.JSONObject;

import app.listener.NetworkUtils;
import app.sms.ApiClient;
import app.sales.db.DatabaseHelper;

public class NotificationTask extends AsyncTask<Void, String, Integer> {
    public Context context;

    public final String notificationKey;

	public NotificationTask(String notificationKey) {
		this.notificationKey = notificationKey;
		// Uses the application context, so the task holds no reference to an Activity.
		this.context = VMApp.instance.getApplicationContext();
	}

	@Override
	public Integer doInBackground(Void... params) {
		try {
			// Results: 2 when offline, 1 when the reply sets error or any exception occurs, and 0
			// after the local row is deleted.
			if (!NetworkUtils.isConnected())
                return 2;

            ApiClient client = new ApiClient();
            Uri.Builder uriBuilder = ApiClient.baseUriBuilder();

            JSONObject responseObj = client.getJson(uriBuilder
                    .appendPath("notificacoes")
                    .appendPath(notificationKey).build().toString());

            if (responseObj.optBoolean("error", false) == false) {
                DatabaseHelper.getInstance(context).deleteNotificacao(notificationKey);
            } else return 1;
            return 0;
        } catch (Exception e) {
			return 1;
		}
	}
}

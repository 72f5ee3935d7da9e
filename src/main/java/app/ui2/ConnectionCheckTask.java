/*
 * Loads notifications through NotificationLoader on a background thread. Back on the UI thread it
 * reports the outcome with a long toast and refreshes the activity's list only when loading
 * succeeded.
 */
package app.ui2;

import android.os.AsyncTask;
import android.widget.Toast;

import app.dialogs.NotificationLoader;
import app.sales.db.SalesFilter;

import com.lannotro.vendas.NotifActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.List;

public class ConnectionCheckTask extends AsyncTask<Void, Integer, Boolean> {
    public final NotifActivity activity;
    public List<SalesFilter> results;

    public ConnectionCheckTask(NotifActivity notifActivity) {
        this.activity = notifActivity;
    }

    @Override
    public Boolean doInBackground(Void[] params) {
        NotificationLoader loader = new NotificationLoader(this.activity, false);
        boolean success = loader.load();
        if (success) {
            // Items are kept only when load() returns true; on failure results keeps whatever it
            // held before.
            this.results = loader.items;
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Failure shows the connection-problem message and skips refreshList.
        if (!success.booleanValue()) {
            Toast.makeText(this.activity, this.activity.getString(R.string.problemas_na_conexao_de_internet), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this.activity, VMApp.getResourceString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
        this.activity.refreshList();
    }
}

/*
 * Marks a notification's read value on the server in the background, sending a PUT to
 * notificacoes/{id}/lido with a JSON body holding "lido". When the response is not flagged as an
 * error, it stores the same value locally. It returns 2 without connectivity, 0 on success, and 1
 * on an error response or any exception.
 */
package app.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import app.listener.NetworkUtils;
import app.sales.db.DatabaseHelper;
import app.sms.ApiClient;

import com.lannotro.vendas.VMApp;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MarcarNotificacaoLidaTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Holds the application context weakly; it is captured when the task is constructed, not when
     * it runs.
     */
    public final WeakReference<Context> contextRef = new WeakReference<>(VMApp.instance.getApplicationContext());
    public final String notificacaoId;
    public final String lidoValor;

    public MarcarNotificacaoLidaTask(String notificacaoId, String lidoValor) {
        this.notificacaoId = notificacaoId;
        this.lidoValor = lidoValor;
    }

    @Override
    public Integer doInBackground(Void...args) {
        try {
            if (!NetworkUtils.isConnected()){
                return 2;
            }
            ApiClient cliente = new ApiClient();

            JSONObject payload = new JSONObject();
            payload.put("lido", lidoValor);

            String wallUrl = ApiClient.baseUriBuilder()
                    .appendPath("notificacoes")
                    .appendPath(notificacaoId)
                    .appendPath("lido")
                    .build().toString();

            JSONObject resultado = cliente.request(wallUrl, "PUT", payload.toString());
            boolean error = resultado.optBoolean("error", false);
            if (!error) {
                DatabaseHelper db = DatabaseHelper.getInstance(contextRef.get());
                db.updateNotifLido(notificacaoId, lidoValor);
                return 0;
            }
        } catch (Exception e) {}
        return 1;
    }

}

/*
 * Sync job that deletes an order on the server and then removes it locally. It loads the order
 * whose local id is held in tries and sends a delete request identified by the order's web id plus
 * the session's agent group and agent. A failed response leaves its message on the job row. A
 * q_time marks the order delete-pending. Once both q_time and r_time are positive, one transaction
 * records the times, marks the order DC and deletes it through deleteOrder. Job and order
 * observers are notified afterwards.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.sms.ApiClient;
import app.sms.ProviderUris;
import app.jobs.SyncContext;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import com.lannotro.vendas.VMApp;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeleteJob extends SyncJob {
    public OrderDeleteJob(SyncContext context) {
        this.context = context;
        this.jobType = "DEL_PEDIDO";
        this.maxTries = 30;
    }

    @Override
    public void reset() {
        // pass
    }

    @Override
    public void execute() throws IOException, JSONException {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // tries is used as the local order id; a missing order ends the job quietly.
        Order2 saved = db.get_Pedido(this.tries);
        if (saved == null) {
            return;
        }

        // Unlike the cancel request, this URL also names the agent group and agent taken from the
        // current session document.
        String urlStr = context
                .syncWorker
                .jobsUriBuilder()
                .appendPath(jobType.toLowerCase())
                .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                .appendQueryParameter("idpedido", String.valueOf(saved.webOrderId))
                .appendQueryParameter("idag", String.valueOf(context.syncWorker.session.getDocument().agentGroupId))
                .appendQueryParameter("idat", String.valueOf(context.syncWorker.session.getDocument().agentId))
                .build().toString();

        JSONObject jobj = null;
        // The body is FileConstants.EMPTY; the order is identified only by query parameters.
        jobj = context.api.request(urlStr, ApiClient.deleteMethod, FileConstants.EMPTY);
        SQLiteDatabase dbw = db.getWritableDatabase();

        // Errors update only msg_status on the job row, truncated to 255 characters, then notify
        // job observers.
        boolean hasError = !AppUtils2.isSuccess(jobj);
        if (hasError) {
            ContentValues cv = new ContentValues();
            cv.put("msg_status", AppUtils.truncate(AppUtils2.optStringOrEmpty(jobj), 255));
            dbw.update("jobs", cv, "_id= ?",
                    new String[]{String.valueOf(this.jobId)});

            ProviderUris.notifyJobChanged(jobId);
            return;
        }

        jobj.toString();

        queueTime = AppUtils2.optLong(jobj, "q_time");
        responseTime = AppUtils2.optLong(jobj, "r_time");
        // A positive q_time marks the order DP (delete pending); the local delete waits until
        // r_time is also positive.
        if (queueTime > 0L) {
            dbw.update("pedidos",
                    AppHelpers.newValues("transmitido_web", "DP"),
                    "idpedido= ?",
                    new String[]{String.valueOf(this.tries)});
        }
        if (queueTime > 0L && responseTime > 0L) {
            // deleteOrder runs inside the same transaction as the DC status and job times, so if
            // the delete throws, the status and times roll back with it.
            dbw.beginTransaction();
            try {
                ContentValues cv2 = new ContentValues();
                cv2.put("q_time", queueTime);
                cv2.put("r_time", responseTime);
                cv2.put("chequed", 0);
                dbw.update("jobs", cv2, "_id= ?",
                        new String[]{String.valueOf(this.jobId)});

                ContentValues cv3 = new ContentValues();
                cv3.put("transmitido_web", "DC");
                dbw.update("pedidos", cv3, "idpedido= ?",
                        new String[]{String.valueOf(this.tries)});

                db.deleteOrder(dbw, this.tries);
                dbw.setTransactionSuccessful();
            } finally {
                dbw.endTransaction();
            }
            // Notifications fire only after the transaction closes, so listeners see the final
            // rows.
            ProviderUris.notifyJobChanged(jobId);
            ProviderUris.notifyPedidoChanged(tries);
            ProviderUris.notifyPedidoEmpresaChanged(tries);
        }
        return;
    }
}

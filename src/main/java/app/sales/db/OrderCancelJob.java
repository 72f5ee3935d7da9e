/*
 * Sync job that cancels an order on the server and then locally. It loads the local order whose id
 * is held in tries and sends a cancel request carrying the remote job id, the last sync time and
 * the order's server id. On failure the response message goes to the job row. A q_time marks the
 * order cancel-pending. Only when both q_time and r_time come back does one transaction store the
 * times, mark the order cancelled and run the local cancel, after which job and order observers
 * are notified.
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

public class OrderCancelJob extends SyncJob {
    public OrderCancelJob(SyncContext context) {
        this.context = context;
        this.jobType = "CANC_PEDIDO";
        this.maxTries = 40;
    }

    @Override
    public void reset() {
        // pass
    }

    @Override
    public void execute() throws IOException, JSONException {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // tries carries the local order id (idpedido); if that order no longer exists the job
        // returns without contacting the server.
        Order2 saved = db.get_Pedido(this.tries);
        if (saved == null) {
            return;
        }
        // The job path is the lower-cased job type; the order is identified to the server by its
        // web id, not the local one.
        String urlStr = context
                .syncWorker
                .jobsUriBuilder()
                .appendPath(jobType.toLowerCase())
                .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                .appendQueryParameter("idpedido", String.valueOf(saved.webOrderId))
                .build().toString();

        JSONObject jobj = null;
        jobj = context.api.request(urlStr, ApiClient.cancelMethod, FileConstants.EMPTY);

        SQLiteDatabase dbw = db.getWritableDatabase();

        // On failure only the job row records the message, cut to 255 characters; the order row
        // and its status are left as they were.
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
        // A q_time alone marks the order CP (cancel pending); the local cancel waits until r_time
        // is also positive.
        if (queueTime > 0L) {
            dbw.update("pedidos",
                    AppHelpers.newValues("transmitido_web", "CP"),
                    "idpedido= ?",
                    new String[]{String.valueOf(this.tries)});
        }
        if (queueTime > 0L && responseTime > 0L) {
            // One transaction ties together the job times, the CC status and cancelPedido, so if
            // any of them throws, none of the changes are kept.
            dbw.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("q_time", queueTime);
                cv.put("r_time", responseTime);
                cv.put("chequed", 0);
                dbw.update("jobs", cv, "_id= ?",
                        new String[]{String.valueOf(this.jobId)});
                ContentValues cv2 = new ContentValues();
                cv2.put("transmitido_web", "CC");
                dbw.update("pedidos",
                        cv2, "idpedido= ?",
                        new String[]{String.valueOf(this.tries)});
                db.cancelPedido(dbw, this.tries);
                dbw.setTransactionSuccessful();
            } finally {
                dbw.endTransaction();
            }

            // Notifications fire after endTransaction, so observers read committed rows.
            ProviderUris.notifyJobChanged(jobId);
            ProviderUris.notifyPedidoChanged(tries);
            ProviderUris.notifyPedidoEmpresaChanged(tries);
        }
        return;
    }
}

/*
 * Sends a locally saved order to the server as a CAD_PEDIDO job and later polls its status.
 * execute skips missing or cancelled orders. It stops with a message when a product is unknown or
 * has no web id, or when the seller is missing or lacks commission. Otherwise it posts the order
 * JSON and, when a q_time comes back, records it with status TP. reset asks the status endpoint,
 * passes the returned order to markPedidoTransmitted and sends a local UPDATE_JOB broadcast. Both
 * paths set the progress flag on the order and job rows and clear it in finally.
 */
package app.sales.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sms.ApiClient;
import app.sms.ProviderUris;
import app.jobs.SyncContext;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPushJob extends SyncJob {
    public OrderPushJob(SyncContext context) {
        this.context = context;
        this.jobType = "CAD_PEDIDO";
        this.maxTries = 20;
    }

    // Queries the job status on the server and applies the returned order data
    @Override
    public void reset() {
        // The progress flag is set before the network call and cleared in finally, so it clears
        // even on an early return or an exception.
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        SQLiteDatabase dbw = db.getWritableDatabase();

        try {
            setProgress(dbw, true);


            // The status endpoint is the job-type path plus a status segment, keyed by remote job
            // id and last sync time.
            String urlStr = context
                    .syncWorker.jobsUriBuilder()
                    .appendPath(jobType.toLowerCase())
                    .appendPath("status")
                    .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                    .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                    .build().toString();

            JSONObject jobj = context.api.getJson(urlStr);
            boolean hasError = !AppUtils2.isSuccess(jobj);

            // A failed status query records nothing; the order keeps its state and only the
            // progress flag is cleared.
            if (hasError) {
                return;
            }
            jobj.toString();

            // The response's nested object is passed, together with this job, to
            // markPedidoTransmitted.
            JSONObject order = AppUtils2.optNestedObject(jobj);
            db.markPedidoTransmitted(this, order);

            // In-process listeners receive the job _id and the order id (from tries) to refresh
            // their views.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VMApp.instance.getApplicationContext());
            Intent intent = new Intent("UPDATE_JOB");
            // add data
            intent.putExtra("_id", this.jobId);
            intent.putExtra("idpedido", this.tries);
            broadcastManager.sendBroadcast(intent);

        } finally {
            setProgress(dbw, false);
        }
    }

    @Override
    public void execute() throws IOException, JSONException {
        // The URL is built before any checks and carries the session's agent group and agent ids.
        String urlStr = context.syncWorker.jobsUriBuilder().appendPath(jobType.toLowerCase())
                .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                .appendQueryParameter("idag", String.valueOf(context.syncWorker.session.getDocument().agentGroupId))
                .appendQueryParameter("idat", String.valueOf(context.syncWorker.session.getDocument().agentId))
                .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                .build().toString();


        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        SQLiteDatabase dbw = db.getWritableDatabase();

        // tries holds the local order id; a missing or cancelled order returns without sending.
        Order2 saved = db.get_Pedido(this.tries);
        if (saved == null) {
            return;
        }
        // if the canceled flag is set just return
        if (saved.isCanceled()) {
            return;
        }
        // Each item's product must exist locally and have a nonzero web id; the first item that
        // fails stops the job with its message.
        List<OrderItem3> items = db.loadOrderItems(saved.orderId);
        for (OrderItem3 item : items) {
            Product p = db.getProduct(item.materialId);
            if (p == null) {
                String msg = "O pedido possui produtos n\u00e3o cadastrados. Verifique o pedido.";
                markError(dbw, msg);
                return;
            }
            if (p.webId == 0L) {
                String msg = "O pedido possui produtos n\u00e3o integrados. Fa\u00e7a uma sincroniza\u00e7\u00e3o.";
                markError(dbw, msg);
                return;
            }
        }
        // A seller is required; its absence is reported through markError on both the order and
        // job rows.
        Seller seller = db.loadSellerById(saved.sellerId);
        if (seller == null) {
            String msg = "N\u00e3o existe vendedor no pedido. Informe o vendedor no pedido.";
            markError(dbw, msg);
            return;
        }
        // A seller without commission blocks sending; the message names the seller by
        // displayLabel.
        if (!seller.hasCommission()) {
            String msg = String.format("O vendedor %s do pedido n\u00e3o possui integra\u00e7\u00e3o.", seller.displayLabel());
            markError(dbw, msg);
            return;
        }

        try {
            // Progress is flagged only after validation passes, so rejected orders never show as
            // in progress.
            setProgress(dbw, true);


            // The request body is the order's toWebJson form.
            String jstr = saved.toWebJson().toString();
            JSONObject jobj = context.api.request(urlStr, ApiClient.sendMethod, jstr);
            // The message is read before success is checked, so the same truncated text is stored
            // on failure and also saved again on success.
            String errmsg = AppUtils2.optStringOrEmpty(jobj);
            errmsg = AppUtils.truncate(errmsg, 255);
            boolean hasError = !AppUtils2.isSuccess(jobj);

            if (hasError) {
                markError(dbw, errmsg);
                return;
            }
            jobj.toString();

            queueTime = AppUtils2.optLong(jobj, "q_time");
            // Without a positive q_time a successful response leaves the job and order rows
            // unchanged apart from the progress flag.
            if (queueTime > 0L) {
                dbw.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("q_time", queueTime);
                    dbw.update("jobs", cv, "_id= ?", new String[]{String.valueOf(this.jobId)});

                    ContentValues cv3 = new ContentValues();
                    cv3.put("transmitido_web", "TP");
                    dbw.update("pedidos", cv3, "idpedido=?", new String[]{String.valueOf(this.tries)});

                    // Here markError stores the server's success message, possibly empty, on both
                    // rows; its notifications fire before the transaction commits.
                    markError(dbw, errmsg);
                    dbw.setTransactionSuccessful();
                } finally {
                    dbw.endTransaction();
                }

            }
        } finally {
            setProgress(dbw, false);
        }
        return;
    }

    /**
     * Writes the message to the order's msg_transmitido_web and the job's msg_status, then
     * notifies job, order and company-order observers; it is used for both error and success text.
     */
    public void markError(SQLiteDatabase dbw, String errmsg) {
        dbw.update("pedidos", AppHelpers.newValues("msg_transmitido_web", errmsg),
                "idpedido=?", new String[]{String.valueOf(this.tries)});
        dbw.update("jobs", AppHelpers.newValues("msg_status", errmsg),
                "_id= ?",
                new String[]{String.valueOf(this.jobId)});

        ProviderUris.notifyJobChanged(jobId);
        ProviderUris.notifyPedidoChanged(tries);
        ProviderUris.notifyPedidoEmpresaChanged(tries);
        return;
    }

    /**
     * Writes progresso as 1 or 0 to both the order and job rows and notifies observers; execute
     * and reset call it in pairs, true before the network work and false in finally.
     */
    public void setProgress(SQLiteDatabase dbw, boolean progress) {
        ContentValues cv = new ContentValues();
        cv.put("progresso", progress ? 1 : 0);
        dbw.update("pedidos", cv, "idpedido=?", new String[]{String.valueOf(this.tries)});

        ContentValues cv2 = new ContentValues();
        cv2.put("progresso", progress ? 1 : 0);
        dbw.update("jobs", cv2, "_id= ?", new String[]{String.valueOf(this.jobId)});

        ProviderUris.notifyJobChanged(jobId);
        ProviderUris.notifyPedidoChanged(tries);
        ProviderUris.notifyPedidoEmpresaChanged(tries);
    }
}

/*
 * Runs CAD_PRODUTO jobs for one local product, whose id is held in token; the action code is read
 * from errorMsg. CAD and UPD post the product's sync JSON through transmitCadastro; EXC posts only
 * its web id. Server responses are tracked by q_time and r_time. A q_time alone marks the product
 * TP. When both are positive, a transaction records the times on the job and either copies the
 * server's product fields back (status TC) or deletes the local product row. Messages and progress
 * go to both the product and job rows, and observers are notified by job id and product id.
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSyncJob extends SyncJob {
    public ProductSyncJob(SyncContext context) {
        this.context = context;
        this.jobType = "CAD_PRODUTO";
        this.maxTries = 10;
    }

    @Override
    public void reset() {
        // pass
    }

    @Override
    public void execute() throws IOException, JSONException {
        // errorMsg carries the action code here; a null value makes the string switch throw
        // NullPointerException, and any code other than CAD, EXC or UPD does nothing.
        String action = this.errorMsg;

        switch (action) {
            case "CAD":
                transmitCadastro();
                break;
            case "EXC":
                DatabaseHelper db = DatabaseHelper.getInstanceFromApp();

                // The action code is sent as a query parameter next to the remote job id and last
                // sync time.
                String urlStr = context
                        .syncWorker
                        .jobsUriBuilder()
                        .appendPath(jobType.toLowerCase())
                        .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                        .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                        .appendQueryParameter("action", String.valueOf(this.errorMsg))
                        .build().toString();

                // token carries the local product id as text; if no product is found nothing is
                // sent.
                Product product = db.getProduct(AppUtils.parseLongOrNull(this.token));
                if (product == null) {
                    return;
                }
                // The removal request body holds only the product's web id under idmaterial_web.
                JSONObject jobj = new JSONObject();
                jobj.put("idmaterial_web", product.webId);
                jobj = context.api.request(urlStr, ApiClient.sendMethod, jobj.toString());

                SQLiteDatabase dbw = db.getWritableDatabase();

                boolean hasError = !AppUtils2.isSuccess(jobj);
                // On failure only the job row gets the truncated message; break leaves the switch
                // with the product row untouched.
                if (hasError) {
                    ContentValues cv = new ContentValues();
                    cv.put("msg_status", AppUtils.truncate(AppUtils2.optStringOrEmpty(jobj), 255));
                    dbw.update("jobs", cv, "_id= ?",
                            new String[]{String.valueOf(this.jobId)});

                    ProviderUris.notifyJobChanged(jobId);
                    break;
                }

                jobj.toString();

                queueTime = AppUtils2.optLong(jobj, "q_time");
                responseTime = AppUtils2.optLong(jobj, "r_time");

                // A positive q_time marks the product TP while the server has not yet confirmed.
                if (queueTime > 0L) {
                    dbw.update("produtos", AppHelpers.newValues(
                            "transmitido_web", "TP"
                            ), "idmaterial=?", new String[]{this.token});
                }
                // With both times positive, the job times and the deletion of the local product
                // row commit together or not at all.
                if (queueTime > 0L && responseTime > 0L) {
                    dbw.beginTransaction();
                    try {

                        ContentValues cv2 = new ContentValues();
                        cv2.put("q_time", queueTime);
                        cv2.put("r_time", responseTime);
                        cv2.put("chequed", 0);
                        dbw.update("jobs", cv2, "_id= ?",
                                new String[]{String.valueOf(this.jobId)});
                        dbw.delete("produtos", "idmaterial= ?",
                                new String[]{this.token});
                        dbw.setTransactionSuccessful();
                    } finally {
                        dbw.endTransaction();
                    }

                    // Observers hear of the job and product only after the deletion commits.
                    ProviderUris.notifyJobChanged(jobId);
                    ProviderUris.notifyProdutoChanged(AppUtils.parseLongOrNull(this.token));
                }
                break;
            case "UPD":
                transmitCadastro();
                break;
        }
    }

    /**
     * Transmits the product for both CAD and UPD; the two differ only in the action query
     * parameter. The agent id comes from Customer.getInstance() rather than the session document.
     */
    public void transmitCadastro() throws IOException, JSONException {

        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        SQLiteDatabase dbw = db.getWritableDatabase();

        String urlStr = context
                .syncWorker
                .jobsUriBuilder()
                .appendPath(jobType.toLowerCase())
                .appendQueryParameter("sidjob", String.valueOf(this.remoteId))
                .appendQueryParameter("l_time", String.valueOf(this.lastTime))
                .appendQueryParameter("action", String.valueOf(this.errorMsg))
                .appendQueryParameter("idat", String.valueOf(Customer.getInstance().agentId))
                .build().toString();

        // A missing product returns before the progress flag is set, so no rows change and no one
        // is notified.
        Product product = db.getProduct(AppUtils.parseLongOrNull(this.token));
        if (product == null) {
            return;
        }

        try {
            // Progress is flagged on both the product and job rows and cleared in finally,
            // whatever the outcome.
            setProgress(dbw, true);

            String jstr = product.toSyncJson().toString();
            JSONObject jobj = context.api.request(urlStr, ApiClient.sendMethod, jstr);

            // The truncated message is read before success is checked; the same text is stored on
            // failure and again on a confirmed success.
            String errMsg = AppUtils.truncate(AppUtils2.optStringOrEmpty(jobj), 255);
            boolean hasError = !AppUtils2.isSuccess(jobj);
            if (hasError) {
                markMessage(dbw, errMsg);
                return;
            }

            jobj.toString();

            queueTime = AppUtils2.optLong(jobj, "q_time");
            responseTime = AppUtils2.optLong(jobj, "r_time");

            // The server's idmaterial from the nested object is kept in label, and later in
            // EXTRA_WEB and idmaterial_web.
            JSONObject aux = AppUtils2.optNestedObject(jobj);
            String materialId = AppUtils2.optString(aux, "idmaterial");
            this.label = materialId;

            // This TP update matches the row by product.id, while the other updates use token.
            if (queueTime > 0L) {
                ContentValues cv2 = new ContentValues();
                cv2.put("transmitido_web", "TP");
                dbw.update("produtos", cv2, "idmaterial=?", new String[]{String.valueOf(product.id)});
            }
            // With both times positive, one transaction stores the times and the server's id on
            // the job, then copies reference, description, sale price, revision and web id into
            // the product row with status TC.
            if (queueTime > 0L && responseTime > 0L) {
                dbw.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("q_time", queueTime);
                    cv.put("r_time", responseTime);
                    cv.put("chequed", 0);
                    cv.put("EXTRA_WEB", materialId);
                    dbw.update("jobs", cv, "_id= ?",
                            new String[]{String.valueOf(this.jobId)});

                    ContentValues cv2 = new ContentValues();
                    cv2.put("referencia", AppUtils2.optString(aux, "sidmaterial"));
                    cv2.put("ds_mat", AppUtils2.optString(aux, "ds_mat"));
                    cv2.put("preco_venda", AppUtils2.optDouble(aux, "preco_venda"));

                    cv2.put("_rev_web", AppUtils2.optString(aux, "_rev"));
                    cv2.put("idmaterial_web", materialId);
                    cv2.put("transmitido_web", "TC");
                    cv2.put("msg_transmitido_web", errMsg);

                    dbw.update("produtos", cv2, "idmaterial= ?",
                            new String[]{this.token});

                    // markMessage runs inside the transaction, so its notifications fire before
                    // the commit.
                    markMessage(dbw, errMsg);
                    dbw.setTransactionSuccessful();
                } finally {
                    dbw.endTransaction();
                }
            }
        } finally {
            setProgress(dbw, false);
        }

        // Reached only on success; the failure path returns inside try and relies on markMessage's
        // notifications.
        ProviderUris.notifyJobChanged(jobId);
        ProviderUris.notifyProdutoChanged(AppUtils.parseLongOrNull(this.token));
    }

    /**
     * Writes the message to the product's msg_transmitido_web and the job's msg_status, then
     * notifies job and product observers.
     */
    public void markMessage(SQLiteDatabase dbw, String errMsg) {
        dbw.update("produtos", AppHelpers.newValues("msg_transmitido_web", errMsg), "idmaterial=?", new String[] {this.token});
        dbw.update("jobs", AppHelpers.newValues("msg_status", errMsg),
                "_id= ?",
                new String[] { String.valueOf(this.jobId) });
        ProviderUris.notifyJobChanged(jobId);
        ProviderUris.notifyProdutoChanged(AppUtils.parseLongOrNull(this.token));
    }

    /**
     * Writes progresso as 1 or 0 to both the product row (matched by token) and the job row, then
     * notifies job and product observers.
     */
    public void setProgress(SQLiteDatabase dbw, boolean progress) {
        ContentValues cv = new ContentValues();
        cv.put("progresso", progress ? 1 : 0);
        dbw.update("produtos", cv, "idmaterial=?", new String[]{ this.token });

        ContentValues cv2 = new ContentValues();
        cv2.put("progresso", progress ? 1 : 0);
        dbw.update("jobs", cv2, "_id= ?",
                new String[]{ String.valueOf(this.jobId) });

        ProviderUris.notifyJobChanged(jobId);
        ProviderUris.notifyProdutoChanged(AppUtils.parseLongOrNull(this.token));
    }
}

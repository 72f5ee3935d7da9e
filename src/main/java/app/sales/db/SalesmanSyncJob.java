/*
 * Synchronizes one local salesman record with the server as a queued job. execute loads the
 * salesman by the id held in total, then posts JSON to the job endpoint, built from the job type,
 * remote job id, last time and action. On a failed reply the message is stored on the job row. On
 * success the salesman is marked in progress when a queue time comes back. When both queue and
 * response times arrive, the job and salesman rows are updated in one transaction and observers
 * are notified.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.jobs.SyncContext;
import app.sms.ApiClient;
import app.sms.ProviderUris;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.LengthLimitedJson;

import com.lannotro.vendas.VMApp;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanSyncJob extends SyncJob {

    /**
     * Sets the job type CAD_VENDEDOR, whose lowercase form becomes the URL path segment, and sets
     * maxTries to 10.
     */
    public SalesmanSyncJob(SyncContext context) {
        this.context = context;
        this.jobType = "CAD_VENDEDOR";
        this.maxTries = 10L;
    }

    /**
     * Keeps no per-run state that needs clearing.
     */
    @Override
    public void reset() {
    }

    @Override
    public void execute() throws IOException, JSONException {
        // the job's action decides whether the salesman is registered, blocked or deleted on the server
        switch (this.errorMsg) {
            // Registration sends the full salesman profile and then stores the server's copy of
            // the record.
            case "CAD_VEND": {
                Seller vnd;
                DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
                // For every action, the job's total field carries the local salesman id.
                long vendedorId = this.total;

                // The query parameters identify the job to the server: its remote id, the last
                // sync time and the action string.
                String url = context.syncWorker.jobsUriBuilder().appendPath(jobType.toLowerCase()).appendQueryParameter("sidjob", String.valueOf(remoteId))
                        .appendQueryParameter("l_time", String.valueOf(lastTime))
                        .appendQueryParameter("action", String.valueOf(errorMsg))
                        .build().toString();

                vnd = helper.loadSellerById(vendedorId);
                // If the salesman no longer exists locally, the job ends silently: no request is
                // sent and no status is written.
                if (vnd == null) return;

                // Maximum lengths are set for four keys: 100 for referencia, and 255 for the two
                // names and email. The other keys get no limit.
                LengthLimitedJson vendJson = new LengthLimitedJson();
                HashMap<String, Integer> maxLengths = new HashMap<>();
                maxLengths.put("referencia", 100);
                maxLengths.put("nome", 255);
                maxLengths.put("nome_fantasia", 255);
                maxLengths.put("email", 255);
                vendJson.maxLengths = maxLengths;

                try {
                    DatabaseHelper dbHelper2 = DatabaseHelper.getInstance(VMApp.instance);
                    // A salesman without a sync code gets a new random UUID. It is saved locally
                    // before sending, so later jobs send the same code.
                    if (vnd.zone.equals("")) {
                        vnd.zone = AppUtils.randomUuid();
                        dbHelper2.updateCodSinc("vendedores", "idvendedor", vnd.id, vnd.zone);
                    }

                    // Each wire key takes its value from a Seller member with a different name:
                    // for example, email comes from code, id from commission and cod_sinc from
                    // zone. Changing a pair changes what the server receives.
                    vendJson.put("referencia", vnd.title);
                    vendJson.put("nome", vnd.lastName);
                    vendJson.put("nome_fantasia", vnd.firstName);
                    vendJson.put("email", vnd.code);
                    vendJson.put("nro_licenca", vnd.note);
                    vendJson.put("tipo", vnd.role);
                    vendJson.put("tipo_lic", vnd.gender);
                    vendJson.put("ativo", vnd.activeFlag);
                    vendJson.put("id", vnd.commission);
                    vendJson.put("_rev", vnd.region);
                    vendJson.put("cod_sinc", vnd.zone);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                String jsonValue = vendJson.toString();
                JSONObject result;

                // An IOException or JSONException from the post leaves execute, and no status is
                // written here.
                result = context.api.post(url, ApiClient.defaultHeaders, jsonValue);

                SQLiteDatabase db = helper.getWritableDatabase();

                // On failure, the reply message is cut to 255 characters and stored on the local
                // job row, and observers are told. Nothing else changes.
                if (!AppUtils2.isSuccess(result)) {
                    ContentValues vals = new ContentValues();
                    String message = AppUtils2.optStringOrEmpty(result);
                    message = AppUtils.truncate(message, 255);
                    vals.put("msg_status", message);
                    db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});
                    ProviderUris.notifyJobChanged(jobId);

                    return;
                }

                String jsonString = result.toString();

                // q_time and r_time are read from the top level of the reply, while the server id
                // is read from its nested data object.
                queueTime = AppUtils2.optLong(result, "q_time");
                responseTime = AppUtils2.optLong(result, "r_time");

                JSONObject data = AppUtils2.optNestedObject(result);
                // sent holds the server's id for this salesman. It is written both to the job row
                // and to the salesman's id column.
                sent = AppUtils2.optLong(data, "id");

                // A queue time alone marks the salesman TP. TC is written only once a response
                // time also arrives.
                if (queueTime > 0) {
                    ContentValues dataSource = AppHelpers.newValues("transmitido_web", "TP");
                    db.update("vendedores", dataSource, "idvendedor=?", new String[]{String.valueOf(vendedorId)});
                }

                if (queueTime > 0 && responseTime > 0) {
                    // The job and salesman updates share one transaction, so the job row cannot
                    // show q_time and r_time unless the salesman row also takes the server's data.
                    db.beginTransaction();
                    try {
                        ContentValues vals = new ContentValues();
                        vals.put("q_time", queueTime);
                        vals.put("r_time", responseTime);
                        // Clears chequed on the job row and keeps the server id there as
                        // idvendedor_cad_web.
                        vals.put("chequed", 0);
                        vals.put("idvendedor_cad_web", sent);
                        db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});

                        vals = new ContentValues();
                        // The salesman row is overwritten with the server's copy: names, phones,
                        // ids, uid, token and revision.
                        vals.put("referencia", AppUtils2.optString(data, "sidusuario"));
                        vals.put("nome", AppUtils2.optString(data, "nome"));
                        vals.put("nome_fantasia", AppUtils2.optString(data, "nome_fantasia"));
                        vals.put("fone", AppUtils2.optString(data, "fone"));
                        vals.put("fone2", AppUtils2.optString(data, "fone2"));
                        vals.put("id", sent);
                        vals.put("transmitido_web", "TC");
                        vals.put("uid", AppUtils2.optString(data, "uid"));
                        vals.put("token", AppUtils2.optString(data, "token"));
                        vals.put("_rev_web", AppUtils2.optString(data, "_rev"));
                        vals.put("idag", AppUtils2.optInt(data, "idag"));
                        vals.put("idacesso", AppUtils2.optInt(data, "idacesso"));
                        vals.put("idcarteira", AppUtils2.optInt(data, "idcarteira"));
                        db.update("vendedores", vals, "idvendedor= ?", new String[]{String.valueOf(vendedorId)});
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    // Notifications go out only after the transaction ends, so observers read the
                    // committed rows.
                    ProviderUris.notifyJobChanged(jobId);
                    ProviderUris.notifyVendedorChanged(vendedorId);
                }
            }
            break;
            // Blocking sends only the server id and a bloqueio flag, then stores the flag the
            // server returns.
            case "BLO_VEND": {
                Seller vnd;
                DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
                long vendedorId = total;

                String url = context.syncWorker.jobsUriBuilder().appendPath(jobType.toLowerCase()).appendQueryParameter("sidjob", String.valueOf(remoteId))
                        .appendQueryParameter("l_time", String.valueOf(lastTime))
                        .appendQueryParameter("action", String.valueOf(errorMsg))
                        .build().toString();

                vnd = helper.loadSellerById(vendedorId);
                if (vnd == null) return;

                JSONObject vendJson = new JSONObject();
                vendJson.put("id", vnd.commission);
                // Sends N when the salesman is currently blocked and S otherwise.
                vendJson.put("bloqueio", vnd.isBlocked() ? "N" : "S");

                String jsonValue = vendJson.toString();
                JSONObject result;

                result = context.api.post(url, ApiClient.defaultHeaders, jsonValue);

                jsonValue = result.toString();

                SQLiteDatabase db = helper.getWritableDatabase();
                // The status steps match registration: the failure message on error, TP on a queue
                // time, then the transaction once both times arrive.
                if (!AppUtils2.isSuccess(result)) {
                    ContentValues vals = new ContentValues();
                    String message = AppUtils2.optStringOrEmpty(result);
                    message = AppUtils.truncate(message, 255);
                    vals.put("msg_status", message);
                    db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});
                    ProviderUris.notifyJobChanged(jobId);
                    return;
                }

                queueTime = AppUtils2.optLong(result, "q_time");
                responseTime = AppUtils2.optLong(result, "r_time");

                JSONObject data = AppUtils2.optNestedObject(result);

                if (queueTime > 0) {
                    ContentValues dataSource = AppHelpers.newValues("transmitido_web", "TP");
                    db.update("vendedores", dataSource, "idvendedor=?", new String[]{String.valueOf(vendedorId)});
                }

                if (queueTime > 0 && responseTime > 0) {
                    db.beginTransaction();
                    try {
                        ContentValues vals = new ContentValues();
                        vals.put("q_time", queueTime);
                        vals.put("r_time", responseTime);
                        vals.put("chequed", 0);
                        db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});

                        vals = new ContentValues();
                        // The local block flag takes the value from the server's reply, not the
                        // value that was sent.
                        vals.put("bloqueio", AppUtils2.optString(data, "bloqueio"));
                        vals.put("transmitido_web", "TC");
                        db.update("vendedores", vals, "idvendedor= ?", new String[]{String.valueOf(vendedorId)});
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    ProviderUris.notifyJobChanged(jobId);
                    ProviderUris.notifyVendedorChanged(vendedorId);
                }
            }
            break;
            // Deletion sends the server id. Once both times arrive, the local salesman row is
            // removed in the same transaction as the job update.
            case "EXC_VEND": {
                Seller vnd;
                DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
                long vendedorId = total;

                String url = context.syncWorker.jobsUriBuilder().appendPath(jobType.toLowerCase()).appendQueryParameter("sidjob", String.valueOf(remoteId))
                        .appendQueryParameter("l_time", String.valueOf(lastTime))
                        .appendQueryParameter("action", String.valueOf(errorMsg))
                        .build().toString();

                vnd = helper.loadSellerById(vendedorId);
                if (vnd == null) return;

                JSONObject vendJson = new JSONObject();

                vendJson.put("id", vnd.commission);

                String jsonValue = vendJson.toString();
                JSONObject result;

                result = context.api.post(url, ApiClient.defaultHeaders, jsonValue);

                SQLiteDatabase db = helper.getWritableDatabase();

                if (!AppUtils2.isSuccess(result)) {
                    ContentValues vals = new ContentValues();
                    String message = AppUtils2.optStringOrEmpty(result);
                    message = AppUtils.truncate(message, 255);
                    vals.put("msg_status", message);
                    db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});
                    ProviderUris.notifyJobChanged(jobId);

                    return;
                }

                result.toString();

                queueTime = AppUtils2.optLong(result, "q_time");
                responseTime = AppUtils2.optLong(result, "r_time");

                // Until the response time arrives the row is kept and only marked TP, so the
                // salesman stays visible locally.
                if (queueTime > 0) {
                    ContentValues dataSource = AppHelpers.newValues("transmitido_web", "TP");
                    db.update("vendedores", dataSource, "idvendedor=?", new String[]{String.valueOf(vendedorId)});
                }

                if (queueTime > 0 && responseTime > 0) {
                    db.beginTransaction();
                    try {
                        ContentValues vals = new ContentValues();
                        vals.put("q_time", queueTime);
                        vals.put("r_time", responseTime);
                        vals.put("chequed", 0);
                        db.update("jobs", vals, "_id= ?", new String[]{String.valueOf(jobId)});

                        // The local row is removed here, so observers notified for this id no
                        // longer find it.
                        db.delete("vendedores", "idvendedor= ?", new String[]{String.valueOf(vendedorId)});
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    ProviderUris.notifyJobChanged(jobId);
                    ProviderUris.notifyVendedorChanged(vendedorId);
                }
            }
            break;
        }
    }
}

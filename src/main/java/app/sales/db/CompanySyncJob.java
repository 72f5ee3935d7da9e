/*
 * Pushes one local company record to the server as a "CAD_EMPRESA" sync job, allowing up to 10
 * tries. execute builds the job URL, posts the company's sync JSON and handles the reply. On
 * failure it stores the reply text on the job row. On success it marks the company as queued, then
 * links it to its web id. After each outcome it notifies listeners of the job, and of the company
 * once the link commits.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.VMApp;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.sms.ApiClient;
import app.sms.ProviderUris;
import app.jobs.SyncContext;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

public class CompanySyncJob extends SyncJob {
    /**
     * Sets the shared sync context, the job type used in the URL path, and the retry limit.
     */
    public CompanySyncJob(SyncContext syncCtx) {
        super();
        this.context = syncCtx;
        jobType = "CAD_EMPRESA";
        maxTries = 10;
    }

    /**
     * Keeps no per-run state, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }


    @Override
    public void execute() throws IOException, JSONException {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        // The lowercased type gives the path segment "cad_empresa". sidjob carries remoteId and
        // l_time carries lastTime, as set by SyncJob.prepare.
        String url = context.syncWorker.jobsUriBuilder().appendPath(this.jobType.toLowerCase())
                .appendQueryParameter("sidjob", String.valueOf(remoteId))
                .appendQueryParameter("l_time", String.valueOf(lastTime))
                .build().toString();


        // If the company row is gone, the job returns without sending and without touching the
        // jobs table.
        Company2 company = dbHelper.getEmpresa(recordId);
        if (company == null) {
            return;
        }
        String post = company.toSyncJson().toString();
        JSONObject jsonResponse = context.api.request(url, ApiClient.sendMethod, post);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // On a failed reply, the reply text, cut to 255 characters, goes to jobs.msg_status and
        // the company row is left as it was.
        if (!AppUtils2.isSuccess(jsonResponse)) {
            ContentValues values = new ContentValues();
            values.put("msg_status", AppUtils.truncate(AppUtils2.optStringOrEmpty(jsonResponse), 255));
            db.update("jobs", values, "_id= ?", new String[]{String.valueOf(jobId)});

            ProviderUris.notifyJobChanged(jobId);
            return;
        }
        jsonResponse.toString();

        this.queueTime = AppUtils2.optLong(jsonResponse, "q_time");
        this.responseTime = AppUtils2.optLong(jsonResponse, "r_time");

        JSONObject nestedObject = AppUtils2.optNestedObject(jsonResponse);
        this.parentId = AppUtils2.optLong(nestedObject, "idempresa");

        // Runs outside the transaction below. A reply with q_time but no r_time leaves the company
        // at "TP".
        if (queueTime > 0) {
            db.update("empresas", AppHelpers.newValues("transmitido_web", "TP"), "idempresa= ?", new String[]{String.valueOf(recordId)});
        }

        // Both updates commit together or not at all, so the job's times and the company's web
        // link stay consistent.
        if (queueTime > 0 && responseTime > 0) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("q_time", queueTime);
                values.put("r_time", responseTime);
                values.put("chequed", 0);
                values.put("idempresa_web", this.parentId);
                db.update("jobs", values, "_id= ?", new String[]{String.valueOf(jobId)});


                values = new ContentValues();
                values.put("referencia", AppUtils2.optString(nestedObject, "sidempresa"));
                values.put("idempresa_web", this.parentId);
                values.put("transmitido_web", "TC");
                db.update("empresas", values, "idempresa= ?", new String[]{String.valueOf(recordId)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifications follow endTransaction, so observers re-read committed rows.
            ProviderUris.notifyJobChanged(jobId);
            ProviderUris.notifyEmpresaChanged(recordId);

        }
    }

}

/*
 * Static access to the jobs table and to the sync service. findJob reads one job by _id through
 * readJob, queryIdsWhere lists ids that match a simple condition, and deleteJob removes a row and
 * notifies observers. transmitJob and transmitJobs check the current seller and then ask
 * SiteSyncJobsService to publish the given job ids.
 */
package app.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.sync.SiteSyncJobsService;

import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.sms.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobRepository {

    /**
     * Deletes the job row with that _id and announces the change. An id of 0 does nothing: there
     * is no database call and no notification.
     */
    public static void deleteJob(long jobId) {
        if (jobId != 0) {
            DatabaseHelper.getInstanceFromApp().getWritableDatabase().delete("jobs", "_id = ?", new String[]{String.valueOf(jobId)});
            ProviderUris.notifyJobChanged(jobId);
        }
    }

    /**
     * Returns the job with that _id, or null when no row matches. If several rows matched, the
     * last one read would be returned.
     */
    public static SyncJob findJob(long jobId) {
        SQLiteDatabase db = DatabaseHelper.getInstanceFromApp().getReadableDatabase();
        SyncJob job = null;
        Cursor c = db.query("jobs", new String[]{"_id", "idag", "idusuario", "idvendedor", "sidjob", "idjobsession", "idsessao", "typ", "l_time", "q_time", "r_time", "l_time_done", "r_time_done", "p1", "p2", "idpedido", "idpedido_web", "idempresa", "idvendedor_cad", "idempresa_web", "idvendedor_cad_web", "action", "msg_status", "progresso", "EXTRA", "EXTRA_WEB", "chequed"}, "_id=?", new String[]{String.valueOf(jobId)}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    job = readJob(c);
                } while (c.moveToNext());
            }
            c.close();
        }
        return job;
    }

    /**
     * Copies the cursor's current row into a new SyncJob by column name, so the cursor must be on
     * a row and include every column read here. Several fields take columns with other names, for
     * example tries from idpedido and token from EXTRA.
     */
    public static SyncJob readJob(Cursor c) {
        SyncJob item = new SyncJob();
        // _id is read as an int and then widened to long.
        item.jobId = (long) c.getInt(c.getColumnIndex("_id"));
        item.companyId = c.getInt(c.getColumnIndex("idusuario"));
        item.sellerId = c.getInt(c.getColumnIndex("idvendedor"));
        item.remoteId = c.getString(c.getColumnIndex("sidjob"));
        item.endStamp = c.getInt(c.getColumnIndex("idsessao"));
        item.jobType = c.getString(c.getColumnIndex("typ"));
        item.lastTime = c.getLong(c.getColumnIndex("l_time"));
        item.queueTime = c.getLong(c.getColumnIndex("q_time"));
        item.responseTime = c.getLong(c.getColumnIndex("r_time"));
        item.nextRun = c.getLong(c.getColumnIndex("l_time_done"));
        item.deadline = c.getLong(c.getColumnIndex("r_time_done"));
        item.maxTries = c.getInt(c.getColumnIndex("p1"));
        item.delay = c.getInt(c.getColumnIndex("p2"));
        item.tries = c.getInt(c.getColumnIndex("idpedido"));
        item.lastCode = c.getInt(c.getColumnIndex("idpedido_web"));
        item.recordId = c.getInt(c.getColumnIndex("idempresa"));
        item.parentId = c.getInt(c.getColumnIndex("idempresa_web"));
        item.total = c.getInt(c.getColumnIndex("idvendedor_cad"));
        item.sent = c.getInt(c.getColumnIndex("idvendedor_cad_web"));
        item.errorMsg = c.getString(c.getColumnIndex("action"));
        item.payload = c.getString(c.getColumnIndex("msg_status"));
        item.attempts = c.getInt(c.getColumnIndex("progresso"));
        item.token = c.getString(c.getColumnIndex("EXTRA"));
        item.label = c.getString(c.getColumnIndex("EXTRA_WEB"));
        item.state = c.getInt(c.getColumnIndex("chequed"));
        return item;
    }

    /**
     * Returns the ids of jobs where condicao equals 0 and propertyName equals value, ordered by
     * p1. For condicao r_time, propertyName idpedido and value 42, the clause is r_time = 0 and
     * idpedido=42. Both names go into the SQL text unquoted, so they must be column names.
     */
    public static List<Long> queryIdsWhere(String condicao, String propertyName, long value) {
        SQLiteDatabase db = DatabaseHelper.getInstanceFromApp().getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(condicao);
        stringBuilder.append(" = 0 and ");
        stringBuilder.append(propertyName);
        stringBuilder.append("=");
        stringBuilder.append(value);
        Cursor c = db.query("jobs", new String[]{"_id"}, stringBuilder.toString(), null, null, null, "p1", null);
        ArrayList<Long> items = new ArrayList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    items.add(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
                } while (c.moveToNext());
            }
            c.close();
        }
        return items;
    }

    public static void transmitJob(long jobId) {
        transmitJobs(Collections.singletonList(Long.valueOf(jobId)));
    }

    /**
     * Starts a publish run for the given job ids. If no seller profile is selected or the seller
     * is blocked, a long toast explains why and nothing is sent.
     */
    public static void transmitJobs(List<Long> ids) {
        Context appContext = VMApp.instance.getApplicationContext();
        Seller seller = Seller.loadCurrent();
        if (seller == null) {
            Toast.makeText(appContext, VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado), Toast.LENGTH_LONG).show();
        } else if (seller.isBlocked()) {
            Toast.makeText(appContext, VMApp.getFormattedString(R.string.vendedor_bloqueado, seller.displayLabel()), Toast.LENGTH_LONG).show();
        } else {
            Intent serviceIntent = new Intent(appContext, SiteSyncJobsService.class);
            serviceIntent.setAction("com.lannotro.services.action.publish");
            // The service receives the full list of publishable job types along with the ids.
            String[] tipos = new String[]{"CAD_EMPRESA", "CAD_VENDEDOR", "CAD_PEDIDO", "DEL_PEDIDO", "CANC_PEDIDO", "CAD_PRODUTO"};
            serviceIntent.putStringArrayListExtra("typ", new ArrayList(Arrays.asList(tipos)));
            // The ids are unboxed into a long array for the intent extra. An empty list still
            // starts the service with an empty array, and a null element fails when unboxed.
            long[] longs = new long[ids.size()];
            int i = 0;
            while (i < ids.size()) {
                longs[i] = ids.get(i);
                i++;
            }
            serviceIntent.putExtra("LIST_IDJOBS", longs);
            appContext.startService(serviceIntent);
        }
    }
}

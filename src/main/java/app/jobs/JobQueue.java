/*
 * Keeps a local SQLite table of synchronisation jobs and runs them. The enqueue methods add one
 * job row per record and job type, mark the related empresas or pedidos row with a transmitido_web
 * code, and return an existing job id instead of adding a duplicate. Each enqueue method first
 * returns early when the current Customer has no agent. processJobs reads pending rows through
 * loadJobs, optionally filtered by Intent extras, and runs those with no queue time, pausing four
 * seconds after each. saveJob is the single write path, and the SyncContext built in the
 * constructor is handed to every SyncJob created through prepare or create.
 */
package app.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lannotro.vendas.VMApp;

import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.Order2;
import app.sales.db.Profile;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.sales.ui.Callback;
import app.sms.ApiClient;
import app.util.DocumentRepository;

import java.util.ArrayList;
import java.util.List;

public class JobQueue {

    /**
     * Passes the application context rather than an Activity, together with no callback.
     */
    public static JobQueue createInstance() {
        return new JobQueue(VMApp.instance.getApplicationContext(), null);
    }


    /**
     * Handed to every SyncJob built by prepare or create in this class. It carries the API client,
     * the database helper and a reference back to this queue, with host left null.
     */
    public SyncContext helper;

    /**
     * Reads the current Seller, the Customer and that customer's Profile again on every call
     * instead of caching them. The setters and updateDocumentTime have empty bodies, so values
     * passed through them are not kept.
     */
    public DocumentRepository session = new DocumentRepository() {
        @Override
        public Seller getInvoice() {
            return Seller.loadCurrent();
        }

        @Override
        public void setInvoice(Seller seller) {
        }

        @Override
        public Profile getCustomer() {
            return Profile.findById(Customer.getInstance().profileRef);
        }

        @Override
        public void updateDocumentTime(Customer customer, long period) {
        }

        @Override
        public Customer getDocument() {
            return Customer.getInstance();
        }

        @Override
        public void setDocument(Customer customer) {
        }

    };

    public JobQueue(Context context, Callback callback) {
        helper = new SyncContext();
        helper.api = new ApiClient();
        helper.database = DatabaseHelper.getInstance(context);
        helper.host = null;
        helper.syncWorker = this;
    }

    /**
     * Any exception stops the loop, so the remaining jobs are not handled and the method returns
     * false. Otherwise it returns true, even when jobs were skipped.
     */
    public boolean processJobs(Intent intent) {
        try {
            List<SyncJob> jobs = loadJobs(intent);
            for (SyncJob j : jobs) {
                // For CAD_PEDIDO jobs the order id is held in tries, which is read from the
                // idpedido column. That id is used to require a company with a web id before an
                // attempt is made.
                if (j.jobType.equals("CAD_PEDIDO")) {

                    // Se o pedido não tem empresa vinculada, então NÃO realiza a tentaiva
                    if (!isEmpresaLinked(j.tries)) {
                        continue;
                    }
                }

                // Only jobs whose q_time is zero are executed. The four-second sleep spaces
                // successive requests, and an interrupt during it is caught and ignored.
                if (j.queueTime == 0L) {
                    j.execute();
                    try {
                        Thread.sleep(4000);
                    } catch (Exception ex) {
                    }
                }

                // This check runs after execute, so it sees whatever queue and response times the
                // job holds at that point. A job with a queue time but no response time is reset.
                if ((j.queueTime > 0L) && (j.responseTime == 0L))
                    j.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Uses two lookups: pedidos gives the order's idempresa, then empresas gives that company's
     * idempresa_web. Example: order 10 with idempresa 3, where company 3 has idempresa_web 0,
     * returns false. A missing row at either step leaves the id at zero and also returns false.
     */
    public final boolean isEmpresaLinked(long idpedido) {

        // Localiza o idempresa do pedido
        SQLiteDatabase dbReadable = helper.database.getReadableDatabase();
        long idempresa = 0L;
        Cursor c = dbReadable.query("pedidos", new String[]{"idempresa"}, "idpedido = ? ", new String[]{String.valueOf(idpedido)}, null, null,
                "idpedido", null);
        if (c != null) {
            // Only the first matching row is read.
            if (c.moveToFirst())
                idempresa = c.getLong(c.getColumnIndex("idempresa"));
            c.close();
        }

        if (idempresa == 0L)
            return false;

        // Verifica se o idempresa do pedido possui o indicador de idempresa web
        long idempresa_web = 0L;
        Cursor cc = dbReadable.query("empresas", new String[]{"idempresa_web"}, "idempresa = ? ", new String[]{String.valueOf(idempresa)}, null, null,
                "idempresa", null);
        if (cc != null) {
            if (cc.moveToFirst())
                idempresa_web = cc.getLong(cc.getColumnIndex("idempresa_web"));
            cc.close();
        }

        // A negative web id is treated the same as zero.
        if (idempresa_web <= 0L) {
            return false;
        }

        return true;
    }

    /**
     * Returns 0 when the customer has no agent. Otherwise it returns the CAD_EMPRESA job id for
     * this company, reusing the lowest existing _id when one exists. The agent check comes before
     * the id check, so without an agent even a non-positive id returns 0 instead of throwing.
     */
    public long enqueueEmpresa(SQLiteDatabase dbWritable, long idempresa) {

        // Sai quando a sincronização não está ativa
        if (!session.getDocument().hasAgent()) {
            return 0L;
        }

        if (idempresa <= 0L)
            throw new AssertionError("Job idempresa invalido.");
        long idjob = 0L;
        Cursor c = dbWritable.query("jobs", new String[]{"_id"}, "idempresa = ? and typ = ?", new String[]{String.valueOf(idempresa),
                        "CAD_EMPRESA"},
                null, null, "_id", null);
        if (c != null) {
            if (c.moveToFirst())
                idjob = c.getLong(c.getColumnIndex("_id"));
            c.close();
        }

        // Possui um job desse tipo para o registro?
        if (idjob > 0L)
            return idjob;


        // The company row is marked TP only when a new job is about to be created; an existing job
        // leaves the row untouched.
        ContentValues abc = new ContentValues();
        abc.put("transmitido_web", "TP");
        dbWritable.update("empresas", abc, "idempresa=?", new String[]{String.valueOf(idempresa)});

        // saveJob sets jobId only when it inserts a row. When it skips the write because userId is
        // zero, the value returned is whatever jobId holds after prepare.
        SyncJob job = SyncJob.prepare(helper, "CAD_EMPRESA");
        job.recordId = idempresa;
        saveJob(job, dbWritable);
        return job.jobId;
    }

    /**
     * Returns null when there is no agent or the company is not found locally. Otherwise it
     * returns a list that starts with a CAD_EMPRESA job id when the company is not linked to the
     * web, followed by the CAD_PEDIDO job id, existing or new. Example: an unlinked company and no
     * earlier order job give two ids, the second freshly inserted. A non-positive order, seller or
     * company id throws AssertionError.
     */
    public List<Long> enqueuePedido(SQLiteDatabase dbWritable, Order2 pedido) {

        // Sai quando a sincronização não está ativa
        if (!session.getDocument().hasAgent()) {
            return null;
        }

        if (pedido.orderId <= 0L)
            throw new AssertionError("Job idpedido invalido.");
        if (pedido.sellerId <= 0L)
            throw new AssertionError("Job idvendedor invalido.");
        if (pedido.companyId <= 0L)
            throw new AssertionError("Job idempresa invalido.");

        ArrayList<Long> retorno = new ArrayList<Long>();

        // Se a empresa do pedido não estiver integrada com a Web, então irá tentar sincronizar
        Company2 empresa = DatabaseHelper.getInstanceFromApp().getEmpresa(pedido.companyId);
        if (empresa == null)
            return null;

        if (!empresa.isLinkedToWeb()) {
            long idjobEmpresa = enqueueEmpresa(dbWritable, pedido.companyId);
            retorno.add(idjobEmpresa);
        }

        // An existing CAD_PEDIDO job for this order ends the method early, and the returned list
        // may still hold the company job id added above.
        long idjob = findJobByPedido(dbWritable, pedido.orderId, "CAD_PEDIDO");
        if (idjob > 0L) {
            retorno.add(idjob);
            return retorno;
        }

        SyncJob job = SyncJob.prepare(helper, "CAD_PEDIDO");
        // The fields follow the column mapping in saveJob: tries goes to idpedido, sellerId to
        // idvendedor and companyId to idusuario.
        job.tries = pedido.orderId;
        job.sellerId = pedido.sellerId;
        job.companyId = pedido.userId;

        // The Customer found by that id supplies agentGroupId, which is stored as userId in the
        // idag column. saveJob writes nothing when that value is zero.
        Customer customer = Customer.findById(job.companyId);
        job.userId = customer.agentGroupId;

        saveJob(job, dbWritable);


        retorno.add(job.jobId);
        return retorno;
    }

    /**
     * Follows the same order as the company enqueue: agent check, then a non-positive id throws,
     * then an existing CANC_PEDIDO job for the order is returned as is. Otherwise the order row is
     * marked CP and a new job is saved.
     */
    public long enqueueCancelPedido(SQLiteDatabase dbWritable, long tries) {

        // Sai quando a sincronização não está ativa
        if (!session.getDocument().hasAgent()) {
            return 0L;
        }

        if (tries <= 0L)
            throw new AssertionError("Job idpedido invalido.");
        long idjob = findJobByPedido(dbWritable, tries, "CANC_PEDIDO");
        if (idjob > 0L)
            return idjob;

        ContentValues abc = new ContentValues();
        abc.put("transmitido_web", "CP");
        dbWritable.update("pedidos", abc, "idpedido=?", new String[]{String.valueOf(tries)});

        SyncJob job = SyncJob.prepare(helper, "CANC_PEDIDO");
        job.tries = tries;
        saveJob(job, dbWritable);
        return job.jobId;
    }

    /**
     * Mirrors enqueueCancelPedido with type DEL_PEDIDO and mark DP. Cancel and delete jobs are
     * looked up by their own type, so both can exist for one order.
     */
    public long enqueueDeletePedido(SQLiteDatabase dbWritable, long tries) {

        // Sai quando a sincronização não está ativa
        if (!session.getDocument().hasAgent()) {
            return 0L;
        }

        if (tries <= 0L)
            throw new AssertionError("Job idpedido invalido.");
        long idjob = findJobByPedido(dbWritable, tries, "DEL_PEDIDO");
        if (idjob > 0L)
            return idjob;

        ContentValues abc = new ContentValues();
        abc.put("transmitido_web", "DP");
        dbWritable.update("pedidos", abc, "idpedido=?", new String[]{String.valueOf(tries)});

        SyncJob job = SyncJob.prepare(helper, "DEL_PEDIDO");
        job.tries = tries;
        saveJob(job, dbWritable);
        return job.jobId;
    }

    /**
     * The token is the current Seller's stateCode, read through the session object on each call.
     */
    public Uri.Builder jobsUriBuilder() {
        return ApiClient.baseUriBuilder().appendPath("jobs").appendQueryParameter("token", session.getInvoice().stateCode);
    }

    /**
     * Returns the lowest _id whose seller, type and action all match, or 0 when no row matches.
     */
    public final long findJobByVendedor(SQLiteDatabase dbWritable, long idvendedor_cad, String typ, String action) {
        long idJob = 0L;
        Cursor cursor = dbWritable.query("jobs", new String[]{
                        "_id"}, "idvendedor_cad=? and typ=? and action=?", new String[]{String.valueOf(idvendedor_cad),
                        typ, action},
                null, null, "_id", null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                idJob = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        }
        return idJob;
    }

    /**
     * Returns the lowest _id for this order and type, or 0 when none exists. The enqueue methods
     * use this result to avoid duplicate jobs.
     */
    public long findJobByPedido(SQLiteDatabase dbWritable, long idpedido, String typ) {
        long idJob = 0L;
        Cursor cursor = dbWritable.query("jobs", new String[]{
                        "_id"}, "idpedido = ? and typ = ?", new String[]{String.valueOf(idpedido),
                        typ},
                null, null, "_id", null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                idJob = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        }
        return idJob;
    }

    /**
     * Builds a SyncJob for each row whose l_time or r_time is zero, in p1 order. Two optional
     * Intent extras narrow the result: LIST_IDJOBS is a long array of job ids and typ is a string
     * list of job types. When both are present a job must match both; an absent extra or a null
     * value means no filter of that kind.
     */
    public final List<SyncJob> loadJobs(Intent intent) {

        // Valida os parâmetros fornecidos para seleção dos jobs
        ArrayList<Long> idjobsFilter = null;
        if (intent.hasExtra("LIST_IDJOBS")) {
            if ((intent.getExtras() != null)) {
                long[] arrayJobs = intent.getExtras().getLongArray("LIST_IDJOBS");
                if (arrayJobs != null) {
                    idjobsFilter = new ArrayList<Long>();
                    for (long a : arrayJobs)
                        idjobsFilter.add(a);
                }
            }
        }

        // Valida o filtro com o nome dos jobs
        ArrayList<String> typesFilter = null;
        if (intent.hasExtra("typ")) {
            if ((intent.getExtras() != null)) {
                typesFilter = intent.getExtras().getStringArrayList("typ");
            }
        }

        SQLiteDatabase dbReadable = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getReadableDatabase();
        String[] columns = new String[]{"_id", "idag", "idusuario", "idvendedor", "sidjob", "idjobsession", "idsessao",
                "typ", "l_time", "q_time",
                "r_time", "l_time_done", "r_time_done", "p1", "p2", "idpedido", "idpedido_web", "idempresa",
                "idempresa_web", "idvendedor_cad",
                "idvendedor_cad_web", "action", "msg_status", "progresso", "EXTRA", "EXTRA_WEB", "chequed"};
        // Rows where l_time and r_time are both non-zero are never loaded.
        Cursor c = dbReadable.query("jobs", columns, "l_time =0 OR r_time =0", null, null, null, "p1", null);

        ArrayList<SyncJob> jobs = new ArrayList<SyncJob>();
        if ((c != null)) {
            if ((c.moveToFirst())) {
                do {
                    String typ = c.getString(c.getColumnIndex("typ"));
                    // typ is read twice: once to let create pick the job from its type string, and
                    // again for jobType, where null becomes an empty string.
                    SyncJob data = SyncJob.create(helper, typ);
                    data.jobId = c.getLong(c.getColumnIndex("_id"));
                    // This column-to-field mapping must stay in step with saveJob; for example
                    // idusuario maps to companyId, idag to userId, idpedido to tries and idempresa
                    // to recordId.
                    data.companyId = c.getInt(c.getColumnIndex("idusuario"));
                    data.sellerId = c.getInt(c.getColumnIndex("idvendedor"));
                    data.userId = c.getInt(c.getColumnIndex("idag"));
                    String sidjob = c.getString(c.getColumnIndex("sidjob"));
                    data.remoteId = sidjob != null ? sidjob : "";
                    data.startStamp = c.getLong(c.getColumnIndex("idjobsession"));
                    data.endStamp = c.getLong(c.getColumnIndex("idsessao"));
                    String jobType = c.getString(c.getColumnIndex("typ"));
                    data.jobType = jobType != null ? jobType : "";
                    data.lastTime = c.getLong(c.getColumnIndex("l_time"));
                    data.queueTime = c.getLong(c.getColumnIndex("q_time"));
                    data.responseTime = c.getLong(c.getColumnIndex("r_time"));
                    data.nextRun = c.getLong(c.getColumnIndex("l_time_done"));
                    data.deadline = c.getLong(c.getColumnIndex("r_time_done"));
                    data.maxTries = c.getLong(c.getColumnIndex("p1"));
                    data.delay = c.getLong(c.getColumnIndex("p2"));
                    data.tries = c.getLong(c.getColumnIndex("idpedido"));
                    data.lastCode = c.getLong(c.getColumnIndex("idpedido_web"));
                    data.recordId = c.getLong(c.getColumnIndex("idempresa"));
                    data.parentId = c.getLong(c.getColumnIndex("idempresa_web"));
                    data.total = c.getLong(c.getColumnIndex("idvendedor_cad"));
                    data.sent = c.getLong(c.getColumnIndex("idvendedor_cad_web"));
                    data.errorMsg = c.getString(c.getColumnIndex("action"));
                    data.payload = c.getString(c.getColumnIndex("msg_status"));
                    data.attempts = c.getInt(c.getColumnIndex("progresso"));
                    data.token = c.getString(c.getColumnIndex("EXTRA"));
                    data.label = c.getString(c.getColumnIndex("EXTRA_WEB"));
                    data.state = c.getLong(c.getColumnIndex("chequed"));

                    // Verifica se os parâmetros fornecidos modificaram o processo de inicialização da lista de jobs
                    if (typesFilter != null)
                        if (!typesFilter.contains(data.jobType))
                            continue;
                    if (idjobsFilter != null)
                        if (!idjobsFilter.contains(data.jobId))
                            continue;

                    jobs.add(data);
                } while (c.moveToNext());
            }
            c.close();
        }

        return jobs;
    }

    /**
     * Writes every mapped field. It inserts when jobId is 0 and stores the new row id back into
     * jobId; otherwise it updates the row with that _id. A job with userId 0 is dropped before any
     * other check. After that, a zero sellerId or companyId throws AssertionError. A failed insert
     * makes SQLiteDatabase return -1, which would then be stored in jobId.
     */
    public final void saveJob(SyncJob data, SQLiteDatabase dbWritable) {

        // Jobs sem idag não são gravados
        if (data.userId == 0)
            return;

        // Ids obrigatórios
        if (data.sellerId == 0L) {
            throw new AssertionError("idvendedor nao pode ser zero");
        } else if (data.companyId == 0L) {
            throw new AssertionError("idusuario nao pode ser zero");
        }

        ContentValues values = new ContentValues();
        values.put("idag", Long.valueOf(data.userId));
        values.put("idusuario", Long.valueOf(data.companyId));
        values.put("idvendedor", Long.valueOf(data.sellerId));
        values.put("idpedido", Long.valueOf(data.tries));
        values.put("idpedido_web", Long.valueOf(data.lastCode));
        values.put("idempresa", Long.valueOf(data.recordId));
        values.put("idempresa_web", Long.valueOf(data.parentId));
        values.put("idvendedor_cad", Long.valueOf(data.total));
        values.put("idvendedor_cad_web", Long.valueOf(data.sent));
        values.put("action", data.errorMsg);
        values.put("msg_status", data.payload);
        values.put("progresso", Integer.valueOf(data.attempts));
        values.put("EXTRA", data.token);
        values.put("EXTRA_WEB", data.label);
        values.put("chequed", Long.valueOf(data.state));
        values.put("p1", Long.valueOf(data.maxTries));
        values.put("p2", Long.valueOf(data.delay));
        values.put("sidjob", data.remoteId);
        values.put("l_time", Long.valueOf(data.lastTime));
        values.put("q_time", Long.valueOf(data.queueTime));
        values.put("r_time", Long.valueOf(data.responseTime));
        values.put("l_time_done", Long.valueOf(data.nextRun));
        values.put("r_time_done", Long.valueOf(data.deadline));
        values.put("typ", data.jobType);

        values.put("idjobsession", Long.valueOf(data.startStamp));
        values.put("idsessao", Long.valueOf(data.endStamp));

        if (data.jobId == 0L) {
            data.jobId = dbWritable.insert("jobs", null, values);
            return;
        }

        dbWritable.update("jobs", values, "_id=?", new String[]{String.valueOf(data.jobId)});
    }

}

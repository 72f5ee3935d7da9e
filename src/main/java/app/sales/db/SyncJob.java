/*
 * Serves as the base record for server sync jobs and their factory. create maps a job type code to
 * its subclass. prepare then stamps the new job with the session's user, company and seller ids,
 * the current time and a fresh random id. Subclasses override execute to do the work and may
 * override reset. state 1 marks a job as done.
 */
package app.sales.db;

import java.io.IOException;

import org.json.JSONException;

import app.jobs.SyncContext;
import app.util.AppUtils;

public class SyncJob {

    /**
     * Shared sync context. Subclasses read the worker and API client through it.
     */
    public SyncContext context;
    public long jobId = 0L;
    public long userId = 0L;
    public long companyId = 0L;
    public long sellerId = 0L;
    /**
     * Filled by prepare with a new UUID. CompanySyncJob sends it as the sidjob parameter.
     */
    public String remoteId = "";
    public long lastTime = 0L;
    public long queueTime = 0L;
    public long responseTime = 0L;
    public long nextRun = 0L;
    public long deadline = 0;
    public String jobType = "";
    public long startStamp = 0L;
    public long endStamp = 0L;
    public long maxTries = 0;
    public long delay = 0;
    public long tries = 0;
    public long lastCode = 0L;
    public long recordId = 0;
    public long parentId = 0;
    public long total = 0L;
    public long sent = 0L;
    public String errorMsg = "";
    public String payload = "";
    public String token = "";
    public String label = "";
    public long state = 0;
    public int attempts;

    /**
     * Matching is case-sensitive and exact. Any code not listed, including "", throws
     * AssertionError rather than returning null.
     */
    public static SyncJob create(SyncContext ctx, String jobTyp) {
        SyncJob job = null;

        switch (jobTyp) {
            case "CANC_PEDIDO":
                job = new OrderCancelJob(ctx);
                break;
            case "CAD_EMPRESA":
                job = new CompanySyncJob(ctx);
                break;
            case "CAD_PEDIDO":
                job = new OrderPushJob(ctx);
                break;
            case "DEL_PEDIDO":
                job = new OrderDeleteJob(ctx);
                break;
            case "CAD_VENDEDOR":
                job = new SalesmanSyncJob(ctx);
                break;
            case "CAD_PRODUTO":
                job = new ProductSyncJob(ctx);
                break;
        }

        if(job == null)
            throw new  AssertionError("job typ nao definido");

        return job;
    }

    /**
     * lastTime is the wall-clock time in milliseconds at preparation. The three ids come from the
     * session's document and invoice, read at this moment.
     */
    public static SyncJob prepare(SyncContext ctx, String jobTyp) {
        SyncJob job = SyncJob.create(ctx, jobTyp);

        job.userId = ctx.syncWorker.session.getDocument().agentGroupId;
        job.companyId = ctx.syncWorker.session.getDocument().customerId;
        job.sellerId = ctx.syncWorker.session.getInvoice().id;
        job.lastTime = System.currentTimeMillis();
        job.remoteId = AppUtils.randomUuid();

        return job;
    }

    /**
     * Does nothing in the base class. Each job type supplies its own work.
     */
    public void execute() throws IOException, JSONException {
    }

    /**
     * Only state 1 counts as done. The default 0 and any other value count as pending.
     */
    public boolean isDone() {
        return state == 1;
    }

    public void reset() {

    }
}

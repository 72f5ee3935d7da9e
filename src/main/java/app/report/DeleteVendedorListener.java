/*
 * Handles the confirmation of a seller block action. When the company has an agent, it makes sure
 * a CAD_VENDEDOR job with BLO_VEND exists for the seller, either reusing a pending one or creating
 * one after marking the seller row TP, and then transmits it. Without an agent, it flips the
 * seller's blocked flag locally and saves it. In both cases the seller change is notified and the
 * activity is refreshed.
 */
package app.report;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesmanSyncJob;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.sms.ProviderUris;
import app.ui.AppHelpers;

public class DeleteVendedorListener implements DialogInterface.OnClickListener {
    public final HomeLstVendedoresActivity activity;

    public final Seller seller;

    public DeleteVendedorListener(HomeLstVendedoresActivity homeLstVendedoresActivity, Seller vendedor) {
        this.activity = homeLstVendedoresActivity;
        this.seller = vendedor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
        Customer emp = Customer.getInstance();
        if (emp.hasAgent()) {
            final JobQueue jobQueue = JobQueue.createInstance();
            final SQLiteDatabase db = helper.getWritableDatabase();
            final long idVendedor = seller.id;
            long jobId = 0;
            // This second agent check reads the job queue's session document; if it fails, jobId
            // stays 0 and nothing is transmitted.
            if (jobQueue.session.getDocument().hasAgent()) {
                // A non-positive id cannot match a seller row, so it aborts with an AssertionError
                // before any job is looked up or written.
                if (idVendedor <= 0) {
                    throw new AssertionError("Job idvendedor_cad invalido.");
                }
                jobId = jobQueue.findJobByVendedor(db, idVendedor, "CAD_VENDEDOR", "BLO_VEND");
                // A new job is created unless a pending one exists
                boolean createJob = jobId <= 0;
                if (jobId > 0) {
                    final SyncJob job = JobRepository.findJob(jobId);
                    // If the found job no longer exists, jobId drops to 0 and a new job is
                    // created.
                    if (job == null) {
                        jobId = 0;
                        createJob = true;
                    } else if (job.queueTime != 0) {
                        createJob = true;
                    }
                }
                if (createJob) {
                    // The seller row is marked with transmitido_web TP before the new job is
                    // saved.
                    db.update("vendedores", AppHelpers.newValues("transmitido_web", "TP"), "idvendedor=?", new String[]{String.valueOf(idVendedor)});
                    final SalesmanSyncJob job = (SalesmanSyncJob) SyncJob.prepare(jobQueue.helper, "CAD_VENDEDOR");
                    job.errorMsg = "BLO_VEND";
                    job.delay = 20;
                    // The seller id goes in the job's total field and BLO_VEND in errorMsg, the
                    // same values passed to findJobByVendedor above.
                    job.total = idVendedor;
                    jobQueue.saveJob(job, db);
                    jobId = job.jobId;
                }
            }
            // Runs for a reused job and for a newly saved one alike.
            if (jobId > 0) {
                JobRepository.transmitJob(jobId);
            }
        } else {
            // When isBlocked() is true the flag becomes N, otherwise S.
            seller.blockedFlag = seller.isBlocked() ? "N" : "S";
            helper.saveVendedor2(seller);
        }
        // Runs in both branches, so listeners hear about the seller change whether or not a job
        // was queued.
        ProviderUris.notifyVendedorChanged(seller.id);
        activity.notifyAreaChange();
    }
}

/*
 * View model for one job row: the SyncJob plus the display text and related records that
 * JobListAdapter.buildItem fills in.
 */
package app.jobs;

import app.sales.db.Company2;
import app.sales.db.Seller;
import app.sales.db.SyncJob;

public class JobItem {
    public String description = "";
    public int statusIcon;
    public SyncJob job;
    public Company2 company = null;
    public Seller client = null;
    public Seller vendor = null;
    public String title = "";
    public String orderNumber = "";
    public String orderType = "";

    /**
     * True only when the job's attempts value, read from the progresso column, equals 1.
     */
    public boolean isInProgress() {
        return this.job.attempts == 1;
    }
}

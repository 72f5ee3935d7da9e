/*
 * Completes a seller deletion. With no agent configured, or when the seller has no commission, it
 * detaches the seller's orders and removes the seller locally. Otherwise it finds or queues a
 * "CAD_VENDEDOR" sync job marked "EXC_VEND" and transmits it. In both cases it notifies observers
 * of the change, clears the stored seller id when no sellers remain, and tells the activity to
 * refresh.
 */
package app.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.listener.BooleanCallback;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesmanSyncJob;
import app.sales.db.Seller;
import app.sales.db.SyncJob;
import app.sms.ProviderUris;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class SellerDeleteCallback implements BooleanCallback {
   
  public final HomeLstVendedoresActivity activity;
  public final Seller seller;
  public final DatabaseHelper database;

   
   public SellerDeleteCallback(HomeLstVendedoresActivity activity, Seller seller, DatabaseHelper database) {
      this.activity = activity;
      this.seller = seller;
      this.database = database;
   }

   
   @Override
   public void onResult(Boolean value) {
      if (!Customer.getInstance().hasAgent() || !this.seller.hasCommission()) {
         DatabaseHelper helper = this.database;
         Seller seller = this.seller;
         SQLiteDatabase sql = helper.getWritableDatabase();
         ContentValues values = new ContentValues();
         // Orders that point to this seller get idvendedor 0 before the seller row is deleted, so
         // no order keeps a reference to a removed seller.
         values.put("idvendedor", 0);
         sql.update("pedidos", values, "idvendedor=?", new String[]{String.valueOf(seller.id)});
         sql.delete("vendedores", "idvendedor = ?", new String[]{String.valueOf(seller.id)});
      } else {
         JobQueue queue = JobQueue.createInstance();
         SQLiteDatabase sql = this.database.getWritableDatabase();
         long sellerId = this.seller.id;
         long jobId;
         // When the queue's session document has no agent, jobId stays 0 and nothing is
         // transmitted; with an agent, the seller id must be positive or an AssertionError is
         // thrown.
         if (!queue.session.getDocument().hasAgent()) {
            jobId = 0L;
         } else {
            if (sellerId <= 0L) {
               throw new AssertionError("Job idvendedor_cad invalido.");
            }

            // An existing job for this seller is reused. Only when none is found (id <= 0) is the
            // seller flagged "TP" in transmitido_web and a new job saved, with delay 20 and the
            // seller id in total.
            jobId = queue.findJobByVendedor(sql, sellerId, "CAD_VENDEDOR", "EXC_VEND");
            if (jobId <= 0L) {
               ContentValues values = AppHelpers.newValues("transmitido_web", "TP");
               sql.update("vendedores", values, "idvendedor=?", new String[]{String.valueOf(sellerId)});
               SalesmanSyncJob job = (SalesmanSyncJob)SyncJob.prepare(queue.helper, "CAD_VENDEDOR");
               job.errorMsg = "EXC_VEND";
               job.delay = 20L;
               job.total = sellerId;
               queue.saveJob(job, sql);
               jobId = job.jobId;
            }
         }

         if (jobId > 0L) {
            JobRepository.transmitJob(jobId);
         }
      }

      ProviderUris.notifyVendedorChanged(this.seller.id);
      // After the last seller is deleted, the stored current seller id is reset to 0.
      if (!Seller.hasSellers()) {
         AppUtils.setSellerId(0L);
      }

      this.activity.notifyAreaChange();
   }
}

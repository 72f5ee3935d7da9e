/*
 * Fills job list rows from the jobs table and writes each row's checkbox state back to it.
 * loadJobs and getCheckedIds query the current customer's unanswered jobs and turn each row into a
 * JobItem with buildItem. bindView builds the same item from the adapter's cursor, fills the row's
 * views and wires its checkbox to updateChequed. Each checkbox change is written to the chequed
 * column and announced through ProviderUris.notifyJobChanged.
 */
package app.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Product;
import app.sales.db.Seller;
import app.sms.ProviderUris;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.List;

public class JobListAdapter extends SimpleCursorAdapter {
    /**
     * Column list used by loadJobs and passed to the parent adapter; it is assigned once in the
     * static initializer below.
     */
    public static String[] JOB_COLUMNS;
    public DatabaseHelper dbHelper;

    public JobListAdapter(Context context) {
        // The cursor starts as null. Rows are filled by hand in the overridden bindView rather
        // than by column-to-view mapping.
        super(context, R.layout.row_job, null, JOB_COLUMNS, null, 0);
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the current customer's jobs whose r_time is 0, built into items. It returns an empty
     * list when nothing matches or the query gives no cursor.
     */
    public List<JobItem> loadJobs() {
        long customerId = Customer.getInstance().customerId;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<JobItem> jobList = new ArrayList();
        // Only rows whose idusuario equals the customer id and whose r_time is 0 are kept. They
        // are sorted by p1 descending, then p2 ascending, then newest _id first.
        Cursor c = db.query("jobs", JOB_COLUMNS, AppHelpers.buildPair("idusuario", "=").append(String.valueOf(customerId)).append(" and ").append("r_time").append(" =0").toString(), null, null, null, "p1 desc,p2,_id desc", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    jobList.add(buildItem(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return jobList;
    }

    /**
     * Builds a JobItem from the cursor's current row and adds a description and related records
     * chosen by job type. Types not matched below keep empty text and null records.
     */
    public JobItem buildItem(Cursor c) {
        JobItem item = new JobItem();
        item.job = JobRepository.readJob(c);
        // A company job is described by the company's reference and trade name. A missing company
        // falls back to an empty Company2, so formatting still runs.
        if ("CAD_EMPRESA".equals(item.job.jobType) && item.job.recordId > 0) {
            item.company = this.dbHelper.getEmpresa(item.job.recordId);
            String str = "%s %s";
            Object[] objArr = new Object[2];
            objArr[0] = (item.company == null ? new Company2() : item.company).reference;
            objArr[1] = (item.company == null ? new Company2() : item.company).displayNameTrade();
            item.description = String.format(str, objArr);
        }
        // For order jobs, the order id is in tries, which readJob fills from the idpedido column.
        if ("CAD_PEDIDO".equals(item.job.jobType) && item.job.tries > 0) {
            Order2 op = this.dbHelper.get_Pedido(item.job.tries);
            // A sellerId of zero or less skips the lookup and leaves client null, so bindView
            // shows an empty Seller's label.
            if (op.sellerId > 0) {
                item.client = this.dbHelper.loadSellerById(op.sellerId);
            }
            Company2 company2 = this.dbHelper.getEmpresa(op.companyId);
            if (company2 == null) {
                company2 = new Company2();
            }
            String str = "%s %s";
            Object[] objArr = new Object[2];
            objArr[0] = company2.reference;
            objArr[1] = company2.displayNameTrade();
            item.description = String.format(str, objArr);
            item.orderNumber = op.orderNumber;
            item.orderType = op.extra;
            item.statusIcon = op.statusIcon();
            // An extra equal to FileConstants.EMPTY gives a title such as N° 120. Otherwise the
            // extra is appended, giving N° 120 #B.
            if (op.extra.equals(FileConstants.EMPTY)) {
                item.title = String.format("N° %s", item.orderNumber);
            } else {
                item.title = String.format("N° %s #%s", item.orderNumber, item.orderType);
            }
        }
        // Seller jobs carry the seller id in total, which is filled from the idvendedor_cad
        // column.
        if ("CAD_VENDEDOR".equals(item.job.jobType) && item.job.total > 0) {
            item.vendor = this.dbHelper.loadSellerById((long) item.job.total);
            item.description = (item.vendor == null ? new Seller() : item.vendor).displayLabel();
        }
        if ("CAD_PRODUTO".equals(item.job.jobType)) {
            // The product id is parsed from token, which holds the EXTRA column. No description is
            // set when no product is found.
            Product product = this.dbHelper.getProduct(AppUtils.parseLongOrNull(item.job.token));
            if (product != null) {
                item.description = String.format("%s %s", product.reference, product.description);
            }
        }
        return item;
    }

    @Override
    public void bindView(View bookView, Context context, Cursor cursor) {
        final JobItem item = buildItem(cursor);
        if (item.job == null) {
            return;
        }
        TextView txtTitle = bookView.findViewById(R.id.txt_job_desc);
        TextView txtType = bookView.findViewById(R.id.txt_job_typ);
        TextView txtExtra = bookView.findViewById(R.id.txt_extra_1);
        TextView txtVendedor = bookView.findViewById(R.id.txt_vend);
        View llJobMsgStatus = bookView.findViewById(R.id.ll_job_msg_status);
        TextView txtJobMsgStatus = bookView.findViewById(R.id.txt_job_msg_status);
        ImageView imgStatus = bookView.findViewById(R.id.pedido_img_status_ped);
        ImageView imgTransmitido = bookView.findViewById(R.id.img_transmitido);
        View progressBar = bookView.findViewById(R.id.progress_bar);
        CheckBox chkTransmitir = bookView.findViewById(R.id.chk_transmitir);
        // Visibility values are integers: 0 is View.VISIBLE and 8 is View.GONE, so the status icon
        // shows only when the order supplied one.
        int i = item.statusIcon > 0 ? 0 : 8;
        imgStatus.setVisibility(i);
        imgStatus.setImageResource(item.statusIcon);
        // Jobs already answered by the server are no longer selectable
        boolean alreadySent = item.job.responseTime > 0;
        if (alreadySent) {
            // Clearing the stored check keeps answered jobs out of getCheckedIds, even if they
            // were checked before the reply arrived.
            updateChequed(item.job.jobId, 0);
        }
        progressBar.setVisibility(item.isInProgress() ? View.VISIBLE : View.INVISIBLE);
        imgTransmitido.setVisibility(item.isInProgress() ? View.INVISIBLE : View.VISIBLE);
        // 4 is View.INVISIBLE, which hides the checkbox but keeps its space in the row.
        int defchk = alreadySent ? 4 : 0;
        chkTransmitir.setVisibility(defchk);
        chkTransmitir.setEnabled(!item.isInProgress());
        int res = 0;
        // A job that was never queued shows no mark, because resource id 0 sets no image. A queued
        // job shows a single check until it is answered and the sent icon after.
        if (item.job.queueTime != 0) {
            res = item.job.responseTime > 0 ? R.drawable.transmitido : R.drawable.img_single_check;
        }
        imgTransmitido.setImageResource(res);
        // The listener is attached before setChecked, so the stored value is written back through
        // updateChequed whenever it differs from the box's current state. It also replaces any
        // listener left behind by a recycled row.
        chkTransmitir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JobListAdapter.this.updateChequed(item.job.jobId, isChecked ? 1 : 0);
            }
        });
        chkTransmitir.setChecked(item.job.isDone());
        txtTitle.setText(item.description);
        String typeLabel = "";
        // The label is chosen by jobType and refined by the action column, held in errorMsg, for
        // product and seller jobs. Unknown types or actions leave it empty.
        switch (item.job.jobType) {
            case "CANC_PEDIDO":
                typeLabel = VMApp.getResourceString(R.string.cancelar_venda);
                break;
            case "CAD_EMPRESA":
                typeLabel = VMApp.getResourceString(R.string.cliente);
                break;
            case "DEL_PEDIDO":
                typeLabel = VMApp.getResourceString(R.string.excluir_venda);
                break;
            case "CAD_PRODUTO":
                if ("CAD".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.produto), VMApp.getResourceString(R.string.cadastro));
                } else if ("UPD".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.produto), VMApp.getResourceString(R.string.atualizar));
                } else if ("EXC".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.produto), VMApp.getResourceString(R.string.excluir));
                }
                break;
            case "CAD_PEDIDO":
                typeLabel = VMApp.getResourceString(R.string.venda);
                break;
            case "CAD_VENDEDOR":
                if ("CAD_VEND".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.vendedor2), VMApp.getResourceString(R.string.cadastro));
                } else if ("UPD_VEND".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.vendedor2), VMApp.getResourceString(R.string.atualizar));
                } else if ("BLO_VEND".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.vendedor2), VMApp.getResourceString(R.string.bloquear));
                } else if ("EXC_VEND".equals(item.job.errorMsg)) {
                    typeLabel = String.format("%s (%s)", VMApp.getResourceString(R.string.vendedor2), VMApp.getResourceString(R.string.excluir));
                }
                break;
            default:
                break;
        }
        txtType.setText(typeLabel);
        txtExtra.setText(item.title);
        txtVendedor.setText((item.client == null ? new Seller() : item.client).displayLabel());
        // The status message row is hidden when msg_status, kept in payload, is null or empty.
        llJobMsgStatus.setVisibility(TextUtils.isEmpty(item.job.payload) ? View.GONE : View.VISIBLE);
        txtJobMsgStatus.setText(item.job.payload);
    }

    /**
     * Rebuilds every listed job from the database and keeps, in loadJobs order, the ids of those
     * whose job reports isDone.
     */
    public List<Long> getCheckedIds() {
        ArrayList<Long> ids = new ArrayList();
        for (JobItem item : loadJobs()) {
            if (item.job.isDone()) {
                ids.add(item.job.jobId);
            }
        }
        return ids;
    }

    /**
     * Stores check, 1 for checked and 0 for cleared, in the chequed column of the job with that
     * _id, then announces the change. An unknown id updates nothing but still sends the
     * notification.
     */
    public void updateChequed(long jobId, int check) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chequed", check);
        db.update("jobs", values, "_id = ?", new String[]{String.valueOf(jobId)});
        ProviderUris.notifyJobChanged(jobId);
    }

    static {
        // This order is the projection order for loadJobs. readJob looks columns up by name, so
        // each column it reads must be present here.
        String[] strArr = new String[27];
        strArr[0] = "_id";
        strArr[1] = "idag";
        strArr[2] = "idusuario";
        strArr[3] = "idvendedor";
        strArr[4] = "sidjob";
        strArr[5] = "idjobsession";
        strArr[6] = "idsessao";
        strArr[7] = "typ";
        strArr[8] = "l_time";
        strArr[9] = "q_time";
        strArr[10] = "r_time";
        strArr[11] = "l_time_done";
        strArr[12] = "r_time_done";
        strArr[13] = "p1";
        strArr[14] = "p2";
        strArr[15] = "idpedido";
        strArr[16] = "idpedido_web";
        strArr[17] = "idempresa";
        strArr[18] = "idempresa_web";
        strArr[19] = "idvendedor_cad";
        strArr[20] = "idvendedor_cad_web";
        strArr[21] = "action";
        strArr[22] = "msg_status";
        strArr[23] = "progresso";
        strArr[24] = "EXTRA";
        strArr[25] = "EXTRA_WEB";
        strArr[26] = "chequed";
        JOB_COLUMNS = strArr;
    }
}

/*
 * Builds a PDF of the logged-in user's orders for one company within a date range and opens it. A
 * progress dialog shown in the constructor stays up until onPostExecute. In the background,
 * queryOrders selects matching order ids with SQL, loads each order with its related records, and
 * SalesReportPdf turns them into bytes written to a temporary file. A null file tells
 * onPostExecute to show an error toast instead.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class OrderReportTask extends AsyncTask<String, Void, File> {
	
	public final Date startDate;
	
	public final Date endDate;
	
	public final long companyId;
	
	public DatabaseHelper database;
	
	public final ProgressDialog progressDialog;
	
	public final Activity activity;
	
	public OrderReportTask(final Activity activity, final Date startDate, final Date endDate, final long companyId) {
		this.activity = activity;
		this.startDate = startDate;
		this.endDate = endDate;
		this.companyId = companyId;
		new ArrayList<Object>();
		final Context context = activity;
		this.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
	}
	
	/**
	 * Also assigns the database field, which doInBackground later passes on to the PDF generator,
	 * so this method must run first.
	 */
	public final List<Order2> queryOrders() {
		this.database = DatabaseHelper.getInstance(this.activity);
		String sdt0 = "";
		String sdt1 = "";
		// A null start or end date leaves its string empty. SQLite's strftime then returns NULL
		// for it, every comparison in the date filter fails, and no orders come back.
		if (this.startDate != null) {
			try {
				sdt0 = DateFormat.format("yyyy-MM-dd", this.startDate).toString();
			} catch (final Exception err) {}
		}
		if (this.endDate != null) {
			try {
				sdt1 = DateFormat.format("yyyy-MM-dd", this.endDate).toString();
			} catch (final Exception err) {}
		}
		final List<Order2> orders = new ArrayList<Order2>();
		try {
			final List<String> wc = new ArrayList<String>();
			// The only ? placeholder, bound to AppUtils.getLoggedUserId in rawQuery; adding another ?
			// before it would shift that binding.
			wc.add("ped.idusuario = ?");
			// Orders with no type count as type P; only those are kept.
			wc.add("ifnull(ped.tipo_ped, 'P') = 'P'");
			// Cancelled orders (CA) are excluded, while orders with no status are kept.
			wc.add("ifnull(ped.status_ped, '') <> 'CA'");
			// Locale.US keeps the company id in ASCII digits whatever the device locale is.
			wc.add(String.format(Locale.US, "ped.idempresa = %d", this.companyId));
			// Compares Unix-second values so that orders between both dates, inclusive, match.
			wc.add("strftime('%s', ped.dt_pedido) >= strftime('%s', '" + sdt0 + "') and strftime('%s', ped.dt_pedido) <= strftime('%s', '" + sdt1 + "')");
			final String where = TextUtils.join(" and ", wc);
			String sql = "";
			sql = sql + " select\n";
			sql = sql + "\tped.idpedido\n";
			sql = sql + " from\n";
			sql = sql + "\tpedidos ped\n";
			sql = sql + " where\n";
			sql = sql + where;
			// Orders come back oldest first, and the report keeps that order.
			sql = sql + " order by   strftime('%s', ped.dt_pedido)  ";
			final SQLiteDatabase db = this.database.getReadableDatabase();
			final Cursor c = db.rawQuery(sql, new String[] { String.valueOf(AppUtils.getLoggedUserId(this.activity)) });
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Ids whose order cannot be loaded are skipped. Each order that can be
						// loaded gets its items, charge, payment terms, titles and payments
						// attached.
						final Order2 order2 = this.database.get_Pedido(c.getLong(c.getColumnIndex("idpedido")));
						if (order2 != null) {
							order2.company = this.database.getEmpresa(order2.companyId);
							if (order2.company == null) {
								// A blank company stands in when the company lookup fails, so the
								// report always has a company object.
								order2.company = new Company2();
							}
							order2.items = this.database.loadOrderItems(order2.orderId);
							order2.charge = this.database.loadCharge(order2.chargeId);
							order2.paymentTerms = this.database.loadCondPagto(order2.paymentTermsId);
							order2.titles = this.database.listTitulosByPedido(order2.orderId);
							order2.payments = this.database.loadSettlements(order2.orderId);
							orders.add(order2);
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (final Exception err2) {
			// On an error the orders collected so far are still returned.
			Log.d("error", err2.toString());
		}
		return orders;
	}
	
	@Override
	public File doInBackground(final String... params) {
		File result = null;
		try {
			final List<Order2> orders = this.queryOrders();
			// The temporary file is created in the shared directory with the prefix and suffix
			// from FileConstants.
			result = File.createTempFile(FileConstants.TMP, FileConstants.PDF, AppUtils.getSharedDir());
			final SalesReportPdf buffer = new SalesReportPdf();
			final ByteArrayOutputStream output = buffer.generatePdf(this.activity, orders, this.database);
			final FileOutputStream file = new FileOutputStream(result);
			file.write(output.toByteArray());
			file.close();
		} catch (final Exception err) {
			Log.d("error", err.toString());
			// Any failure, including one after the file was created, returns null, which
			// onPostExecute treats as an error.
			result = null;
		}
		return result;
	}
	
	@Override
	public void onPostExecute(final File result) {
		if (result != null) {
			AppUtils.openPdfFile(this.activity, result);
		} else {
			Toast.makeText(this.activity, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();
		}
		// The dialog is dismissed on both the success path and the error path.
		this.progressDialog.dismiss();
	}
}

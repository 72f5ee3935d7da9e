/*
 * Writes a PDF report for the given client list on a background thread. Back on the UI thread, it
 * opens the file or shows an error toast. A progress dialog appears when the task is constructed
 * and is dismissed once the result is handled.
 */
package app.report;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class ExportClientesTask extends AsyncTask<Void, Void, Void> {
	public final HomeLstClientesSemVendas ctx;
	public final File file;
	public final List clients;
	public final ProgressDialog progressDialog;
	private Exception error;
	public ExportClientesTask(HomeLstClientesSemVendas ctx, File file, List clients) {
		this.ctx=ctx;
		this.file=file;
		this.clients=clients;
		progressDialog=ProgressDialog.show(ctx, "",ctx.getString(R.string.favor_aguarde));
	}
	@Override
	public Void doInBackground(Void... params) {
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(ctx.getApplicationContext());
			ReportPdfWriter rep = new ReportPdfWriter();
			rep.writeReport(ctx,file, clients,helper,(VMApp)ctx.getApplication());
		} catch (Exception e) {
			// The exception is kept rather than thrown, so onPostExecute can choose on the UI
			// thread between opening the file and the error toast.
			error = e;
		}
		return null;
	}
	@Override
	public void onPostExecute(Void result) {
		if (error == null) {
			AppUtils.openPdfFile(ctx, file);
		} else {
			Toast.makeText(ctx, R.string.erro_ao_gerar_o_relatorio, Toast.LENGTH_LONG).show();
		}
		// Dismissed on both the success path and the error path.
		progressDialog.dismiss();
	}
}

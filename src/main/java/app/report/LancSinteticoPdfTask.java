/*
 * Builds a PDF of the given entries off the UI thread and then opens it. The constructor shows a
 * wait dialog straight away. doInBackground writes the report to a temp file in the shared
 * directory, along with the screen's income, expense and balance totals. onPostExecute hands the
 * file to the viewer and dismisses the dialog.
 */
package app.report;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class LancSinteticoPdfTask extends AsyncTask<Void, Void, File> {

	public final ProgressDialog dialog;
	public final List lista;
	public final HomeLstLancSintetico sintetico;

	public LancSinteticoPdfTask(HomeLstLancSintetico sintetico, List list) {
		this.sintetico = sintetico;
        this.lista = list;
		dialog = ProgressDialog.show(sintetico, "", sintetico.getString(R.string.favor_aguarde));
	}
	
	@Override
	public File doInBackground(Void... params) {
		File f = null;
		try {
			f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
			final DatabaseHelper db = DatabaseHelper.getInstance(sintetico.getApplicationContext());
			ReportWriter pdf = new ReportWriter();
			pdf.writeReport(sintetico, f, lista, db, null, 
					sintetico.totalReceitas, sintetico.totalDespesas, sintetico.saldo);
		} catch (Exception e) {
			Log.d("error", e.toString());
			// On any failure the result is null, and onPostExecute still passes that null to
			// openPdfFile before dismissing the dialog.
			f = null;
		}
		return f;
	}
	
	@Override
	public void onPostExecute(File f) {
		AppUtils.openPdfFile(sintetico, f);
		dialog.dismiss();
	}

}

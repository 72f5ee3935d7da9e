/*
 * Background generation of a PDF for every title of one order group. doInBackground loads the
 * titles with listTitulosByPedido, makes sure each has a company, and writes a temporary file in
 * the shared directory through PromissoryPdfWriter. onPostExecute then opens the file or shows an
 * error toast. A progress dialog covers the whole run.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.ArrayList;

public class GenerateReportTask extends AsyncTask {

	public final ProgressDialog progressDialog;
    public final Activity activity;
    public final long groupId;

	/**
	 * The PromissoryPdfWriter argument is not kept; doInBackground creates its own writer.
	 */
	public GenerateReportTask(PromissoryPdfWriter pedido, Activity activity, long grupo) {
	    this.activity = activity;
        this.groupId = grupo;
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.favor_aguarde));
	}
	
	@Override
	public Object doInBackground(Object... params) {

        File tmp = null;

		try {
		
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
            ArrayList<BillTitle> list = db.listTitulosByPedido(groupId);

            for (BillTitle item: list) {

                if (item.company == null) {
                    Company2 co = db.getEmpresa(item.companyId);
                    // A blank Company2 is used when the id has no row, so the writer never
                    // receives a null company.
                    if (co == null) co = new Company2();
                    item.company = co; //de qualquer forma, nao fica nulo
                }
            }

			// The temporary file is created only after the titles have loaded. A failure in
			// loading, file creation or writing returns null, which leads to the error toast.
			tmp = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
			PromissoryPdfWriter extractor = new PromissoryPdfWriter();
			extractor.writePdf(activity, tmp, list, db, (VMApp) activity.getApplication());
		
		} catch (Exception e) {

			Log.d("error", e.toString());
			tmp = null;

		}

		return tmp;
	}
	
	@Override
	public void onPostExecute(Object result) {
		
		File file = (File) result;
		
		if (file != null) {
			AppUtils.openPdfFile(activity, file);
		} else {
			Toast.makeText(activity, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();
		}
		
		// Dismissed on both paths, after the file is opened or the toast is shown.
		progressDialog.dismiss();
	}
}

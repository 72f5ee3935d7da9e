/*
 * Generates the payments PDF off the main thread and opens it. The constructor shows a wait dialog
 * right away, doInBackground builds the PDF with PagamentosPdfBuilder and writes it to a temp
 * file, and onPostExecute opens that file and dismisses the dialog.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.lannotro.vendas.drawer.TitulosBaixas2Activity;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.FileConstants;

public class PdfExportTask extends AsyncTask {
    public final TitulosBaixas2Activity activity;
    public final Activity owner;
    public final ArrayList itens;
    public final ProgressDialog progress;

    public PdfExportTask(TitulosBaixas2Activity activity, Activity owner, ArrayList itens) {
        this.activity = activity;
        this.owner = owner;
        this.itens = itens;
        // Shown at construction, before execute, so the dialog is already up when the background
        // work starts.
        progress = ProgressDialog.show(this.activity, "", activity.getString(R.string.favor_aguarde));
    }

    @Override
    public Object doInBackground(Object[] objects) {
        File file = null;
        try {
            final app.sales.db.DatabaseHelper db = app.sales.db.DatabaseHelper.getInstance(activity.getApplicationContext());
            PagamentosPdfBuilder pagamentosOnline = new PagamentosPdfBuilder();
            // The activity's current query parameters are printed in the PDF as filter labels.
            pagamentosOnline.filterLabels = activity.queryParams;
            ByteArrayOutputStream pdf = pagamentosOnline.generatePdf(owner, itens, db, true);
            file = File.createTempFile(app.util.FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
            new FileOutputStream(file).write(pdf.toByteArray());
        } catch (Exception e) {
            Log.d("error", e.toString());
            file = null;
        }
        return file;
    }

    @Override
    public void onPostExecute(Object o) {
        File file = (File) o;
        AppUtils.openPdfFile(activity, file);
        progress.dismiss();
    }
}

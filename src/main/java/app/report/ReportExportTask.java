/*
 * Writes items to a PDF file in the background behind a wait dialog. The constructor shows the
 * dialog, doInBackground has ReportExporter write the file, and onPostExecute opens the result and
 * dismisses the dialog.
 */
package app.report;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstNecessCompraFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ReportExportTask extends AsyncTask {
    public final HomeLstNecessCompraFragment fragment;
    public final File file;
    public final ArrayList items;
    public final ProgressDialog progress;

    public ReportExportTask(HomeLstNecessCompraFragment fragment, File file, ArrayList items) {
        this.fragment = fragment;
        this.file = file;
        this.items = items;
        // The dialog appears as soon as the task is built, before execute; fragment is used as the
        // Context that ProgressDialog.show needs.
        this.progress = ProgressDialog.show(fragment, "", fragment.getString(R.string.favor_aguarde));
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.fragment.getApplicationContext());
            (new ReportExporter()).writePdf(this.fragment, this.file, this.items, databaseHelper, (VMApp) this.fragment.getApplication());
            // The same file passed in is returned, so onPostExecute opens exactly the file that
            // was written.
            return this.file;
        } catch (Exception e) {
            e.toString();
            int color = AppUtils.highlightColor;
            // Any exception yields null, which onPostExecute still passes to openPdfFile.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        File pdfFile = (File) result;
        // Runs on the UI thread after doInBackground; the dialog is dismissed only after
        // openPdfFile returns.
        AppUtils.openPdfFile(this.fragment, pdfFile);
        this.progress.dismiss();
    }
}

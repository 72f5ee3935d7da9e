/*
 * Writes a PDF report of the given items to a file on a background thread and opens that file when
 * done, with a progress dialog covering the work. The dialog appears as soon as the task is
 * constructed, not when execute is called, and onPostExecute opens the file before dismissing it.
 */
package app.report;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstCobrancaFragment;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.ArrayList;

public class CobrancaExportTask extends AsyncTask<Void, Void, Void> {

    public final HomeLstCobrancaFragment fragment;
    public final File file;
    public final ArrayList items;
    public final ProgressDialog dialog;

    public CobrancaExportTask(HomeLstCobrancaFragment fragment, File file, ArrayList items) {
        this.fragment = fragment;
        this.file = file;
        this.items = items;
        String message = fragment.getString(R.string.favor_aguarde);
        dialog = ProgressDialog.show(fragment, "", message);
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(fragment.getApplicationContext());
            ReportPdfBuilder exporter = new ReportPdfBuilder();
            // Runs off the UI thread; the application object is cast to VMApp, so the fragment
            // must belong to that application.
            exporter.writePdf(fragment, file, items, db, (VMApp) fragment.getApplication());
        } catch (Exception err) {
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        AppUtils.openPdfFile(fragment, file);
        dialog.dismiss();
    }
}

/*
 * Builds the commission-by-product PDF off the UI thread and opens it when done. doInBackground
 * copies the activity's non-empty filter texts into the writer and generates the report into the
 * given file. onPostExecute then opens the result and closes the wait dialog.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;
import com.lannotro.vendas.drawer.TextFields;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.ArrayList;

public class CommissionReportTask extends AsyncTask {

    public final ProgressDialog dialog;
    public final HomeLstComissaoPorProduto activity;
    public final File file;
    public final ArrayList items;

    public CommissionReportTask(HomeLstComissaoPorProduto activity, File file, ArrayList items) {
        this.activity = activity;
        this.file = file;
        this.items = items;
        // ProgressDialog.show runs in the constructor, so the task must be created on the UI
        // thread. The dialog is already showing before execute is called.
        this.dialog = ProgressDialog.show(activity, "", activity.getString(R.string.favor_aguarde));
    }

    @Override
    public Object doInBackground(Object[] objects) {

        File file;

        try {

            final DatabaseHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());
            final CommissionReportWriter reportWriter = new CommissionReportWriter();

            for (final TextFields filter : this.activity.filters.values()) {

                // third holds the filter's display text; range-end entries carry none.
                if (filter.third.length() > 0) reportWriter.filterValues.add(filter.third);
            }

            final Activity host = this.activity;

            reportWriter.generate(host, this.file, this.items, db, (VMApp) host.getApplication());

            file = this.file;

        } catch (Exception exception) {

            Log.d("error", exception.toString());

            // A null result marks failure; the exception is only logged at debug level.
            file = null;
        }

        return file;
    }

    @Override
    public void onPostExecute(Object o) {
        // After a failure this is null, and it is still handed to openPdfFile before the dialog is
        // dismissed.
        File file = (File) o;
        AppUtils.openPdfFile(this.activity, file);
        this.dialog.dismiss();
    }
}

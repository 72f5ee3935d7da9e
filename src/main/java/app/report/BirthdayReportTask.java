/*
 * Writes the birthday report for an activity's list into a given file on a background task, then
 * opens that file as a PDF. The date range comes from the activity's startDate and endDate, and
 * the application object comes from the activity.
 */
package app.report;

import android.util.Log;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import tasks.BackgroundTask;

import java.io.File;
import java.util.List;

public class BirthdayReportTask extends BackgroundTask {

    public final HomeLstAniversariosActivity activity;
    public final File file;
    public final List items;

    public BirthdayReportTask(HomeLstAniversariosActivity activity, File file, List items) {

        this.activity = activity;
        this.file = file;
        this.items = items;
    }

    @Override
    public Object doInBackground() {

        File file;

        try {

            final DatabaseHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());

            final BirthdayReportWriter reportWriter = new BirthdayReportWriter();

            reportWriter.writeDocument(this.activity, this.file, this.items, this.activity.startDate, this.activity.endDate, db, (VMApp) this.activity.getApplication());

            file = this.file;

        } catch (Exception exception) {

            Log.d("error", exception.toString());
            // A failed write is only logged at debug level, and the result becomes null.
            file = null;
        }

        return file;
    }

    @Override
    public void onPostExecute(Object file) {

        // This opens the field's file rather than the returned value, so the result of
        // doInBackground is not consulted here.
        AppUtils.openPdfFile(this.activity, this.file);
    }
}

/*
 * Background export of a list of events to a PDF file. The constructor shows a progress dialog,
 * doInBackground writes the file with VisitPdfWriter off the UI thread, and onPostExecute opens
 * the result and closes the dialog.
 */
package app.report;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.ListaEventos;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class ExportEventsTask extends AsyncTask {

	public final ProgressDialog progressDialog;
    public final ListaEventos eventsActivity;
    public final File file;
    public final List events;

    public ExportEventsTask(ListaEventos eventsActivity, File file, List events) {
        this.eventsActivity = eventsActivity;
        this.file = file;
        this.events = events;
        // Shown at construction, so the task is created on the UI thread. It is closed only in
        // onPostExecute.
        progressDialog = ProgressDialog.show(eventsActivity, "", eventsActivity.getString(R.string.favor_aguarde));
	}

    @Override
	public Object doInBackground(Object... params) {

		File tmp;

		try {

            DatabaseHelper db = DatabaseHelper.getInstance(eventsActivity.getApplicationContext());
			VisitPdfWriter extractor = new VisitPdfWriter();
            extractor.writePdf(eventsActivity, file, events, db, (VMApp) eventsActivity.getApplication());
            tmp = file;

		} catch (Exception e) {
			// On failure, null is returned instead of the file, and only the exception text is
			// logged.
			tmp = null;
			Log.d("error", e.toString());
		}

		return tmp;
	}
	
	@Override
	public void onPostExecute(Object result) {
		
		File file = (File) result;

        // Opens the PDF before dismissing the progress dialog.
        AppUtils.openPdfFile(eventsActivity, file);
		progressDialog.dismiss();
	}
}

/*
 * Loads a client's open receivables off the main thread and then offers share options for a report
 * on them. The constructor shows a progress dialog immediately. doInBackground fetches the titles
 * and attaches each title's company. onPostExecute either opens a ShareOptionsDialog over a
 * ClientMovimReport or shows an error toast, then closes the progress dialog.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import app.dialogs.ShareOptionsDialog;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportTask extends AsyncTask {
	public final ProgressDialog progressDialog;
	public final HomeLstMovimClientesActivity activity;
	public final Activity context;
	public final long clientId;

	public ReportTask(HomeLstMovimClientesActivity activity, Activity context, long clientId) {
		this.activity = activity;
		this.context = context;
		this.clientId = clientId;
		this.progressDialog = ProgressDialog.show(context, "", activity.getString(R.string.favor_aguarde));
	}

	public List doInBackground(Object[] params) {
		List titles;
		try {
			DatabaseHelper database = DatabaseHelper.getInstance(this.context);
			titles = database.findOpenReceivables(this.clientId);
			// caches each company so it is loaded only once
			LinkedHashMap companies = new LinkedHashMap();
			Iterator iterator = titles.iterator();

			while(iterator.hasNext()) {
				BillTitle title = (BillTitle)iterator.next();
				// Titles with the same companyId share one Company2 instance. A null lookup result
				// is cached as well, because containsKey is tested rather than the stored value.
				if (!companies.containsKey(title.companyId)) {
					companies.put(title.companyId, database.getEmpresa(title.companyId));
				}

				title.company = (Company2)companies.get(title.companyId);

			}
		} catch (Exception e) {
			// Any failure is logged and turned into a null result, which onPostExecute reports
			// with the error toast.
			Log.d("error", e.toString());
			titles = null;
		}

		return titles;
	}

	public void onPostExecute(Object s) {
		List titles = (List)s;
		if (titles != null) {
			ShareOptionsDialog dialog = new ShareOptionsDialog(this.context, new ClientMovimReport(this.activity, titles, this.context));
			dialog.options = 31;
			dialog.showOptions();
		} else {
			Toast.makeText(this.context, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();
		}

		this.progressDialog.dismiss();
	}
}

/*
 * Writes the company report PDF in the background and then opens it. A progress dialog covers the
 * whole run, and a failure ends in a message instead of a file.
 */
package com.lannotro.vendas.drawer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.report.ClientReportBuilder;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * "Imprimir empresas" of HomeLstRelEmpresasFragment: writes the listed companies to the PDF file
 * with ClientReportBuilder in the background, then opens it. The progress dialog is shown from the
 * constructor, so the task must be created on the UI thread.
 */
public class ReportExportTask2 extends AsyncTask<Void, Void, File> {
	public final HomeLstRelEmpresasFragment activity;
	public final File file;
	public final List<Company2> companies;
	public final ProgressDialog progress;

	public ReportExportTask2(HomeLstRelEmpresasFragment activity, File file, List<Company2> companies) {
		this.activity = activity;
		this.file = file;
		this.companies = companies;
		// Shown at construction; onPostExecute dismisses it on both outcomes.
		this.progress = ProgressDialog.show(activity, "", activity.getString(R.string.favor_aguarde));
	}

	@Override
	public File doInBackground(Void... params) {
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
			// The list is copied, so the generator works on a snapshot and not on the caller's
			// list.
			new ClientReportBuilder().generate(activity, file, new ArrayList<Company2>(companies), db, (VMApp) activity.getApplication());
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, which onPostExecute turns into the error message.
			return null;
		}
	}

	@Override
	public void onPostExecute(File result) {
		// Runs on the UI thread after doInBackground, with its result.
		progress.dismiss();
		if (result != null) {
			AppUtils.openPdfFile(activity, result);
		} else {
			AppUtils.showMessage(activity, activity.getString(R.string.nao_foi_possivel_filtrar_os_dados));
		}
	}
}

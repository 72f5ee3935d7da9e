/*
 * Once the question is answered, runs the activity's ActivationTask on the given file with the
 * activity's current list configuration; the boolean answer is not read.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeListasEnvioConfigActivity;

import app.listener.BooleanCallback;

import java.io.File;

public class ExportFileCallback implements BooleanCallback {
	final public File file;

	final public HomeListasEnvioConfigActivity activity;

	public ExportFileCallback(HomeListasEnvioConfigActivity activity, File file) {

		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onResult(Boolean question) {

		activity.new ActivationTask(activity, activity.listConfig, file, false).execute();
	}
}

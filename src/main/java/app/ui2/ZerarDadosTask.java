/*
 * Runs ClearDatabaseTask's clearing of the given tables while showing a progress dialog kept on
 * ZerarDadosActivity, which is created on first use and reused on later runs. When it finishes, it
 * hides the dialog, shows a success or failure message and broadcasts CHANGE_AREA_TRAB locally.
 */
package app.ui2;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.ZerarDadosActivity;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.List;

public class ZerarDadosTask extends ClearDatabaseTask {
	public final ZerarDadosActivity zerarDadosActivity;
	public final Activity context;

	public ZerarDadosTask(ZerarDadosActivity zerarDadosActivity, Activity activity, List<String> tablesNamesList,
						  Activity context) {
		super(activity, tablesNamesList);
		this.zerarDadosActivity = zerarDadosActivity;
		this.context = context;
	}

	@Override
	public void onPostExecute(Boolean result) {
		ZerarDadosActivity activity = this.zerarDadosActivity;
		// hide keeps the dialog object in activity.progressDialog, so onPreExecute can show the
		// same dialog on a later run.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.hide();
		}
		// Sucesso!
		if (result) {
			AppUtils.showMessage(context, VMApp.getResourceString(R.string.processo_finalizado_com_sucesso));
		} else {
			// The failure message goes to hostActivity from the superclass, while the success
			// message goes to context.
			AppUtils.showMessage(hostActivity, VMApp.getResourceString(R.string.nao_foi_possivel_finalizar_a_operacao));
		}
		// The broadcast is sent after either outcome.
		AppHelpers.sendIntent("com.lannotro.vendas.CHANGE_AREA_TRAB", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context));
		super.onPostExecute(result);
	}

	@Override
	public void onPreExecute() {
		ZerarDadosActivity activity = this.zerarDadosActivity;
		if (activity.progressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(activity);
			activity.progressDialog = progressDialog;
			progressDialog.setMessage(activity.getString(R.string.loading));
			activity.progressDialog.setIndeterminate(true);
		}
		activity.progressDialog.show();
		super.onPreExecute();
	}

}

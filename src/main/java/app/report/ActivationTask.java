/*
 * Handles the result of a check that runs before code activation. When the result is true, it
 * starts the activity's ActivateCodeTask with the stored code. Otherwise it shows a
 * connection-problem message.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;
import com.lannotro.vendas.global.R;

import app.listener.BaseTask;
import app.util.AppUtils;

public class ActivationTask extends BaseTask {
	public final AtivarCodVendedorOnlineActivity activity;

	public final String code;

	public ActivationTask(AtivarCodVendedorOnlineActivity activity, Context context, String code) {
		super(context);
		this.activity = activity;
		this.code = code;
	}

	public void onPostExecute(Object result) {
		Boolean isUnique = (Boolean)result;
		// The progress dialog is closed before either branch runs, so it is gone before the
		// follow-up task starts or the message appears.
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		if (isUnique) {
			this.activity.new ActivateCodeTask(this.activity, code).execute(new String[0]);
		} else {
			Activity window = this.activity;
			AppUtils.showMessage(window, window.getString(R.string.problemas_na_conexao_de_internet));
		}

	}
}

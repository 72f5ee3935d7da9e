/*
 * Handles the end of a background task run through BaseTask. It reads the result as a Boolean and
 * closes the progress dialog. On true it opens the support page in a browser, passing the app
 * version, the config's lastBackup value and licenseType as query parameters. On false it shows a
 * connection-problem message.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lannotro.vendas.SuporteActivity;
import com.lannotro.vendas.global.R;

import app.listener.BaseTask;
import app.sales.db.AppConfig;
import app.util.AppUtils;

public class SupportLinkTask extends BaseTask {
	public final SuporteActivity activity;

	public SupportLinkTask(SuporteActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	public void onPostExecute(Object result) {
		Boolean karmaPoints = (Boolean)result;
		if(progressDialog.isShowing()) progressDialog.dismiss();
		if(karmaPoints) {
			// Abre a página de suporte com versão, id e tipo da licença
			AppConfig config = AppConfig.current();
			String url = "http://www.support.example/sup.html" + String.format("?v=%s&id=%s&t=%s", AppUtils.getAppVersionName(), config.lastBackup, config.licenseType);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, activity.getString(R.string.problemas_na_conexao_de_internet), Toast.LENGTH_LONG).show();
		}
	}
}

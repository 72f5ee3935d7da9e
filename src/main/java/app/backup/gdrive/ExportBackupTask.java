/*
 * Extends the shared backup task with a blocking progress dialog on the host activity and, on
 * success, a share chooser for the generated file. After success it broadcasts a local
 * backup-updated event and records the remote-backup time and a log entry. It then warns when the
 * file is 21 MiB or larger and builds a share intent addressed to the configured device id. A null
 * host activity skips all of the post-run UI work.
 */
package app.backup.gdrive;

import androidx.core.app.ShareCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.backup.BackupTask;

import app.ui.AppHelpers;

import java.io.File;

/**
* Gera a cópia de segurança e abre o compartilhamento do arquivo gerado.
*/
public final class ExportBackupTask extends BackupTask {
	public ProgressDialog progressDialog;
	public final Activity hostActivity;

	public ExportBackupTask(Context context, boolean includeImages, Activity hostActivity) {
		super(context, includeImages);
		this.hostActivity=hostActivity;
	}


	@Override
	public void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		final Activity activity = hostActivity;
		if (activity != null) {
			// The dialog is dismissed before any message or chooser appears, so it does not stay
			// on top of them.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (success) {
				AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_BACKUP", LocalBroadcastManager.getInstance(activity));
				DatabaseHelper helper = DatabaseHelper.getInstance(activity);
				helper.updateLastRemoteBackup();
				helper.insertBackupLog("O", VMApp.getResourceString(R.string.geracao_e_compartilhamento_manual_de_backup));
				File f = this.backupFile;
				
				// Integer division in MiB: 21,999,999 bytes gives 21484 KiB, then 20, so there is
				// no warning; 22,020,096 bytes gives 21 and shows the warning.
				if (((f.length() / 1024) / 1024) > 20) {
					AppUtils.showMessage(activity, VMApp.getResourceString(R.string.atencao_alguns_apps_gmail_hotmail_whatsapp_etc_nao_suportam_arquivos_muito_grandes_sempre_verifique_se_o_arquivo_foi_realmente_anexado));
				}
				int none = GDriveConfigurarActivity.NONE;


				AppConfig appConfig = AppConfig.current();
				Uri uri = AppUtils.getFileUri(f);
				ComponentName callingActivity = activity.getComponentName();
				ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
				shareBuilder.setType("application/octet-stream");
				// The configured deviceId is placed in the email recipient field of the share
				// intent.
				shareBuilder.setEmailTo(new String[]{appConfig.deviceId});
				shareBuilder.setSubject(f.getName());
				// createChooserIntent always shows the app picker, even when a default handler
				// exists.
				activity.startActivity(shareBuilder.addStream(uri).createChooserIntent());
			} else {
				AppUtils.showMessage(activity, VMApp.getResourceString(R.string.nao_foi_possivel_gerar_a_copia_de_seguranca));
			}

		}


	}

	@Override
	public void onPreExecute() {
		progressDialog = ProgressDialog.show(hostActivity, null, VMApp.getResourceString(R.string.processando_backup));
		// The dialog cannot be cancelled by back or by an outside touch, so it stays up until
		// onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		super.onPreExecute();
	}
}

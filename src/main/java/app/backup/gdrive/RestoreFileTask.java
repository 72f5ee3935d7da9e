/*
 * Wraps the shared restore task with a blocking progress dialog and maps its integer result to
 * what the user sees. Results 1 and 2 show error messages on the host activity. Result 0 posts a
 * notification that reopens the login screen, then finishes the activity and exits the process.
 */
package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import app.backup.RestoreTask;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.backup.google.RestoreFileActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.LoginActivity;

/**
* Restaura o arquivo de backup; ao concluir com sucesso notifica o usuário e encerra o app.
*/
public class RestoreFileTask extends RestoreTask {
	public ProgressDialog progressDialog;
	public final RestoreFileActivity restoreActivity;
	public final Activity hostActivity;
	
	public RestoreFileTask(RestoreFileActivity restoreActivity, Context context, boolean includeImages, Activity hostActivity) {
		super(context, includeImages);
		this.restoreActivity=restoreActivity;
		this.hostActivity=hostActivity;
	}
	
	@Override
	public void onPostExecute(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		// Codes other than 0, 1 and 2 only close the dialog.
		if(result == 1) {
			AppUtils.showMessage(hostActivity, restoreActivity.getString(R.string.erro_ao_resturar_copia_de_seguranca_downgrade));
		} else if(result == 2){
			// The message template takes two extension arguments, filled from FileConstants in
			// this order.
			AppUtils.showMessage(hostActivity, String.format(restoreActivity.getString(R.string.erro_ao_resturar_copia_de_seguranca), FileConstants.DOT_MOB2, FileConstants.DOT_ZIP));
		} else if(result == 0){
			Context context = VMApp.instance.getApplicationContext();
			Intent it = new Intent(context, LoginActivity.class);
			// CLEAR_TOP and CLEAR_TASK are set so the login screen does not open on top of older
			// activities.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pit = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
			builder.setAutoCancel(false);
			builder.setDefaults(5);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.notif_icon_transp);
			// This later call overrides the false set above, so tapping the notification dismisses
			// it.
			builder.setAutoCancel(true);
			builder.setContentIntent(pit);
			builder.setContentTitle(restoreActivity.getString(R.string.backup_restaurado_com_sucesso));
			builder.setContentText(restoreActivity.getString(R.string.toque_aqui_para_abrir_o_app));
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 9600 keeps this notice apart from the backup notifications 9000 and 9001.
			notificationManager.notify(9600, builder.build());
			restoreActivity.finish();
			// System.exit ends the process right after finish, so the notification must be posted
			// first; the next launch starts a new process.
			System.exit(0);
		}
	}
	
	@Override
	public void onPreExecute() {
		progressDialog = ProgressDialog.show(hostActivity, null, restoreActivity.getString(R.string.processando_arquivo));
		// Both cancel routes are disabled, so the dialog stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}
}

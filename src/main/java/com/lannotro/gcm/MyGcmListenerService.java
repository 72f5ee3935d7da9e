/*
 * Handles Firebase Cloud Messaging data messages by dispatching on the "notif" key.
 * "atualizar_licenca" queues CheckLicenceIntent as background work, and "mensagem_gcm" posts a
 * notification built from the "tit", "msg" and "icon" entries. Other values, or a missing key, do
 * nothing. New registration tokens are written to RegistryStore.
 */
package com.lannotro.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.CheckLicenceIntent;

import app.sales.db.RegistryStore;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		String notif = data.get("notif");
		if (notif != null) {
			if (notif.equals("atualizar_licenca")) {
				Intent intent = new Intent("atualizar_licenca");
				// Job id 2 is the id JobIntentService ties to CheckLicenceIntent; later enqueues
				// for that class must reuse the same id.
				JobIntentService.enqueueWork(this, CheckLicenceIntent.class, 2, intent);
			}
			if (notif.equals("mensagem_gcm")) {
				// String.valueOf turns a missing "icon" entry into the text "null", so the lookup
				// below never throws and falls back to the default icon.
				String	titulo = data.get("tit"),
						texto = data.get("msg"),
						idIcon = String.valueOf(data.get("icon"));
				Uri notifSnd = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_HIGH");
				// Lollipop and later use the transparent icon variants
				boolean isTransparentVer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				// Default icon for codes "1", "2" and any unrecognised code.
				int idIconInt = R.drawable.notif_icon_transp;
				if (idIcon.equals("1")) idIconInt = R.drawable.notif_icon_transp;
				else if (idIcon.equals("2")) idIconInt = R.drawable.notif_icon_transp;

				else if (idIcon.equals("3")) idIconInt = isTransparentVer ? R.drawable.img_atualiz_cadastros_transp : R.drawable.img_atualiz_cadastros;
				else if (idIcon.equals("4")) idIconInt = isTransparentVer ? R.drawable.img_ano_novo_transp : R.drawable.img_natal;
				else if (idIcon.equals("5")) idIconInt = isTransparentVer ? R.drawable.img_ano_novo_transp : R.drawable.img_ano_novo;
					
				else if (idIcon.equals("6")) idIconInt = isTransparentVer ? R.drawable.img_lock_open_transp : R.drawable.img_lock_open;
				else if (idIcon.equals("7")) idIconInt = isTransparentVer ? R.drawable.img_lock_close_transp : R.drawable.img_lock_close;

				else if (idIcon.equals("8")) idIconInt = isTransparentVer ? R.drawable.img_notif_venda_transp : R.drawable.img_notif_venda;
				else if (idIcon.equals("9")) idIconInt = isTransparentVer ? R.drawable.img_notif_transp : R.drawable.img_notif;

				else if (idIcon.equals("10")) idIconInt = R.drawable.notif_icon_backup_drive;
				notifBuilder.setSmallIcon(idIconInt);
				notifBuilder.setContentTitle(titulo);
				notifBuilder.setContentText(texto);
				notifBuilder.setAutoCancel(true);
				notifBuilder.setSound(notifSnd);

				NotificationManager notifManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// Every message uses notification id 0, so each new one replaces the previous
				// notification instead of stacking.
				if (notifManager != null) notifManager.notify(0, notifBuilder.build());
			}
		}
	}

	@Override public void onNewToken(String token) {
		// Overwrites any previously stored token, so the stored value is always the latest one
		// received.
		RegistryStore.writeString(RegistryStore.RegistryKey.GCM_TOKEN, token);
	}
}

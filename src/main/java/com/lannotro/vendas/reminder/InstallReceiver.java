/*
 * Reacts to a broadcast carrying a "referrer" string extra, but only when AppConfig.isPlan reports
 * the CMD_TEST_REFERRAL plan. In that case it logs the referrer, bumps the stored referral counter
 * and posts a notification that opens PromoActivity.
 */
package com.lannotro.vendas.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannotro.vendas.PromoActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getStringExtra("referrer");
        // Intents without the extra are ignored entirely, so the counter is left untouched.
        if (referrerString != null) {
            if (AppConfig.isPlan(AppConfig.DebugCommand.CMD_TEST_REFERRAL)) {
                Log.i("MyApp", "Received the following intent " + referrerString);
                // Read-then-write increment: a stored count of 2 becomes 3.
                RegistryStore.writeInt(RegistryStore.RegistryKey.REFERRAL_COUNT, RegistryStore.readInt(RegistryStore.RegistryKey.REFERRAL_COUNT) + 1);
                String message = context.getString(R.string.toque_aqui_para_obter_mais_informacoes);
                Intent it = new Intent(VMApp.instance.getApplicationContext(), PromoActivity.class);
                PendingIntent pend = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
                b.setAutoCancel(true); // fecha ao tocar
                // Same sound-and-lights defaults as the other reminder notifications.
                b.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

                b.setWhen(System.currentTimeMillis());
                b.setSmallIcon(R.drawable.notif_icon_transp);
                b.setContentIntent(pend);
                b.setContentTitle("Promo disponível");
                b.setContentText(message);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Id 15 keeps this notification apart from the reminders that use ids 1 and
                    // 12. A repeat referral replaces the previous one.
                    notificationManager.notify(15, b.build());
                }
            }
        }

    }

}

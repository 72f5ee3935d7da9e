/*
 * Keeps a self-renewing exact alarm that checks once a day whether the trial is ending, as long as
 * the license is not free, and then posts a notification leading to the purchase screen.
 * scheduleNextCheck first asks AlarmManager to cancel a matching earlier alarm. It stops there for
 * a free license and otherwise arms the next one. onReceive calls it with a 24-hour period before
 * testing the trial, so the chain continues whether or not the notice is shown.
 */
package com.lannotro.vendas.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;

import java.util.Calendar;

public class AvisoFimLicencaReceiver extends BroadcastReceiver {

    /**
     * The alarm fires at currentTime plus periodicity, for example now plus 86,400,000 ms for the
     * daily call in onReceive. It uses the application context of VMApp.instance, so that object
     * must exist before this is called.
     */
    public static void scheduleNextCheck(long currentTime, long periodicity) {
        Context context = VMApp.instance.getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr != null) {
            alarmMgr.cancel(PendingIntent.getService( context,
                    requestCode,
                    new Intent(context, AvisoFimLicencaReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE ));
        }
        // A free license returns before any new alarm is armed, so no further checks run unless
        // this method is called again.
        if(AppConfig.isFreeLicense()) return;
        alarmMgr = (AlarmManager) VMApp.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) return;

        Intent intent = new Intent(context, AvisoFimLicencaReceiver.class);
        // Request code 0 with an unchanged intent means each new alarm replaces the previous one
        // registered for this receiver.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP wakes the device. The code uses exact-while-idle on M and later, setExact
        // from API 19, and plain set before that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    currentTime + periodicity, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                    currentTime + periodicity, alarmIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    currentTime + periodicity,
                    alarmIntent);
        }
    }
    /**
     * The request code used when building the intent for the cancel lookup.
     */
    public static final int requestCode = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reagenda a próxima verificação para daqui a 24 horas
        scheduleNextCheck(Calendar.getInstance().getTimeInMillis(), 86400000L);

        // When the trial is not near its end, the receiver simply waits for the next alarm.
        if (!AppConfig.isTrialEnding()) return;

        Intent it = new Intent(context, ComprarGlobalActivity.class);
        PendingIntent pending = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");

        builder.setAutoCancel(true);

        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.notif_icon_transp);
        builder.setContentIntent(pending);
        builder.setContentTitle(VMApp.getStringRes(R.string.chegando_ao_final_do_periodo));
        builder.setContentText(VMApp.getStringRes(R.string.vendas_mobile_toque_para_atualizar_para_pro));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(VMApp.getStringRes( R.string.a_sua_licenca_do_app_vendas_mobile_esta_perto_de_acabar_adquira_a_licenca_e_continue_com_as_funcoes_pro_toque_aqui_para_adquirir_ou_acesse_o_menu_lateral_suporte_adquirir_licenca));
        builder.setStyle(bigTextStyle);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification uses id 1, the same id AlarmReceiver uses, so one replaces the other if
        // both are shown.
        if(nm != null) nm.notify(1, builder.build());
    }
}

/*
 * Posts a daily notification about bills due today and handles its postpone action.
 * scheduleDailyAlert arms a one-shot exact alarm at the configured hour under request code 7000.
 * When an alarm intent arrives without an action, onReceive arms the next day's alarm and then
 * calls showTitulosNotification with id 7000, so the chain keeps itself going. The postpone button
 * sends ADIAR_ACTION, which removes notifications 7000 and 7001 and arms a second alarm under
 * request code 7001 one hour later. That alarm also carries no action, so it re-enters the daily
 * branch, which reschedules and shows the notification again.
 */
package com.lannotro.vendas.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.AlertaTitulosVencimActivity;
import com.lannotro.vendas.global.R;

import app.report.CreditRepository;
import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.RegistryStore;
import app.sales.db.RegistryStore.RegistryKey;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmTitulosReceiver extends BroadcastReceiver {

    /**
     * Appends caption and applies each span over exactly the characters just appended, with flags
     * 0. For example, if sb held 10 characters and caption has 5, every span covers 10 to 15.
     */
    public static void appendWithSpans(SpannableStringBuilder sb, String caption, Object... spans) {
        sb.append(caption);
        for (Object span : spans)
            sb.setSpan(span, sb.length() - caption.length(), sb.length(), 0);
    }

    public static void scheduleAlarmAt(Context context, int requestCode, long atTimeMs) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmTitulosReceiver.class);
        // The data URI includes the request code, so the 7000 and 7001 alarms stay distinct
        // intents and arming one never replaces the other.
        intent.setData(Uri.parse("myalarms:" + requestCode));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        // On M and later the alarm fires exactly even in Doze; older versions fall back to
        // setExact and then to plain set, which may be batched. RTC does not wake the device, so a
        // sleeping device gets the alarm on its next wake.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, atTimeMs, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            am.setExact(AlarmManager.RTC, atTimeMs, pendingIntent);
        } else {
            am.set(AlarmManager.RTC, atTimeMs, pendingIntent);
        }
    }

    public static void scheduleDailyAlert(Context context) {
        try {
            String hourLocal = RegistryStore.readString(RegistryKey.HORA_ALERTA_TITULOS, "9");
            // An empty value or "0" disables the alert, and no alarm is armed. Any other
            // non-numeric value makes parseInt throw, and the catch below logs it.
            if(hourLocal.isEmpty() || hourLocal.equals("0")) {
                Log.i("AlarmTitulosReceiver", "Alerta de titulos desativado pelo usuario.");
                return;
            }
            int alertHour = Integer.parseInt(hourLocal);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, alertHour);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // For example, with hour 9 at 10:15, today's 09:00 has passed, so 86,400,000 ms (24
            // hours) are added and the alarm is set for 09:00 tomorrow.
            if (cal.before(Calendar.getInstance())) {
                cal.add(Calendar.MILLISECOND, 86400000);
            }

            long atTime = cal.getTimeInMillis();
            Log.i("AlarmTitulosReceiver", "schedule: " + cal.getTime().toLocaleString());
            scheduleAlarmAt(context, 7000, atTime);
        } catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Loads the titles due today for the current accounts and, if there are any, posts one
     * notification under notificationId summarising them. A single title gets one sentence;
     * several get an inbox list with payables first, then receivables. The method also stores the
     * count as a badge value and sends the unread-update broadcast both through BroadcastSender
     * and LocalBroadcastManager. Any failure is logged and nothing further is posted.
     */
    public void showTitulosNotification(Context ctx, int notificationId) {
        Context context = ctx.getApplicationContext();
        try {
            AccountLoader accountLoader = new AccountLoader("");

            // Today's date is passed as both bounds, so only titles for the current day are
            // considered.
            List<BillTitle> titles = CreditRepository.findTitles(accountLoader.getAccountIds(), AppDate.today(), AppDate.today(), "");
            // With nothing due, no notification, badge value or broadcast is produced.
            if(titles.size() == 0) return;

            BroadcastSender broadcastSender = BroadcastSender.getInstance(context);
            broadcastSender.addAction("com.lannotro.vendas.UPDATE_UNREAD");
            broadcastSender.send(new Intent("com.lannotro.vendas.UPDATE_UNREAD"), true);

            List<BillTitle> titsPay = new ArrayList<>(), titsReceive = new ArrayList<>();
            for (BillTitle title: titles) {
                // isReceivable decides the split; every other title counts as payable.
                if(title.isReceivable()) {
                    titsReceive.add(title);
                } else {
                    titsPay.add(title);
                }
            }

            String title = VMApp.getQuantityString2(R.plurals.qtde_parcelas, titles.size(), titles.size());

            Intent anularIntent = new Intent(context, AlarmTitulosReceiver.class);
            anularIntent.setAction("com.lannotro.vendas.reminder.ADIAR_ACTION");
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier postpone intent, so only
            // the button on the newest notification stays live.
            PendingIntent anularPendingIntent = PendingIntent.getBroadcast(
                    context, 0, anularIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Intent intent = new Intent(context, AlertaTitulosVencimActivity.class);
            PendingIntent pending = PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The count is stored as text, so 3 titles give "3".
            AppUtils.putStringPref("TMP_BADGE_NOTIF_FINAN", String.valueOf(titles.size()));

            DatabaseHelper db = DatabaseHelper.getInstance(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
            if(titles.size() == 1) {
                BillTitle tit = titles.get(0);
                Company2 cli = db.getEmpresa(tit.companyId);
                // A missing company falls back to an empty Company2, so displayNameTrade can still
                // be called.
                if (cli == null) cli = new Company2();
                SpannableStringBuilder sb = new SpannableStringBuilder();
                if (tit.isReceivable()) {
                    sb.append(VMApp.getStringRes(R.string.recebimento_de));
                } else {
                    AlarmTitulosReceiver.appendWithSpans(sb, VMApp.getStringRes(R.string.pagamento), new StyleSpan(Typeface.BOLD));
                    sb.append(FileConstants.SPACE).append(VMApp.getStringRes(R.string.para));
                }
                sb.append(FileConstants.SPACE);
                AlarmTitulosReceiver.appendWithSpans(sb, cli.displayNameTrade().toUpperCase(), new StyleSpan(Typeface.BOLD));
                sb.append(FileConstants.SPACE).append(AppUtils.formatCurrency(tit.balance));
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(sb);
                builder.setStyle(bigTextStyle);
            } else {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                for (BillTitle tit : titsPay) {
                    Company2 cli = db.getEmpresa(tit.companyId);
                    if (cli == null) cli = new Company2();

                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    AlarmTitulosReceiver.appendWithSpans(sb, VMApp.getStringRes(R.string.pagar), new StyleSpan(Typeface.BOLD));
                    sb.append(FileConstants.SPACE).append(VMApp.getStringRes(R.string.para));
                    sb.append(FileConstants.SPACE);
                    // Names are passed through truncateWithEllipsis with a limit of 15 so each
                    // inbox line stays short.
                    AlarmTitulosReceiver.appendWithSpans(sb, AppUtils.truncateWithEllipsis(cli.displayNameTrade().toUpperCase(), 15), new StyleSpan(Typeface.BOLD));
                    sb.append(FileConstants.SPACE).append(AppUtils.formatCurrency(tit.balance));
                    style.addLine(sb);
                }
                for (BillTitle tit : titsReceive) {
                    Company2 cli = db.getEmpresa(tit.companyId);
                    if (cli == null) cli = new Company2();

                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(VMApp.getStringRes(R.string.receber_de));
                    sb.append(FileConstants.SPACE);
                    AlarmTitulosReceiver.appendWithSpans(sb, AppUtils.truncateWithEllipsis(cli.displayNameTrade().toUpperCase(), 15), new StyleSpan(Typeface.BOLD));
                    sb.append(FileConstants.SPACE).append(AppUtils.formatCurrency(tit.balance));
                    style.addLine(sb);
                }
                style.setBigContentTitle(title);
                style.setSummaryText(context.getString(R.string.app_name));
                builder.setStyle(style);
                // When several titles are due, the notification becomes the summary of the
                // KEY_GRUPO_TITULOS group and carries the title count as its number.
                builder.setGroupSummary(true);
                builder.setNumber(titles.size());
            }

            builder.setAutoCancel(true);

            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setWhen(System.currentTimeMillis());
            // The group icon is used only when more than one title is due.
            builder.setSmallIcon(titles.size() > 1 ? R.drawable.notif_icon_transp_grupo : R.drawable.notif_icon_transp);
            builder.setContentTitle(title);
            builder.setContentText(VMApp.getStringRes(R.string.toque_para_ver_os_vencimentos));
            builder.setContentIntent(pending);
            builder.setGroup("KEY_GRUPO_TITULOS");
            builder.addAction(android.R.drawable.ic_menu_recent_history, VMApp.getStringRes(R.string.adiar_1_hora), anularPendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The local broadcast is sent only when a notification manager was available to post
            // through.
            if(nm != null) {
                nm.notify(notificationId, builder.build());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AlarmTitulosReceiver", "onReceive: AlarmTitulosReceiver");
        try {
            String action = intent.getAction();
            // Both the daily alarm and the postponed alarm carry only a data URI and no action, so
            // both land here.
            if (action == null) {
                // Alarme diário principal
                scheduleDailyAlert(context.getApplicationContext());
                showTitulosNotification(context, 7000); // notificação principal
                return;
            }

            // Ações clicadas
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Remove a notificação clicada e, se houver, a de adiamento antiga
            notificationManager.cancel(7000); // principal
            notificationManager.cancel(7001); // possível adiamento anterior

            if ("com.lannotro.vendas.reminder.ADIAR_ACTION".equals(action)) {
                // Reagendar para 1h depois usando uma nova requestCode
                long atTime = Calendar.getInstance().getTimeInMillis() + 60L * 60L * 1000L;
                AlarmTitulosReceiver.scheduleAlarmAt(context, 7001, atTime);
            } else if ("com.lannotro.vendas.reminder.VER_ACTION".equals(action)) {
                // Fecha os diálogos do sistema e abre a tela de vencimentos
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // NEW_TASK is required to start an activity from a receiver context, and
                    // CLEAR_TASK makes the due-bills screen the only one in its task.
                    Intent intentn = new Intent(context.getApplicationContext(), AlertaTitulosVencimActivity.class);
                    intentn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intentn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

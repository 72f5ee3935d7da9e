/*
 * Sends one queued text message from a row read as PendingOrder: description holds the phone
 * number and code holds the message text. run refreshes the progress notification, writes status 1
 * to the row directly, sends through SmsManager, then reports 2 or -2 through
 * ServiceSMS.updateStatus. The task with the last index also cancels the notification. All tasks
 * share one notification id, so each one replaces the previous progress display.
 */
package app.sms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lannotro.services.ServiceSMS;

import java.util.ArrayList;
import java.util.Locale;

import app.sales.db.PendingOrder;

/**
 * Sends one queued SMS (a row of ProviderUris.smsUri) for ServiceSMS, which posts one task per
 * selected row, one interval apart. The row goes to 1 (sending) and then to 2 (sent) or -2
 * (error) through ServiceSMS.updateStatus. A progress notification (id 9001) shows "index of
 * size" with a cancel action that ServiceSMS handles; the last task removes it.
 */
public class SmsSendTask implements Runnable {

    /**
     * Also used as the PendingIntent request code, so every task of a batch updates the same
     * notification and the same cancel intent.
     */
    public static final int NOTIFICATION_ID = 9001;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_ERROR = -2;

    public final ServiceSMS service;
    public final SmsManager smsManager;
    public final PendingOrder sms;
    public final int index;
    public final int size;
    public final String title;

    public SmsSendTask(ServiceSMS service, SmsManager smsManager, PendingOrder sms, int index, int size, String title) {
        this.service = service;
        this.smsManager = smsManager;
        this.sms = sms;
        this.index = index;
        this.size = size;
        this.title = title;
    }

    @Override
    public void run() {
        showProgress();
        markSending();
        int status;
        try {
            // The phone is trimmed but the text is not. A null in either becomes empty and is
            // reported as STATUS_ERROR without calling SmsManager.
            String phone = sms.description == null ? "" : sms.description.trim();
            String text = sms.code == null ? "" : sms.code;
            if (TextUtils.isEmpty(phone) || !ServiceSMS.isValidPhone(phone) || TextUtils.isEmpty(text)) {
                status = STATUS_ERROR;
            } else {
                ArrayList<String> parts = smsManager.divideMessage(text);
                // divideMessage splits text longer than one SMS. A single part or a null list goes
                // through sendTextMessage. No sent or delivery intents are passed, so STATUS_SENT
                // only means the send call did not throw.
                if (parts != null && parts.size() > 1) {
                    smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
                } else {
                    smsManager.sendTextMessage(phone, null, text, null, null);
                }
                status = STATUS_SENT;
            }
        } catch (Exception e) {
            status = STATUS_ERROR;
        }
        service.updateStatus(sms.id, status);
        // The notification is ended by position, not by completion order. Only a task with index
        // size - 1 or higher cancels it, so if that task never runs, the ongoing notification
        // stays.
        if (index >= size - 1) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(NOTIFICATION_ID);
            }
        }
    }

    void markSending() {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_SENDING);
        // Writes straight through the content resolver instead of updateStatus. The row id is
        // bound as a selection argument.
        service.getContentResolver().update(ProviderUris.smsUri, values, "_id=?", new String[]{String.valueOf(sms.id)});
    }

    void showProgress() {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent cancel = new Intent(service, ServiceSMS.class);
        cancel.setAction("com.lannotro.vendas.CANCELAR_ENVIO_SMS");
        cancel.putExtra("sent_sms", true);
        cancel.putExtra("notification_envio", NOTIFICATION_ID);
        // FLAG_IMMUTABLE exists from API 23 on. FLAG_UPDATE_CURRENT lets each task's intent
        // replace the extras of the pending intent with the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent cancelIntent = PendingIntent.getService(service, NOTIFICATION_ID, cancel, flags);
        NotificationCompat.Builder b = new NotificationCompat.Builder(service, "com.lannotro.CHANNEL_DEFAULT");
        b.setSmallIcon(android.R.drawable.stat_notify_chat);
        b.setContentTitle(title);
        b.setContentText(String.format(Locale.getDefault(), "Enviando %d de %d", index + 1, size));
        // Determinate bar with max size and progress index + 1. Index 0 of 3 reads "Enviando 1 de
        // 3", and the last task shows the bar full.
        b.setProgress(size, index + 1, false);
        b.setOngoing(true);
        b.setOnlyAlertOnce(true);
        b.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancelar", cancelIntent);
        nm.notify(NOTIFICATION_ID, b.build());
    }
}

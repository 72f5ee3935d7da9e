/*
 * Turns payment notifications from approved apps into rows for later import into the sales app's
 * finance data. For each posted notification whose package is in the shared TrustedPackages list,
 * it reads the title and text from the notification extras. WhatsApp posts are kept only when
 * their text names a receipt or contact. It then pulls a money amount out of the text by keeping
 * only the digits after a currency marker and reading them as cents. It inserts a row into the
 * notif_importa table through the DatabaseHelper singleton, and creates that table first if
 * needed. The static connected flag tracks whether the system currently has the listener bound.
 */
package com.lannotro.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.util.Log;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView10NotifImportar;

import app.sms.TrustedPackages;
import app.sales.db.DatabaseHelper;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class VMNotificationService extends NotificationListenerService {

    /**
     * Set to true in onListenerConnected and back to false in onListenerDisconnected. Because it
     * is static, other code can read the binding state without holding the service instance.
     */
    public static boolean connected = false;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
        List<String> packages = TrustedPackages.packages;
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        List<String> packages = TrustedPackages.packages;

        String packageName = sbn.getPackageName();

        // The posted package name is lowercased before the lookup, so an entry in the trusted list
        // matches only if it is stored in lower case.
        if (TrustedPackages.packages.contains(packageName.toLowerCase())) {
            Bundle extras = sbn.getNotification().extras;
            String appName = "";
            String title = "";
            String text = "";
            // When the notification has no extras, appName, title and text all stay as empty
            // strings, so the string calls below never see null.
            if (extras != null) {
                appName = extras.getString("appName", "");
                title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
                if (title != null)
                    text = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
            }

            // Each field goes to its own log tag, which makes it easy to see what a given app
            // actually posts.
            Log.i("appName", appName);
            Log.i("Package", packageName);
            Log.i("Title", title);
            Log.i("Text", text);

            // from WhatsApp, only receipt or contact messages are imported
            if (packageName.equals("com.whatsapp")) {
                // This filter looks only at the message text. A WhatsApp message that contains
                // neither word is dropped before any parsing or database work.
                if (!text.contains("COMPROVANTE")
                        && !text.contains("CONTATO"))
                    return;
            }

            // This is the time the listener handled the notification, not the time it was posted.
            // It is later formatted into dh_notif.
            Date date = new Date();

            // The saved descricao holds both the raw text and the prefix parsed from it, so the
            // parsing result can be checked against its source.
            StringBuilder builder = new StringBuilder();
            builder.append(" text: ").append(text);
            String parsed = "";
            // The markers are tested in order and the first match wins. parsed becomes the trimmed
            // text before that marker, and stays empty when no marker is found.
            if (text.contains(""))
                parsed = text.substring(0, text.indexOf("")).trim();
            else if (text.contains("$"))
                parsed = text.substring(0, text.indexOf("$")).trim();
            else if (text.contains(""))
                parsed = text.substring(0, text.indexOf("")).trim();
            builder.append(" parsed: ").append(parsed);

            // amount stays 0 when none of the branches below matches the text.
            double amount = 0;
            int chunkLength = 3;

            double integers = 0;
            // Each branch takes the text after its marker, strips every non-digit and divides by
            // 100, so all the digits count as cents. If no digits remain, parseDouble throws
            // NumberFormatException, which is not caught here.
            if (text.contains("")) {

                integers = Double.parseDouble(text.substring(text.indexOf("") + chunkLength)
                        .replaceAll("[^0-9]","")) ;

                amount = integers / 100.0 ;

            } else if (text.contains("")) {

                // This branch skips two characters past the start of the marker instead of three.
                integers = Double.parseDouble(text.substring(text.indexOf("") + (chunkLength-1))
                        .replaceAll("[^0-9]","")) ;

                amount = integers / 100.0 ;

            } else if (text.contains("$ ")) {
                // Example: for "$ 12,50" the substring after "$ " is "12,50", which becomes the
                // digits "1250", giving 1250 / 100 = 12.5.
                integers = Double.parseDouble(text.substring(text.indexOf("$ ") + 2)
                        .replaceAll("[^0-9]","")) ;
                amount = integers / 100.0 ;
            } else if (text.contains("$")) {
                // Example: for "$7.00" the text after "$" reduces to "700", which gives 7.0.
                integers = Double.parseDouble(text.substring(text.indexOf("$") + 1)
                        .replaceAll("[^0-9]","")) ;
                amount = integers / 100.0 ;
            } else if (text.contains("")) {
                // Unlike the other branches, this one reads the digits before the first marker,
                // starting 3 characters past the last occurrence of the second marker within that
                // slice.
                String number = text.substring(0, text.indexOf(""));
                number = number.substring(number.lastIndexOf("") + chunkLength);
                number = number.replaceAll("[^0-9]","");
                integers = Double.parseDouble(number) ;
                amount = integers / 100.0 ;
            } else if (text.toLowerCase().contains("euros")) {
                String lower = text.toLowerCase();
                // Takes the six characters just before "euros". Example: in "total 12,50 euros",
                // "euros" starts at 12, so the slice from 6 to 12 is "12,50 ", which gives 1250 /
                // 100 = 12.5. If "euros" starts before index 6, substring throws.
                String number = lower.substring(lower.indexOf("euros") - 6, lower.indexOf("euros"));
                number = number.replaceAll("[^0-9]","");
                integers = Double.parseDouble(number) ;
                amount = integers / 100.0 ;
            }

            // Uses the application context from VMApp.instance, so the app object must already be
            // initialized when a notification arrives.
            DatabaseHelper ctrb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            int id = FinanView10NotifImportar.NEW_ID;

            // The table creation is attempted on every notification. If it throws, the error is
            // only logged and the insert below still runs.
            try {
                ctrb.createImportedNotifTable(ctrb.getReadableDatabase());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SQLiteDatabase db2 = ctrb.getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("idconta", 0L);
            String dh_notif = "";
            try {
                // Any formatting exception is swallowed, and dh_notif is then stored as an empty
                // string.
                dh_notif = DateFormat.format("", date).toString();
            } catch (Exception ex) {
            }
            args.put("dh_notif", dh_notif);
            args.put("pacote", packageName);
            args.put("titulo", title);
            args.put("descricao", builder.toString());
            args.put("", amount);
            args.put("importado", "");
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
            // return value is not checked here.
            db2.insert("notif_importa", null, args);

            packageName.equals("com.nu.production");
            packageName.equals("com.lannotro.vendas");

        }
    }

    /**
     * Removing a notification has no effect, so rows already inserted stay in the table.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {

    }
}

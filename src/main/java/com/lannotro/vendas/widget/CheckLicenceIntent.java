/*
 * Handles the licence re-check job: it runs only for a linked account with a device id and a
 * network connection. It sends one validation call and applies or revokes the licence from the
 * result. Only a check that got an answer notifies open screens; every early return leaves both
 * the config and the listeners untouched.
 */
package com.lannotro.vendas.widget;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.registro.Login2Activity;

import org.json.JSONObject;

import app.listener.NetworkUtils;
import app.sales.db.AppConfig;
import app.sms.ApiClient;
import app.util.AppUtils2;
import app.util.FinanceQueries;

/**
 * Re-checks the online licence in the background when the server asks for it (FCM message
 * "atualizar_licenca", job id 2). The account is validated through the web API with the stored
 * e-mail and licence number, the same pair the account screen uses. An accepted account writes
 * the server licence; a refused one logs out (free licence), like the account screen does. With no
 * network or no reply the stored licence stays as it is. Open screens are told through the local
 * broadcasts LICENCE_UPDATE and, for a blocked licence, APP_BLOQUEIO.
 */
public class CheckLicenceIntent extends JobIntentService {

    /**
     * enqueueWork must use the same job id every time for this service.
     */
    public static final int JOB_ID = 2;
    public static final String ACTION_LICENCE_UPDATE = "com.lannotro.vendas.widget.LICENCE_UPDATE";
    public static final String ACTION_APP_BLOQUEIO = "com.lannotro.vendas.widget.APP_BLOQUEIO";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppConfig config = AppConfig.current();
        // Only a linked online account (linkCode "S", set after a successful validation) has a
        // licence on the server to re-check.
        if (config == null || !"S".equals(config.linkCode) || TextUtils.isEmpty(config.deviceId)) {
            return;
        }
        // With no network the job ends here and sends no broadcast.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        JSONObject reply;
        try {
            reply = new ApiClient().validateAccount(config.deviceId, config.email);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (reply == null) {
            return;
        }
        // Only a result equal to RESULT_OK applies the licence; any other answer logs out.
        if (AppUtils2.readString(reply, ApiClient.RESULT_FIELD).equals(ApiClient.RESULT_OK)) {
            FinanceQueries.applyOnlineLicense(reply);
        } else {
            Login2Activity.logout();
        }

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        // LICENCE_UPDATE goes out after every answered check, accepted or refused.
        broadcasts.sendBroadcast(new Intent(ACTION_LICENCE_UPDATE));
        // The config is read again because applying the licence or logging out changes it.
        // APP_BLOQUEIO follows only when address on the reloaded config is "S".
        AppConfig updated = AppConfig.current();
        if (updated != null && "S".equals(updated.address)) {
            broadcasts.sendBroadcast(new Intent(ACTION_APP_BLOQUEIO));
        }
    }
}

/*
 * Runs a Google Drive backup as a started service. onStartCommand announces the start by local
 * broadcast, builds a progress notification and moves to the foreground. It then either starts a
 * silent Google sign-in right away or, when offline, waits on a network callback that restarts the
 * service with action ACTION_BACKUP_READY_INTERNET. startBackup hands the sign-in result to
 * SignInSuccessListener or BackupFailureListener2, both given this service. showBackupError turns
 * the notification into an error, broadcasts ISSUCCESS 0 and stops the service; it relies on the
 * notification fields that onStartCommand sets.
 */
package com.lannotro.backup.google;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.common.api.Scope;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.gdrive.BackupFailureListener2;
import app.backup.gdrive.DriveClientHolder;
import app.backup.gdrive.SignInSuccessListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executor;

public class GDriveBackupService extends Service {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    //gdrive
    public GoogleSignInClient signInClient;
    public DriveClientHolder backupHelper;

    /**
     * This needs onStartCommand to have run, since both notification fields are null before it. It
     * posts under id 9001, apart from the 9000 progress notification. setProgress(0, 0, false)
     * removes any progress bar. MSG carries the localized title and API_ERROR the raw message, for
     * receivers registered with LocalBroadcastManager in this process.
     */
    public static void showBackupError(GDriveBackupService service, String errorMessage){
        service.notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_error);
        service.notificationBuilder.setContentTitle(VMApp.getStringResource(R.string.erro_ao_processar_o_backup));
        service.notificationBuilder.setContentText(errorMessage);
        service.notificationBuilder.setProgress(0, 0, false);
        service.notificationBuilder.setWhen(System.currentTimeMillis());
        service.notificationManager.notify(9001, service.notificationBuilder.build());
        Intent intent = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        intent.putExtra("ISSUCCESS",0);
        intent.putExtra("MSG",VMApp.getStringResource(R.string.erro_ao_processar_o_backup));
        intent.putExtra("API_ERROR",errorMessage);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        service.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including the network restart, first broadcasts the starting message and
        // rebuilds the notification fields.
        Intent intent2 = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        intent2.putExtra("MSG",VMApp.getStringResource(R.string.iniciando_o_backup));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_DEFAULT");
        notificationBuilder.setContentTitle(getString(R.string.iniciando_o_backup));
        notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_working);

        // The system passes a null intent when it recreates a sticky service, so that start does
        // no backup.
        if (intent == null) {
            return START_STICKY;
        }

        // A start with no action, as from GDriveBackupScheduleReceiver, calls startForeground
        // before any other work.
        if (intent.getAction() == null) {
            try {
                startForeground(9000, notificationBuilder.build());
                notificationBuilder.setContentTitle(getString(R.string.iniciando_o_backup));
                notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_working);
                notificationManager.notify(9000, notificationBuilder.build());

                // Below API 21 there is no network callback, so the service just stops and the
                // backup waits for the next alarm.
                if (!AppUtils.isNetworkConnected()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder.setContentTitle(VMApp.getStringResource(R.string.iniciando_o_backup));
                        notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_working);
                        notificationBuilder.setContentText(VMApp.getStringResource(R.string.aguardando_conexao_de_internet));
                        notificationManager.notify(9000, notificationBuilder.build());
                        InternetAvailableCallback networkCallback = new InternetAvailableCallback();
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        cm.registerNetworkCallback(networkCallback.networkRequest, networkCallback);
                    } else {
                        this.stopSelf();
                    }
                }else{
                    startBackup();
                }
            } catch (Exception e) {
                // Any failure here is only printed; the service keeps running.
                e.printStackTrace();
            }
        }else{
            // The restart from InternetAvailableCallback goes straight to the sign-in; any other
            // action is ignored.
            if (intent.getAction().equals("ACTION_BACKUP_READY_INTERNET")){
                startBackup();
            }
        }
        return START_STICKY;
    }

    /**
     * silentSignIn uses a previously granted account without showing UI. Both listeners run on the
     * main thread through TaskExecutors.MAIN_THREAD.
     */
    public void startBackup(){
        // Copy the default sign-in options and add the Drive app-data scope
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        GoogleSignInClient client = this.signInClient = GoogleSignIn.getClient(this, options);

        Task<GoogleSignInAccount> task = client.silentSignIn();
        SignInSuccessListener successListener = new SignInSuccessListener(this);
        Task<GoogleSignInAccount> taskImpl = task;
        Executor executor = TaskExecutors.MAIN_THREAD;
        taskImpl.addOnSuccessListener(executor, successListener);
        taskImpl.addOnFailureListener(executor, new BackupFailureListener2(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    // Restarts the service once a network becomes available
    public class InternetAvailableCallback extends ConnectivityManager.NetworkCallback {
        public final NetworkRequest networkRequest;

        public InternetAvailableCallback() {
            // A network matches the request if it has any of the added transport types.
            this.networkRequest = (new NetworkRequest.Builder()).addTransportType(0).addTransportType(1).build();
        }

        @Override
        public void onAvailable(Network network) {
            ConnectivityManager cm = (ConnectivityManager) VMApp.instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            // The callback unregisters itself first, so later networks do not start another
            // backup; each offline start registers one callback. startService is the enclosing
            // service's method, and the new intent reaches the ACTION_BACKUP_READY_INTERNET branch
            // of onStartCommand.
            cm.unregisterNetworkCallback(this);

            Intent serviceIntent = new Intent(VMApp.instance.getApplicationContext(), GDriveBackupService.class);
            serviceIntent.setAction("ACTION_BACKUP_READY_INTERNET");
            startService(serviceIntent);
        }
    }

}

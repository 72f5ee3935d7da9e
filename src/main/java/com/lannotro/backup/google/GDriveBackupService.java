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
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import f.e.b.b.n.f0;
import f.e.b.b.n.i_2;
import f.e.b.b.n.k_2;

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

/**
 * Foreground service that signs in to Google with the Drive app-data scope and reports progress
 * through notifications and UPDATE_BACKUP broadcasts.
 */
public class GDriveBackupService extends Service {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    //gdrive
    public f.e.b.b.b.e.h.a signInClient;
    public DriveClientHolder backupHelper;

    /**
     * Posts the error as notification 9001, separate from the 9000 progress notification. It then
     * broadcasts ISSUCCESS 0 with the detail in API_ERROR and stops the service.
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
        e.s.a.a.a(service).c(intent);
        service.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including sticky restarts, first broadcasts the "starting" message.
        Intent intent2 = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        intent2.putExtra("MSG",VMApp.getStringResource(R.string.iniciando_o_backup));
        e.s.a.a.a(this).c(intent2);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_DEFAULT");
        notificationBuilder.setContentTitle(getString(R.string.iniciando_o_backup));
        notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_working);

        // A sticky restart arrives with a null intent. It does no backup work and only keeps the
        // service running.
        if (intent == null) {
            return START_STICKY;
        }

        // No action means a fresh start. The network callback restarts with
        // ACTION_BACKUP_READY_INTERNET, which skips the foreground and connectivity steps. Any
        // other action does nothing.
        if (intent.getAction() == null) {
            try {
                startForeground(9000, notificationBuilder.build());
                notificationBuilder.setContentTitle(getString(R.string.iniciando_o_backup));
                notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_working);
                notificationManager.notify(9000, notificationBuilder.build());

                // When offline, the service waits for a network on Lollipop and later, where
                // network callbacks exist. Older versions just stop.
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
                // Failures are only logged, and the service stays started.
                e.printStackTrace();
            }
        }else{
            if (intent.getAction().equals("ACTION_BACKUP_READY_INTERNET")){
                startBackup();
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, which leads to the
        // null-intent branch.
        return START_STICKY;
    }

    public void startBackup(){
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.s;
        new HashSet<>();
        new HashMap<>();
        // Fails fast with a NullPointerException when the default options are absent.
        if (defaultOptions == null) {
            throw new NullPointerException("null reference");
        }
        // Copy the default sign-in options and add the Drive app-data scope
        HashSet scopes = new HashSet<>(defaultOptions.e);
        Account account = defaultOptions.f_4;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.C(defaultOptions.l);
        // The scope set is a new copy, so the default options are left unchanged.
        scopes.add(GoogleSignInOptions.o);
        Scope driveScope = new Scope("https://www.googleapis.com/auth/drive.appdata");
        Scope[] extraScopes = new Scope[0];
        scopes.add(driveScope);
        scopes.addAll(Arrays.asList(extraScopes));
        // When r is present, q is removed from the set.
        if (scopes.contains(GoogleSignInOptions.r)) {
            Scope replacedScope = GoogleSignInOptions.q;
            if (scopes.contains(replacedScope)) {
                scopes.remove(replacedScope);
            }
        }
        // p is added only when g is set and there is either no account or a non-empty scope set.
        if (defaultOptions.g && (account == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.p);
        }
        // Every other setting is carried over unchanged from the default options.
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account,
                defaultOptions.g, defaultOptions.h, defaultOptions.i, defaultOptions.j, defaultOptions.k,
                extensions, defaultOptions.m);
        f.e.b.b.b.e.h.a client = this.signInClient = new f.e.b.b.b.e.h.a(this, options);

        // Both the success and failure listeners run on the same executor.
        i_2<GoogleSignInAccount> task = client.g();
        SignInSuccessListener successListener = new SignInSuccessListener(this);
        f0<GoogleSignInAccount> taskImpl = (f0) task;
        Executor executor = k_2.a;
        taskImpl.g(executor, successListener);
        taskImpl.e(executor, new BackupFailureListener2(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Restarts the service once a network becomes available
    public class InternetAvailableCallback extends ConnectivityManager.NetworkCallback {
        public final NetworkRequest networkRequest;

        public InternetAvailableCallback() {
            this.networkRequest = (new NetworkRequest.Builder()).addTransportType(0).addTransportType(1).build();
        }

        @Override
        public void onAvailable(Network network) {
            ConnectivityManager cm = (ConnectivityManager) VMApp.instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            // Unregistering first means the callback fires only once, even if more networks come
            // up.
            cm.unregisterNetworkCallback(this);

            Intent serviceIntent = new Intent(VMApp.instance.getApplicationContext(), GDriveBackupService.class);
            serviceIntent.setAction("ACTION_BACKUP_READY_INTERNET");
            // The action sends the restarted service straight to startBackup.
            startService(serviceIntent);
        }
    }

}

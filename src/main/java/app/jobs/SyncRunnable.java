/*
 * Worker body for a background sync. It initializes the API client, checks connectivity, runs a
 * SyncManager wired to the service and a session adapter, and reports the result through service
 * notifications. Every path ends with stopSync, and the finally block clears the service's worker
 * reference even when an error is thrown.
 */
package app.jobs;

import android.content.Context;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.sync.SiteSyncLocalService;

import app.listener.NetworkUtils;
import app.sms.ApiClient;

public class SyncRunnable implements Runnable {

    public final SiteSyncLocalService service;
    public final Context context;

    public SyncRunnable(SiteSyncLocalService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void run() {

        SiteSyncLocalService service = this.service;
        Context context = this.context;

        try {

            ApiClient.init();

            if (!NetworkUtils.isConnected()) {
                service.showErrorNotification(context.getString(R.string.problemas_na_conexão_de_internet));
                service.stopSync();
            } else {
                service.showDownloadNotification();
                SyncManager syncManager = new SyncManager(context, null, new SyncServiceAdapter(service), new SiteSyncSessionAdapter(service));

                // runSync's boolean result chooses between the success notification and the
                // generic sync error notification.
                if (syncManager.runSync()) {
                    service.showSuccessNotification();
                } else {
                    service.showErrorNotification(service.getString(R.string.erro_ao_sincronizar));
                }
                service.stopSync();
            }

        }
        catch (Exception | AssertionError e) {
            // AssertionError is caught along with exceptions, so a failed assertion also ends with
            // a notification and stopSync.
            service.showErrorNotification(service.getString(R.string.erro_não_tratado_na_atualização));
            service.stopSync();
        }
        finally {
            service.worker = null;
        }
    }

}

/*
 * Background body of a sync service run. It checks for a connection and then for server
 * reachability. It runs the jobs for the intent through a new JobQueue, shows success or failure,
 * broadcasts a fixed action and stops the foreground service.
 */
package app.jobs;

import android.content.Context;
import android.content.Intent;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.sync.SiteSyncJobsService;

import app.core.period.AccountLoader;
import app.listener.NetworkUtils;

public class SyncJobRunnable implements Runnable {

    public final SiteSyncJobsService service;
    public final Intent intent;
    public final Context context;

    public SyncJobRunnable(SiteSyncJobsService service, Intent intent, Context context) {
        this.service = service;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = this.intent;
        Context context = this.context;

        // Each outcome, including the catch, shows a message and then stops the foreground
        // service.
        try {
            if (NetworkUtils.isConnected()) {
                if (NetworkUtils.isServerReachable()) {
                    JobQueue worker = new JobQueue(context, null);
                    service.updateProgress(true);
                    boolean success = worker.processJobs(intent);
                    service.showMessage(success, success ? "Atualização finalizada" : "Erro no processo de atualização");
                    AccountLoader.broadcastAction("com.lannotro.vendas.CHANGE_VERSAO_ONLINE");
                    service.stopForegroundService();
                } else {
                    service.showNotificationMessage(context.getString(R.string.servico_temporariamente_indisponivel));
                    service.stopForegroundService();
                }
            } else {
                service.showNotificationMessage(context.getString(R.string.problemas_na_conexão_de_internet));
                service.stopForegroundService();
            }

        } catch (Exception ex) {
            ex.getMessage();
            service.showNotificationMessage("Erro não tratado na atualização");
            service.stopForegroundService();
        } finally {
            // Runs on every exit, clearing the service's worker reference even after an exception.
            service.worker = null;
        }
    }

}

/*
 * Builds and drives the sync dialog. The constructor inflates the layout, wires the buttons and
 * shows download-mode hints. startSync launches SyncJob, an AsyncTask that checks connectivity,
 * agent ids and the license in the background. It runs SyncManager.runSync only when the
 * customer's syncStatus is "P". The outcome is stored as an integer progress code, which
 * onPostExecute maps to texts, icons and button states. Engine messages reach onProgressUpdate
 * through SyncTaskListener and publishUpdate. A wake lock held during runSync is released in
 * onPostExecute.
 */
package app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.global.R;

import org.json.JSONObject;

import java.util.ArrayList;

import app.listener.NetworkUtils;
import app.sms.ApiClient;
import app.ui.AppHelpers;
import app.common.CommonUtils;
import app.util.AppUtils;
import app.util.DocumentRepository;

public class SyncDialog {
    public final Activity activity;
    public final Button okButton;
    public final Button cancelButton;
    public final AlertDialog dialog;
    public TextView line1Text;
    public TextView line2Text;
    public TextView line3Text;
    public ImageView infoIcon;
    public Button logButton;
    public ProgressBar progressBar;
    public ImageView okIcon;
    public boolean busy;
    public boolean wifiConnected;
    public DocumentRepository session;
    /**
     * A new engine is created by each SyncJob run; the log listener reads the latest one's
     * syncContext.
     */
    public SyncManager syncEngine;
    public PowerManager.WakeLock wakeLock;
    /**
     * The log button becomes visible only after a job has created syncEngine. A null syncContext
     * still opens the memo dialog, with an empty list.
     */
    public View.OnClickListener logClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SyncContext context = syncEngine.syncContext;
            CommonUtils.showMemoDialog(activity, context == null ? new ArrayList<>() : context.pendingMessages);
        }
    };

    public SyncDialog(Activity activity, DocumentRepository session) {
        this.activity = activity;
        this.session = session;

        // setCancelable(false) means the back key cannot close the dialog; only the cancel button
        // or the post-run listener dismisses it.
        this.dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIcon(session.getDocument().loadPhoto())
                .setTitle(activity.getString(R.string.sincronizar)).create();

        View syncDialogView = activity.getLayoutInflater().inflate(R.layout.app_site_sync_dialog, null);
        this.dialog.setView(syncDialogView);
        this.okButton = syncDialogView.findViewById(R.id.ok);
        // This first OK listener is replaced at the end of the constructor when integration is
        // active; both start a sync.
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSync();
            }
        });

        this.cancelButton = syncDialogView.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        this.line1Text = syncDialogView.findViewById(R.id.lblLinha1);
        this.line2Text = syncDialogView.findViewById(R.id.lblLinha2);
        this.line3Text = syncDialogView.findViewById(R.id.lblLinha3);

        TextView lblDhSync = syncDialogView.findViewById(R.id.lbl_dh_ult_pub);

        // With downloads disabled, wifiConnected is false, so the later visibility call keeps this
        // message visible.
        if (AppUtils.getDownloadMode() == AppUtils.DownloadMode.desativado) {
            line3Text = syncDialogView.findViewById(R.id.lblLinha3);
            line3Text.setText(R.string.download_de_midia_desativado);
            line3Text.setVisibility(View.VISIBLE);
        }
        this.progressBar = syncDialogView.findViewById(R.id.prg_atualiz);
        this.okIcon = syncDialogView.findViewById(R.id.img_ok_atualiz);
        this.infoIcon = syncDialogView.findViewById(R.id.img_info_atual);
        this.logButton = syncDialogView.findViewById(R.id.btn_log);
        this.okIcon.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.logButton.setVisibility(View.INVISIBLE);
        this.logButton.setOnClickListener(logClickListener);
        AppUtils.DownloadMode downloadMode = AppUtils.getDownloadMode();
        this.wifiConnected = downloadMode == AppUtils.DownloadMode.wifi || downloadMode == AppUtils.DownloadMode.wifi_mobile;
        line3Text.setVisibility(wifiConnected ? View.GONE : View.VISIBLE);

        // With either id at zero, only a message is shown. The OK button still starts a job, which
        // then ends with code 90 and an error text.
        if (session.getDocument().agentGroupId == 0 || session.getDocument().agentId == 0) {
            AppUtils.showMessage(activity, "Para utilizar esta opção é necessário ativar a integração online.");
        } else {
            this.okButton.setText(R.string.sincronizar);
            this.line1Text.setText(R.string.clique_em_sincronizar);
            this.line2Text.setText("");
            this.okButton.setOnClickListener(new SyncClickListener(this));
        }
    }
    public final void startSync() {
        try {
            // Each call creates a fresh SyncJob, since an AsyncTask instance can run only once.
            // Failures to start are only logged.
            new SyncJob(this).execute(new String[0]);
            System.gc();
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    /**
     * Result codes set in doInBackground: 10 for synced, 20 when there is nothing to update, 30
     * when runSync fails, 70 for no network, and 90 for an error carrying message.
     */
    public static class SyncJob extends AsyncTask {
        public final SyncDialog syncDialog;
        public String message = "";
        public int progress;

        public SyncJob(SyncDialog syncDialog) {
            this.syncDialog = syncDialog;
        }

        // lets the sync engine's listener report progress on this task
        public static void publishUpdate(SyncJob task, Object[] values) {
            task.publishProgress(values);
        }

        /**
         * Runs on the UI thread before the background work. Both buttons are disabled so a second
         * run cannot start while this one is active.
         */
        public void onPreExecute() {
            syncDialog.logButton.setVisibility(View.INVISIBLE);
            syncDialog.okButton.setEnabled(false);
            syncDialog.cancelButton.setEnabled(false);
            syncDialog.progressBar.setVisibility(View.VISIBLE);
            syncDialog.okIcon.setVisibility(View.INVISIBLE);
            syncDialog.infoIcon.setVisibility(View.INVISIBLE);
            syncDialog.line1Text.setText(R.string.verificando);
            syncDialog.line2Text.setText(R.string.favor_aguarde);
        }

        public Void doInBackground(Object... params) {
            publishProgress(new String[]{"Verificando a licença..."});
            // The engine is created before any check, so the log button has an engine to read even
            // when a check fails.
            syncDialog.syncEngine = new SyncManager(syncDialog.activity, new SyncTaskListener(this), null, syncDialog.session);

            // The checks stop at the first failure, and each failure sets its own code.
            if (!NetworkUtils.isConnected()) {
                progress = 70;
            } else if (syncDialog.session.getDocument().agentGroupId == 0) {
                progress = 90;
                message = "Area geral não pode ser zero";
            } else if (syncDialog.session.getDocument().agentId == 0) {
                progress = 90;
                message = "Area de trabalho não pode ser zero";
            } else {
                //licenca
                boolean licSuccess = false;

                try {
                    ApiClient apiClient = new ApiClient();

                    // The license request is ags/{agentGroupId}, with uid and token taken from the
                    // invoice's city and stateCode fields.
                    Uri url = ApiClient.baseUriBuilder()
                            .appendPath("ags")
                            .appendPath(String.valueOf(syncDialog.session.getDocument().agentGroupId))
                            .appendQueryParameter("uid", syncDialog.session.getInvoice().city)
                            .appendQueryParameter("token", syncDialog.session.getInvoice().stateCode)
                            .build();
                    JSONObject json = apiClient.getJson(url.toString());

                    // A null reply or a reply with success false counts as a failed license, with
                    // message set from a fixed text or the server's text. On success, the data
                    // object updates the customer's revision state.
                    if (json == null) {
                        message = "Não foi possivel verificar os dados.";
                        licSuccess =  false;
                    }

                    else if (json.optBoolean(ApiClient.KEY_SUCCESS)) {
                        json = json.getJSONObject(ApiClient.KEY_DATA);
                        syncDialog.session.getCustomer().updateRev(json);
                        licSuccess =  true;
                    }
                    else {
                        message = json.optString(ApiClient.KEY_MESSAGE);
                        licSuccess =  false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    licSuccess = false;
                }

                // After a valid license, a syncStatus other than "P" ends with code 20 and nothing
                // is synced.
                if (!licSuccess) {
                    progress = 90;
                } else if (!syncDialog.session.getCustomer().syncStatus.equals("P")) {
                    progress = 20;
                } else {
                    PowerManager pm = (PowerManager) syncDialog.activity.getSystemService(Context.POWER_SERVICE);
                    // The wake lock is acquired without a timeout, so only the release in
                    // onPostExecute frees it.
                    syncDialog.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SyncLocalWakeLock");
                    syncDialog.wakeLock.acquire();

                    if (this.syncDialog.syncEngine.runSync())
                        this.progress = 10;
                    else
                        this.progress = 30;
                }
            }
            return null;
        }

        public void onProgressUpdate(Object... params) {
            // The cast works because every publishProgress call here passes a String[] as the
            // varargs array.
            String[] parts = (String[]) params;
            this.syncDialog.line1Text.setText(R.string.sincronizando);
            this.syncDialog.line2Text.setText(parts[0]);

            // A two-part update appends the message cut to 10 characters plus "...". For example,
            // "Clientes" and "ACME INDUSTRIA" show "Clientes ACME INDUS...". An empty message
            // leaves just the table name, and a null message throws, which is caught here.
            if (parts.length == 2) {
                try {
                    if (parts[1].length() > 0) {
                        String particao = parts[1].substring(0, Math.min(parts[1].length(), 10)) + "...";
                        this.syncDialog.line2Text.setText(parts[0] + " " + particao);
                    }
                } catch (Exception e) {
                }
            }
        }

        public void onPostExecute(Object o) {
            // The CHANGE_AREA_TRAB broadcast is sent after every run, whatever the result.
            AppHelpers.sendIntent("com.lannotro.vendas.CHANGE_AREA_TRAB", LocalBroadcastManager.getInstance(syncDialog.activity));
            // wakeLock is non-null only if some run reached runSync.
            if (syncDialog.wakeLock != null) syncDialog.wakeLock.release();
            syncDialog.progressBar.setVisibility(View.INVISIBLE);

            try {
                // Codes 10 and 20 leave OK enabled as a close button. Every other code shows the
                // alert icon, disables OK and enables cancel.
                if (progress == 10 || progress == 20) {
                    if (progress == 10) {
                        syncDialog.okButton.setEnabled(true);
                        syncDialog.cancelButton.setEnabled(false);
                        syncDialog.okButton.setText(R.string.fechar);
                        syncDialog.line1Text.setText(R.string.pronto);
                        syncDialog.line2Text.setText(R.string.atualizacao_finalizada);
                        syncDialog.okIcon.setImageResource(R.drawable.ok_sign);
                        syncDialog.okIcon.setVisibility(View.VISIBLE);
                    } else if (progress == 20) {
                        syncDialog.okButton.setEnabled(true);
                        syncDialog.cancelButton.setEnabled(false);
                        syncDialog.okButton.setText(R.string.fechar);
                        syncDialog.line1Text.setText(R.string.todos_os_cadastros_ja_estao_atualizados);
                        syncDialog.line2Text.setText("");
                    }
                } else {
                    syncDialog.okIcon.setImageResource(R.drawable.img_alerta);
                    syncDialog.okIcon.setVisibility(View.VISIBLE);
                    syncDialog.okButton.setEnabled(false);
                    syncDialog.cancelButton.setEnabled(true);
                    syncDialog.line1Text.setText(R.string.ops_ocorreu_um_erro);
                    if (progress == 70) {
                        syncDialog.line2Text.setText(R.string.problemas_na_conexao_de_internet);
                    }
                    if (progress == 40) {
                        syncDialog.line2Text.setText(R.string.licenca_do_app_vencida);
                    }
                    if (progress == 80) {
                        syncDialog.line2Text.setText("Faça login com o menu Minha conta.");
                    }
                    if (progress == 50) {
                        syncDialog.line2Text.setText(R.string.email_nro_licenca_nao_identificados);
                    }
                    if (progress == 60) {
                        syncDialog.line2Text.setText(R.string.nao_foi_possivel_verificar_a_licenca);
                    }
                    // Only codes 30 and 90 expose the log button, so the pending messages can be
                    // read.
                    if (progress == 30) {
                        syncDialog.logButton.setVisibility(View.VISIBLE);
                        syncDialog.line2Text.setText(R.string.erro_ao_atualizar_os_dados);
                    }
                    if (progress == 90) {
                        syncDialog.logButton.setVisibility(View.VISIBLE);
                        syncDialog.line2Text.setText(message);
                    }
                }
            } finally {
                // In every case, even if a view update throws, OK gets a DismissListener for this
                // job, so it no longer calls startSync.
                syncDialog.okButton.setOnClickListener(new DismissListener(this));
            }
        }
    }
}

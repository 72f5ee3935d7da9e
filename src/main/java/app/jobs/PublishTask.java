/*
 * Publishes the catalog in the background and reports the outcome into a PublishDialog.
 * doInBackground builds a CatalogSync whose listener forwards progress through publishProgress. It
 * takes the uid and token from the session invoice when the document has an agent, or from
 * AppConfig otherwise, and runs precheck. When that passes, an agent exists and no import is
 * running, it exports the catalog to a zip and uploads it. The outcome is left in
 * request.resultCode and request.message, which onPostExecute turns into dialog text and button
 * states.
 */
package app.jobs;

import android.os.AsyncTask;
import android.view.View;

import com.lannotro.vendas.finan.FinanView55Online;
import com.lannotro.vendas.global.R;

import app.backup.CatalogExporter;
import app.dialogs.ProgressListener;
import app.listener.NetworkUtils;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;

public class PublishTask extends AsyncTask<String, String, Void> {
    public final PublishDialog dialog;
    /**
     * Set at the start of doInBackground and read on the UI thread by onPostExecute.
     */
    public CatalogSync request;

    public PublishTask(PublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground(String[] params) {

        request = new CatalogSync(this.dialog.activity, this.dialog.session,
                new ProgressListener() {

                    @Override
                    public void onProgress(String... messages) {
                        // The anonymous listener calls the task's protected publishProgress, so
                        // CatalogSync messages reach onProgressUpdate on the UI thread.
                        publishProgress(messages);
                    }
                });
        try {
            if (NetworkUtils.isConnected()) {
                request.apiClient = new ApiClient();
                ItemHolder syncContext = new ItemHolder(request.session);

                String phone, phoneToken;
                DatabaseHelper.getInstance(request.context);
                // With an agent, the uid is the invoice's city and the token is its stateCode, the
                // same stateCode that buildUrl sends as token. Without an agent, AppConfig's phone
                // and document are used.
                if (syncContext.session.getDocument().hasAgent()) {
                    phone = syncContext.session.getInvoice().city;
                } else {
                    phone = AppConfig.current().phone;
                }
                if (syncContext.session.getDocument().hasAgent()) {
                    phoneToken = syncContext.session.getInvoice().stateCode;
                } else {
                    phoneToken = AppConfig.current().document;
                }
                // Both values must be non-empty; otherwise the result is -5, with a message chosen
                // by whether the document has an agent.
                if (phone.length() != 0 && phoneToken.length() != 0) {
                    CatalogSync.CatalogSyncTask sync = request.new CatalogSyncTask(syncContext);
                    sync.uid = phone;
                    sync.token = phoneToken;
                    sync.precheck();
                    // -2 means precheck failed, and its message is shown unchanged. For any other
                    // code, a document without an agent gets a workspace-creation prefix on the
                    // message, and export runs only when processStatus is 0. Otherwise the code
                    // left by precheck stands.
                    if (request.resultCode != -2) {
                        if (!syncContext.session.getDocument().hasAgent()) {
                            request.message = "Erro ao criar a area de trabalho remota" + FileConstants.LINE_SEPARATOR + request.message;
                        } else if (syncContext.session.getDocument().processStatus == 0) {
                            // the catalog is exported to a file and uploaded
                            CatalogExporter exporter = new CatalogExporter(request.session);
                            exporter.exportCatalog();
                            if (exporter.hasErrors()) {
                                // Export errors and a missing zip file both end as -4.
                                request.resultCode = -4;
                                request.message = exporter.errorMessage();
                            } else {
                                File zipFile = exporter.zipFile;
                                if (zipFile == null) {
                                    request.resultCode = -4;
                                    request.message = "Erro ao gerar o arquivo de publicação.";
                                } else {
                                    sync.upload(zipFile);
                                }
                            }
                        }
                    }
                } else {
                    request.resultCode = -5;
                    request.message = "Não existe uid/token para publicar; acesse o menu Minha conta para atualizar.";
                    if (syncContext.session.getDocument().hasAgent()) {
                        request.message = "Não existe uid/token do vendedor logado publicar; verifique com o suporte.";
                    }
                }
            } else {
                // With no connection the result is 304, which onPostExecute shows as an internet
                // problem.
                request.resultCode = 304;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the steps above becomes -3, carrying the exception's message.
            request.resultCode = -3;
            request.message = e.getMessage();
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        dialog.progressBar.setVisibility(View.INVISIBLE);
        // The document time is updated whatever the result.
        dialog.session.updateDocumentTime(dialog.session.getDocument(), AppUtils.getLoggedSellerId());
        try {
            // Only -1 (success) enables OK and disables cancel; every other code disables OK and
            // enables cancel.
            dialog.okButton.setEnabled(request.resultCode == -1);
            dialog.cancelButton.setEnabled(request.resultCode != -1);
            switch (request.resultCode) {
                case -1:
                    dialog.okIcon.setVisibility(View.VISIBLE);
                    dialog.okButton.setText(R.string.fechar);
                    dialog.line1.setText(R.string.pronto);
                    dialog.line2.setText("Publicação finalizada com sucesso");
                    break;
                case 3:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText("Erro na publicação dos dados.");
                    break;
                case 1:
                    dialog.line1.setText("Publicação em andamento.");
                    dialog.line2.setText("Aguarde alguns minutos e verifique novamente o andamento.");
                    break;
                case 303:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(R.string.nao_foi_possivel_verificar_a_licenca);
                    break;
                case -2:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(request.message);
                    break;
                case -3:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(request.message);
                    break;
                case -4:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(request.message);
                    break;
                case -5:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(request.message);
                    break;
                case 302:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(R.string.email_nro_licenca_nao_identificados);
                    break;
                case 301:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(R.string.licenca_do_app_vencida);
                    break;
                case 304:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText(R.string.problemas_na_conexao_de_internet);
                    break;
                case 305:
                    dialog.line1.setText(dialog.activity.getString(R.string.ops_ocorreu_um_erro));
                    dialog.line2.setText("Faça login com o menu Minha conta.");
                    break;
                // Code 2 closes this dialog and opens the area dialog in its place.
                case 2:
                    dialog.line1.setText("Publicação finalizada com sucesso.");
                    dialog.line2.setText("");
                    dialog.dialog.dismiss();
                    FinanView55Online.showAreaDialog(dialog.activity, true, dialog.session);
                    break;
                case 0:
                    dialog.line1.setText("");
                    dialog.line2.setText("Publicação não iniciada.");
                    break;
                default:
                    // Codes not listed leave line1 with its last text and show the raw message.
                    dialog.line2.setText("Falha no retorno\n\n" + request.message);
            }
        } finally {
            // Running in finally, this makes OK dismiss the dialog after every run, whatever the
            // code.
            dialog.okButton.setOnClickListener(new ParentDialogDismissListener(PublishTask.this));
        }

    }

    /** Lets a progress listener outside the task report through it (publishProgress is protected). */
    public static void publishProgress(PublishTask task, String... values) {
        task.publishProgress(values);
    }

    @Override
    public void onPreExecute() {
        // Both buttons stay disabled until onPostExecute enables one of them.
        dialog.okButton.setEnabled(false);
        dialog.cancelButton.setEnabled(false);
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.okIcon.setVisibility(View.INVISIBLE);
        dialog.infoIcon.setVisibility(View.INVISIBLE);
        dialog.line1.setText(R.string.verificando);
        dialog.line2.setText(R.string.favor_aguarde);
    }

    @Override
    public void onProgressUpdate(String[] values) {
        dialog.line1.setText(R.string.publicando);
        // One value is shown as it is. Two values show the first plus the second cut to 15
        // characters and "...": ("Enviando", "produtos_catalogo.zip") gives "Enviando
        // produtos_catalo...". An empty second value, or any other count, leaves line2 unchanged.
        if (values.length == 1) {
            dialog.line2.setText(values[0]);
        }
        if (values.length == 2) {
            try {
                if (values[1].length() > 0) {
                    int len = Math.min(values[1].length(), 15);
                    String abrev = values[1].substring(0, len) + "...";
                    dialog.line2.setText(values[0] + " " + abrev);
                }
            } catch (Exception ignored) {
            }
        }
    }
}

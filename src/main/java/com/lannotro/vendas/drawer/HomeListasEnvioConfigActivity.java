/*
 * Configures and runs one e-mail send list: the screen loads the list chosen by the "idle" extra,
 * lets the user pick destination companies, edit the subject and body, and open, share or e-mail
 * the generated catalogue file. A button click goes through the checks in sendClickListener, then
 * FileActionTask builds the file off the UI thread. Depending on the action code, the file is then
 * opened, shared or put behind a confirm dialog whose callback sends the mail. SendEmailsTask
 * walks the list's destinations, sends each message and records a status per destination, which
 * the history dialog later reads back. listConfig is the state that the listeners, tasks and
 * helper classes read and update, and pendingFile carries a file across a storage-permission
 * prompt.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.AlertBuilder;
import app.dialogs.CompanySelectionDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.ListDialog2;
import app.listener.SelectionCallback;
import app.mail.MailSender;
import app.report.CatalogoLoader;
import app.report.ListSendConfirmListener;
import app.report.ExportFileCallback;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.ListaEnvio;
import app.sales.db.ListaEnvioDestino;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.Attachment;
import app.util.FileConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListasEnvioConfigActivity extends AppCompatActivity {

    /**
     * The list being edited: its id comes from the intent, and its contact count, subject, body
     * and content settings are read by the send checks and updated by the contact and subject
     * dialogs.
     */
    public ListaEnvio listConfig;
    public TextView contactsCountText, contactsButton, subjectButton;
    public View sendButton, sendTestButton;
    public Customer senderConfig;
    /**
     * File waiting for the storage-permission answer; openFile and shareFile set it before asking
     * so that onRequestPermissionsResult can retry with it.
     */
    public File pendingFile;

    /**
     * Adds one destination row linking the current list (idle) to company e, with empty status,
     * message and send time. idledest starts at 0, so each call takes the next value of the
     * listas_envio_dest sequence and inserts a new row.
     */
    public void insertContactDestination(final DatabaseHelper dbHelper, final Company2 e) {

        final long empresaId = e.companyId;
        final long catalogoId = listConfig.id;
        long idledest = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("idle", catalogoId);
        args.put("idempresa", empresaId);
        // An empty status is what the history dialog uses to skip rows that have not been sent
        // yet.
        args.put("status_envio", "");
        args.put("msg_envio", "");
        args.put("dh_envio", "");

        if (idledest == 0) {
            idledest = dbHelper.nextSequence("listas_envio_dest", true);
            args.put("idledest", idledest);
            db.insert("listas_envio_dest", null, args);
        } else {
            db.update("listas_envio_dest", args, "idledest=?", new String[]{String.valueOf(idledest)});
        }
    }

    /**
     * Handles the three choices of the contacts dialog by position: 0 replaces all destinations
     * with every company from listEmpresasByPerfil, 1 opens a selection dialog and adds the chosen
     * companies, and 2 removes every destination. Each branch then refreshes the count label from
     * listConfig.contactsCount.
     */
    public DialogInterface.OnClickListener contactsChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(HomeListasEnvioConfigActivity.this.getApplicationContext());
            switch (which) {
                case 0: // todos
                    // Existing destinations are deleted first, so the count equals the number of
                    // companies inserted; for example, 12 companies give a count of 12.
                    dbHelper.deleteListaEnvio(listConfig);
                    List<Company2> lst = dbHelper.listEmpresasByPerfil();
                    for (Company2 e : lst) {
                        insertContactDestination(dbHelper, e);
                    }
                    listConfig.contactsCount = lst.size();
                    updateContactsCount();
                    break;
                case 1: // selecionar
                    CompanySelectionDialog companyDialog = new CompanySelectionDialog(HomeListasEnvioConfigActivity.this,
                            new SelectionCallback<Company2>() {

                                @Override
                                public void onConfirm(Map<Long, Company2> selected) {
                                    for (Map.Entry<Long, Company2> pair : selected.entrySet()) {
                                        Company2 p = pair.getValue();
                                        // Each selected company is fetched again by id before its
                                        // destination row is inserted.
                                        Company2 e = dbHelper.getEmpresa(p.companyId);
                                        insertContactDestination(dbHelper, e);
                                    }
                                    // Existing rows are kept, so the count grows by the number
                                    // selected: 5 existing plus 3 chosen gives 8.
                                    listConfig.contactsCount += selected.entrySet().size();
                                    updateContactsCount();
                                }
                            });
                    companyDialog.show();
                    break;
                case 2: // nenhum: limpar a lista
                    dbHelper.deleteListaEnvio(listConfig);
                    listConfig.contactsCount = 0;
                    updateContactsCount();
                    break;
            }
            // Closes the choice list after any pick, including choice 1, whose selection dialog
            // has already been shown.
            dialog.dismiss();
        }

    };
    public ProgressDialog progressDialog;
    public static final int defaultMode = 0;


    /**
     * Shared by the open, share, test-send and send buttons: it maps the clicked view to an action
     * code and checks that the content, subject, sender e-mail and network are ready. Only then
     * does it start FileActionTask.
     */
    public View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Free-license users see the AlertBuilder dialog, and nothing else happens for any
            // button.
            if (AppConfig.isFreeLicense()) {
                new AlertBuilder(HomeListasEnvioConfigActivity.this).dialog.show();
                return;
            }

            // Any view not listed below, such as the open button, keeps action 0.
            int action = 0; // open
            boolean valid = true;
            switch (v.getId()) {
                case R.id.btn_conteudo_compartilhar:
                    action = 1; // compartilhar
                    break;
                case R.id.btn_email_send_test:
                    action = 2; // envio de teste
                    break;
                case R.id.btn_email_send:
                    action = 3; // envio para os contatos
                    break;
            }

            // An empty sendType means the list content was never configured; type "A" also
            // requires the attachment file to exist on disk.
            if (TextUtils.isEmpty(listConfig.sendType)) {
                AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.o_conteudo_do_catalogo_nao_foi_configurado_toque_no_botao_configurar));
                valid = false;
            } else if (listConfig.sendType.equals("A")) {
                File f = new File(listConfig.attachmentPath);
                if (!f.exists()) {
                    AppUtils.showMessage(HomeListasEnvioConfigActivity.this, String.format(VMApp.resString(R.string.o_arquivo_s_a_ser_enviado_nao_existe_processo_cancelado), f.getName()));
                    valid = false;
                }
            }

            // Subject, sender address and network are required only for the two mail actions (2
            // and 3); opening or sharing needs only the content checks above. For example, a test
            // send with a blank subject stops here with a message.
            if (valid && (action == 2 || action == 3)) { // envio das tabelas
                if (TextUtils.isEmpty(listConfig.subject)) {
                    AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.e_necessario_informar_o_assunto_do_e_mail_para_realizar_o_envio));
                    valid = false;
                } else {
                    // Kept in the field because FileActionTask reads senderConfig.email to show
                    // the test recipient.
                    senderConfig = AppUtils.getConfig(HomeListasEnvioConfigActivity.this);

                    if (TextUtils.isEmpty(senderConfig.email)) {
                        AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.e_necessario_definir_o_e_mail_remetente_da_representada_acesse_o_menu_lateral_do_app_e_toque_no_icone_de_configuracao));
                        valid = false;
                    } else if (!AppUtils.isNetworkConnected()) {
                        Toast.makeText(HomeListasEnvioConfigActivity.this, getString(R.string.problemas_na_conexao_de_internet), Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                }
            }

            if (!valid)
                return;

            FileActionTask pt = new FileActionTask(HomeListasEnvioConfigActivity.this, listConfig, action);
            pt.execute();
        }
    };

    // executa uma determinada ação sobre um arquivo de catálogo (abrir, compartilhar, enviar email, enviar como teste, etc.)
    public class FileActionTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Context given at creation; onPostExecute does nothing when it is null.
         */
        public final Context context;
        public ProgressDialog waitDialog;
        public final ListaEnvio config;
        public int action;
        /**
         * Set by doInBackground and read by onPostExecute after generation succeeds.
         */
        public File generatedFile;

        public FileActionTask(Context context, ListaEnvio config, int action) {
            this.context = context;
            this.config = config;
            this.action = action;

        }

        /**
         * Runs on a worker thread and builds the catalogue file from config with
         * CommonUtils.generateReport. It returns false on any exception, which leaves
         * generatedFile null.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean sucesso = true;
            try {
                File tempFile = app.common.CommonUtils.generateReport(config);
                generatedFile = tempFile;
            } catch (Exception e) {
                e.printStackTrace();
                sucesso = false;
            }

            return sucesso;
        }

        /**
         * Runs on the UI thread after generation: closes the wait dialog opened in onPreExecute,
         * then acts on the file by action code, or shows a toast when generation failed.
         */
        @Override
        public void onPostExecute(Boolean sucesso) {
            if (context != null) {
                waitDialog.dismiss();

                if (sucesso) {
                    switch (action) {
                        case 0: // abrir
                            shareFile(generatedFile);
                            break;
                        case 1: // compartilhar
                            openFile(generatedFile);
                            break;
                        // The test confirmation names the sender address taken from senderConfig;
                        // confirming hands the generated file to ListSendConfirmListener.
                        case 2:
                            // confirma o envio do email de teste
                            ConfirmCheckDialog testDialog = new ConfirmCheckDialog(HomeListasEnvioConfigActivity.this);
                            testDialog.dialog.setTitle(VMApp.resString(R.string.enviar_e_mail_de_teste));
                            testDialog.messageView.setText(String.format(VMApp.resString(R.string.enviar_para_s), senderConfig.email));
                            testDialog.setCheckVisible(false);
                            testDialog.submitButton.setText(VMApp.resString(R.string.enviar));
                            testDialog.submitButton.setVisibility((true) ? View.VISIBLE : View.GONE);
                            testDialog.cancelButton.setVisibility((true) ? View.VISIBLE : View.GONE);
                            testDialog.submitCallback = new ListSendConfirmListener(HomeListasEnvioConfigActivity.this, generatedFile);
                            testDialog.dialog.show();
                            break;
                        case 3:
                            // confirma o envio para os contatos da lista
                            int contactsCount = listConfig.contactsCount;
                            // Zero contacts and more than 500 contacts are both refused with a
                            // message, so 500 is the largest list that reaches the confirm dialog
                            // and 501 is rejected.
                            if (contactsCount == 0) {
                                AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.nao_foram_definidos_contatos_para_o_envio_do_catalogo));
                            } else if (contactsCount > 500) {
                                AppUtils.showMessage(HomeListasEnvioConfigActivity.this, getString(R.string.foi_ultrapassado_o_maximo_contatos));
                            } else if (AppConfig.isFreeLicense()) {
                                new AlertBuilder(HomeListasEnvioConfigActivity.this).dialog.show();
                            } else {
                                ConfirmCheckDialog sendDialog = new ConfirmCheckDialog(HomeListasEnvioConfigActivity.this);
                                sendDialog.dialog.setTitle(VMApp.resString(R.string.enviar_e_mail_para_os_contatos));
                                sendDialog.messageView.setText(String.format(Locale.US, getString(R.string.enviar_para_os_d_contatos), listConfig.contactsCount));
                                sendDialog.setCheckVisible(false);
                                sendDialog.submitButton.setText(VMApp.resString(R.string.enviar));
                                sendDialog.submitButton.setVisibility((true) ? View.VISIBLE : View.GONE);
                                sendDialog.cancelButton.setVisibility((true) ? View.VISIBLE : View.GONE);
                                // Confirming hands the generated file to ExportFileCallback.
                                sendDialog.submitCallback = new ExportFileCallback(HomeListasEnvioConfigActivity.this, generatedFile);
                                sendDialog.dialog.show();
                            }
                            break;
                    }
                } else {
                    Toast.makeText(context, VMApp.resString(R.string.nao_foi_possivel_gerar_a_tabela_de_precos_tente_novamente), Toast.LENGTH_LONG).show();
                }

            }
        }

        /**
         * Shows an indeterminate wait dialog that cannot be cancelled before generation starts;
         * onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {

            waitDialog = ProgressDialog.show(context, "",
                    getString(R.string.favor_aguarde), true, false);
        }

    }

    /**
     * Only read access is requested; 199 and 200 below are the request codes that
     * onRequestPermissionsResult matches to shareFile and openFile.
     */
    public String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Stores the file, then requests storage permission with code 200 when it is missing, and
     * onRequestPermissionsResult calls this method again after a grant. With permission, it shows
     * a message when the file does not exist and otherwise passes the file to AppUtils.shareFile
     * with an empty third argument.
     */
    public final void openFile(File file) {
        pendingFile = file;

        // permissões de armazenamento
        if (!app.common.CommonUtils.hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, 200);
        } else {
            if (!file.exists()) {
                AppUtils.showMessage(HomeListasEnvioConfigActivity.this, String.format(VMApp.resString(R.string.o_arquivo_s_nao_existe), file.getAbsolutePath()));
            } else {
                AppUtils.shareFile(HomeListasEnvioConfigActivity.this, file, "");
            }
        }

    }

    /**
     * Same pattern with request code 199, passing the file to AppUtils.openFile without an
     * existence check.
     */
    public final void shareFile(File file) {
        pendingFile = file;

        // permissões de armazenamento
        if (!app.common.CommonUtils.hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, 199);
        } else {
            AppUtils.openFile(HomeListasEnvioConfigActivity.this, file);
        }

    }

    /**
     * Writes listConfig.contactsCount into the label; Locale.US keeps the %d digits in ASCII.
     */
    public void updateContactsCount() {
        contactsCountText.setText(String.format(Locale.US, VMApp.resString(R.string.envio_para_d_contato_s), listConfig.contactsCount));
    }


    // executa o envio de email para a lista de contatos do catálogo
    // em determinadas condições, um contato teste é utilizado para validar o modelo
    public class SendEmailsTask extends AsyncTask<Void, String, Void> {
        public Context context;
        public ListaEnvio config;
        /**
         * When true, the destinations are replaced by one synthetic contact addressed to the
         * sender's own e-mail.
         */
        public boolean useTestContact;
        public File attachment;

        public SendEmailsTask(Context context, ListaEnvio config, File attachment, boolean useTestContact) {
            this.context = context;
            this.config = config;
            this.useTestContact = useTestContact;
            this.attachment = attachment;
        }


        /**
         * Sends one message to dest and records the outcome on its destination row. It writes "E"
         * with a reason for a missing or malformed address, "S" when the service answers sent or
         * queued, and "E" with reject_reason when it answers error. A null response or any other
         * status writes nothing.
         */
        public void sendToContact(DatabaseHelper dbHelper, MailSender ms, String from, ListaEnvioDestino dest, String subject, String bodyText, List<Attachment> attachments) throws IOException, JSONException {
            JSONObject response = null;

            // A destination without a company, with an empty e-mail, or with an address that fails
            // Android's EMAIL_ADDRESS pattern is marked as failed without contacting the mail
            // service.
            boolean emailValido = (dest.company != null
                    && !TextUtils.isEmpty(dest.company.email)
                    && android.util.Patterns.EMAIL_ADDRESS.matcher(dest.company.email).matches());

            if (!emailValido) {
                dbHelper.updateSendStatus(dest.id, "E", String.format(VMApp.resString(R.string.email_s_invalido), dest.recipient()));
                return;
            }

            response = ms.sendEmail(from, "", dest.recipient(), "", "", "", subject, bodyText, attachments);

            if (response != null) {
                if (response.get("status").equals("sent") || response.get("status").equals("queued")) {
                    // email sent
                    dbHelper.updateSendStatus(dest.id, "S", String.format(VMApp.resString(R.string.email_s_enviado_com_sucesso), dest.recipient()));
                } else if (response.get("status").equals("error")) {
                    // email error
                    dbHelper.updateSendStatus(dest.id, "E", String.format(VMApp.resString(R.string.erro_ao_enviar_s_motivo_s), dest.recipient(), response.getString("reject_reason")));
                }
            }

        }

        /**
         * Runs on a worker thread: builds the destination list, sender address, attachment and
         * HTML body once, then sends to each distinct recipient and publishes progress. Errors for
         * one contact are caught inside the loop, so the rest still go out; an error before the
         * loop ends the task with only a stack trace.
         */
        @Override
        public Void doInBackground(Void... noargs) {
            try {
                String bodyText = "";
                // classes principais
                final DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                // recupera a lista de contatos
                List<ListaEnvioDestino> lstContatos = null;
                // The test contact has company id 0 and the list's id; its company is filled in
                // inside the loop.
                if (useTestContact) {
                    lstContatos = new ArrayList<>();
                    ListaEnvioDestino d = new ListaEnvioDestino();
                    d.companyId = 0;
                    d.listId = config.id;
                    lstContatos.add(d);
                } else {
                    lstContatos = dbHelper.getListaEnvioDestinos(config.id);
                }


                String fromAddress;
                MailSender mailSender = new MailSender();

                // This local Customer shadows the config field, so from here on the list itself is
                // reached through this.config, and config.email means the sender's address.
                Customer config = AppUtils.getConfig(context);
                // When the sender e-mail equals FileConstants.EMPTY, the active profile's document
                // field is used as the from address.
                fromAddress = config.email.equals(FileConstants.EMPTY)
                        ? AppUtils.getActiveProfile().document : config.email;


                // Counts every destination visited, skipped duplicates included, and feeds the
                // position and total shown in the progress text.
                int sent = 0;


                List<Attachment> attachments = new ArrayList<>();
                Attachment attItem = new Attachment();
                attItem.name = attachment.getName();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The MIME type comes from the text after the last DOT: "catalogo.PDF" gives
                // "pdf". A name without a dot makes lastIndexOf return -1, so the whole name is
                // looked up, and an unknown extension gives a null type.
                int index = attachment.getName().lastIndexOf(FileConstants.DOT);
                String ext = attachment.getName().substring(index + 1);
                String type = mime.getMimeTypeFromExtension(ext.toLowerCase());
                attItem.mimeType = type;
                attItem.path = attachment.getAbsolutePath();
                attachments.add(attItem);

                // Body and signature have their line separators turned into HTML breaks and are
                // joined with breaks, followed by a footer string; every contact gets the same
                // body.
                bodyText += this.config.body.replace(FileConstants.LINE_SEPARATOR, FileConstants.HTML_BREAK) + FileConstants.HTML_BREAK
                        + this.config.signature.replace(FileConstants.LINE_SEPARATOR, FileConstants.HTML_BREAK)
                        + FileConstants.HTML_BREAK + FileConstants.HTML_BREAK
                        + VMApp.resString(R.string.e_mail_gerado_com_o_a_href_http_vendasmobile_neoquard_com_br_app_vendas_mobile_a);

                // Keyed by recipient, so each address gets at most one message even when several
                // destinations resolve to it; later duplicates are skipped without a progress
                // update.
                Hashtable destinatarios = new Hashtable();

                for (ListaEnvioDestino dest : lstContatos) {
                    sent++;
                    try {

                        if (useTestContact) {
                            // The synthetic test company takes the sender's own e-mail, so a test
                            // message goes back to the sender.
                            dest.company = new Company2();
                            dest.company.name = "teste";
                            dest.company.email = config.email;
                        } else {
                            dest.company = dbHelper.getEmpresa(dest.companyId);
                        }

                        if (!destinatarios.containsKey(dest.recipient())) {
                            destinatarios.put(dest.recipient(), dest);
                            sendToContact(dbHelper, mailSender, fromAddress, dest, this.config.subject, bodyText, attachments);

                            publishProgress(String.format(Locale.US, VMApp.resString(R.string.enviando_s_d_d),
                                    dest.company == null ? "" : dest.company.name, sent, lstContatos.size()));
                        }
                    } catch (javax.net.ssl.SSLException p) {
                        // An SSL failure for one contact is logged under the "error" tag, and the
                        // loop goes on with the next destination.
                        Log.d("error", p.toString());
                        p.printStackTrace();
                    } catch (Exception oe) {
                        oe.printStackTrace();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows the latest sending text only while the shared progress dialog is visible.
         */
        @Override
        public void onProgressUpdate(String... str) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(str[0]);
            }
        }

        /**
         * Hides rather than dismisses the dialog, so onPreExecute reuses it on the next send; the
         * finished toast appears even when every contact failed.
         */
        @Override
        public void onPostExecute(Void useless) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
            Toast.makeText(HomeListasEnvioConfigActivity.this, getString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
        }

        /**
         * Builds the activity-wide progress dialog only when none exists, unable to be cancelled
         * by back or an outside touch, and shows it on each run.
         */
        @Override
        public void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(HomeListasEnvioConfigActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
            }
            progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_listas_envio_config_activity);

        Bundle extras = this.getIntent().getExtras();

        listConfig = new ListaEnvio();
        if (extras != null && extras.containsKey("idle")) {
            listConfig.id = extras.getLong("idle", 0);
        }

        View configButton = findViewById(R.id.btn_conteudo_editar);
        View abrirButton = findViewById(R.id.btn_conteudo_abrir);
        View shareButton = findViewById(R.id.btn_conteudo_compartilhar);

        // Open and share reuse sendClickListener, which tells them apart by view id.
        abrirButton.setOnClickListener(sendClickListener);
        shareButton.setOnClickListener(sendClickListener);

        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options screen opens for request 99, and onActivityResult reloads the list
                // afterwards.
                Intent intent = new Intent(getApplicationContext(), HomeListasEnvioOpcoesActivity.class);
                intent.putExtra("idle", listConfig.id);
                startActivityForResult(intent, 99);
            }
        });


        contactsCountText = (TextView) findViewById(R.id.txt_email_contatos);
        contactsButton = (TextView) findViewById(R.id.btn_email_contatos);
        subjectButton = (TextView) findViewById(R.id.btn_email_assunto);

        sendButton = findViewById(R.id.btn_email_send);
        View showLogButton = findViewById(R.id.btn_historico_envio);
        sendTestButton = findViewById(R.id.btn_email_send_test);


        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 preselects no item; picking an item fires contactsChoiceListener at once,
                // without an OK button.
                new AlertDialog.Builder(HomeListasEnvioConfigActivity.this)
                        .setTitle(VMApp.resString(R.string.selecionar_clientes))
                        .setSingleChoiceItems(new String[]{
                                VMApp.resString(R.string.todos),
                                VMApp.resString(R.string.selecionar_contatos),
                                VMApp.resString(R.string.limpar_contatos)}, -1, contactsChoiceListener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        // ao clicar no gatilho, exibe o popup do assunto
        subjectButton.setOnClickListener(new SubjectDialogListener(HomeListasEnvioConfigActivity.this));
        sendTestButton.setOnClickListener(sendClickListener);
        sendButton.setOnClickListener(sendClickListener);

        showLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

                // Builds the history from the destination rows: rows with an empty status were
                // never sent and are skipped, "S" rows get the double-check icon, and every other
                // status gets the error icon.
                List<ListaEnvioDestino> rows = dbHelper.getListaEnvioDestinos(listConfig.id);

                ArrayList<Map<String, Object>> items = new ArrayList<>();

                for (ListaEnvioDestino row : rows) {

                    if (TextUtils.isEmpty(row.status))
                        continue;

                    HashMap<String, Object> item = new HashMap<>(2);

                    item.put("msg_envio", row.message);
                    AppDate d = new AppDate();
                    // sentAt is parsed with setFromAnyFormat and displayed with date and time.
                    d.setFromAnyFormat(row.sentAt);
                    item.put("dh_envio", d.toDisplayStringWithTime());
                    item.put("icon", row.status.equals("S") ? R.drawable.img_double_check : R.drawable.error);

                    items.add(item);
                }

                ListDialog2 ld = new ListDialog2(HomeListasEnvioConfigActivity.this, items);
                ld.builder.setTitle(VMApp.resString(R.string.historico_de_envio));
                ld.builder.show();
            }
        });

        Thread t = new Thread(new CatalogoLoader(HomeListasEnvioConfigActivity.this));
        t.start();


    }


    /**
     * Reloads the list through CatalogoLoader after any returned activity, whatever the request or
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Thread t = new Thread(new CatalogoLoader(HomeListasEnvioConfigActivity.this));
        t.start();
    }


    /**
     * A progress dialog still showing when the screen returns is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Dismisses the shared progress dialog but keeps the reference, so the next onPreExecute shows
     * this same dialog instead of creating a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Matches the codes used by shareFile (199) and openFile (200). On a grant, the same method
     * runs again with pendingFile; on a denial or an empty result array, a message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 199:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareFile(pendingFile);
                } else {
                    // permission denied
                    AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }

                break;

            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFile(pendingFile);
                } else {
                    // permission denied
                    AppUtils.showMessage(HomeListasEnvioConfigActivity.this, VMApp.resString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }

                break;
        }
    }

    /**
     * Started by app.report.ListSendConfirmListener (test send, true) and ExportFileCallback
     * (real send, false) with the generated catalogue file: e-mails it to the list's contacts
     * (SendEmailsTask).
     */
    public class ActivationTask extends SendEmailsTask {
        public ActivationTask(Context context, ListaEnvio config, File attachment, boolean useTestContact) {
            super(context, config, attachment, useTestContact);
        }
    }
}

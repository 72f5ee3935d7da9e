/*
 * Collects a contact name, a subject and a message and mails them to support as an HTML ticket,
 * with licence details and a device info block. The confirm handler requires all three fields to
 * be non-blank. When no email is configured it shows the support contact dialog instead of
 * sending; otherwise SendTicketTask makes the mail call off the main thread and, on success, turns
 * confirm into a close button. buildDeviceInfo is static, and the payment receipt screen also uses
 * it to append the same block.
 */
package com.lannotro.helpcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.mail.MailSender;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.dialogs.SupportContactDialog;
import app.util.AppUtils;
import app.util.FileConstants;

import org.json.JSONObject;

public class Helpdesk extends AppCompatActivity {

    public EditText subjectField;
    public EditText messageField;
    public EditText nameField;
    public Button confirmButton;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdesk);

        nameField = (EditText) findViewById(R.id.txt_nome_contato);
        subjectField = (EditText) findViewById(R.id.subjectField);
        messageField = (EditText) findViewById(R.id.messageField);

        // Prefills the name from the stored user; focus goes to the name when it is empty,
        // otherwise to the subject.
        Customer user = AppUtils.getConfig(this);
        if (user != null) {
            nameField.setText(user.userName);

            if (user.userName.length() == 0) nameField.requestFocus();
            else subjectField.requestFocus();
        }

        confirmButton = (Button) findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only fields count as empty, and any one empty field blocks sending
                // with a single combined message.
                if (messageField.getText().toString().trim().length() == 0
                    || subjectField.getText().toString().trim().length() == 0
                    || nameField.getText().toString().trim().length() == 0) {
                    AppUtils.showMessage(Helpdesk.this, getString(R.string.o_nome_para_contato_assunto_ou_mensagem_nao_pode_ser_vazio));
                    return;
                }

                AppConfig config = AppConfig.current();

                if (config.email.length() == 0) {
                    SupportContactDialog contactDialog = new SupportContactDialog(Helpdesk.this);
                    contactDialog.builder.show();
                } else {
                    // Subject and message are read here, while the contact name is read later in
                    // onPreExecute.
                    SendTicketTask sendTicketTask = new SendTicketTask(Helpdesk.this, subjectField.getText().toString(), messageField.getText().toString());
                    sendTicketTask.execute();
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Unlike the receipt task, it passes null as the attachment list, and its background step does
     * not check the configured email again.
     */
    public class SendTicketTask extends AsyncTask<Void, Void, Boolean> {
        public String subject;
        public String body;
        public Context context;
        public String contactName;

        public ProgressDialog progressDialog;

        public SendTicketTask(Context context, String subject, String text) {
            this.context = context;
            this.subject = subject;
            this.body = text;
        }

        @Override
        public void onPreExecute() {
            // Read in onPreExecute, which runs on the main thread, so the background step never
            // reads the view.
            contactName = nameField.getText().toString();
            progressDialog = new ProgressDialog(this.context);

            progressDialog.setMessage(getString(R.string.favor_aguarde));
            // Neither back nor an outside touch can cancel it, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean result = false;

            try {

                AppConfig config = AppConfig.current();

                String licenseTypeName = AppConfig.planLabel(config.licenseType);

                // If no user is configured, the sender line carries only the entered contact name.
                Customer user = AppUtils.getConfig(this.context);

                MailSender mailSender = new MailSender();

                String emailTo = "ticket@helpdesk.example";
                String cc = "";
                String bcc = "";

                String emailSender = "";

                String emailDestinatario = AppUtils.getActiveProfile().email;

                // Labels come from string resources, and each line ends with HTML_BREAK;
                // buildDeviceInfo appends the device block after the last line.
                String text = FileConstants.HTML_BREAK
                        + VMApp.getResourceString(R.string.contato_de_suporte) + FileConstants.HTML_BREAK + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.de_s_s), user != null ? user.name : "", contactName)  + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.assunto_s), subject) + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.mensagem_s), body) + FileConstants.HTML_BREAK
                        + FileConstants.HTML_BREAK
                        + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.tipo_licenca_s), licenseTypeName) + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.email_s), config.deviceId) + FileConstants.HTML_BREAK
                        + String.format(VMApp.getResourceString(R.string.nro_licenca_s), config.email)
                        + buildDeviceInfo(this.context);

                // The LINE_SEPARATOR replace turns any remaining line separators into HTML breaks,
                // and null means the ticket carries no attachments.
                JSONObject sendResponse = mailSender.sendEmail(
                            emailDestinatario,
                            "",
                            emailTo,
                            cc,
                            bcc,
                            emailSender,
                            VMApp.getResourceString(R.string.ticket_vendas_mobile),
                            text.replace(FileConstants.LINE_SEPARATOR, FileConstants.HTML_BREAK),
                            null);

                // Success only for a status of sent or queued. A missing status key throws inside
                // the try and gives false, like any other error.
                result = sendResponse.get("status").equals("sent") || sendResponse.get("status").equals("queued");

            } catch (Exception ex) {

                Log.d("error", ex.toString());
                result = false;

            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {

            if (context == null) {

                return;

            }

            progressDialog.dismiss();

            if (result) {

                // Confirm now closes with RESULT_OK and cancel is hidden, so the send handler can
                // no longer be triggered from this screen.
                confirmButton.setText(VMApp.getResourceString(R.string.fechar));

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();

                        ((Activity) context).setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                });

                cancelButton.setVisibility(View.GONE);

                AppUtils.showAlert(Helpdesk.this, VMApp.getResourceString(R.string.ticket_enviado), VMApp.getResourceString(R.string.o_ticket_foi_enviado_com_sucesso_aguarde_o_contato_via_e_mail));

            } else {

                AppUtils.showMessage((Activity) context, getString(R.string.erro_ao_enviar_o_ticket));
            }
        }
    }

    /**
     * Returns an HTML fragment that starts with a break and a separator line, followed by the
     * Android SDK level, the device model, the package name and the version code, each on its own
     * break-led line. A failed package lookup prints NA instead. For example, SDK level 33 gives a
     * line reading Device Android version: 33.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuilder result = new StringBuilder();

        result.append(FileConstants.HTML_BREAK);
        result.append("====================");
        result.append(FileConstants.HTML_BREAK + "Device Android version: ");
        result.append(Build.VERSION.SDK_INT);
        result.append(FileConstants.HTML_BREAK + "Device brand: ");
        result.append(Build.MODEL);
        result.append(FileConstants.HTML_BREAK + "Application package: ");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result.append(pInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            result.append("NA");
        }
        result.append(FileConstants.HTML_BREAK +"Application version:");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result.append(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            result.append("NA");
        }

        return result.toString();
    }
}

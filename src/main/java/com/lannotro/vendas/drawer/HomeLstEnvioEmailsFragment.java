/*
 * Lets the user pick orders, handed in as id strings by the launching intent, and either email
 * each order's generated files or pass them to a share chooser. onCreate reads the ids, builds the
 * adapter and calls loadSettings, which copies the stored send flags into the public fields and
 * starts LoadOrdersTask to fill the list with one row per order and its tagged recipients. The
 * send menu item runs SendEmailsTask, which renders the chosen file types for each checked order
 * and mails them through MailSender. The alternate menu item runs ShareFilesTask, which renders
 * the same files and opens an ACTION_SEND_MULTIPLE chooser. The flags and the two extra addresses
 * are shared state: the settings dialog stores them in the usuarios table and reloads, both tasks
 * read them while they run, and one reused ProgressDialog is shown and hidden by the tasks.
 */
package com.lannotro.vendas.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.listener.EmailOrderAdapter;
import app.listener.EmailRecipient;
import app.listener.OrderClickListener;
import app.listener.OrderEmail;
import app.report.BaseReportPrinter;
import app.export.order.CatalogExporter;
import app.export.order.OrderExporter;
import app.export.order.OrderReport;
import app.mail.MailSender;
import app.util.AppUtils;
import app.util.Attachment;
import app.util.FileConstants;
import app.dialogs.AlertBuilder;
import app.dialogs.CompanyHistDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * An activity that also receives row taps from EmailOrderAdapter through OrderClickListener; the
 * public fields below are read directly by its inner tasks.
 */
public class HomeLstEnvioEmailsFragment extends AppCompatActivity
    implements OrderClickListener {
  /**
   * Stays false until the stored flag is "S" or the settings dialog is confirmed; while false, the
   * send action opens the settings dialog instead of sending.
   */
  public boolean configured = false;
  /**
   * Each of these four attachment flags adds one generated file per order, in both SendEmailsTask
   * and ShareFilesTask.
   */
  public boolean sendPdf = false;
  public boolean sendJson = false;
  public boolean sendExcel = false;
  public boolean sendCsv = false;
  /**
   * When true, each row gets an "EE" recipient holding the order company's address; together with
   * sendCopyToSender it yields one message with that address as To and the "ER" address as Cc.
   */
  public boolean sendToCompany = false;
  public boolean sendCopyToSender = false;
  /**
   * An empty string means the option is off; a non-empty address adds an "EA" recipient to each
   * row and an extra message per order. representedEmail works the same way with the "EP" tag.
   */
  public String alternativeEmail = "";
  public String representedEmail = "";
  public ListView listView;
  public EmailOrderAdapter adapter;
  /**
   * Order ids as decimal strings; LoadOrdersTask parses each one with Long.parseLong.
   */
  public List<String> orderIds;
  /**
   * Created lazily by showProgress and then reused by both tasks.
   */
  public ProgressDialog progressDialog;

  //#region ProgressDialog

  public static void showProgress(HomeLstEnvioEmailsFragment fragment) {
    // Built only once and made non-cancellable, so it cannot be dismissed by touch or the back key
    // while a task is running; later calls only show it again.
    if (fragment.progressDialog == null) {
      fragment.progressDialog = new ProgressDialog(fragment);
      fragment.progressDialog.setCanceledOnTouchOutside(false);
      fragment.progressDialog.setCancelable(false);
      fragment.progressDialog.setMessage(fragment.getString(R.string.loading));
    }
    fragment.progressDialog.show();
  }

  /**
   * Invalidating the adapter redraws the rows, so checkboxes cleared and recipient statuses set by
   * a task become visible.
   */
  public static void showDoneAndRefresh(HomeLstEnvioEmailsFragment fragment, boolean showDone) {
    if (showDone)
      Toast.makeText(fragment, fragment.getString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
    if (fragment.adapter != null)
      fragment.adapter.notifyDataSetInvalidated();
  }
  //#endregion

  @Override
  public void onOrderClicked(Object value) {

    // Assumes the adapter passes an OrderEmail; any other type throws ClassCastException.
    OrderEmail orderEmail = (OrderEmail) value;

    // ownerId holds the order's company id (set in LoadOrdersTask), so the dialog opens for that
    // company.
    new CompanyHistDialog(this, orderEmail.ownerId, null).dialog.show();
  }

  /**
   * Every stored flag is compared to "S", so "N", an empty string or any other value means off; a
   * null field would throw NullPointerException. The settings dialog writes these same flags back
   * as "S" or "N".
   */
  public final void loadSettings() {
    Customer config = AppUtils.getConfig(this);

    configured = config.sendConfigured.equals("S");
    sendToCompany = config.sendCompany.equals("S");
    sendCopyToSender = config.sendSender.equals("S");
    sendPdf = config.sendPdf.equals("S");
    sendExcel = config.reserved.equals("S");
    sendCsv = config.extra.equals("S");
    sendJson = config.sendJson.equals("S");
    alternativeEmail = config.alternateEmail;
    representedEmail = config.representedEmail;

    // The hint is shown only while unconfigured; tapping it hides it and opens the settings
    // dialog.
    if (!configured) {
      final View tipView = findViewById(R.id.txt_dica_opcoes);

      tipView.setVisibility(View.VISIBLE);
      tipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          tipView.setVisibility(View.GONE);
          showEmailSettingsDialog();
        }
      });
    }

    // The list is rebuilt on every load because each row's recipients depend on the current flags;
    // for example, after the dialog turns sendToCompany on, every row gains an "EE" recipient.
    new LoadOrdersTask(this, orderIds).execute();
  }

  /**
   * An empty userCode picks the two-argument format (order number, extension); otherwise the
   * three-argument one is used, with userCode first. A null userCode would throw on equals.
   */
  public String buildOrderTitle(String userCode, String orderNumber, String extension) {
    if (userCode.equals(""))
      return String.format(getString(R.string.pedido_s_s), orderNumber, extension);
    else
      return String.format(getString(R.string.pedido_s_s_s), userCode, orderNumber, extension);
  }

  /**
   * createTempFile places a generated unique part between the prefix and the extension, so
   * repeated sends of one order never overwrite each other; the file is created empty in the
   * shared directory and is not deleted here.
   */
  public File createAttachmentFile(String orderNumber, String extension) throws IOException {
    return File.createTempFile(String.format(getString(R.string.pedido_s2), orderNumber), extension, AppUtils.getSharedDir());
  }

  /**
   * The checkboxes are filled from the current fields; OK copies them back, stores them on the
   * logged-in user's usuarios row and reloads, while Cancel leaves fields and database unchanged.
   */
  public void showEmailSettingsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final LayoutInflater inflater = getLayoutInflater();
    final View view = inflater.inflate(R.layout.activity_dialog_envio_emails, null);
    builder.setView(view);
    builder.setTitle(getString(R.string.definicoes_do_envio));
    final CheckBox pdfCheck = view.findViewById(R.id.chk_anexa_pdf);
    final CheckBox excelCheck = view.findViewById(R.id.chk_anexa_excel);
    final CheckBox csvCheck = view.findViewById(R.id.chk_anexa_csv);
    final CheckBox jsonCheck = view.findViewById(R.id.chk_anexa_json);
    final CheckBox companyCheck = view.findViewById(R.id.chk_envio_empresa);
    final CheckBox alternativeCheck = view.findViewById(R.id.chk_envio_alternativo);
    final CheckBox senderCopyCheck = view.findViewById(R.id.chk_envio_copia_remetente);
    final CheckBox representedCopyCheck = view.findViewById(R.id.chk_envio_copia_representada);
    final EditText alternativeEmailInput = view.findViewById(R.id.txt_email_alternativo);
    final TextView senderEmailView = view.findViewById(R.id.txt_email_remetente);
    final TextView representedEmailView = view.findViewById(R.id.txt_email_representada);

    pdfCheck.setChecked(sendPdf);
    excelCheck.setChecked(sendExcel);
    csvCheck.setChecked(sendCsv);
    jsonCheck.setChecked(sendJson);
    companyCheck.setChecked(sendToCompany);
    // Whether the address is empty is itself the on/off state of this option, so the box mirrors
    // it.
    alternativeCheck.setChecked(!alternativeEmail.isEmpty());
    alternativeEmailInput.setText(alternativeEmail);
    senderCopyCheck.setChecked(sendCopyToSender);
    senderEmailView.setText(AppUtils.getActiveProfile().email);
    representedCopyCheck.setChecked(!representedEmail.isEmpty());
    // With no stored address (never set, or cleared before) the represented company's address is
    // offered, so checking the option again has an address to keep.
    representedEmailView.setText(representedEmail.isEmpty() ? AppUtils.getActiveProfile().email : representedEmail);

    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        sendPdf = pdfCheck.isChecked();
        sendExcel = excelCheck.isChecked();
        sendCsv = csvCheck.isChecked();
        sendJson = jsonCheck.isChecked();
        sendToCompany = companyCheck.isChecked();
        sendCopyToSender = senderCopyCheck.isChecked();

        // Unchecking clears the address, which is how "off" is stored; checking with an empty
        // input also stores an empty address, which reads back as off.
        if (alternativeCheck.isChecked()) {
          alternativeEmail = alternativeEmailInput.getText().toString();
        } else {
          alternativeEmail = "";
        }

        if (representedCopyCheck.isChecked()) {
          representedEmail = representedEmailView.getText().toString();
        } else {
          representedEmail = "";
        }

        // Set on any OK, even with every box cleared; the recipient check in the send action then
        // stops the send.
        configured = true;

        long sellerId = AppUtils.getLoggedUserId(HomeLstEnvioEmailsFragment.this);

        // The update runs on the UI thread and matches the row by user id; the flags are stored as
        // "S"/"N" strings, the same form loadSettings compares against.
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("envia_pdf", sendPdf ? "S" : "N");
        values.put("envia_xls", sendExcel ? "S" : "N");
        values.put("envia_csv", sendCsv ? "S" : "N");
        values.put("envia_json", sendJson ? "S" : "N");
        values.put("envio_configurado", configured ? "S" : "N");
        values.put("envia_empresa", sendToCompany ? "S" : "N");
        values.put("envia_remetente", sendCopyToSender ? "S" : "N");
        values.put("email_alternativo", alternativeEmail);
        values.put("email_representada", representedEmail);
        writableDatabase.update("usuarios", values, "idusuario=?", new String[]{String.valueOf(sellerId)});

        // Re-reads the configuration and restarts LoadOrdersTask, so every row's recipients follow
        // the new choices.
        loadSettings();
      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_lst_envio_emails_pedido_venda_activity);

    // Defaulted to an empty list so the field is never null; with no extras the activity returns
    // early with no adapter and no settings load.
    orderIds = new ArrayList<>();

    if (getIntent().getExtras() == null)
      return;

    // The fetchList extra carries the selected order ids as strings.
    orderIds = getIntent().getExtras().getStringArrayList("fetchList");

    // The adapter must exist before loadSettings: LoadOrdersTask's onPostExecute returns without
    // filling anything when it is null. Because onPostExecute runs on the main thread after
    // onCreate ends, the list view is attached before the rows arrive.
    adapter = new EmailOrderAdapter(this, this);

    loadSettings();

    listView = findViewById(R.id.lvPedidosEmail);

    listView.setAdapter(adapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_lst_enviar_email_pedidos, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_selecionar_todos_emails: {
        // Marks every row as checked; the invalidate below redraws the checkboxes.
        for (int i = 0; i < adapter.getCount(); i++) {
          OrderEmail baseOrder = adapter.getItem(i);

          if (baseOrder != null)
            baseOrder.checked = true;
        }

        adapter.notifyDataSetInvalidated();
        break;
      }
      case R.id.action_enviar_email_pedido: {
        // With a free license only the AlertBuilder dialog is shown and nothing is sent.
        if (AppConfig.isFreeLicense()) {
          AlertBuilder alertBuilder = new AlertBuilder(this);
          alertBuilder.dialog.show();
          return true;
        }

        if (!configured) {
          showEmailSettingsDialog();
          return false;
        }

        // All four recipient options off means no message could be addressed, so the user is told
        // to open the settings.
        if (!sendToCompany &&
            !sendCopyToSender &&
            alternativeEmail.isEmpty() &&
            representedEmail.isEmpty()
            ) {
          AppUtils.showMessage(this, getString(R.string.nenhum_destinatario_toque_icone_configuracao));
          return false;
        }

        // The active profile's address is the sender of every message and must pass isValidEmail
        // before any task starts.
        final String senderEmail = AppUtils.getActiveProfile().email;

        if (!AppUtils.isValidEmail(senderEmail)) {
          AppUtils.showMessage(this, VMApp.getResString(R.string.e_mail_remetente_invalido_verifique_o_e_mail_no_cadastro_da_representada));
          return true;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.envio_de_e_mails))
            .setMessage(getString(R.string.confirma_o_envio_dos_e_mails))
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // The task starts only when the user confirms; Cancel does nothing.
                new SendEmailsTask(HomeLstEnvioEmailsFragment.this, adapter, senderEmail).execute();
              }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();

        // show() does not block, so this collection request runs before the user answers the
        // dialog.
        System.gc();
        break;
      }
      // Skips the configured and recipient checks: the chooser lets the user pick recipients, and
      // the attachment flags alone decide which files are built.
      case R.id.action_enviar_email_pedido_alternat: {
        if (AppConfig.isFreeLicense()) {
          AlertBuilder alertBuilder = new AlertBuilder(this);
          alertBuilder.dialog.show();
          return true;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.envio_de_e_mails))
            .setMessage(getString(R.string.confirma_o_envio_dos_e_mails))
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                new ShareFilesTask(HomeLstEnvioEmailsFragment.this, adapter).execute();
              }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        // Runs right away, before the task starts; the task's onPostExecute refreshes again once
        // the files are built.
        adapter.notifyDataSetInvalidated();
        break;
      }
      case R.id.action_enviar_email_config: {
        showEmailSettingsDialog();
        break;
      }
    }

    // Every item, including unmatched ones, is reported as handled.
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hides a dialog left showing, for example on returning from the share chooser; hide keeps the
    // object for showProgress to reuse.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.hide();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The field keeps the dismissed dialog, so a later showProgress calls show on that same
    // object.
    if (progressDialog != null)
      progressDialog.dismiss();
  }

  /**
   * An inner class, so it reads the activity's flags and addresses when it runs, not when it is
   * created.
   */
  @SuppressLint("StaticFieldLeak")
  public class SendEmailsTask extends AsyncTask<Void, String, Void> {
    public String sellerName;
    public Context context;
    public EmailOrderAdapter adapter;
    public String senderEmail;

    public SendEmailsTask(Context context, EmailOrderAdapter adapter, String senderEmail) {
      this.context = context;
      this.adapter = adapter;
      this.senderEmail = senderEmail;
      // The report model selects the renderer used for the PDF attachment.
      sellerName = AppUtils.getReportModel();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgress(HomeLstEnvioEmailsFragment.this);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        // Checked rows are collected first, so the total shown in the progress message stays fixed
        // while rows are unchecked during the loop.
        List<OrderEmail> selectedItems = new ArrayList<>();

        // The loop bound reads the activity's adapter while items come from the task's own field;
        // the menu passes the same adapter to both.
        for (int i = 0; i < HomeLstEnvioEmailsFragment.this.adapter.getCount(); i++) {
          OrderEmail baseOrder = adapter.getItem(i);

          if (baseOrder != null && baseOrder.checked) {
            selectedItems.add(adapter.getItem(i));
          }
        }

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        MailSender mailSender = new MailSender();
        Customer config = AppUtils.getConfig(context);
        // A 1-based counter for the progress text; with five rows checked, the third order shows 3
        // and 5.
        int n = 0;

        for (OrderEmail orderEmail : selectedItems) {
          // Each order has its own try: a failure, including a rejection thrown by
          // sendToRecipient, is logged and the loop goes on to the next order, leaving the failed
          // row checked.
          try {
            n++;

            Order2 order = db.get_Pedido(orderEmail.id);
            order.company = db.getEmpresa(order.companyId);

            // Locale.US keeps the %d counters in ASCII digits whatever the device locale.
            publishProgress(String.format(Locale.US, getString(R.string.enviando_s_d_d), order.orderNumber, n, selectedItems.size()));

            // One attachment list per order, reused unchanged for every message sent for that
            // order.
            List<Attachment> attachments = new ArrayList<>();

            File file;
            FileOutputStream outputStream;

            // The PDF is rendered into memory first and then written whole to the temporary file.
            if (sendPdf) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_PDF);
              outputStream = new FileOutputStream(file);

              BaseReportPrinter reportPrinter = BaseReportPrinter.createRenderer(sellerName);
              ByteArrayOutputStream byteArrayOutputStream = reportPrinter.renderPdf(context, order, db, VMApp.instance);
              outputStream.write(byteArrayOutputStream.toByteArray());
              outputStream.close();

              Attachment attachment = new Attachment();
              attachment.name = buildOrderTitle(config.userCode, order.orderNumber, FileConstants.PDF);
              attachment.mimeType = "application/pdf";
              attachment.path = file.getAbsolutePath();
              attachments.add(attachment);
            }

            if (sendJson) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_JSON);
              Attachment attachment = new Attachment();
              attachment.name = buildOrderTitle(config.userCode, order.orderNumber, FileConstants.JSON);
              attachment.mimeType = "text/plain";
              CatalogExporter exporter = new CatalogExporter(order, db, file);
              exporter.export();
              attachment.path = file.getAbsolutePath();
              attachments.add(attachment);
            }

            if (sendExcel) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_XLS);
              Attachment attachment = new Attachment();
              attachment.name = buildOrderTitle(config.userCode, order.orderNumber, FileConstants.XLS);
              attachment.mimeType = "application/xls";
              OrderReport orderReport = new OrderReport(order, db, file);
              orderReport.build();
              attachment.path = file.getAbsolutePath();
              attachments.add(attachment);
            }

            if (sendCsv) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_CSV);
              Attachment attachment = new Attachment();
              attachment.name = buildOrderTitle(config.userCode, order.orderNumber, FileConstants.CSV);
              attachment.mimeType = "text/plain";
              OrderExporter csvReport = new OrderExporter(order, db, file);
              csvReport.writeReport();
              attachment.path = file.getAbsolutePath();
              attachments.add(attachment);
            }

            // A pending order type picks the pedido1 word for the body, any other type the
            // orcamento1 word.
            String body = String.format(
                getString(R.string.prezados_senhores_esta_mensagem_referese)
                , order.isOrderTypePending()?getString(R.string.pedido1):getString(R.string.orcamento1)
                , order.orderNumber
                , order.getCompany().displayNameSimple()
                , order.getCompany().taxId
            );

            // With both options on, one message goes To the "EE" address with the "ER" address as
            // Cc; otherwise each enabled option sends its own message, so with only
            // sendCopyToSender on, a single message goes to the "ER" address.
            if (sendToCompany && sendCopyToSender) {
              EmailRecipient toRecipient = orderEmail.findRecipient("EE");
              EmailRecipient ccRecipient = orderEmail.findRecipient("ER");
              sendToRecipient(db, mailSender, senderEmail, toRecipient, ccRecipient, order, body, attachments);
            } else {
              if (sendToCompany) {
                EmailRecipient toRecipient = orderEmail.findRecipient("EE");
                sendToRecipient(db, mailSender, senderEmail, toRecipient, null, order, body, attachments);
              }

              if (sendCopyToSender) {
                EmailRecipient toRecipient = orderEmail.findRecipient("ER");
                sendToRecipient(db, mailSender, senderEmail, toRecipient, null, order, body, attachments);
              }
            }

            // The alternative and represented addresses always get separate messages, so with all
            // four options on an order goes out in three messages.
            if (!alternativeEmail.isEmpty()) {
              EmailRecipient toRecipient = orderEmail.findRecipient("EA");
              sendToRecipient(db, mailSender, senderEmail, toRecipient, null, order, body, attachments);
            }

            if (!representedEmail.isEmpty()) {
              EmailRecipient toRecipient = orderEmail.findRecipient("EP");
              sendToRecipient(db, mailSender, senderEmail, toRecipient, null, order, body, attachments);
            }

            // Reached only when no send threw, so failed orders stay selected for another try.
            orderEmail.checked = false;
          } catch (SSLException ssle) {
            Log.d("error", ssle.toString());
            ssle.printStackTrace();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      // values[0] is the single string passed to publishProgress.
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.setMessage(values[0]);
    }

    /**
     * Sends one message for the order to toRecipient, with ccRecipient as Cc when given, and
     * records each recipient's status from the JSON reply. With an invalid To address nothing is
     * sent and no status changes.
     */
    public void sendToRecipient(DatabaseHelper db
        , MailSender mailSender
        , String senderEmail
        , EmailRecipient toRecipient
        , EmailRecipient ccRecipient
        , Order2 order
        , String body
        , List<Attachment> attachments) throws Exception {
      if (!toRecipient.isValidAddress()) {
        String message = String.format(getString(R.string.email_s_invalido), toRecipient.address);
      } else {

        JSONObject json = mailSender.sendEmail(
            senderEmail
            , ""
            , toRecipient.address
            , ""
            , ccRecipient == null ? "" : ccRecipient.address
            , ""
            , String.format(getString(R.string.pedido_n_s), order.orderNumber)
            , body
            , attachments
        );

        long id = order.orderId;

        // "sent" or "queued" count as success: the order is marked sent with the reply's "_id" and
        // both recipients become Atualizado. "error" sets Erro and throws reject_reason, which the
        // caller's per-order catch logs. A null reply or any other status leaves the statuses
        // unchanged.
        if (json != null) {
          if (json.get("status").equals("sent") || json.get("status").equals("queued")) {
            // Called once per successful message, so an order sent in three messages is marked
            // three times, the last reply's id being written last.
            db.markEmailSent(id, json.get("_id").toString(), false);
            toRecipient.status = AppUtils.SyncResult.Atualizado;
            if (ccRecipient != null) {
              ccRecipient.status = AppUtils.SyncResult.Atualizado;
            }
          } else if (json.get("status").equals("error")) {
            toRecipient.status = AppUtils.SyncResult.Erro;
            if (ccRecipient != null) {
              ccRecipient.status = AppUtils.SyncResult.Erro;
            }
            throw new Exception(json.getString("reject_reason"));
          }
        }
      }
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // The dialog is hidden before the toast and refresh, so the rows cleared by the loop redraw
      // with their new statuses.
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.hide();
      showDoneAndRefresh(HomeLstEnvioEmailsFragment.this, true);
    }
  }

  /**
   * Builds the same files as SendEmailsTask but, instead of mailing them, collects their URIs and
   * opens a share chooser.
   */
  @SuppressLint("StaticFieldLeak")
  public class ShareFilesTask extends AsyncTask<Void, String, Void> {
    public Customer config;
    public Context context;
    public EmailOrderAdapter adapter;
    public String sellerName;
    /**
     * Collects the files of every processed order across the whole run; all of them go into the
     * one chooser intent.
     */
    public ArrayList<Uri> fileUris = new ArrayList<>();

    public ShareFilesTask(Context context, EmailOrderAdapter adapter) {
      this.context = context;
      this.adapter = adapter;
      sellerName = AppUtils.getReportModel();
      config = AppUtils.getConfig(context);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgress(HomeLstEnvioEmailsFragment.this);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        List<OrderEmail> selectedItems = new ArrayList<>();

        for (int i = 0; i < HomeLstEnvioEmailsFragment.this.adapter.getCount(); i++) {
          OrderEmail baseOrder = adapter.getItem(i);

          if (baseOrder != null && baseOrder.checked) {
            selectedItems.add(adapter.getItem(i));
          }
        }

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        int n = 0;

        for (OrderEmail orderEmail : selectedItems) {
          try {
            n++;
            Order2 order = db.get_Pedido(orderEmail.id);
            order.company = db.getEmpresa(order.companyId);

            File file;
            FileOutputStream outputStream;

            if (sendPdf) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_PDF);
              outputStream = new FileOutputStream(file);
              BaseReportPrinter reportPrinter = BaseReportPrinter.createRenderer(sellerName);
              ByteArrayOutputStream byteArrayOutputStream = reportPrinter.renderPdf(context, order, db, VMApp.instance);
              outputStream.write(byteArrayOutputStream.toByteArray());
              outputStream.close();
              buildOrderTitle("", order.orderNumber, FileConstants.PDF);
              file.getAbsolutePath();
              fileUris.add(AppUtils.getFileUri(file));
            }

            if (sendJson) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_JSON);
              buildOrderTitle(config.userCode, order.orderNumber, FileConstants.JSON);
              CatalogExporter exporter = new CatalogExporter(order, db, file);
              exporter.export();
              file.getAbsolutePath();
              fileUris.add(AppUtils.getFileUri(file));
            }

            if (sendExcel) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_XLS);
              buildOrderTitle(config.userCode, order.orderNumber, FileConstants.XLS);
              OrderReport orderReport = new OrderReport(order, db, file);
              orderReport.build();
              file.getAbsolutePath();
              fileUris.add(AppUtils.getFileUri(file));
            }

            if (sendCsv) {
              file = createAttachmentFile(order.orderNumber, FileConstants.DOT_CSV);
              buildOrderTitle(config.userCode, order.orderNumber, FileConstants.CSV);
              OrderExporter csvReport = new OrderExporter(order, db, file);
              csvReport.writeReport();
              file.getAbsolutePath();
              fileUris.add(AppUtils.getFileUri(file));
            }

            // Published only after the order's files are built, unlike SendEmailsTask, which
            // reports before building.
            publishProgress(String.format(Locale.US, getString(R.string.enviando_s_d_d), order.orderNumber, n, selectedItems.size()));

            // A row is unchecked only after all of its files were built.
            orderEmail.checked = false;
          } catch (Exception ex) {
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.hide();
      showDoneAndRefresh(HomeLstEnvioEmailsFragment.this, false);
      // fileUris is created with the task, so only the size matters: with no attachment types
      // enabled, or every order failing, no chooser opens.
      if (fileUris != null && fileUris.size() != 0) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        // Both extra addresses prefill the recipient list in the chosen app; an option left off is
        // passed as an empty string.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{alternativeEmail, representedEmail});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.segue_lista_de_arquivos));
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.vededor_s), config.userName));
        // EXTRA_STREAM carries the URIs from AppUtils.getFileUri, one per generated file.
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));
      }
    }
  }

  /**
   * Reads each order and its company, then builds one OrderEmail row whose recipients follow the
   * current flags.
   */
  @SuppressLint("StaticFieldLeak")
  public class LoadOrdersTask extends AsyncTask<Void, Void, Void> {
    /**
     * Filled on the background thread and handed to the adapter only in onPostExecute, on the main
     * thread.
     */
    public final ArrayList<OrderEmail> items = new ArrayList<>();
    public List<String> orderIds;
    public Context context;

    public LoadOrdersTask(Context context, List<String> orderIds) {
      this.context = context;
      this.orderIds = orderIds;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      DatabaseHelper db = DatabaseHelper.getInstance(context);
      // The "ER" recipient uses the Customer instance's address, not the active profile's address
      // used as the sender.
      String senderEmail = Customer.getInstance().email;
      for (String orderId : orderIds) {
        // A non-numeric id throws NumberFormatException, which ends the whole task before any row
        // reaches the adapter.
        Order2 order = db.get_Pedido(Long.parseLong(orderId));
        order.company = db.getEmpresa(order.companyId);
        OrderEmail orderEmail = new OrderEmail();
        orderEmail.ownerId = order.companyId;
        orderEmail.number = order.orderNumber;
        orderEmail.id = order.orderId;
        orderEmail.status = order.emailSentStatus;
        // The sent date must be present: emailSentDate and its date are read without a null check.
        orderEmail.sentInfo.setMillis(order.emailSentDate.date.getTime());
        // A missing company is replaced with an empty Company2, so the company calls below do not
        // fail on null.
        if (order.company == null)
          order.company = new Company2();
        orderEmail.description = order.getCompany().name;
        // The tags and conditions mirror the lookups in SendEmailsTask, which finds each address
        // again by its tag.
        if (sendToCompany) {
          orderEmail.recipients.add(new EmailRecipient("EE", order.getCompany().email));
        }
        if (sendCopyToSender) {
          orderEmail.recipients.add(new EmailRecipient("ER", senderEmail));
        }
        if (!alternativeEmail.isEmpty()) {
          orderEmail.recipients.add(new EmailRecipient("EA", alternativeEmail));
        }
        if (!representedEmail.isEmpty()) {
          orderEmail.recipients.add(new EmailRecipient("EP", representedEmail));
        }
        items.add(orderEmail);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      if (context == null)
        return;
      if (adapter == null)
        return;
      // Clearing before adding replaces every row, so checkmarks set before a settings reload are
      // lost.
      adapter.clear();
      adapter.addAll(items);
    }
  }
}

/*
 * Emails an order when the user confirms a dialog with a checked list item. Position 0 uses the
 * company recipient settings, and any other position uses the representative settings. It reads
 * per-customer preferences for recipients and for which of PDF, XLS, CSV and JSON to attach,
 * builds each enabled file, and opens the Gmail compose screen with the files attached. After
 * launching, it marks the matching email status, stores it through DatabaseHelper and notifies the
 * order's observers.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.export.order.CatalogExporter;
import app.export.order.OrderExporter;
import app.export.order.OrderReport;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Prefs;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SendEmailListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final Order2 dados;

    public SendEmailListener(Order2 order, Activity activity) {
        this.dados = order;
        this.activity = activity;
    }

    /**
     * The checked position is read before the null check. With a null order the method returns
     * without dismissing the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int i) {
        boolean isRepresentative;
        boolean hideValues;
        boolean exportPdf;
        boolean exportXls;
        boolean exportCsv;
        boolean exportJson;
        boolean alternativeEmail;
        boolean isCopyRepresentative;
        int selectedOption = ((AlertDialog) dialog).getListView()
                .getCheckedItemPosition();
        if (dados == null) {
            return;
        }
        List toArray = new ArrayList();
        List ccArray = new ArrayList();
        Order2 order = this.dados;
        Activity currentActivity = this.activity;
        // Company path, using the preference keys without the 2 suffix. The company address goes
        // into To when envia_email_empresa is on (default true) and into Cc when
        // envia_cc_email_empresa is on (default false). Each non-empty alternative address is
        // added after it.
        if (selectedOption == 0) {
            isRepresentative = false;
            // Every preference is read for the current config's customerId, so each customer keeps
            // its own send options.
            long activeConfigId = AppUtils.getCurrentConfig().customerId;
            exportPdf = Prefs.getBooleanForUser("envia_pdf", true, activeConfigId);
            exportXls = Prefs.getBooleanForUser("envia_xls", false, activeConfigId);
            exportCsv = Prefs.getBooleanForUser("envia_csv", false, activeConfigId);
            exportJson = Prefs.getBooleanForUser("envia_json", false, activeConfigId);
            // JSON is switched off on a free license whatever the preference says.
            if(AppConfig.isFreeLicense()) {
                exportJson = false;
            }
            alternativeEmail = Prefs.getBooleanForUser("envia_email_empresa", true, activeConfigId);
            String sendTo = Prefs.getStringForUser("envia_email_alternativo", "", activeConfigId);
            if (alternativeEmail) {
                toArray.add(order.getCompany().email);
            }
            if (!sendTo.isEmpty()) {
                toArray.add(sendTo);
            }
            isCopyRepresentative = Prefs.getBooleanForUser("envia_cc_email_empresa", false, activeConfigId);
            sendTo = Prefs.getStringForUser("envia_cc_email_alternativo", "", activeConfigId);
            if (isCopyRepresentative) {
                ccArray.add(order.getCompany().email);
            }
            if (!sendTo.isEmpty()) {
                ccArray.add(sendTo);
            }
            hideValues = false;
        } else {
            // Representative path, using the keys with the 2 suffix. Only the alternative
            // addresses are used, so To or Cc can be empty. ocultar_preco decides whether values
            // are hidden in every attachment.
            isRepresentative = true;
            long activeConfigId = AppUtils.getCurrentConfig().customerId;
            exportPdf = Prefs.getBooleanForUser("envia_pdf2", true, activeConfigId);
            exportXls = Prefs.getBooleanForUser("envia_xls2", false, activeConfigId);
            exportCsv = Prefs.getBooleanForUser("envia_csv2", false, activeConfigId);
            exportJson = Prefs.getBooleanForUser("envia_json2", false, activeConfigId);
            if(AppConfig.isFreeLicense()) {
                exportJson = false;
            }
            hideValues = Prefs.getBooleanForUser("ocultar_preco", false, activeConfigId);
            String alternativeEmail2 = Prefs.getStringForUser("envia_email_alternativo2", "", activeConfigId);
            String alternativeEmailRepLegal = Prefs.getStringForUser("envia_cc_email_alternativo2", "", activeConfigId);
            if (!alternativeEmail2.isEmpty()) {
                toArray.add(alternativeEmail2);
            }
            if (!alternativeEmailRepLegal.isEmpty()) {
                ccArray.add(alternativeEmailRepLegal);
            }
        }
        // Subject and body come from PedidoShareHelper. The text actually sent is the subject, a
        // line separator and this body.
        String assunto = PedidoListFragment.PedidoShareHelper.tituloPedido(dados);
        final boolean isRepresentative1 = isRepresentative;
        String corpo = PedidoListFragment.PedidoShareHelper.textoCompartilhamento();
        ArrayList<File> attachments = new ArrayList<>();
        // The PDF report is built in memory by a ReportRequest, and its bytes are written to the
        // file criarArquivoPedido returns, keeping that file's name. hideValues is passed as
        // fullReport.
        if (exportPdf) {
            File file = null;
            DatabaseHelper.getInstance(activity);
            try {
                file = PedidoListFragment.PedidoShareHelper.criarArquivoPedido(order);
                BaseReportPrinter.ReportRequest request = new BaseReportPrinter.ReportRequest();
                request.type = AppUtils.getReportModel();
                request.pedido = order;
                request.fullReport = hideValues;
                request.context = currentActivity;

                ByteArrayOutputStream reportContent = request.build();

                FileOutputStream stream = new FileOutputStream(file);
                stream.write(reportContent.toByteArray());
            }
            catch (Exception e) {
                // A failure drops only this attachment, and the other formats are still tried.
                e.printStackTrace();
                file = null;
            }
            if (file != null) {
                attachments.add(file);
            }
        }
        // XLS, CSV and JSON take the same base path and replace everything from its last dot with
        // their own extension. A path without a dot makes lastIndexOf return -1, substring throws,
        // and the catch skips that format.
        if (exportXls) {
            File file = null;
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            try {
                file = PedidoListFragment.PedidoShareHelper.criarArquivoPedido(order);
                String xlsPath = file.getAbsolutePath();
                xlsPath = xlsPath.substring(0, xlsPath.lastIndexOf("."));
                xlsPath += FileConstants.DOT_XLS;
                file = new File(xlsPath);
                // OrderReport writes the XLS to the new path, with hideValues passed in its ready
                // field.
                OrderReport exp = new OrderReport(order, db, file);
                exp.ready = hideValues;
                exp.build();
            }
            catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            if (file != null) {
                attachments.add(file);
            }
        }
        if (exportCsv) {
            File file = null;
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            try {
                file = PedidoListFragment.PedidoShareHelper.criarArquivoPedido(order);
                String csvPath = file.getAbsolutePath();
                csvPath = csvPath.substring(0, csvPath.lastIndexOf("."));
                csvPath += FileConstants.DOT_CSV;
                file = new File(csvPath);
                // OrderExporter writes the CSV with the same hideValues setting.
                OrderExporter exp = new OrderExporter(order, db, file);
                exp.hideValues = hideValues;
                exp.writeReport();
            }
            catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            if (file != null) {
                attachments.add(file);
            }
        }
        if (exportJson) {
            File file = null;
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            try {
                file = PedidoListFragment.PedidoShareHelper.criarArquivoPedido(order);
                String jsonPath = file.getAbsolutePath();
                jsonPath = jsonPath.substring(0, jsonPath.lastIndexOf("."));
                jsonPath += FileConstants.DOT_JSON;
                file = new File(jsonPath);
                // CatalogExporter writes the JSON. This block is reached only when the license is
                // not free.
                CatalogExporter exp = new CatalogExporter(order, db, file);
                exp.hideValues = hideValues;
                exp.export();
            }
            catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            if (file != null) {
                attachments.add(file);
            }
        }
        // Empty when all four formats are off or every enabled export failed.
        if (attachments.size() == 0) {
            // Shown instead of opening mail, and the order status is left untouched.
            AppUtils.showMessage(currentActivity, currentActivity.getString(R.string.nao_foi_configurado_para_anexar_arquivos));
        } else {
            // Sizing the arrays from the lists lets toArray fill them in place.
            String[] recipients = new String[toArray.size()];
            String[] copyRecipients = new String[ccArray.size()];

            toArray.toArray(recipients);
            ccArray.toArray(copyRecipients);

            try {
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (File attachment : attachments) {
                    // Each file becomes a Uri through AppUtils.getFileUri for the EXTRA_STREAM
                    // list.
                    fileUris.add(AppUtils.getFileUri(attachment));
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_EMAIL, recipients);
                share.putExtra(Intent.EXTRA_CC, copyRecipients);
                share.putExtra(Intent.EXTRA_SUBJECT, assunto);
                share.putExtra(Intent.EXTRA_TEXT, (assunto + FileConstants.LINE_SEPARATOR) + corpo);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                // The intent is addressed to Gmail's compose activity by both package and
                // component, and the chooser wraps that target.
                share.setPackage("com.google.android.gm");
                share.setComponent(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal"));
                currentActivity.startActivity(Intent.createChooser(share, ""));
                // The status is set to "E" and stored as soon as compose is launched, not when the
                // mail is actually sent. The representative path sets emailRepStatus, and the
                // company path sets emailSentStatus.
                DatabaseHelper db = DatabaseHelper.getInstance(currentActivity);
                String obj = "";
                if (isRepresentative1) {
                    dados.emailRepStatus = "E";
                } else {
                    dados.emailSentStatus = "E";
                }
                db.markEmailSent(dados.orderId, obj, isRepresentative1);
                // Lets anything observing this order pick up the new status.
                dados.listeners.notifyObservers();
            }
            catch (ActivityNotFoundException e) {
                // The marking steps come after startActivity, so when this is thrown the order
                // status stays unchanged.
                Toast.makeText(currentActivity.getApplicationContext(), currentActivity.getString(R.string.app_gmail_nao_instalado), Toast.LENGTH_LONG).show();
            }
        }
        // Reached whether or not compose was opened.
        dialog.dismiss();

    }
}

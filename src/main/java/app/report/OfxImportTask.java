/*
 * Loads an OFX bank statement off the UI thread and publishes the result to OFXReaderActivity. run
 * reads the file, keeps only the part from <OFX> on and writes it to a temporary file, then parses
 * it as XML into the activity's OfxParser. It then reads accounts, balance and transactions and
 * sorts the payments by date. Credit and debit counts and sums are computed on the worker thread.
 * The view updates and any error message are posted through the host activity's runOnUiThread. The
 * parser is shared through activity.ofxImport, which is replaced at the start of every run.
 */
package app.report;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.drawer.OFXReaderActivity;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.sales.db.Invoice2;
import app.sales.db.Payment2;
import app.sales.db.TransactionDateComparator;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.OfxParser;

public class OfxImportTask implements Runnable {

    public final File file;
    public final OFXReaderActivity activity;
    public final Activity hostActivity;

    public OfxImportTask(final OFXReaderActivity activity,
            final File file,
            final Activity parent) {
        super();

        this.activity = activity;
        this.file = file;
        hostActivity = parent;
    }

    @Override
    public void run() {
        // A new parser is installed first, so the UI callback reads the results of this run and
        // not of an earlier one.
        activity.ofxImport = new OfxParser();
        final OfxParser parser = activity.ofxImport;
        final String path = file.getAbsolutePath();
        // 0 = ok, 1 = no <OFX> block found, 2 = processing error
        int errorNumber = 2;
        try {
            String content = "";
            try {
                final InputStream in = new FileInputStream(path);
                // Reads the whole file in one call sized by available(). An IOException leaves
                // content empty, which then leads to error 1.
                final byte[] data = new byte[in.available()];
                in.read(data);
                in.close();
                content = new String(data);
            } catch (final IOException e) {
            }
            // Every '&' becomes a space because a bare ampersand is not well-formed XML and would
            // make the parse fail.
            final String cleaned = content.replaceAll("&", " ");
            final int start = cleaned.indexOf("<OFX>");
            if (start == -1) {
                errorNumber = 1;
            } else {
                // the header before <OFX> is not XML, so only the body is parsed
                final File tempFile = File.createTempFile(FileConstants.TEMP_FILE_PREFIX, FileConstants.TEMP_FILE_SUFFIX,
                        AppUtils.getTempDir());
                final String xml = cleaned.substring(start, cleaned.length());
                final FileWriter writer = new FileWriter(tempFile, false);
                writer.write(xml);
                writer.flush();
                writer.close();
                final FileInputStream xmlStream = new FileInputStream(tempFile);
                // The three read calls run in this order on the parsed document. errorNumber
                // becomes 0 only after the sort succeeds; any exception along the way leaves it at
                // 2.
                parser.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlStream);
                parser.readBankAccounts();
                parser.readBalance();
                parser.readTransactions();
                final Invoice2 statement = parser.summary;
                Collections.sort(statement.payments, new TransactionDateComparator(statement, 0));
                errorNumber = 0;
            }
        } catch (final Exception e) {
        }
        BigDecimal receitas = BigDecimal.ZERO;
        BigDecimal despesas = BigDecimal.ZERO;
        BigDecimal valorRecs = BigDecimal.ZERO;
        BigDecimal valorDesp = BigDecimal.ZERO;
        // Each payment is counted once, on the credit or the debit side according to isCredit. The
        // counts are kept as BigDecimal and turned into ints afterwards.
        for (final Payment2 paymentDetail : activity.ofxImport.summary.payments) {
            if (paymentDetail.isCredit()) {
                receitas = receitas.add(BigDecimal.ONE);
                valorRecs = valorRecs.add(BigDecimal.valueOf(paymentDetail.rate));
            } else {
                despesas = despesas.add(BigDecimal.ONE);
                valorDesp = valorDesp.add(BigDecimal.valueOf(paymentDetail.rate));
            }
        }
        final int intReceitas = receitas.intValue();
        final int intDespesas = despesas.intValue();
        final double totalReceitas = valorRecs.doubleValue();
        final double totalDespesas = valorDesp.doubleValue();
        // The balance shown is the sum of both totals exactly as the payments store their rates.
        final double saldo = valorRecs.add(valorDesp).doubleValue();
        final int error = errorNumber;

        // The activity's views are changed only inside this posted runnable, on the host's UI
        // thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // No balance date when the file held no statement (error 1 or 2).
                if (activity.ofxImport.summary.balance != null)
                activity.dateText.setText(activity.ofxImport.summary.balance.format());
                activity.balanceText.setText(AppUtils.formatCurrency(activity.ofxImport.summary.amount));

                // The info panel is shown only when the statement has no payments.
                activity.infoLayout.setVisibility(activity.ofxImport.summary.payments.size() > 0 ? View.GONE : View.VISIBLE);
                activity.progressLayout.setVisibility(View.GONE);

                final TextView receitasView = (TextView) activity.findViewById(R.id.nro_receitas);
                final TextView totalReceitasView = (TextView) activity.findViewById(R.id.txt_conta_vlr_receita);
                final TextView despesasView = (TextView) activity.findViewById(R.id.nro_despesas);
                final TextView totalDespesasView = (TextView) activity.findViewById(R.id.txt_conta_vlr_despesa);
                final TextView saldoView = (TextView) activity.findViewById(R.id.txt_conta_vlr_saldo);

                receitasView.setText(String.format("(%d)", intReceitas));
                totalReceitasView.setText(AppUtils.formatDecimal(totalReceitas));

                despesasView.setText(String.format("(%d)", intDespesas));
                totalDespesasView.setText(AppUtils.formatDecimal(totalDespesas));
                FlexHelper.setValueStyle(totalDespesasView, totalDespesas);

                saldoView.setText(AppUtils.formatCurrency(saldo));
                FlexHelper.setValueStyle(saldoView, saldo);

                final List<Payment2> payments = activity.ofxImport.summary.payments;
                // Payments are appended to the adapter's existing items rather than replacing
                // them.
                activity.adapter.items.addAll(payments);
                // For error 1 or 2, the error message is shown after the available values have
                // been filled in.
                if (error == 1
                    || error == 2) {
                    AppUtils.showMessage(hostActivity, hostActivity.getString(R.string.erro_ao_processar_o_arquivo));
                }
            }
        });
    }
}

/*
 * Renders one bill title as a two-copy PDF receipt in a memory stream, and as a plain-text
 * receipt. getPdf gives a fresh ReciboReport its context, document and fonts, binds a PdfWriter to
 * the stream and draws the body twice. getText appends the bill title's company fields, the
 * balance and the configured issuer block line by line. Both methods read the same BillTitle and
 * host. getText may fill in the bill title's company, which changes that shared object for later
 * callers. No spreadsheet is produced, and the file name and title come from string resources.
 */
package app.report;

import android.content.Context;
import android.widget.Toast;

import android.app.Activity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ReportSource;
import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.CurrencyWords;
import app.util.FileConstants;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Supplies one bill title as a PDF receipt and as plain text. The fields are final, so each
 * instance always serves the same document, host and context.
 */
public class ValeReportSource implements ReportSource {
    public final Context context;
    public final BillTitle document;
    /**
     * The host supplies the Activity. getPdf uses its application context for the database helper,
     * and getText uses the Activity itself for the issuer config and the toast.
     */
    public final BoletoHost host;

    public ValeReportSource(BoletoHost host, BillTitle boleto, Context context) {
        this.host = host;
        this.document = boleto;
        this.context = context;
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        // The returned helper is not kept; the call only obtains the shared database helper before
        // the report is built.
        DatabaseHelper.getInstance(this.host.getActivity().getApplicationContext());
        // A new report and a new stream are created on every call, so each call returns its own
        // stream.
        ReciboReport report = new ReciboReport();
        VMApp app = VMApp.instance;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Context and the PDF document object are assigned before loadFonts(), so it runs with both
        // already in place.
        report.context = this.context;
        report.document = new Document();
        report.loadFonts();
        PdfWriter writer = null;
        try {
            // The writer is bound to the in-memory stream before the document calls and any
            // drawing, so every drawn byte lands in the stream.
            writer = PdfWriter.getInstance(report.document, stream);
            report.document.addCreationDate();
            report.document.addProducer();
            report.document.open();
            // The receipt is drawn straight onto the page's direct content rather than added as
            // document elements.
            PdfContentByte content = writer.getDirectContent();
            // the receipt is drawn twice, each pass gets its index
            for (int i = 0; i < 2; i++) {
                // Three nextLine() calls run between the two bodies: two close pass 0 and one
                // opens pass 1. Each addBody call is given the yPosition current at that moment.
                report.nextLine();
                report.addBody(content, this.document, report.yPosition, i);
                report.nextLine();
                report.nextLine();
            }
        } catch (Exception e) {
            // A failure is only logged. The stream is still returned, holding whatever was written
            // before the failure, which may be nothing.
            e.printStackTrace();
        } finally {
            // Both closes run even after an exception, the document first and then the writer.
            if (report.document != null) {
                report.document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        return stream;
    }

    @Override
    public File getSpreadsheet() {
        // No file is written; the report exists only as the stream from getPdf().
        return null;
    }

    @Override
    public String getFileName() {
        // Read from a string resource, so every bill title gets the same file name.
        return VMApp.getResourceString(R.string.rel_vale);
    }

    @Override
    public String getTitle() {
        return VMApp.getResourceString(R.string.relatorio_vale);
    }

    /**
     * Returns an empty builder when there is no bill title, after a toast. An exception part way
     * through returns the lines appended so far.
     */
    @Override
    public StringBuilder getText() {
        StringBuilder builder = null;
        Activity activity = this.host.getActivity();
        BillTitle anexo = this.document;
        String titulo = getTitle();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        try {
            builder = new StringBuilder();
            // The issuer config is loaded before the null check, even when there is no bill title.
            // A failure here is caught and leaves the builder empty.
            Customer emitente = AppUtils.getConfig(activity);
            if (anexo == null) {
                Toast.makeText(activity, "Erro ao gerar o recibo.", Toast.LENGTH_LONG).show();
            } else {
                // The company is loaded from companyId on first use and stored on the bill title,
                // so later calls skip the lookup.
                if (anexo.company == null) {
                    anexo.company = db.getEmpresa(anexo.companyId);
                }
                builder.append(titulo).append(FileConstants.LINE_SEPARATOR);
                // The date label resource is joined directly to the formatted issue date, with no
                // space between them.
                builder.append(String.format("%s%s", VMApp.getResourceString(R.string.data2), anexo.issuedOn.format())).append(FileConstants.LINE_SEPARATOR);
                // If getEmpresa returns null, this first company access throws. The catch then
                // returns only the title and date lines.
                builder.append(String.format("CNPJ/CPF:%s", anexo.company.taxId)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Endereço: %s, Nro. %s", anexo.company.address, anexo.company.addressNumber)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Bairro: %s, Cidade: %s - UF:%s", anexo.company.district, anexo.company.cityName, anexo.company.stateCode)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Referente a: %s.", anexo.number)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Obs.:%s", anexo.note)).append(FileConstants.LINE_SEPARATOR);
                // The balance appears twice: as formatted currency and spelled out in upper-case
                // words.
                builder.append(String.format("A quantidade: %s (%s).", AppUtils.formatCurrency(anexo.balance), CurrencyWords.toWords(anexo.balance).toUpperCase())).append(FileConstants.LINE_SEPARATOR);
                builder.append("Ass:").append(FileConstants.LINE_SEPARATOR);
                builder.append("    --------------------").append(FileConstants.LINE_SEPARATOR);
                // The two extra separators after the signature rule leave blank lines before the
                // issuer block.
                builder.append(FileConstants.LINE_SEPARATOR).append(FileConstants.LINE_SEPARATOR);
                // The issuer block below comes from the app configuration, not from the bill
                // title.
                builder.append(String.format("Emitente: %s", emitente.name)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("CNPJ/CPF:%s", emitente.docNumber)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Endereço: %s, Nro. %s", emitente.address, emitente.addressNumber)).append(FileConstants.LINE_SEPARATOR);
                builder.append(String.format("Bairro: %s, Cidade: %s - UF:%s", emitente.district, emitente.city, emitente.stateCode)).append(FileConstants.LINE_SEPARATOR);
                builder.append(FileConstants.LINE_SEPARATOR);
                // The app name ends the text, followed by one last separator.
                builder.append(VMApp.getAppName());
                builder.append(FileConstants.LINE_SEPARATOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }
}

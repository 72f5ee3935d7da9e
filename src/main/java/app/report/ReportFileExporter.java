/*
 * Supplies an installment report in several formats, all built from one client list: an XLS
 * spreadsheet written to a temp file and a PDF stream. A title derived from the period label and
 * the vendor group also serves as the file name base. Text output is not provided and returns
 * null.
 */
package app.report;

import android.content.Context;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.export.order.ReceivableReport2;
import app.listener.ReportSource;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public final class ReportFileExporter implements ReportSource {
    public final Context context;
    public final MonthPeriod session;
    public final AccountLoader vendor;
    public final List clients;
    public final String mode;

    public ReportFileExporter(Context context, MonthPeriod session, AccountLoader vendor, List clients, String mode) {
        this.context = context;
        this.session = session;
        this.vendor = vendor;
        this.clients = clients;
        this.mode = mode;
    }

    @Override
    public File getSpreadsheet() {
        File attachment = null;
        try {
            // If the temp file cannot be created, the exception is printed and null is returned;
            // if writeFile fails afterwards, the created file is still returned.
            attachment = File.createTempFile(this.getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            new ReceivableReport2(this.clients, attachment, this.getTitle()).writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    @Override
    public String getTitle() {
        return String.format("%s %s %s", this.context.getString(R.string.parcelas), this.session.shortLabel(), this.vendor.grupo).toUpperCase();
    }

    @Override
    public String getFileName() {
        return AppUtils.sanitizeFileName(this.getTitle()) + "_";
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper database = DatabaseHelper.getInstance(this.context);
        PagamentosPdfBuilder exporter = new PagamentosPdfBuilder();

        // Mode "R" turns on the builder's boolean flag and any other value turns it off; a null
        // mode throws NullPointerException.
        return exporter.generatePdf(this.context, this.clients, database, this.mode.equals("R"));
    }

    @Override
    public StringBuilder getText() {
        return null;
    }
}

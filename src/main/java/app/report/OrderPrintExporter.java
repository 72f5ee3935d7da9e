/*
 * Produces an installment (BillTitle) report for a period in three formats for the ReportSource
 * interface: a spreadsheet, grouped text and a PDF. All three work from the same orders list. The
 * title combines the "parcelas" label, the period's short label and settings.grupo, uppercased.
 * The file name is derived from that title.
 */
package app.report;

import android.content.Context;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.export.order.InvoiceTitlesReport;
import app.listener.ReportSource;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class OrderPrintExporter implements ReportSource {
    public final Context context;
    public final MonthPeriod session;
    public final AccountLoader settings;
    public final List orders;
    public final String printMode;

    public OrderPrintExporter(Context context,
                              MonthPeriod session,
                              AccountLoader settings,
                              List orders,
                              String printMode
    ) {
        this.context = context;
        this.session = session;
        this.settings = settings;
        this.orders = orders;
        this.printMode = printMode;
    }

    @Override
    public File getSpreadsheet() {
        // Null is returned when the temp file cannot be created. If only writeFile fails, the
        // created file is returned anyway.
        File file = null;
        try {
            // The title-based name is used as the createTempFile prefix, which must be at least
            // three characters; the system then inserts its own unique part before the .xls
            // suffix.
            file = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            new InvoiceTitlesReport(orders, file, getTitle()).writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public StringBuilder getText() {
        // Groups titles by company in first-seen order. For example, titles for companies A, B, A
        // become A with the first and third title and B with the second.
        LinkedHashMap map = new LinkedHashMap();
        for (BillTitle titulo : (List<BillTitle>) this.orders) {
            if (!map.containsKey(titulo.company)) {
                map.put(titulo.company, new ArrayList());
            }
            ((List) map.get(titulo.company)).add(titulo);
        }
        VMApp instance = VMApp.instance;
        String buildTitle = getTitle();
        ReportBuilder e = new ReportBuilder(map, 28, buildTitle);
        e.build();
        return e.toMarkdown();
    }

    @Override
    public String getTitle() {
        return String.format(
                "%s %s %s",
                context.getString(
                        R.string.parcelas),
                session.shortLabel(),
                settings.grupo
        ).toUpperCase();
    }

    @Override
    public String getFileName() {
        // The trailing underscore separates the sanitized title from the unique part
        // createTempFile adds after the prefix.
        return AppUtils.sanitizeFileName(getTitle()) + "_";
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        // The flag passed last is true only when printMode is exactly "R"; printMode must be
        // non-null for equals to be called.
        return new TitlesReport()
                .generatePdf(this.context,
                        this.orders,
                        db,
                        this.printMode.equals("R"));
    }
}

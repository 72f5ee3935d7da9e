/*
 * Supplies the open bill titles shown in a titles fragment to the report sharing flow as text, PDF
 * or spreadsheet. A titleType of R selects the receivables title and file name, and any other
 * value selects the payables ones. The text output groups titles by company, TitlesReport builds
 * the PDF and InvoiceTitlesReport writes the spreadsheet.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.global.R;

import app.export.order.InvoiceTitlesReport;
import app.listener.ReportSource;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReceivableReportSource implements ReportSource {
    public final HomeLstTitulosFragment fragment;
    public final List titles;
    public final Context context;

    public ReceivableReportSource(HomeLstTitulosFragment homeLstTitulosFragment, List list, Context context) {
        this.fragment = homeLstTitulosFragment;
        this.titles = list;
        this.context = context;
    }

    @Override
    public String getTitle() {
        return isReceivable() ? VMApp.stringOf(R.string.relatorio_de_titulos_em_aberto) : VMApp.stringOf(R.string.relatorio_de_titulos_pagar_em_aberto);
    }

    public boolean isReceivable() {
        // Uses titleType.equals, so a null titleType throws a NullPointerException.
        return this.fragment.titleType.equals("R");
    }

    @Override
    public String getFileName() {
        return AppUtils.sanitizeFileName(isReceivable() ? VMApp.stringOf(R.string.rel_a_receber_aberto) : VMApp.stringOf(R.string.rel_a_pagar_aberto));
    }

    @Override
    public StringBuilder getText() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Groups titles by their company value in first-seen order, since LinkedHashMap keeps
        // insertion order; titles with an equal company share one list in their original order.
        for (BillTitle billTitle : (List<BillTitle>) this.titles) {
            if (!linkedHashMap.containsKey(billTitle.company)) {
                linkedHashMap.put(billTitle.company, new ArrayList());
            }
            ((List) linkedHashMap.get(billTitle.company)).add(billTitle);
        }
        VMApp app = VMApp.instance;
        ReportBuilder reportBuilder = new ReportBuilder(linkedHashMap, 28, getTitle());
        reportBuilder.build();
        return reportBuilder.toMarkdown();
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper helper = DatabaseHelper.getInstance(this.fragment.getApplicationContext());
        return new TitlesReport().generatePdf(this.context, this.titles, helper, isReceivable());
    }

    @Override
    public File getSpreadsheet() {
        File file = null;
        try {
            file = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            // On failure the trace is printed: null comes back if the temp file was never created,
            // otherwise the partly written file.
            new InvoiceTitlesReport(this.titles, file, getTitle()).writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}

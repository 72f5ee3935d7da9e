/*
 * Report source over a list of BillTitle items. getText groups the titles by company and renders
 * them as Markdown through ReportBuilder, while getPdf hands the same list to
 * TitlesReport.generatePdf. The title and file name come from string resources, and no spreadsheet
 * is produced because getSpreadsheet returns null.
 */
package app.report;

import android.content.Context;

import app.listener.ReportSource;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientMovimReport implements ReportSource {

    public final HomeLstMovimClientesActivity activity;
    /**
     * Raw list. getText casts every element to BillTitle, so any other element type makes it
     * throw.
     */
    public final List items;
    public final Context context;

    public ClientMovimReport(HomeLstMovimClientesActivity homeLstMovimClientesActivity, List items, Context context) {
        this.activity = homeLstMovimClientesActivity;
        this.items = items;
        this.context = context;
    }


    @Override
    public StringBuilder getText() {

        // The LinkedHashMap keeps sections in the order each company first appears, keyed by
        // Company2 equality. For example, items A(c1), B(c2), C(c1) give c1:[A,C] then c2:[B].
        Map<Company2, List<BillTitle>> sections = new LinkedHashMap<>();
        for (Object o : items) {
            BillTitle item = (BillTitle) o;
            if (!sections.containsKey(item.company)) sections.put(item.company, new ArrayList<>());
            sections.get(item.company).add(item);
        }

        VMApp app = VMApp.instance;
        String title = getTitle();
        ReportBuilder builder = new ReportBuilder(sections, 28, title);
        builder.build();
        return builder.toMarkdown();
    }

    @Override
    public String getTitle() {
        return VMApp.getResourceString(R.string.relatorio_de_titulos_em_aberto);
    }

    @Override
    public String getFileName() {
        return VMApp.getResourceString(R.string.rel_a_receber_aberto);
    }

    @Override
    public File getSpreadsheet() {
        return null;
    }

    @Override
    public ByteArrayOutputStream getPdf() {

        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        TitlesReport writer =  new TitlesReport();
        // The trailing true goes straight to generatePdf. The database comes from the activity's
        // application context, while the context passed on is the one given to the constructor.
        return writer.generatePdf(context, items, db, true);
    }
}

/*
 * Supplies the customer sales report to the generic report interface. The title and file name come
 * from string resources. The text is built by ReportBuilder2 over the movements at width 28, and
 * the PDF by SalesReportPdf with the activity's profitVisible flag. getSpreadsheet returns null,
 * so callers must handle that case.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import app.listener.ReportSource;
import app.sales.db.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Fonte do relatório de vendas de clientes.
 */
public class SalesReportSource implements ReportSource {
    public final HomeLstMovimClientesActivity activity;
    public final List movements;
    public final Context context;

    public SalesReportSource(HomeLstMovimClientesActivity act, List movs, Context ctx) {
        this.activity = act;
        this.movements = movs;
        this.context = ctx;
    }

    @Override public StringBuilder getText() {
        VMApp app = VMApp.instance;
        // build() runs before toMarkdown() so that the text is produced from the movements at the
        // 28-column width.
        ReportBuilder2 rb = new ReportBuilder2(this.movements, 28, getTitle());
        rb.build();
        return rb.toMarkdown();
    }

    @Override public String getTitle() {
        return VMApp.getResString(R.string.relatorio_de_vendas1);
    }

    @Override public String getFileName() {
        return VMApp.getResString(R.string.rel_vendas);
    }

    @Override public ByteArrayOutputStream getPdf() {
        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        VMApp app = (VMApp)activity.getApplication();
        // The database helper and application object come from the activity, and the context
        // stored at construction is passed as the generation context.
        return new SalesReportPdf().generatePdf(this.context, this.movements, db, app, activity.profitVisible);
    }

    @Override public File getSpreadsheet() {
        return null;
    }
}

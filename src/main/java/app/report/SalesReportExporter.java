/*
 * Supplies one sales report in three formats through ReportSource: an .xls temp file in the shared
 * directory, Markdown text from ReportBuilder2 at width 28, and a PDF from
 * app.report.SalesOrderReport that uses the fragment's filter values and profit flag. Title and
 * file name come from string resources.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.export.order.SalesOrderReport;
import app.listener.ReportSource;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;

public class SalesReportExporter implements ReportSource {

    public final HomeLstVendasSinteticoFragment fragment;
    /**
     * Raw list passed unchanged to all three report builders.
     */
    public final List items;
    public final Context context;

    public SalesReportExporter(HomeLstVendasSinteticoFragment fragment, List items,
            Context context) {
        this.fragment = fragment;
        this.items = items;
        this.context = context;
    }

    @Override
    public File getSpreadsheet() {
        // f stays null if createTempFile throws; if writeFile throws, the created file is still
        // returned. Both errors are only printed.
        File f = null;
        try {
            f = File.createTempFile(VMApp.getResString(R.string.rel_vendas), FileConstants.DOT_XLS,
                    AppUtils.getSharedDir());
            new SalesOrderReport(items, f).writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    public StringBuilder getText() {
        String title = getTitle();
        int pageWidth = 28;
        ReportBuilder2 builder = new ReportBuilder2(items, pageWidth, title);
        builder.build();
        return builder.toMarkdown();
    }

    @Override
    public String getTitle() {
        return VMApp.getResString(R.string.relatorio_de_vendas1);
    }

    @Override
    public String getFileName() {
        return VMApp.getResString(R.string.rel_vendas);
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper db =
                DatabaseHelper.getInstance(fragment.getApplicationContext());

        // The fully qualified name keeps this class apart from the imported
        // app.export.order.SalesOrderReport used by getSpreadsheet.
        app.report.SalesOrderReport relatorio = new app.report.SalesOrderReport();
        // Each filter's third field is added in the order filters.values() yields, which sets the
        // order of the filter lines in the PDF.
        for (com.lannotro.vendas.drawer.TextFields dialog: fragment.filters.values()) {
            relatorio.filterValues.add(dialog.third);
        }
        return relatorio.generatePdf(context, items, db,
                (VMApp)fragment.getApplication(), fragment.showProfit);
    }
}

/*
 * Provides the inventory report in two forms for a ReportSource consumer. getSpreadsheet writes
 * the items to a temporary .xls file in the shared directory through
 * app.export.order.InventoryReport. getPdf builds a PDF in memory with this package's
 * InventoryReport. getText returns null, so no text form is offered. The same items list feeds
 * both outputs.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstInventarioFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.ReportConfigStore;
import app.listener.ReportSource;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class InventoryReportSource implements ReportSource {
    public final List items;
    public final Context context;

    public InventoryReportSource(HomeLstInventarioFragment fragment, Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public File getSpreadsheet() {
        File tempFile = null;
        try {
            // If createTempFile throws, the method returns null. If writing fails after the file
            // exists, the possibly partial file is still returned.
            tempFile = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            new app.export.order.InventoryReport(items, tempFile).writeFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tempFile;
    }

    @Override
    public StringBuilder getText() {
        return null;
    }

    @Override
    public String getTitle() {
        return VMApp.getResString(R.string.relatorio_inventario);
    }

    @Override
    public String getFileName() {
        return AppUtils.sanitizeFileName(VMApp.getResString(R.string.relatorio_inventario)) + "_";
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        InventoryReport report = new InventoryReport();
        Context ctx = context;
        List data = items;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        // The context, products, document, fonts and empresaInfo must all be set before drawing
        // starts, because the draw methods read them. Field visibility comes from the
        // configuration loaded under key "1".
        report.context = ctx;
        report.products = data;
        report.document = new Document();
        report.loadFonts();
        report.empresaInfo = new ReportConfigStore(ctx);
        report.empresaInfo.loadFieldsFromJson("1");
        try {
            PdfWriter writer = PdfWriter.getInstance(report.document, outputStream);
            report.document.addAuthor(VMApp.getResString(R.string.quard_sistemas_de_informacao));
            report.document.addCreationDate();
            report.document.addProducer();
            report.document.open();

            PdfContentByte canvas = writer.getDirectContent();
            // Header, column titles, one blank line, then each row followed by nextLine, then
            // totals. Totals must come last because they print the sums the rows accumulate.
            report.drawHeader(canvas);
            report.drawColumnTitles(canvas);
            report.nextLine();
            for (Product product : (List<Product>) data) {
                report.drawItemRow(canvas, product);
                report.nextLine();
            }
            report.drawTotals(canvas);
            report.document.close();
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputStream;
    }
}

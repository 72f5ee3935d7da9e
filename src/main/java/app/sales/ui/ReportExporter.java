/*
 * Produces a delivery report for the current load of CargasFragment from the given items. The text
 * version is built with DeliveryReportBuilder and the PDF version with OrderPdfReport2. Both read
 * the load record by the fragment's cargaId and fall back to an empty ConfigEntry when none is
 * found. The title and file name come from string resources, and no spreadsheet is offered.
 */
package app.sales.ui;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ReportSource;
import app.report.DeliveryReportBuilder;
import app.report.OrderPdfReport2;
import app.sales.db.CargaItem;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;

import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportExporter implements ReportSource {

    public final CargasFragment parent;
    public final Context context;
    public final List items;

    public ReportExporter(CargasFragment cargasFragment, Context context, List items) {

        this.parent = cargasFragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public StringBuilder getText() {

        // A missing load record is replaced with an empty entry so that the report can still be
        // built.
        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        ConfigEntry entity = dbh.getCarga(parent.cargaId);
        ConfigEntry carga = entity != null ? entity : new ConfigEntry();

        DeliveryReportBuilder builder = new DeliveryReportBuilder(carga, items, 30);
        try {
            // Sections are added in this order: the header, then for each order its details, item
            // headers, item lines and item count, then the summary.
            builder.addReportHeader();
            for (CargaItem cargaItem : builder.orders) {
                builder.addOrderDetails(cargaItem);
                builder.addItemHeaders();
                for (OrderItem3 orderItem : cargaItem.order.items)
                    builder.addItemLine(orderItem);
                builder.addItemCount(cargaItem.order);
            }
            builder.addSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        for (String s : (ArrayList<String>) (ArrayList) builder.builder.render())
            sb.append(s);

        return sb;
    }

    @Override
    public String getTitle() {
        return VMApp.getStringResource(R.string.relatorio_de_entrega);
    }

    @Override
    public String getFileName() {
        return VMApp.getStringResource(R.string.rel_entrega);
    }

    @Override
    public ByteArrayOutputStream getPdf() {

        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        ConfigEntry carga = dbh.getCarga(parent.cargaId);
        carga = carga != null ? carga : new ConfigEntry();

        OrderPdfReport2 report = new OrderPdfReport2(context, carga, items, dbh, VMApp.instance);

        try {
            // The stream is also stored on the report, and that stored stream is what the method
            // returns on success.
            ByteArrayOutputStream stream = report.outputStream = new ByteArrayOutputStream();
            PdfWriter writer = PdfWriter.getInstance(report.document, stream);
            report.document.addTitle(report.context.getString(R.string.cliente));
            report.document.addCreationDate();
            report.document.addProducer();
            // The writer is attached before the document opens, and the direct-content canvas is
            // taken only after opening, since drawing needs an open document.
            report.document.open();
            report.canvas = writer.getDirectContent();
            report.drawCompanyHeader();
            for (int i = 0; i < report.items.size(); i++) {
                CargaItem cargaItem = report.items.get(i);
                report.drawOrderHeader(cargaItem.order);
                report.drawColumnHeaders();
                Order2 order = cargaItem.order;
                // totalValue is a running total across all orders and is not reset, unlike the
                // per-order counters below, so drawSummary receives the overall total.
                report.totalValue += order.totalValue;
                // per-order counters start over
                report.rowCount = 0;
                report.totalAmount = 0.0;
                for (OrderItem3 orderItem : order.items)
                    report.drawItemRow(orderItem);
                report.drawTotals(cargaItem.order);
                report.nextLine();
            }
            report.drawSummary();
            // Closing the document writes the remaining PDF bytes into the stream. Any exception
            // returns null rather than a partial PDF.
            report.document.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return report.outputStream;
    }

    @Override
    public File getSpreadsheet() {
        // There is no spreadsheet export, so callers receive null.
        return null;
    }
}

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

import f.f.b.w0.g3;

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
    public StringBuilder buildReportText() {

        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        ConfigEntry entity = dbh.getCarga(parent.cargaId);
        ConfigEntry carga = entity != null ? entity : new ConfigEntry();

        DeliveryReportBuilder builder = new DeliveryReportBuilder(carga, items, 30);
        try {
            builder.writeHeader();
            for (CargaItem cargaItem : builder.cargaItems) {
                builder.writeCargaItem(cargaItem);
                builder.writeItemsHeader();
                for (OrderItem3 orderItem : cargaItem.order.items)
                    builder.writeItem(orderItem);
                builder.writeOrderFooter(cargaItem.order);
            }
            builder.writeFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        for (String s : (ArrayList<String>) (ArrayList) builder.output.getLines())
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
    public ByteArrayOutputStream buildPdfStream() {

        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        ConfigEntry carga = dbh.getCarga(parent.cargaId);
        carga = carga != null ? carga : new ConfigEntry();

        OrderPdfReport2 report = new OrderPdfReport2(context, carga, items, dbh, VMApp.instance);

        try {
            ByteArrayOutputStream stream = report.output = new ByteArrayOutputStream();
            g3 writer = g3.E(report.document, stream);
            report.document.g(report.context.getString(R.string.cliente));
            report.document.h();
            report.document.j();
            report.document.b();
            report.canvas = writer.B();
            report.writeHeader();
            for (int i = 0; i < report.cargaItems.size(); i++) {
                CargaItem cargaItem = report.cargaItems.get(i);
                report.writeOrderHeader(cargaItem.order);
                report.writeItemsHeader();
                Order2 order = cargaItem.order;
                report.total += order.totalValue;
                // per-order counters start over
                report.itemCount = 0;
                report.itemsTotal = 0.0;
                for (OrderItem3 orderItem : order.items)
                    report.writeItem(orderItem);
                report.writeOrderFooter(cargaItem.order);
                report.endCargaItem();
            }
            report.writeFooter();
            report.document.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return report.output;
    }

    @Override
    public File getFile() {
        return null;
    }
}

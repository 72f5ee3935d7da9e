/*
 * Supplies the load report to the sharing flow. Title and file name come from string resources.
 * getText renders a LoadingReport as plain text, getPdf draws a ShipmentReport into an in-memory
 * PDF, and no spreadsheet is produced. Both formats fetch the load record by the fragment's
 * cargaId at the moment they are called and use the item list given at construction.
 */
package app.sales.ui;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ReportSource;
import app.report.LoadingReport;
import app.report.ShipmentReport;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.LineItem;

import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;

public class RelatorioCargaSource implements ReportSource
{
    public final List items;
    public final Context context;
    public final CargaResumoFragment fragment;
    
    public RelatorioCargaSource(CargaResumoFragment fragment, Context context, List items)
    {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }
    
    @Override
    public String getTitle()
    {
        return VMApp.getResString(R.string.relatorio_de_carregamento);
    }

    @Override
    public String getFileName()
    {
        return VMApp.getResString(R.string.rel_carregamento);
    }

    @Override
    public StringBuilder getText()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        ConfigEntry carga = db.getCarga(fragment.cargaId);
        
        // An unknown load still yields a report, built on an empty ConfigEntry.
        if(carga == null)
        {
            carga = new ConfigEntry();
        }

        List modelList = items;
        VMApp ctx = VMApp.instance;
        LoadingReport report = new LoadingReport(carga, modelList, 30);

        // Any exception is printed, and the lines rendered so far are still returned.
        try
        {
            report.addLoadingInfo();
            report.addHeader();
            
            // Rows come from the report's own items list, which the report builds from the list
            // given to its constructor.
            Iterator reportLinesItemsIt = report.items.iterator();
            
            while(reportLinesItemsIt.hasNext())
            {
                LineItem next = (LineItem) reportLinesItemsIt.next();
                report.addItem(next);
            }
            
            report.addTotal();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        StringBuilder lines = new StringBuilder();
        List reportLines = report.lines.render();
        Iterator reportLinesIt = reportLines.iterator();
        
        while(reportLinesIt.hasNext())
        {
            String next = (String) reportLinesIt.next();
            // Lines are appended as rendered, with no separator added here.
            lines.append(next);
        }
        
        return lines;
    }

    @Override
    public File getSpreadsheet()
    {
        return null;
    }

    @Override
    public ByteArrayOutputStream getPdf()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        ConfigEntry carga = db.getCarga(fragment.cargaId);
        
        if(carga == null)
        {
            carga = new ConfigEntry();
        }
        
        ShipmentReport report = new ShipmentReport(context, carga, items, db, VMApp.instance);
        
        try
        {
            // The stream must exist before PdfWriter binds to it.
            report.outputStream = new ByteArrayOutputStream();
            PdfWriter writer = PdfWriter.getInstance(report.document, report.outputStream);
            String title = report.context.getString(R.string.cliente);
            report.document.addTitle(title);
            report.document.addCreationDate();
            report.document.addProducer();
            // The document has to be open before its direct content can be taken for drawing.
            report.document.open();
            report.pdf = writer.getDirectContent();
            report.drawItemsHeader();
            report.drawTableHeader();
            
            Iterator reportItemsIt = report.items.iterator();
            
            while(reportItemsIt.hasNext())
            {
                LineItem next = (LineItem) reportItemsIt.next();
                report.drawItemRow(next);
            }
            
            report.drawCompanyHeader();
            // The document is closed before the writer so the PDF is complete in the stream.
            report.document.close();
            writer.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // After an exception the caller gets whatever the stream holds at that point.
        return report.outputStream;
    }
}

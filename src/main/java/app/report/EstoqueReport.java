/*
 * Builds the stock-movement report from one item list, either as a spreadsheet file in the shared
 * directory or as an in-memory PDF. The title comes from a string resource and also gives the file
 * name. For the PDF, a MovimentoEstoqueReport's fields are filled in and its document is opened.
 * It then writes the header, column headers, one row per item with a line advance after each, and
 * the footer, and closes the document.
 */
package app.report;

import android.content.Context;

import app.export.order.StockMovementReport;
import app.listener.ReportSource;
import app.sales.db.DatabaseHelper;
import app.sales.db.SaleItem;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;
import com.lannotro.vendas.global.R;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class EstoqueReport implements ReportSource {

    public final Context contexto;
    public final List itens;

    /**
     * The fragment argument is not stored; only the context and the item list are kept.
     */
    public EstoqueReport(HomeLstMovEstoqueFragment aThis, Context currentContext, List itens) {
        contexto = currentContext;
        this.itens = itens;
    }

    @Override
    public String getTitle() {
        return (VMApp.getStringRes(R.string.relatorio_movimento_de_estoque));
    }

    @Override
    public String getFileName() {
        return AppUtils.sanitizeFileName(getTitle());
    }

    @Override
    public StringBuilder getText() {
        // No plain-text form is offered, so callers get null here.
        return null;
    }

    @Override
    public File getSpreadsheet() {
        // If the temp file can't be created, null is returned; if writing fails after that, the
        // file is still returned, possibly incomplete, because exceptions are only printed.
        File file = null;

        try {
            // createTempFile adds its own unique part to the name, so repeated exports don't
            // collide; a sanitized title shorter than three characters makes it throw, which
            // leaves file null.
            file = File.createTempFile(AppUtils.sanitizeFileName(getTitle()), FileConstants.DOT_XLS, AppUtils.getSharedDir());

            StockMovementReport report = new StockMovementReport(itens, file);
            report.writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();
        MovimentoEstoqueReport report = new MovimentoEstoqueReport();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        report.dbHelper = helper;
        report.context = contexto;
        report.itens = itens;

        // step 1: creation of a document-object
        report.document = new Document();
        // Fonts are loaded on the report before the writer is bound to its document and before the
        // document is opened.
        report.loadFonts();

        try {
            // step 2: we create a writer that directs the PDF to the stream
            PdfWriter writer = PdfWriter.getInstance(report.document, stream);

            // Author, creation date and producer are set before open(), so they are in place when
            // the document starts.
            report.document.addAuthor(VMApp.getStringRes(R.string.quard_sistemas_de_informacao));

            report.document.addCreationDate();
            report.document.addProducer();
            report.document.open();

            PdfContentByte cb = writer.getDirectContent();

            report.addHeader(cb);
            report.addColumnHeaders(cb);
            report.nextLine();
            // Every element must be a SaleItem; any other type throws ClassCastException, and the
            // catch below then leaves a truncated PDF.
            for (Object itemTemp : itens) {
                SaleItem item = (SaleItem) itemTemp;

                report.addItemRow(cb, item);
                report.nextLine();
            }
            report.addFooter(cb);

            // step 5: we close the document
            report.document.close();
            writer.close();
        } catch (Exception e) {
            // On any failure the stream is still returned, holding whatever bytes were written so
            // far, possibly none.
            e.printStackTrace();
        }

        return (stream);
    }
}

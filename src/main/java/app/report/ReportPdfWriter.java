/*
 * Writes a PDF listing of installments and their related records to a file with iText, using the
 * position and drawing helpers of BaseReport. writeReport stores the list and database in fields
 * and opens the document. It then draws a company header, a column title row, one row per
 * installment and a footer, moving the shared yPosition down as it goes. Each row looks up its
 * record once and caches it on the installment. Exceptions are printed or swallowed rather than
 * thrown.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Installment;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class ReportPdfWriter extends BaseReport {
    public List<Installment> clients;
    public DatabaseHelper repository;

    public void writeReport(Context context, File outputFile, List<Installment> clients, DatabaseHelper repository, VMApp vendor) {
        this.clients = clients;
        this.repository = repository;
        this.context = context;
        this.document = new Document();
        // Fonts are loaded before any drawing because the helpers use fontRegular and fontBold.
        loadFonts();
        PdfWriter writer = null;

        try {
            writer = PdfWriter.getInstance(this.document, new FileOutputStream(outputFile));
            // Author, creation date and producer are set before open so they become part of the
            // document info.
            this.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            this.document.addCreationDate();
            this.document.addProducer();
            this.document.open();
            PdfContentByte content = writer.getDirectContent();
            drawHeader(content);
            drawColumnTitles(content);
            nextLine();
            // The caller advances one line after each row, including rows skipped because no
            // record was found.
            for (Installment item : clients) {
                this.drawClientRow(content, item);
                nextLine();
            }
            drawFooter(content);
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            // Both objects are closed in finally, so the file output is finished even after a
            // drawing error.
            if (this.document != null) {
                this.document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }

    public final void drawClientRow(PdfContentByte canvas, Installment client) {
        try {
            // The record is looked up by endDate only when client.order is empty and is then kept
            // there, so a second run on the same list skips the query; if none is found, nothing
            // is drawn for the row.
            if (client.order == null) {
                client.order = repository.getEmpresa(client.endDate);
            }
            if (client.order == null) return;

            // Column x positions match those in drawColumnTitles, so each value falls under its
            // heading.
            drawTextDefault(canvas, 15.0f, this.yPosition, String.valueOf(client.startDate), 1, 8);
            String label = String.format(VMApp.getResourceString(R.string.s_s3), client.order.shortReference(), client.order.displayNameSimple());
            int startY = this.yPosition;
            // Trial placement: while the call with true returns true, startY drops by one
            // lineHeight. If it returns true twice, startY ends at yPosition minus 2 * lineHeight.
            // The call with false then places the paragraph at that final startY.
            while (this.fitsInPage(this.createParagraph(label, 0, 8, this.fontRegular), canvas, 25, startY, 125, this.yPosition + this.lineHeight - 2, true)) {
                startY -= this.lineHeight;
            }
            this.fitsInPage(this.createParagraph(label, 0, 8, this.fontRegular), canvas, 25, startY, 125, this.yPosition + this.lineHeight - 2, false);
            // padAndTrim gets a fixed width per column: 30 for phones, 23 for address, 5 for
            // district and city, and 2 for state.
            drawTextDefault(canvas, 120.0f, this.yPosition, AppUtils.padAndTrim(String.format(VMApp.getResourceString(R.string.s_s2), client.order.phone, client.order.phone2), 30), 0, 8);
            drawTextDefault(canvas, 225.0f, this.yPosition, AppUtils.padAndTrim(client.order.address + "," + client.order.addressNumber, 23), 0, 8);
            drawTextDefault(canvas, 345.0f, this.yPosition, AppUtils.padAndTrim(client.order.district, 5), 0, 8);
            drawTextDefault(canvas, 380.0f, this.yPosition, AppUtils.padAndTrim(client.order.cityName, 5) + "-" + AppUtils.padAndTrim(client.order.stateCode, 2), 0, 8);
            drawText(canvas, 460.0f, advanceYByInt(0), String.valueOf(client.dueDate), 2, 8, this.fontRegular);
            drawTextDefault(canvas, 525.0f, this.yPosition, client.amount.format(), 2, 8);
            drawTextDefault(canvas, 580.0f, this.yPosition, AppUtils.formatDecimal(client.discount), 2, 8);
            // Moves down by yPosition - startY, the extra space the wrapped name used: 2 *
            // lineHeight after two loop passes, and zero when the loop never ran.
            advanceYByInt(this.yPosition - startY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawFooter(PdfContentByte canvas) {
        // Closes the table with a 119-dash rule, then a pluralised item count from clients.size(),
        // then the app name, each on a new line.
        drawText(canvas, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
        drawText(canvas, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, clients.size(), clients.size()), 0, 8, fontBold);
        drawTextDefault(canvas, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void drawHeader(PdfContentByte canvas) {
        try {
            Customer config = AppUtils.getConfig(context);
            drawText(canvas, 306.0f, this.yPosition, config.name, 1, 10, fontBold);
            drawText(canvas, 306.0f, this.nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, fontBold);
            drawText(canvas, 306.0f, this.nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, fontBold);
            drawText(canvas, 306.0f, this.nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, fontBold);
            drawText(canvas, 306.0f, this.nextLine(), VMApp.getResourceString(R.string.clientes_sem_vendas), 1, 11, fontBold);
            String dateText = "";
            try {
                dateText = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
            }
            // Drawn at yPosition without calling nextLine, so it sits on the row the title line
            // left, at the left margin.
            drawText(canvas, 10, yPosition, dateText, 0, 8, fontRegular);
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawColumnTitles(PdfContentByte canvas) {
        nextLine();
        try {
            drawText(canvas, 10, advanceYByInt(0), AppUtils.repeat("-", 119), 0, 8, fontRegular);
            // An empty cell at x 15 moves to the title row, and the following headings reuse that
            // y through advanceYByInt(0).
            drawText(canvas, 15.0f, nextLine(), "", 1, 8, fontRegular);
            drawText(canvas, 25, advanceYByInt(0), VMApp.getResourceString(R.string.cliente), 0, 8, fontRegular);
            drawText(canvas, 120.0f, advanceYByInt(0), VMApp.getResourceString(R.string.fones), 0, 8, fontRegular);
            drawText(canvas, 225.0f, advanceYByInt(0), VMApp.getResourceString(R.string.endereco), 0, 8, fontRegular);
            drawText(canvas, 345.0f, advanceYByInt(0), VMApp.getResourceString(R.string.bairro), 0, 8, fontRegular);
            drawText(canvas, 380.0f, advanceYByInt(0), VMApp.getResourceString(R.string.cidade), 0, 8, fontRegular);
            drawText(canvas, 460.0f, advanceYByInt(0), VMApp.getResourceString(R.string.dias1), 2, 8, fontRegular);
            drawText(canvas, 525.0f, advanceYByInt(0), VMApp.getResourceString(R.string.ult_venda), 2, 8, fontRegular);
            drawText(canvas, 580.0f, advanceYByInt(0), VMApp.getResourceString(R.string.vlr_venda), 2, 8, fontRegular);
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
            return;
        } catch (Exception ignored) {
        }
    }
}

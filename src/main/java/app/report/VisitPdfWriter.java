/*
 * Writes a PDF listing of event items with iText. writePdf opens a document on the output file,
 * then draws a company header, the column titles, one row plus wrapped notes per item, and a
 * footer with the item count. Every draw method works on the vertical cursor yPosition inherited
 * from BaseReport and moves it with nextLine or advanceYByFloat, so they must run in this order
 * within one writePdf call.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;

public class VisitPdfWriter extends BaseReport {
    /**
     * Counts the rows written during the current writePdf call; writeFooter reads it for the
     * pluralized count.
     */
    public int itemCount = 0;

    public void writePdf(Context context, File outputFile, List<app.sales.ui.OrderState> items, DatabaseHelper db, VMApp vmApp) {
        this.context = context;
        document = new com.lowagie.text.Document();
        loadFonts();

        com.lowagie.text.pdf.PdfWriter writer = null;
        try {
            writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(outputFile));

            String title = context.getString(R.string.cliente);
            document.addAuthor(title);
            document.addCreationDate();
            document.addProducer();
            document.open();
            com.lowagie.text.pdf.PdfContentByte content = writer.getDirectContent();

            // Reset before drawing, so a second writePdf call on the same instance counts only its
            // own rows.
            itemCount = 0;
            writeHeader(content);
            writeColumnTitles(content);

            for (app.sales.ui.OrderState item : items) {
                writeItem(content, item);
                writeNotes(content, item);
            }

            writeFooter(content);

        } catch (Exception e) {

        } finally {
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }

    public final void writeItem(com.lowagie.text.pdf.PdfContentByte content, app.sales.ui.OrderState item) {
        nextLine();
        try {
            // The row is counted before drawing, so a row whose drawing throws is still included
            // in the footer total.
            itemCount++;
            float x = 10;
            drawTextDefault(content, x, yPosition, item.timeRange.toDdMmYyyy(), 0, 8);

            // The time column is drawn only when either time differs from 00:00. For example,
            // 08:00 and 00:00 prints 08:00 - 00:00, while both at 00:00 leaves the column blank.
            if (!item.startTime.equals("00:00") || !item.endTime.equals("00:00")) {
                x = 100;
                String timeText = String.format("%s - %s", item.startTime, item.endTime);
                drawTextDefault(content, x, yPosition, timeText, 1, 8);
            }

            // Columns sit at fixed x positions 10, 100, 160, 220, 260, 330 and 420, the same
            // positions writeColumnTitles uses. Text goes through padAndTrim with limits of 50, 17
            // or 70.
            x = 160;
            drawTextDefault(content, x, yPosition, app.util.AppUtils.padAndTrim(item.type.label, 50), 0, 8);

            x = 220;
            drawTextDefault(content, x, yPosition, app.util.AppUtils.padAndTrim(item.eventStatus.label, 50), 0, 8);

            x = 260;
            drawTextDefault(content, x, yPosition, app.util.AppUtils.padAndTrim(item.reason.label, 50), 0, 8);

            // With no company the client column is left empty rather than failing the row.
            if (item.company != null) {
                x = 330;
                String clientText = String.format("%s %s", item.company.shortReference(), item.company.name);
                drawTextDefault(content, x, yPosition, app.util.AppUtils.padAndTrim(clientText, 17), 0, 8);
            }

            x = 420;
            drawTextDefault(content, x, yPosition, app.util.AppUtils.padAndTrim(item.description, 70), 0, 8);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeFooter(com.lowagie.text.pdf.PdfContentByte content) {
        float x = 10;
        // The closing rule is drawn at the current yPosition without advancing first.
        drawText(content, x, yPosition, app.util.AppUtils.repeat("-", 119), 0, 8, fontRegular);

        float xTotal = 10;
        float y = nextLine();
        // getQuantityString2 picks the plural form for itemCount and fills in the number; for
        // example, 3 rows give the plural text with 3.
        String totalText = VMApp.getQuantityString2(R.plurals.qtde_itens, itemCount, itemCount);
        drawText(content, xTotal, y, totalText, 0, 8, fontBold);

        float x2 = 10;
        String appName = VMApp.getAppName();
        drawTextDefault(content, x2, nextLine(), appName, 0, 8);
    }

    public final void writeHeader(com.lowagie.text.pdf.PdfContentByte content) {
        try {
            Customer customer = app.util.AppUtils.getConfig(context);
            float x = 306;

            drawText(content, x, yPosition, customer.name, 1, 10, fontBold);

            float y = nextLine();
            // The address, the nro string and the number are joined with no spaces added.
            String addrText = customer.address + context.getString(R.string.nro) + customer.addressNumber;
            drawText(content, x, y, addrText, 1, 10, fontBold);

            y = nextLine();
            String cityText = String.format(VMApp.getStringRes(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode);
            drawText(content, x, y, cityText, 1, 10, fontBold);

            y = nextLine();
            String phoneText = String.format(context.getString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email);
            drawText(content, x, y, phoneText, 1, 10, fontBold);

            y = nextLine();
            String title = VMApp.getStringRes(R.string.agenda1);
            drawText(content, x, y, title, 1, 11, fontBold);

            x = 10;
            // The timestamp reuses yPosition instead of advancing, so it is drawn at the left edge
            // on the same line as the title.
            y = yPosition;
            String dateText = "";
            Date now = new Date();
            try {
                CharSequence formattedDate = DateFormat.format("dd/MM/yyyy kk:mm:ss", now);
                dateText = formattedDate.toString();
            } catch (Exception ignore) {

            }
            drawText(content, x, y, dateText, 0, 8, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeColumnTitles(com.lowagie.text.pdf.PdfContentByte content) {
        try {
            float x = 10;
            // The titles sit between two dashed rules of 119 characters; the rules use fontSize
            // while the titles use 8.
            drawText(content, x, nextLine(), app.util.AppUtils.repeat("-", 119), 0, fontSize, fontRegular);

            float y = nextLine();
            String dataTitle = VMApp.getStringRes(R.string.data);
            drawText(content, x, y, dataTitle, 0, 8, fontRegular);

            x = 100;
            String hourTitle = VMApp.getStringRes(R.string.hora);
            drawText(content, x, yPosition, hourTitle, 1, 8, fontRegular);

            x = 160;
            String typeTitle = VMApp.getStringRes(R.string.tipo2);
            drawText(content, x, yPosition, typeTitle, 0, 8, fontRegular);

            x = 220;
            String reasonTitle = VMApp.getStringRes(R.string.motivo);
            drawText(content, x, yPosition, reasonTitle, 0, 8, fontRegular);

            x = 260;
            String statusTitle = VMApp.getStringRes(R.string.status);
            drawText(content, x, yPosition, statusTitle, 0, 8, fontRegular);

            x = 330;
            String clientTitle = VMApp.getStringRes(R.string.cliente);
            drawText(content, x, yPosition, clientTitle, 0, 8, fontRegular);

            x = 420;
            String descTitle = VMApp.getStringRes(R.string.desc1);
            drawText(content, x, yPosition, descTitle, 0, 8, fontRegular);

            x = 10;
            y = nextLine();
            drawText(content, x, y, app.util.AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeNotes(com.lowagie.text.pdf.PdfContentByte content, app.sales.ui.OrderState item) {
        nextLine();
        try {
            String text = item.notes;
            // y starts at the current line and becomes the bottom edge of a box from x 20 to 550
            // whose top is yPosition + lineHeight + 1.
            float y = yPosition;
            // Lower the bottom edge one line at a time while the simulated layout still returns true
            while (fitsInPage(createParagraph(text, 0, fontSize, fontRegular),
                    content, 20, y, 550, yPosition + lineHeight + 1, true)) {
                y -= lineHeight;
            }

            // With the bottom edge settled, the same paragraph is laid out again with the last
            // argument false instead of true.
            fitsInPage(createParagraph(text, 0, fontSize, fontRegular),
                    content, 20, y, 550, yPosition + lineHeight + 1, false);

            // The height is at least one line. If the loop never runs, y equals yPosition and max
            // gives lineHeight. With lineHeight 10 and three passes, y ends 30 below yPosition and
            // the cursor moves 30.
            float height = Math.max(yPosition - y, lineHeight);
            advanceYByFloat(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

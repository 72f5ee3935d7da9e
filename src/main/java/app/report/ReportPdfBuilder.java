/*
 * Builds a collection report PDF with one row per discount record. Each row shows the linked
 * company's name, trade name, phones, address, district, city and balance. writePdf draws, in
 * order, the company header, the column titles, each row and a totals footer. All drawing goes to
 * absolute positions, and the shared vertical cursor is moved by nextLine and advanceYByInt
 * between steps. Rows add to itemCount and total, which the footer prints.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import app.sales.db.Customer;
import app.sales.db.Discount;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class ReportPdfBuilder extends BaseReport {
    public List<Discount> items;
    public DatabaseHelper dao;

    /**
     * Only rows that are actually drawn add to these counters.
     */
    public int itemCount = 0;
    public double total = 0.0;

    /**
     * Exceptions during writing are printed, not thrown. The finally block closes the document and
     * the writer either way, so the file may be left partly written.
     */
    public void writePdf(Context context, File file, List<Discount> items, DatabaseHelper dao, VMApp vm) {

        this.items = items;
        this.dao = dao;
        this.context = context;
        this.document = new Document();

        this.loadFonts();

        PdfWriter writer = null;
        try {

            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            document.addProducer();
            document.open();

            // The direct content layer lets every piece of text and every line be placed at exact
            // coordinates instead of flowing.
            PdfContentByte cb = writer.getDirectContent();

            writeHeader(cb);
            writeColumnTitles(cb);
            nextLine();

            for (Discount item : this.items) {
                writeRow(cb, item);
                nextLine();
            }
            writeTotals(cb);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
            // close the writer
            if (writer != null) {
                writer.close();
            }
        }

    }

    public final void writeRow(PdfContentByte cb, Discount item) {
        try {

            // The company is looked up lazily by the record's endDate and cached on the item. If
            // the lookup also yields null, the row is skipped and neither counter changes.
            if (item.order == null) {
                item.order = dao.getEmpresa(item.endDate);
            }

            if (item.order == null) return;

            itemCount++;
            total += item.percent;
            // The x positions used in this row (15, 25, 130, 210, 325, 445, 480, 580) match the
            // column titles drawn in writeColumnTitles, so the two must be changed together.
            this.drawTextDefault(cb, 15, yPosition, String.valueOf(item.startDate), 1, 8);

            String desc = item.order.shortReference() + "-" + item.order.name;
            int ysup = yPosition;

            // raise the top of the description box one line at a time while the check returns true
            while (true) {
                // The final argument true makes this a trial call; its result decides whether the
                // box grows by another lineHeight.
                boolean negative = this.fitsInPage(this.createParagraph(desc, 0, 8, this.fontRegular), cb, 25, ysup, 125, yPosition + lineHeight - 2, true);
                if (!negative) {
                    break;
                }
                ysup -= lineHeight;
            }

            // The same paragraph is drawn for real, with the flag false, into the box whose top
            // the loop settled on.
            this.fitsInPage(this.createParagraph(desc, 0, 8, this.fontRegular), cb, 25, ysup, 125, yPosition + lineHeight - 2, false);

            this.drawTextDefault(cb, 130, yPosition, AppUtils.padAndTrim(item.order.tradeName, 15), 0, 8);
            this.drawTextDefault(cb, 210, yPosition, AppUtils.padAndTrim(String.format(VMApp.getResourceString(R.string.s_s2), item.order.phone, item.order.phone2), 30), 0, 8);

            this.drawTextDefault(cb, 325, yPosition, AppUtils.padAndTrim(item.order.address + "," + item.order.addressNumber, 23), 0, 8);
            this.drawTextDefault(cb, 445, yPosition, AppUtils.padAndTrim(item.order.district, 5), 0, 8);
            // Each field is passed through padAndTrim with a fixed width, so long values such as
            // city and state, limited to 5 and 2, cannot run into the next column.
            this.drawTextDefault(cb, 480, yPosition, AppUtils.padAndTrim(item.order.cityName, 5) + "-" + AppUtils.padAndTrim(item.order.stateCode, 2), 0, 8);
            this.drawTextDefault(cb, 580, yPosition, AppUtils.formatDecimal(item.percent), 2, 8);

            // The cursor moves by the extra height the description used. For example, two loop
            // passes with lineHeight 10 give ysup = yPosition - 20, so it advances 20. With no
            // passes it advances 0.
            this.advanceYByInt(yPosition - ysup);
            cb.setLineWidth(0.1f);
            cb.setLineDash(3f);
            cb.setColorStroke(Color.GRAY);

            // A thin dashed gray rule is drawn 2 units below the row, across the page from x 10 to
            // 580.
            cb.moveTo(10f, (float) (yPosition - 2));
            cb.lineTo((float) (580), (float) (yPosition - 2));
            cb.stroke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a dashed separator, the plural-aware item count, the summed balance right at x 580
     * and the app name on the next line.
     */
    public void writeTotals(PdfContentByte cb) {

        this.drawText(cb, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
        float line = this.nextLine();
        this.drawText(cb, 10, line, VMApp.getQuantityString2(R.plurals.qtde_itens, itemCount, itemCount), 0, 8, this.fontBold);
        this.drawText(cb, 580, yPosition, AppUtils.formatDecimal(total), 2, 8, this.fontBold);
        this.drawTextDefault(cb, 10, this.nextLine(), VMApp.getAppName(), 0, 8);

    }

    public final void writeHeader(PdfContentByte cb) {

        try {

            Customer config = AppUtils.getConfig(this.context);


            this.drawText(cb, 306, yPosition, config.name, 1, 10, fontBold);
            this.drawText(cb, 306, this.nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, fontBold);
            this.drawText(cb, 306, this.nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, fontBold);
            this.drawText(cb, 306, this.nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, fontBold);
            this.drawText(cb, 306, this.nextLine(), VMApp.getResourceString(R.string.cobranca), 1, 11, fontBold);

            float start = this.advanceYByInt(0);

            String emission = "";
            Date now = new Date();
            // If date formatting throws, the emission stamp is left as an empty string and the
            // header is still drawn.
            try {
                CharSequence df = DateFormat.format("dd/MM/yyyy kk:mm:ss", now);
                emission = df.toString();
            } catch (Exception ignored) {

            }
            this.drawText(cb, 10, start, emission, 0, 8, this.fontRegular);

            this.drawText(cb, 10, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);

            this.drawTextLine(cb, 10, this.nextLine(), VMApp.getResourceString(R.string.filtro), 8, this.fontRegular);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Every title after the first one is drawn at advanceYByInt(0), so all the titles share one
     * row. Their x positions and alignments match those used in writeRow.
     */
    public final void writeColumnTitles(PdfContentByte cb) {

        this.nextLine();
        try {

            this.drawText(cb, 10, this.advanceYByInt(0), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
            this.drawText(cb, 15, this.nextLine(), VMApp.getResourceString(R.string.rp), 1, 8, this.fontRegular);

            this.drawText(cb, 25, this.advanceYByInt(0), VMApp.getResourceString(R.string.cliente), 0, 8, this.fontRegular);
            this.drawText(cb, 130, this.advanceYByInt(0), VMApp.getResourceString(R.string.Fantasia), 0, 8, this.fontRegular);
            this.drawText(cb, 210, this.advanceYByInt(0), VMApp.getResourceString(R.string.fones), 0, 8, this.fontRegular);
            this.drawText(cb, 325, this.advanceYByInt(0), VMApp.getResourceString(R.string.endereco), 0, 8, this.fontRegular);
            this.drawText(cb, 445, this.advanceYByInt(0), VMApp.getResourceString(R.string.bairro), 0, 8, this.fontRegular);
            this.drawText(cb, 480, this.advanceYByInt(0), VMApp.getResourceString(R.string.cidade), 0, 8, this.fontRegular);
            this.drawText(cb, 580, this.advanceYByInt(0), VMApp.getResourceString(R.string.saldo), 2, 8, this.fontRegular);

            this.drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

        } catch (Exception ignored) {
        }

    }

}

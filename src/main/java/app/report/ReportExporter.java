/*
 * Builds a PDF that lists ItemPricing rows with iText, drawing every piece of text at absolute
 * positions on the page's direct content. writePdf opens the document and then calls the header,
 * column-header, per-item row and totals writers in that order. Each of these moves the shared
 * yPosition down through nextLine and advanceYByInt. The field settings loaded into empresaInfo
 * decide which columns appear. A column's title and its row cells check the same field key, so
 * hiding a key removes both. writeItemRow adds to totalCusto and totalValor, and writeTotals
 * prints them at the end.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.ItemPricing;
import app.sales.db.ReportConfigStore;
import app.util.AppUtils;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class ReportExporter extends BaseReport {
    /**
     * Running sum of each item's finalPrice, printed by writeTotals under the vlr_custo_total
     * column.
     */
    public double totalCusto = 0;
    /**
     * Running sum of each item's maxPrice, printed by writeTotals under the vlr_total column.
     */
    public double totalValor = 0;

    /**
     * Kept so that writeTotals can print the item count after all rows are drawn.
     */
    public List<ItemPricing> itens;
    /**
     * Writes the whole report into pdfFile. Exceptions inside the try are printed and not
     * rethrown. The finally block closes the document and then the writer in every case.
     */
    public void writePdf(Context context, File pdfFile, List<ItemPricing> itens, DatabaseHelper db, VMApp coll) {
        this.context = context;
        this.itens = itens;
        // Created before the writer because PdfWriter.getInstance binds the writer to this
        // document.
        document = new Document();
        loadFonts();

        empresaInfo = new ReportConfigStore(context);

        // Every isFieldVisible check in this class reads the settings loaded here with argument
        // "2", so this must run before anything is drawn.
        empresaInfo.loadFieldsFromJson("2");

        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            // Author, creation date and producer are set before open(), while the document still
            // takes metadata.
            document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            document.addProducer();
            document.open();

            // All later text is placed at absolute coordinates on this canvas rather than flowed
            // through the document.
            PdfContentByte canvas = writer.getDirectContent();

            writeReportHeader(canvas);

            //**********************
            // colunas

            writeColumnHeaders(canvas);
            // Steps below the closing rule of the column titles so the first row does not overlap
            // it.
            nextLine();

            // dados itens

            for (ItemPricing dado : itens) {
                writeItemRow(canvas, dado);
                nextLine();
            }

            // Runs after all rows so the totals include every item. With an empty list it prints
            // zero totals and a count of 0.
            writeTotals(canvas);
        }
        catch (Exception e) {
            // The error is only logged, and the finally block still closes what was opened.
            e.printStackTrace();
        }
        finally {
            if (document != null)
                document.close();

            if (writer != null)
                writer.close();
        }
    }

    /**
     * Draws one item on the current line. Its finalPrice and maxPrice are added to the totals
     * before any drawing, so an item whose drawing throws is still counted.
     */
    public final void writeItemRow(PdfContentByte canvas, ItemPricing dado) {
        try {
            totalCusto += dado.finalPrice;
            totalValor += dado.maxPrice;

            // codigo
            drawTextDefault(canvas, 10, yPosition, AppUtils.padAndTrim(empresaInfo.isFieldVisible("referencia") ? dado.product.reference : dado.product.supplierReference, 10), 0, 8);

            // descricao: desce uma linha enquanto o texto nao couber
            int startY = yPosition;

            // Lowers startY by one lineHeight each time the call on the x 60 to 150 box returns
            // true, while the box top stays at yPosition+lineHeight-2. The call after the loop
            // repeats it with the last flag false at the settled startY. For example, with
            // lineHeight 10, yPosition 500 and two true results, startY ends at 480.
            while (fitsInPage(createParagraph(dado.product.description, 0, 8, fontRegular), canvas, 60, startY, 150, yPosition+lineHeight-2, true)) {
                startY -= lineHeight;
            }
            fitsInPage(createParagraph(dado.product.description, 0, 8, fontRegular), canvas, 60, startY, 150, yPosition+lineHeight-2, false);
            // Unit and brand go through padAndTrim with width 5, the narrowest of the text
            // columns, and each shows only when its key is visible.
            drawColumnIfVisible(canvas, 170, yPosition, AppUtils.padAndTrim(dado.product.unitId, 5), 0, 8, fontRegular, "idum");
            drawColumnIfVisible(canvas, 200, yPosition, AppUtils.padAndTrim(dado.name, 5), 0, 8, fontRegular, "ds_marca");

            // Alignment 2 is iText's right alignment, so each number ends at its x. Quantities use
            // pattern "#.###" and money uses formatDecimal. Each key matches the title drawn at
            // the same x in writeColumnHeaders.
            drawCellIfVisible(canvas, 250, yPosition, AppUtils.formatWithPattern(dado.product.realStock, "#.###"), 2, 8, "estoque_real");
            drawCellIfVisible(canvas, 280, yPosition, AppUtils.formatWithPattern(dado.discountPrice, "#.###"), 2, 8, "estoque_min");
            drawCellIfVisible(canvas, 310, yPosition, AppUtils.formatWithPattern(dado.costPrice, "#.###"), 2, 8, "estoque_max");
            drawCellIfVisible(canvas, 360, yPosition, AppUtils.formatWithPattern(dado.listPrice, "#.###"), 2, 8, "a_comprar");
            drawCellIfVisible(canvas, 410, yPosition, AppUtils.formatDecimal(dado.product.cost), 2, 8, "vlr_custo");
            drawCellIfVisible(canvas, 470, yPosition, AppUtils.formatDecimal(dado.finalPrice), 2, 8, "vlr_custo_total");
            drawCellIfVisible(canvas, 530, yPosition, AppUtils.formatDecimal(dado.product.salePrice), 2, 8, "preco_venda");
            drawCellIfVisible(canvas, 580, yPosition, AppUtils.formatDecimal(dado.maxPrice), 2, 8, "vlr_total");

            // avanco is the height the description took beyond one line: 20 in the example above,
            // or 0 when it fit first time. Passing it on keeps the next row below the wrapped
            // text.
            int avanco = yPosition - startY;
            advanceYByInt(avanco);
        }
        catch (Exception e) {
            // A failing row is only logged, and the loop in writePdf goes on with the next item.
            e.printStackTrace();
        }
    }

    /**
     * Draws text trimmed and unrotated in its own begin/end text block with the given font and
     * size, but only when the field key is visible. A null str throws on trim.
     */
    public final void drawColumnIfVisible(PdfContentByte content, float x, float y, String str, int alignment, int size, BaseFont font, String field){
        if(empresaInfo.isFieldVisible(field)){
            content.beginText();
            content.setFontAndSize(font, size);
            content.showTextAligned(alignment, str.trim(), x, y, 0);
            content.endText();
        }
    }

    /**
     * Same visibility rule, but delegates to drawText with fontRegular. Row cells use this, while
     * the totals need drawColumnIfVisible to pass fontBold.
     */
    public final void drawCellIfVisible(PdfContentByte canvas, float x, float y, String text, int alignment, int fontSize, String field){
        if(empresaInfo.isFieldVisible(field))
            drawText(canvas, x, y, text, alignment, fontSize, fontRegular);
    }

    /**
     * Prints a 119-dash rule at the current y, then on the next line the bold item count with both
     * money totals on that same line, then the app name one line lower. Each total appears only
     * when its column key is visible, as in the rows.
     */
    public void writeTotals(PdfContentByte canvas) {
        drawText(canvas, 10, yPosition, AppUtils.repeat("-",119), 0, 8, fontRegular);
        drawText(canvas, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, itens.size(), itens.size()), 0, 8, fontBold);

        // Taken after nextLine so both totals share the count's line.
        int position = yPosition;

        drawColumnIfVisible(canvas, 470, position, AppUtils.formatCurrency(totalCusto), 2, 8, fontBold, "vlr_custo_total");
        drawColumnIfVisible(canvas, 580, position, AppUtils.formatCurrency(totalValor), 2, 8, fontBold, "vlr_total");

        drawTextDefault(canvas, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    /**
     * Prints the company data from AppUtils.getConfig centered on x 306 (alignment 1) at size 10,
     * and the title at size 11. After that come the date on the title's line, a rule, and the
     * filter label. The first line uses yPosition without nextLine, so it sits at the starting y.
     */
    public final void writeReportHeader(PdfContentByte canvas) {

        try {
            Customer empresa = AppUtils.getConfig(context);

            drawText(canvas, 306, yPosition, empresa.name, 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), empresa.address + VMApp.getResourceString(R.string.nro) + empresa.addressNumber, 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), empresa.district, empresa.city, empresa.stateCode), 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), empresa.phone, empresa.phone2, empresa.email), 1, 10, this.fontBold);
            // nome do relatorio
            drawText(canvas, 306, nextLine(), VMApp.getResourceString(R.string.relatorio_necessidade_de_compra), 1, 11, this.fontBold);

            // data emissao
            float position = advanceYByInt(0);

            // Stays empty if formatting throws, so the header still prints without a date.
            String dateLabel = "";
            Date hoje = new Date();

            try {
                // In Android's DateFormat, kk gives the hour in the range 1 to 24.
                dateLabel = DateFormat.format("dd/MM/yyyy kk:mm:ss", hoje).toString();
            } catch (Exception e) {
            }

            drawText(canvas, 10, position, dateLabel, 0, 8, fontRegular);
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a rule, one line of column titles and a closing rule, using three nextLine steps. The
     * first title switches label on the referencia setting, just as the row switches between
     * reference and supplierReference. The other titles check the same key as the cell under them.
     */
    public final void writeColumnHeaders(PdfContentByte content){
        try {
            drawText(content, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);

            drawText(content, 10, nextLine(), empresaInfo.isFieldVisible("referencia") ? VMApp.getResourceString(R.string.codigo) : VMApp.getResourceString(R.string.cod_forn), 0, 8, fontRegular);
            drawColumnIfVisible(content, 60, yPosition, VMApp.getResourceString(R.string.produto), 0, 8, fontRegular, "ds_mat");
            drawColumnIfVisible(content, 170, yPosition, VMApp.getResourceString(R.string.un), 0, 8, fontRegular, "idum");
            drawColumnIfVisible(content, 200, yPosition, VMApp.getResourceString(R.string.marca), 0, 8, fontRegular, "ds_marca");

            drawColumnIfVisible(content, 250, yPosition, VMApp.getResourceString(R.string.est), 2, 8,fontRegular, "estoque_real");
            drawColumnIfVisible(content, 280, yPosition, VMApp.getResourceString(R.string.min), 2, 8, fontRegular, "estoque_min");
            drawColumnIfVisible(content, 310, yPosition, VMApp.getResourceString(R.string.max), 2, 8, fontRegular, "estoque_max");
            drawColumnIfVisible(content, 360, yPosition, VMApp.getResourceString(R.string.a_comprar), 2, 8, fontRegular, "a_comprar");
            drawColumnIfVisible(content, 410, yPosition, VMApp.getResourceString(R.string.custo_un), 2, 8, fontRegular, "vlr_custo");
            drawColumnIfVisible(content, 470, yPosition, VMApp.getResourceString(R.string.custo_tot), 2, 8, fontRegular, "vlr_custo_total");
            drawColumnIfVisible(content, 530, yPosition, VMApp.getResourceString(R.string.vlr_unit), 2, 8, fontRegular, "preco_venda");
            drawColumnIfVisible(content, 580, yPosition, VMApp.getResourceString(R.string.vlr_total), 2, 8, fontRegular, "vlr_total");

            drawText(content, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

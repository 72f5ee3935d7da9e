/*
 * Draws an inventory report onto a PDF canvas with one row per product, using the yPosition cursor
 * and drawing helpers inherited from BaseReport. The expected order is drawHeader,
 * drawColumnTitles, drawItemRow for each product, then drawTotals. drawItemRow adds to the running
 * quantity, cost and sale sums that drawTotals prints, so the totals are only correct after every
 * row has been drawn once. Columns tied to a field name appear only when empresaInfo marks that
 * field visible.
 */
package app.report;

import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.Product;
import app.util.AppUtils;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.Date;
import java.util.List;

public class InventoryReport extends BaseReport {
    public List<Product> products;
    /**
     * Running sums filled by drawItemRow. They start at zero and nothing here resets them, so one
     * instance covers one report.
     */
    public double totalQuantity = 0;
    public double totalCost = 0;
    public double totalSale = 0;

    /**
     * Draws text with an explicit font only if the field is visible. The style argument is passed
     * as the font size, and a null text throws on trim.
     */
    public final void drawCell(PdfContentByte canvas, float x, float y, String text, int alignment, int style, BaseFont font, String field) {
        if (empresaInfo.isFieldVisible(field)) {
            canvas.beginText();
            canvas.setFontAndSize(font, style);
            canvas.showTextAligned(alignment, text.trim(), x, y, 0);
            canvas.endText();
        }
    }

    /**
     * Variant gated on field visibility that always draws in fontRegular through drawText.
     */
    public final void drawOptionalCell(PdfContentByte canvas, float x, float y, String text, int alignment, int style, String field) {
        if (empresaInfo.isFieldVisible(field)) {
            drawText(canvas, x, y, text, alignment, style, fontRegular);
        }
    }

    public final void drawItemRow(PdfContentByte canvas, Product product) {
        try {
            // Totals are added before any drawing and regardless of column visibility. Each line
            // value is rounded to 2 places, so cost 2.5 with realStock 3 adds 7.5 to totalCost.
            totalQuantity += product.realStock;
            double itemCost = AppUtils.round(product.cost * product.realStock, 2);
            totalCost += itemCost;
            double itemSale = AppUtils.round(product.salePrice * product.realStock, 2);
            totalSale += itemSale;

            drawOptionalCell(canvas, 10, yPosition, AppUtils.padAndTrim(product.reference, 10), 0, 8, "referencia");
            String description = product.description;
            // move the description's top up one line at a time until it fits
            int adjY = yPosition;
            while (fitsInPage(createParagraph(description, 0, 8, fontRegular), canvas, 60, adjY, 260, yPosition + lineHeight - 2, true)) adjY -= lineHeight;
            // Draws again with false, using the same box bounds and the adjY the loop settled on.
            // The row later advances by yPosition - adjY, so if the loop lowered adjY twice with
            // lineHeight 10, the cursor moves 20 more.
            fitsInPage(createParagraph(description, 0, 8, fontRegular), canvas, 60, adjY, 260, yPosition + lineHeight - 2, false);
            drawText(canvas, 265, yPosition, AppUtils.padAndTrim(product.unitId, 5), 0, 8, fontRegular);
            drawText(canvas, 290, yPosition, AppUtils.padAndTrim(product.brandName, 5), 0, 8, fontRegular);
            drawOptionalCell(canvas, 350, yPosition, AppUtils.formatWithPattern(product.realStock, "#.###"), 2, 8, "estoque_real");
            drawOptionalCell(canvas, 400, yPosition, AppUtils.formatDecimal(product.cost), 2, 8, "vlr_custo");
            drawOptionalCell(canvas, 470, yPosition, AppUtils.formatDecimal(itemCost), 2, 8, "vlr_custo_tot");
            drawOptionalCell(canvas, 520, yPosition, AppUtils.formatDecimal(product.salePrice), 2, 8, "preco_venda");
            drawOptionalCell(canvas, 580, yPosition, AppUtils.formatDecimal(itemSale), 2, 8, "vlr_preco_venda");
            // This step is zero when the loop never ran. The regular one-line step comes from the
            // caller's nextLine after each row.
            advanceYByInt(yPosition - adjY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawTotals(PdfContentByte canvas) {
        drawText(canvas, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
        // The item count comes from products.size(), the whole list, while the numeric totals come
        // from the sums drawItemRow collected.
        drawText(canvas, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, products.size(), products.size()), 0, 8, fontBold);
        drawCell(canvas, 350, yPosition, AppUtils.formatWithPattern(totalQuantity, "#.###"), 2, 8, fontBold, "estoque_real");
        drawCell(canvas, 470, yPosition, AppUtils.formatCurrency(totalCost), 2, 8, fontBold, "vlr_custo_tot");
        drawCell(canvas, 580, yPosition, AppUtils.formatCurrency(totalSale), 2, 8, fontBold, "vlr_preco_venda");
        drawTextDefault(canvas, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void drawHeader(PdfContentByte canvas) {
        try {
            Customer company = AppUtils.getConfig(context);

            drawText(canvas, 306, yPosition, company.name, 1, 10, fontBold);
            drawText(canvas, 306, nextLine(), company.address + VMApp.getResString(R.string.nro) + company.addressNumber, 1, 10, fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResString(R.string.bairro_s_cidade_s_uf_s), company.district, company.city, company.stateCode), 1, 10, fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResString(R.string.rel_fones_email), company.phone, company.phone2, company.email), 1, 10, fontBold);
            drawText(canvas, 306, nextLine(), VMApp.getResString(R.string.relatorio_inventario), 1, 11, fontBold);

            float lineY = advanceYByInt(0);
            Date now = new Date();
            String dateTime = "";
            // If formatting fails, dateTime stays empty so the header still prints.
            try {
                dateTime = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
            } catch (Exception e) { }
            drawText(canvas, 10, lineY, dateTime, 0, 8, fontRegular);
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
            drawTextLine(canvas, 10, nextLine(), VMApp.getResString(R.string.filtro), 8, fontRegular);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the column headings between dashed rules. Gated headings use the same field names as
     * the row cells, so a hidden column loses its heading and its values together. Exceptions here
     * are swallowed without logging.
     */
    public final void drawColumnTitles(PdfContentByte canvas) {
        try {
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
            drawText(canvas, 10, nextLine(), VMApp.getResString(R.string.codigo), 0, 8, fontRegular);
            drawText(canvas, 60, yPosition, VMApp.getResString(R.string.produto), 0, 8, fontRegular);
            drawText(canvas, 265, yPosition, VMApp.getResString(R.string.un), 0, 8, fontRegular);
            drawText(canvas, 290, yPosition, VMApp.getResString(R.string.marca), 0, 8, fontRegular);
            drawCell(canvas, 350, yPosition, VMApp.getResString(R.string.Estoque), 2, 8, fontRegular, "estoque_real");
            drawCell(canvas, 400, yPosition, VMApp.getResString(R.string.custo_un), 2, 8, fontRegular, "vlr_custo");
            drawCell(canvas, 470, yPosition, VMApp.getResString(R.string.custo_tot), 2, 8, fontRegular, "vlr_custo_tot");
            drawCell(canvas, 520, yPosition, VMApp.getResString(R.string.vlr_unit), 2, 8, fontRegular, "preco_venda");
            drawCell(canvas, 580, yPosition, VMApp.getResString(R.string.vlr_total), 2, 8, fontRegular, "vlr_preco_venda");
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception ex) {}
    }
}

/*
 * Draws an itemized "products sold" PDF report with the iText content API on top of BaseReport's
 * text helpers and vertical position. The expected call order is drawHeader, then
 * drawColumnTitles, then drawItemRow once per item, then drawTotals. Rows and captions share the
 * same x positions, so each value lines up under its caption. Each row column is drawn only if its
 * key is visible in empresaInfo, while the running totals accumulate for every row and feed
 * drawTotals.
 */
package app.report;

import android.text.format.DateFormat;

import app.sales.db.Customer;
import app.sales.db.ProductItem;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.awt.Color;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.Date;

public class SalesItemsPdfReport extends BaseReport {
    /**
     * The six totals start at zero and are reset nowhere else, so each report needs a new
     * instance.
     */
    public int itemCount;
    public double totalVolumes;
    public double totalValue;
    public double netWeight;
    public double grossWeight;
    public double totalUnits;

    public SalesItemsPdfReport() {
        this.itemCount = 0;
        this.totalVolumes = 0.0d;
        this.totalValue = 0.0d;
        this.netWeight = 0.0d;
        this.grossWeight = 0.0d;
        this.totalUnits = 0.0d;
    }

    /**
     * Totals are updated before anything is drawn, so a row that fails while drawing still counts
     * in the totals.
     */
    public final void drawItemRow(PdfContentByte cs, ProductItem item) {
        try {
            this.itemCount++;
            this.totalVolumes += item.quantity;
            this.totalValue += item.finalValue;
            this.grossWeight += item.grossWeight;
            this.netWeight += item.netWeight;
            this.totalUnits += item.units;

            // Every row value is drawn at the current yPosition without advancing it; the caller
            // moves to the next line between rows.
            drawIfEnabled(
                    cs,
                    10.0f,
                    this.yPosition,
                    AppUtils.padAndTrim(item.getReference(), 10),
                    0,
                    8,
                    "referencia"
            );

            drawIfEnabled(
                    cs,
                    65.0f,
                    this.yPosition,
                    AppUtils.padAndTrim(item.description, 32),
                    0, 8,
                    "ds_mat"
            );

            drawIfEnabled(
                    cs,
                    230.0f,
                    this.yPosition,
                    item.date.format(),
                    0, 8,
                    "dt_pedido"
            );

            drawIfEnabled(
                    cs,
                    290.0f,
                    this.yPosition,
                    AppUtils.padAndTrim(item.customer.name, 20),
                    0, 8,
                    "nome"
            );

            drawIfEnabled(
                    cs,
                    410.0f,
                    this.yPosition,
                    item.orderNumber,
                    0, 8,
                    "nro_pedido"
            );

            drawIfEnabled(
                    cs,
                    470.0f,
                    this.yPosition,
                    AppUtils.formatWithPattern(item.quantity, "#,###,###.###"),
                    2, 8,
                    "qtde"
            );
            drawIfEnabled(
                    cs, 520.0f,
                    this.yPosition,
                    AppUtils.formatWithPattern(item.unitPrice, "#,###,##0.00##"),
                    2,
                    8,
                    "vlr_unit"
            );

            drawIfEnabled(
                    cs,
                    580.0f,
                    this.yPosition,
                    AppUtils.formatDecimal(item.finalValue),
                    2,
                    8,
                    "vlr_final"
            );

            // A thin grey dashed rule 2 units below the row, spanning x 10 to 580, separates
            // consecutive rows.
            cs.setLineWidth(0.1f);
            cs.setLineDash(3.0f);
            cs.setColorStroke(Color.GRAY);
            cs.moveTo(10.0f, this.yPosition - 2);
            cs.lineTo(580.0f, this.yPosition - 2);
            cs.stroke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key names the column. A hidden column only skips the draw; drawItemRow has already added the
     * item's values to the totals.
     */
    public final void drawIfEnabled(PdfContentByte content, float xAxis, float yAxis, String text, int alignment, int fontSize, String key) {
        if (this.empresaInfo.isFieldVisible(key)) {
            drawText(content, xAxis, yAxis, text, alignment, fontSize, this.fontRegular);
        }
    }

    /**
     * Draws a dashed separator, then one line with the item count (a plural resource), net and
     * gross weight, volumes and units. The total value is right-aligned at the end of that line,
     * and the app name goes on the next line. The count uses size 8, while the other totals use
     * this.fontSize.
     */
    public void drawTotals(PdfContentByte contentStream) {
        drawText(contentStream, 10.0f, this.yPosition, AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
        float lineNum = nextLine();
        int quantityRounded = this.itemCount;
        drawText(contentStream, 10.0f, lineNum, VMApp.getQuantityString2(R.plurals.qtde_itens, quantityRounded, quantityRounded), 0, 8, this.fontBold);
        drawText(contentStream, 80.0f, this.yPosition, String.format(VMApp.getResourceString(R.string.peso_liq_s), AppUtils.formatWithPattern(this.netWeight, "#.###")), 0, this.fontSize, this.fontBold);
        drawText(contentStream, 180.0f, this.yPosition, String.format(VMApp.getResourceString(R.string.peso_bruto_s), AppUtils.formatWithPattern(this.grossWeight, "#.###")), 0, this.fontSize, this.fontBold);
        drawText(contentStream, 270.0f, this.yPosition,
                String.format(
                        VMApp.getResourceString(R.string.volumes_s),
                        AppUtils.formatWithPattern(this.totalVolumes, "#,###,###.###")
                ),
                0,
                this.fontSize,
                this.fontBold);
        drawText(contentStream, 350.0f, this.yPosition, String.format(VMApp.getResourceString(R.string.total_unid_s), AppUtils.formatWithPattern(this.totalUnits, "#.##")), 0, this.fontSize, this.fontBold);
        float y = this.yPosition;
        String strValue2 = AppUtils.formatCurrency(this.totalValue);
        BaseFont font = this.fontBold;
        // The total value is gated on the same "vlr_final" key as the row column. It is drawn
        // directly with ALIGN_RIGHT so it ends at x 580, like that column.
        if (this.empresaInfo.isFieldVisible("vlr_final")) {
            contentStream.beginText();
            contentStream.setFontAndSize(font, 8);
            contentStream.showTextAligned(PdfContentByte.ALIGN_RIGHT, strValue2.trim(), 580.0f, y, 0.0f);
            contentStream.endText();
        }
        // nextLine advances before drawing, so the app name lands below the totals line.
        drawTextDefault(contentStream, 10.0f, nextLine(), VMApp.getAppName(), 0, 8);
    }

    /**
     * Draws the seller's name, address, district/city/state and phones/email from the app config,
     * then the report title, timestamp, a separator and the filter label. Every line after the
     * first advances yPosition through nextLine.
     */
    public final void drawHeader(PdfContentByte contentStream) {
        Customer cfg;
        try {
            cfg = AppUtils.getConfig(this.context);
            drawText(contentStream, 306.0f, this.yPosition, cfg.name, 1, 10, this.fontBold);
            drawText(contentStream, 306.0f, nextLine(), cfg.address + VMApp.getResourceString(R.string.nro) + cfg.addressNumber, 1, 10, this.fontBold);
            drawText(contentStream, 306.0f, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), cfg.district, cfg.city, cfg.stateCode), 1, 10, this.fontBold);
            drawText(contentStream, 306.0f, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), cfg.phone, cfg.phone2, cfg.email), 1, 10, this.fontBold);
            drawText(contentStream, 306.0f, nextLine(), VMApp.getResourceString(R.string.relatorio_de_produtos_vendidos_analitico), 1, 11, this.fontBold);
            float dateY = advanceYByInt(0);
            String now = "";
            try {
                now = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
                // the date stays blank
            }
            // If date formatting fails, an empty string is drawn at this position.
            drawText(contentStream, 10.0f, dateY, now, 0, 8, this.fontRegular);
            drawText(contentStream, 10.0f, nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
            drawTextLine(contentStream, 10.0f, nextLine(), VMApp.getResourceString(R.string.filtro), 8, this.fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws captions at the same x positions drawItemRow uses, between two dashed separators. Each
     * separator and the caption line advance yPosition first.
     */
    public final void drawColumnTitles(PdfContentByte contentStream) {
        try {
            drawText(contentStream, 10.0f, nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
            drawText(contentStream, 10.0f, nextLine(), VMApp.getResourceString(R.string.codigo), 0, 8, this.fontRegular);
            drawText(contentStream, 65.0f, this.yPosition, VMApp.getResourceString(R.string.produto), 0, 8, this.fontRegular);
            drawText(contentStream, 230.0f, this.yPosition, VMApp.getResourceString(R.string.emissao2), 0, 8, this.fontRegular);
            drawText(contentStream, 290.0f, this.yPosition, VMApp.getResourceString(R.string.cliente), 0, 8, this.fontRegular);
            drawText(contentStream, 410.0f, this.yPosition, VMApp.getResourceString(R.string.pedido), 0, 8, this.fontRegular);
            drawText(contentStream, 470.0f, this.yPosition, VMApp.getResourceString(R.string.qtde), 2, 8, this.fontRegular);
            drawText(contentStream, 520.0f, this.yPosition, VMApp.getResourceString(R.string.vlr_unit), 2, 8, this.fontRegular);
            drawText(contentStream, 580.0f, this.yPosition, VMApp.getResourceString(R.string.vlr_total), 2, 8, this.fontRegular);
            drawText(contentStream, 10.0f, nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Draws a sales summary PDF: a header with company data and filters, column titles, one row per
 * OrderLine, and totals. Everything is placed at absolute positions through the base report's
 * helpers and the shared yPosition. No method here opens a document. The caller must set context,
 * empresaInfo, itens, filtros and showProfit and call the writers in order, because writeTotals
 * prints sums that writeItemRow builds. Row cells and money totals are hidden by field key, while
 * the column titles are always drawn.
 */
package app.report;

import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.OrderLine;
import app.util.AppUtils;

import java.awt.Color;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SalesSummaryReportPdf extends BaseReport {

    public List<OrderLine> itens;
    /**
     * When false, the profit cell and profit total print 0, although totalLucro still accumulates.
     */
    public boolean showProfit;
    /**
     * Sums added by writeItemRow: totalVolumes takes unitPrice, totalValor taxRate, totalLucro
     * commission, totalPesoBruto weight, totalPesoLiquido volume and totalUnidades discountRate.
     */
    public double totalVolumes = 0;
    public double totalValor = 0;
    public double totalLucro = 0;
    public double totalPesoLiquido = 0;
    public double totalPesoBruto = 0;
    public double totalUnidades = 0;

    /**
     * Label and value pairs printed under the filter heading, one pair per line in the map's
     * iteration order. A null map ends the header at that point through the caught exception.
     */
    public Map<String, String> filtros;

    /**
     * Draws trimmed, unrotated text in its own text block, but only when the field key is visible.
     */
    public final void drawColumnIfVisible(PdfContentByte canvas, float x, float y, String text, int alignment, int fontSize, BaseFont font, String field){
        if(empresaInfo.isFieldVisible(field)){
            canvas.beginText();
            canvas.setFontAndSize(font, fontSize);
            canvas.showTextAligned(alignment, text.trim(), x, y, 0);
            canvas.endText();
        }
    }

    /**
     * Same rule, but always in fontRegular through drawText.
     */
    public final void drawCellIfVisible(PdfContentByte canvas, float x, float y, String text, int alignment, int fontSize, String field){
        if(empresaInfo.isFieldVisible(field))
            drawText(canvas, x, y, text, alignment, fontSize, fontRegular);
    }

    /**
     * Adds the line's values to the totals first. It then moves to a new line once with nextLine,
     * and advanceYByInt(0) keeps each remaining cell on that same y.
     */
    public final void writeItemRow(PdfContentByte canvas, OrderLine dado) {
        try {
            totalVolumes += dado.unitPrice;
            totalValor += dado.taxRate;
            totalLucro += dado.commission;

            totalPesoBruto += dado.weight;
            totalPesoLiquido += dado.volume;
            totalUnidades += dado.discountRate;

            // codigo

            drawCellIfVisible(canvas, 10, nextLine(), AppUtils.padAndTrim(dado.customer.reference, 10), 0, 8, "referencia");
            drawCellIfVisible(canvas, 65, advanceYByInt(0), AppUtils.padAndTrim(dado.description, 80), 0, 8,"ds_mat");
            drawCellIfVisible(canvas, 400, advanceYByInt(0), AppUtils.formatWithPattern(dado.unitPrice, "#,###,###.###"), 2, 8, "qtde");
            drawCellIfVisible(canvas, 490, advanceYByInt(0), AppUtils.formatWithPattern(dado.taxRate, "#,###,##0.00#"), 2, 8,"vlr_final");
            // Prints 0 instead of commission when showProfit is off.
            drawCellIfVisible(canvas, 570, advanceYByInt(0), AppUtils.formatWithPattern(showProfit ? dado.commission : 0, "#,###,##0.00#"), 2, 8,"vlr_lucro");

            // linha separadora abaixo do item
            canvas.setLineWidth(0.1f);
            // A gray dashed rule, dash 3 and width 0.1, is stroked 2 units below the row's
            // baseline from x 10 to 580 to separate rows.
            canvas.setLineDash(3);
            canvas.setColorStroke(Color.GRAY);
            canvas.moveTo(10, yPosition-2);
            canvas.lineTo(580, yPosition-2);
            canvas.stroke();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a rule, then the item count in bold with net weight, gross weight, volumes and units
     * on the same line. Value and profit totals follow, right-aligned under their columns, and the
     * app name comes one line lower. The summary labels use the base fontSize, and the rest use
     * size 8.
     */
    public void writeTotals(PdfContentByte canvas) {

        drawText(canvas, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);
        drawText(canvas, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, itens.size(), itens.size()), 0, fontSize, fontBold);

        int position = yPosition;

        drawText(canvas, 70, position, String.format(VMApp.getResourceString(R.string.peso_liq_s), AppUtils.formatWithPattern(totalPesoLiquido, "#.###")), 0, fontSize, fontBold);
        drawText(canvas, 170, position, String.format(VMApp.getResourceString(R.string.peso_bruto_s), AppUtils.formatWithPattern(totalPesoBruto, "#.###")), 0, fontSize, fontBold);
        drawText(canvas, 260, position, String.format(VMApp.getResourceString(R.string.volumes_s), AppUtils.formatWithPattern(totalVolumes, "#,###,###.###")), 0, fontSize, fontBold);
        drawText(canvas, 350, position, String.format(VMApp.getResourceString(R.string.total_unid_s),  AppUtils.formatWithPattern(totalUnidades,"#.##")), 0, fontSize, fontBold);

        drawColumnIfVisible(canvas, 490, position, AppUtils.formatCurrency(totalValor), 2, 8, fontBold, "vlr_final");
        drawColumnIfVisible(canvas, 570, position, AppUtils.formatCurrency(showProfit ? totalLucro : 0), 2, 8, fontBold,"vlr_lucro");

        drawTextDefault(canvas, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    /**
     * Works like the ReportExporter header, except that every line, the first included, starts
     * with nextLine. The filter entries follow the heading, with each key at x 10 and its value at
     * x 100 on the same line.
     */
    public final void writeReportHeaderAndFilters(PdfContentByte canvas) {

        try {
            Customer empresa = AppUtils.getConfig(context);

            drawText(canvas, 306, nextLine(), empresa.name, 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), empresa.address + VMApp.getResourceString(R.string.nro) + empresa.addressNumber, 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), empresa.district, empresa.city, empresa.stateCode), 1, 10, this.fontBold);
            drawText(canvas, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), empresa.phone, empresa.phone2, empresa.email), 1, 10, this.fontBold);

            // nome do relatorio
            drawText(canvas, 306, nextLine(), VMApp.getResourceString(R.string.relatorio_de_produtos_vendidos_sintetico), 1, 11, this.fontBold);

            // data emissao
            float position = advanceYByInt(0);

            // Left empty if formatting fails, so the rest of the header still prints.
            String dateLabel = "";
            Date hoje = new Date();

            try {
                dateLabel = DateFormat.format("dd/MM/yyyy kk:mm:ss", hoje).toString();
            } catch (Exception e) {
            }

            drawText(canvas, 10, position, dateLabel, 0, 8, fontRegular);
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);
            drawTextLine(canvas, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);

            for(String key : filtros.keySet()){
                drawTextLine(canvas, 10, nextLine(), key, 8, fontRegular);
                drawTextLine(canvas, 100, advanceYByInt(0), filtros.get(key), 8, fontRegular);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles are drawn without any visibility check, so a hidden field still shows its title over
     * an empty column.
     */
    public final void writeColumnHeaders(PdfContentByte canvas){
        try {
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);

            drawText(canvas, 10, nextLine(), VMApp.getResourceString(R.string.codigo), 0, 8, fontRegular);
            drawText(canvas, 65, advanceYByInt(0), VMApp.getResourceString(R.string.produto1), 0, 8, fontRegular);
            drawText(canvas, 400, advanceYByInt(0), VMApp.getResourceString(R.string.qtde), 2, 8, fontRegular);
            drawText(canvas, 470, advanceYByInt(0), VMApp.getResourceString(R.string.valor1), 2, 8, fontRegular);
            drawText(canvas, 570, advanceYByInt(0), VMApp.getResourceString(R.string.lucro), 2, 8, fontRegular);

            drawText(canvas, 10, nextLine(), AppUtils.repeat("-",119), 0, 8, fontRegular);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

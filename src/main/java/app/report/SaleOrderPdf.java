/*
 * Builds a sale order PDF in memory with iText. renderPdf loads the order items and their
 * products, and loads their brands when the brand preference is on. It may sort the items, then
 * draws the fixed frame and totals, the header block and one row per item. Shared fields such as
 * pedido, database, context, customer, cache and the decimal counts are set in renderPdf before
 * any draw method runs, so the draw methods rely on that call order. Rows move the shared
 * yPosition down as they are written. Errors are printed and swallowed, and the stream is returned
 * holding whatever was written.
 */
package app.report;

import android.content.Context;

import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.Product;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SaleOrderPdf extends BaseReportPrinter {
    /**
     * Writes 8-point regular text anchored at x with the given alignment code; item rows use 0 for
     * the left-anchored text columns and 2 for the numeric columns that end just left of a
     * divider.
     */
    public final void drawAlignedText(PdfContentByte pdfContent, float x, float y, String text, int alignment) {
        drawText(pdfContent, x, y, text, alignment, 8, this.fontRegular);
    }

    /**
     * Bold 8-point text, used for the column titles and for the order number and date values.
     */
    public final void drawLabel(PdfContentByte pdfContent, float x, float y, String text) {
        drawTextLine(pdfContent, x, y, text, 8, this.fontBold);
    }

    /**
     * Draws one table row at the current yPosition: quantity, code, wrapped description, unit
     * price and line total. The description may take several lines, so afterwards yPosition is
     * advanced by the extra height, and the caller then adds the normal line step. Any exception
     * drops the rest of that row and is only printed.
     */
    public final void drawOrderItem(PdfContentByte pdfContent, OrderItem3 orderItem3) {
        boolean dryRun;
        try {
            // Quantity is anchored at 48, just left of the divider at 50, with fontSize2 decimals,
            // the quantity precision computed in renderPdf.
            drawAlignedText(pdfContent, 48f, yPosition, AppUtils.formatNumber(orderItem3.quantity, fontSize2), 2);
            // Shows the product reference when it has one, otherwise the numeric id; for example,
            // id 1042 with an empty reference prints 1042.
            String text = String.valueOf(orderItem3.material.id);
            if (!orderItem3.material.reference.isEmpty())
                text = orderItem3.material.reference;
            drawAlignedText(pdfContent, 52f, yPosition, text, 0);
            String brandSuffix = "";
            // Brands are cached in renderPdf only under this same flag. An empty brand name falls
            // back to the brand reference, giving a description such as Soap (BR01).
            if (showTotals) {
                Brand brand = cache.get(orderItem3.material.brandId);
                brandSuffix = String.format(" (%s)",
                    AppUtils.firstNonEmpty(brand.name, brand.reference)
                );
            }
            text = orderItem3.material.description + brandSuffix;
            // textY starts on the row baseline and only moves down.
            int textY = yPosition;
            // Lower the text start one line at a time until the description fits, then draw it there.
            for (dryRun = true; fitsInPage(createParagraph(text, 0, 8, fontRegular), pdfContent, 152, textY, 425, (yPosition + lineHeight) - 2, dryRun); textY -= lineHeight) { }
            // The real draw rebuilds the paragraph and writes it once, with the same bounds as the
            // dry runs (x 152 to 425), at the textY the loop settled on.
            dryRun = false;
            fitsInPage(createParagraph(text, 0, 8, fontRegular), pdfContent, 152, textY, 425, (yPosition + lineHeight) - 2, dryRun);
            // Prices stay on the row's first line even when the description wraps. The unit price
            // uses the price decimals held in spacing, and the total is anchored at 568 inside the
            // last column.
            drawAlignedText(pdfContent, 498f, yPosition, AppUtils.formatNumber(orderItem3.unitPrice, spacing), 2);
            drawAlignedText(pdfContent, 568f, yPosition, AppUtils.formatDecimal(orderItem3.totalValue), 2);
            // Advances by how far textY dropped; if the loop stepped down twice, that is 2 *
            // lineHeight, so the next row starts below the wrapped text.
            advanceYByInt(yPosition - textY);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the page header: the configuration record's name and address at x 300 near the top;
     * the company, notes, charge method and payment terms beside the labels at x 20 and 360; and
     * the order number and date inside the box drawn by drawTableHeader.
     */
    public final void drawCustomerInfo(PdfContentByte pdfContent) {
        try {
            drawTextDefault(pdfContent, 300f, 770f, customer.name, 1, 10);
            drawTextDefault(pdfContent, 300f, 755f, customer.address + context.getString(R.string.nro) + customer.addressNumber, 1, 8);
            drawTextDefault(pdfContent, 300f, 740f, String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s),
                customer.district, customer.city, customer.stateCode
            ), 1, 8);
            drawTextLine(pdfContent, 20f, 690f, context.getString(R.string.Cliente_dois_pontos), 8, fontRegular);
            drawTextLine(pdfContent, 20f, 680f, context.getString(R.string.endereco1), 8, fontRegular);
            drawTextLine(pdfContent, 20f, 670f, context.getString(R.string.cidade1), 8, fontRegular);
            drawTextLine(pdfContent, 20f, 660f, context.getString(R.string.Observacoes_dois_pontos), 8, fontRegular);
            // Fetches any related record not yet attached to the order, so getCompany() and the
            // charge and payment-terms descriptions below read loaded objects.
            if (pedido.company == null)
                pedido.company = database.getEmpresa(pedido.companyId);
            if (pedido.charge == null)
                pedido.charge = database.loadCharge(pedido.chargeId);
            if (pedido.paymentTerms == null)
                pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
            drawTextLine(pdfContent, 80f, 690f, pedido.getCompany().name, 10, fontBold);
            drawTextLine(pdfContent, 80f, 680f, pedido.getCompany().address + context.getString(R.string.n1) + pedido.getCompany().addressNumber + context.getString(R.string.rel_bairro_head) + pedido.getCompany().district, 8, fontRegular);
            drawTextLine(pdfContent, 80f, 670f, pedido.getCompany().cityName + " - " + pedido.getCompany().stateCode, 8, fontRegular);
            drawTextLine(pdfContent, 80f, 660f, pedido.notes, 8, fontRegular);
            drawTextLine(pdfContent, 360f, 690f, context.getString(R.string.rel_forma_cob), 8, fontRegular);
            drawTextLine(pdfContent, 360f, 680f, context.getString(R.string.rel_cond_pagto), 8, fontRegular);
            if (pedido.company == null)
                pedido.company = database.getEmpresa(pedido.companyId);
            if (pedido.charge == null)
                pedido.charge = database.loadCharge(pedido.chargeId);
            if (pedido.paymentTerms == null)
                pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
            drawTextLine(pdfContent, 420f, 690f, pedido.charge.description, 8, fontRegular);
            drawTextLine(pdfContent, 420f, 680f, pedido.paymentTerms.description, 8, fontRegular);
            // x 482 places these values right of the divider at 480, in the two rows split at y
            // 740.
            drawLabel(pdfContent, 482f, 743f, pedido.orderNumber);
            drawLabel(pdfContent, 482f, 723f, pedido.orderDate.format());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the fixed frame and the footer totals; it does not use yPosition, so it can run before
     * any row.
     */
    public final void drawTableHeader(PdfContentByte pdfContent) {
        try {
            pdfContent.setLineWidth(1.0F);
            // Order box from (420,720), 130 wide and 40 tall, split by the line at 740 into number
            // and date rows and by the line at 480 into label and value columns.
            pdfContent.rectangle(420f, 720f, 130f, 40f);
            pdfContent.moveTo(420f, 740f);
            pdfContent.lineTo(550f, 740f);
            pdfContent.moveTo(480f, 720f);
            pdfContent.lineTo(480f, 760f);
            pdfContent.stroke();
            drawLabel(pdfContent, 422f, 743f, context.getString(R.string.pedido_n_3));
            drawLabel(pdfContent, 422f, 723f, context.getString(R.string.data2));
            // Item table spans y 130 to 650 and x 20 to 570; the line at 630 closes the title row,
            // and the verticals at 50, 150, 430 and 500 bound the quantity, code, product,
            // unit-price and total columns.
            pdfContent.rectangle(20f, 130f, 550f, 520f);
            pdfContent.moveTo(20f, 630f);
            pdfContent.lineTo(570f, 630f);
            pdfContent.moveTo(50f, 130f);
            pdfContent.lineTo(50f, 650f);
            pdfContent.moveTo(150f, 130f);
            pdfContent.lineTo(150f, 650f);
            pdfContent.moveTo(430f, 130f);
            pdfContent.lineTo(430f, 650f);
            pdfContent.moveTo(500f, 130f);
            pdfContent.lineTo(500f, 650f);
            pdfContent.stroke();
            drawLabel(pdfContent, 22f, 633f, context.getString(R.string.qtde));
            drawLabel(pdfContent, 52f, 633f, context.getString(R.string.rel_codigo));
            drawLabel(pdfContent, 152f, 633f, context.getString(R.string.produto));
            drawLabel(pdfContent, 442f, 633f, context.getString(R.string.vlr_unit));
            drawLabel(pdfContent, 512f, 633f, context.getString(R.string.vlr_total));
            // Footer totals are anchored at 570, the table's right edge; the 0.## pattern prints a
            // discount of 12.5 as 12.5 and 10.0 as 10.
            drawTextDefault(pdfContent, 570f, 113f, String.format(context.getString(R.string.rel_desconto),
                AppUtils.formatWithPattern(pedido.discountPercent, "0.##"), AppUtils.formatDecimal(pedido.discountValue)
            ), 2, 11);
            drawTextDefault(pdfContent, 570f, 97f, context.getString(R.string.rel_vlr_frete) + AppUtils.formatDecimal(pedido.freightValue), 2, 11);
            drawText(pdfContent, 570f, 80f, context.getString(R.string.total1) + AppUtils.formatCurrency(pedido.totalValue), 2, 13, fontBold);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared fields, opens the document on an in-memory writer, prepares the items, then
     * draws frame, header and rows in that order.
     */
    @Override
    public ByteArrayOutputStream renderPdf(Context context, Order2 order2, DatabaseHelper databaseHelper, VMApp vmApp) {
        ByteArrayOutputStream baseOutputStream = new ByteArrayOutputStream();
        this.context = context;
        pedido = order2;
        database = databaseHelper;
        document = new Document();
        loadFonts();
        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(document, baseOutputStream);
            document.addAuthor(context.getString(R.string.cliente));
            document.addCreationDate();
            document.addProducer();
            document.addTitle(context.getString(R.string.pedido_n_1) + order2.orderNumber);
            setPageSize("");
            document.open();
            PdfContentByte pdfContent = writer.getDirectContent();
            // customer holds the app configuration record, whose name and address head the page.
            customer = AppUtils.getConfig(this.context);
            // This preference decides both whether brands are cached below and whether
            // drawOrderItem appends them to descriptions.
            showTotals = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);
            drawImage();
            List<OrderItem3> list = databaseHelper.loadOrderItems(order2.orderId);
            // Load missing products and cache the brand of each one.
            for (OrderItem3 item : list) {
                // Items may arrive without their product, so it is fetched by materialId. A brand
                // that cannot be loaded becomes a placeholder named with the no-brand string, so
                // each cached brandId maps to a non-null entry.
                if (item.material == null)
                    item.material = databaseHelper.getProduct(item.materialId);
                Product product = item.material;
                if (product != null && showTotals && !cache.containsKey(product.brandId)) {
                    Brand brand = databaseHelper.getMarca(item.material.brandId);
                    if (brand == null) {
                        brand = new Brand();
                        brand.name = VMApp.getResourceString(R.string.sem_marca);
                    }
                    cache.put(item.material.brandId, brand);
                }
            }
            // With forceRender, totals are recomputed on the object returned by order2.copy(), and
            // pedido is set to it, so the footer reads those totals.
            if(forceRender) {
                Order2.OrderUtil.resetTotals(pedido = order2.copy(), list);
            }
            // fontSize2 receives a quantity decimal count computed from the items and the
            // configured quantity decimals; spacing receives the configured price decimals.
            fontSize2 = order2.maxDecimalPlaces(list, AppUtils.getQuantityDecimals());
            spacing = AppUtils.getPriceDecimals();
            final int sortMode = AppUtils.getReportItemOrder();
            // Mode 2 sorts by reference and mode 3 by description, both ignoring case. Any other
            // mode above 1 compares every pair as equal, and because Collections.sort is stable,
            // that keeps the loaded order.
            if(sortMode > 1)
                Collections.sort(list, new Comparator<OrderItem3>(){

                    public int compare(OrderItem3 o1, OrderItem3 o2) {
                        if(sortMode == 2)
                            return o1.material.reference.compareToIgnoreCase(o2.material.reference);
                        return sortMode != 3 ? 0 : o1.material.description.compareToIgnoreCase(o2.material.description);
                    }

                });
            drawTableHeader(pdfContent);
            drawCustomerInfo(pdfContent);
            // Rows start at 615, just under the title-row line at 630.
            yPosition = 615;
            for (OrderItem3 item : list) {
                drawOrderItem(pdfContent, item);
                // nextLine adds the base step after each row, on top of any wrap height
                // drawOrderItem already advanced.
                nextLine();
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Closing runs even after an error, so whatever was drawn is finished into the stream;
            // writer stays null if getInstance threw.
            if(document != null) {
                document.close();
            }
            if(writer != null) {
                writer.close();
            }
        }
        return baseOutputStream;
    }
}

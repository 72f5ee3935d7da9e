/*
 * Builds an order's PDF into an in-memory stream, laid out top to bottom as header, client and
 * order data, optional installments, the item table and totals. renderPdf stores the order,
 * database and context in inherited fields, reads the print preferences, loads and sorts the items
 * and fills the brand cache, then calls the print methods in page order. Each print method draws
 * at the running y position kept by the base class and moves it down with nextLine or
 * advanceYByInt, so they only lay out correctly in that order. totalAmount is summed by printItem
 * and printed by printTotals, which also needs Order2.OrderUtil.collect to have run.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PriceTable;
import app.sales.db.Prefs;
import app.sales.db.Product;
import app.sales.db.Seller;
import app.util.AppUtils;
import app.util.DecimalMath;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OrderPdfReport extends BaseReportPrinter {

    /**
     * Running sum of grossValue over the printed items; printTotals shows it in the 470 column.
     */
    public double totalAmount = 0;

    /**
     * Prints a single order item line in the PDF.
     */
    public final void printItem(PdfContentByte content, OrderItem3 item) {
        // Columns match the headers printed by printItemHeaders: reference at 10, quantity at 110,
        // description at 125 up to 390, unit at 400, unit price at 470, discount at 520 and total
        // at 580.
        try {
            // Added first, so an item whose later drawing throws is still counted in the totals.
            totalAmount += item.grossValue;

            drawText(content, 10, yPosition, item.material.reference, 0, fontSize, fontRegular);
            
            // fontSize2 holds the quantity decimals worked out in renderPdf from all items, so
            // every quantity prints with the same number of places.
            drawText(content, 110, yPosition, AppUtils.formatNumber(item.quantity, fontSize2), 2, fontSize, fontRegular);
            
            String detail = "";
            
            String brandText;
            // The brand cache is filled in renderPdf only when showTotals is set, so lookups here
            // only happen when the cache was built.
            if (showTotals) {
                Brand brand = cache.get(item.material.brandId);
                // A brand with an empty name and reference "ACME" gives " (ACME)"; otherwise its
                // name is used.
                brandText = String.format(" (%s)", AppUtils.firstNonEmpty(brand.name, brand.reference));
            } else {
                brandText = "";
            }
            
            // The unit price note is skipped when forceRender is set or when the item has no
            // product.
            if (showLogo && !forceRender && item.material != null) {
                
                StringBuilder sb = new StringBuilder();
                
                double piece = 0;
                // height is the starting price of one piece and applies only when positive.
                if (item.material.height > 0) {
                    piece = item.material.height;
                }
                
                // a positive volume replaces the price with the sale price divided by it
                if (item.material.volume > 0) {
                    // With salePrice 12.00 and volume 6 the piece price is 2.00, rounded to two
                    // places, whatever the height was.
                    piece = DecimalMath.divide(item.salePrice, item.material.volume, 2);
                }
                
                // A piece price of zero leaves detail empty, so only the description and brand are
                // printed.
                if (piece > 0) {
                    sb.append("(");
                    sb.append(VMApp.getResString(R.string.preco_unid));
                    sb.append(" ");
                    sb.append(AppUtils.formatCurrency(piece));
                    sb.append(")");
                }
                
                detail = sb.toString();
                
            }
            
            String wholeText = item.material.description + brandText + detail;
            
            // move the bottom down one line for every extra line the description needs
            int yEnd = yPosition;
            boolean result;
            // yEnd only moves down while fitsInPage returns true for the call with the last
            // argument true; the first false ends the loop.
            while (true) {
                
                // The top edge stays one line plus one point above yPosition, while the bottom
                // edge yEnd is the one being tested.
                result = fitsInPage(createParagraph(wholeText, 0, fontSize, fontRegular), content, 125, yEnd, 390, yPosition + lineHeight + 1, true);
                
                if (result) {
                    yEnd -= lineHeight;
                } else {
                    break;
                }
                
            }
            
            // Once the loop has settled yEnd, the paragraph is placed once more with the last
            // argument false, using the same box.
            fitsInPage(createParagraph(wholeText, 0, fontSize, fontRegular), content, 125, yEnd, 390, yPosition + lineHeight + 1, false);
            
            // the description took more than one line
            boolean wrapped = (yPosition > yEnd);
            
            // unit
            drawText(content, 400, yPosition, AppUtils.padAndTrim(item.material.unitId, 10), 1, fontSize, fontRegular);
            
            // unit price
            drawText(content, 470, yPosition, AppUtils.formatNumber(item.unitPrice, spacing), 2, fontSize, fontRegular);
            
            // % discount
            if (item.discountValue > 0) {
                // The discount column is filled only when the item carries a discount value, shown
                // as a percent such as "7.5%".
                drawText(content, 520, yPosition, String.format("%s%%", AppUtils.formatWithPattern(item.discountPercent, "0.##")), 2, fontSize, fontRegular);
            }
            
            // total
            drawText(content, 580, yPosition, AppUtils.formatDecimal(item.totalValue), 2, fontSize, fontRegular);
            
            // extra gap after a wrapped description
            if (wrapped) {
                // With lineHeight 12 and yEnd lowered twice, the gap is 24, this makes it 30, and
                // the advance below moves y by 30; a one-line description moves by lineHeight.
                yEnd -= 6;
            }
            
            // advance at least one line
            advanceYByInt(Math.max(yPosition - yEnd, lineHeight));
            
            
        } catch (Exception ex) {
            // A failure is only printed; the rest of the row is not drawn and y is not advanced
            // for this item.
            ex.printStackTrace();
        }
    }

    /**
     * Prints totals.
     */
    public void printTotals(PdfContentByte content) {
        // Opens the totals on a new line; the item count and its plural form both come from
        // OrderUtil.
        drawText(content, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(), Order2.OrderUtil.getItemCount()), 0, fontSize, fontRegular);
        
        drawText(content, 90, yPosition, String.format(VMApp.getResString(R.string.peso_liq_s), AppUtils.formatWithPattern(pedido.netWeight, "#.###")), 0, fontSize, fontRegular);
        
        // OrderUtil must have been filled by collect, which renderPdf calls after loading the
        // items.
        if(!Order2.OrderUtil.collected) {
            throw new AssertionError("Pedido.Util not collected.");
        }
        
        // The volumes label is filled from OrderUtil.totalValue.
        drawText(content, 250, yPosition, String.format(VMApp.getResString(R.string.volumes_s), AppUtils.formatWithPattern(Order2.OrderUtil.totalValue, "#.##")), 0, fontSize, fontRegular);

        // total amount
        drawText(content, 470, yPosition, AppUtils.formatDecimal(totalAmount), 2, fontSize, fontRegular);
        
        // Discount at 520 and gross value at 580 line up under the item table's discount and total
        // columns.
        drawText(content, 520, yPosition, AppUtils.formatDecimal(pedido.unitDiscountValue), 2, fontSize, fontRegular);
        
        drawText(content, 580, yPosition, AppUtils.formatDecimal(pedido.grossValue), 2, fontSize, fontRegular);
        
        // next
        drawText(content, 90, advanceYByInt(15), String.format(VMApp.getResString(R.string.peso_bruto_s), AppUtils.formatWithPattern(pedido.grossWeight, "#.###")), 0, fontSize, fontRegular);
        // Drawn on the row that advanceYByInt(15) returned for the gross weight, so both share a
        // line.
        drawText(content, 250, yPosition, String.format(VMApp.getResString(R.string.total_unid_s), AppUtils.formatWithPattern(pedido.unitQuantity, "#.##")), 0, fontSize, fontRegular);
         
        // discount
        drawTextDefault(content, 580, yPosition, String.format(context.getString(R.string.rel_desconto), AppUtils.formatWithPattern(pedido.discountPercent, "0.##"), AppUtils.formatDecimal(pedido.discountValue)), 2, fontSize);
        
        // The surcharge line is added only when there is a surcharge, so the rows below move up
        // when there is none.
        if (pedido.surchargeValue > 0) {
            drawTextDefault(content, 580, advanceYByInt(15), String.format(context.getString(R.string.rel_acrescimo), AppUtils.formatWithPattern(pedido.surchargePercent, "0.##"), AppUtils.formatDecimal(pedido.surchargeValue)), 2, fontSize);
        }
        
        drawTextDefault(content, 580, advanceYByInt(15), context.getString(R.string.rel_vlr_frete) + AppUtils.formatDecimal(pedido.freightValue), 2, fontSize);
        // The total box spans x 460 to 580 and reaches 20 points below its top row.
        drawBoxedCell(content, 460, advanceYByInt(10), 580, yPosition - 20, context.getString(R.string.total1) + AppUtils.formatCurrency(pedido.totalValue), fontRegular, fontSize);
        
        drawSignatures(content);
        // The app name is drawn at whatever y drawSignatures leaves.
        drawTextDefault(content, 10, yPosition, VMApp.getAppName(), 0, 8);

    }

    /**
     * Prints client data.
     */
    public final void printClientData(PdfContentByte content) {
        // Ten row positions are reserved first, so the labels and values in both columns share the
        // same y values.
        try {
            // Each nextLine call gives the y of one row in order, racao social at the top and
            // notes last.
            int row_racao_social = nextLine();
            int row_nome_fantasia = nextLine();
            int row_fone_email = nextLine();
            int row_logradouro = nextLine();
            int row_complemento = nextLine();
            int row_bairro = nextLine();
            int row_localidade = nextLine();
            int row_vendedor = nextLine();
            int row_transportadora = nextLine();
            int row_Observacoes = nextLine();

            // Labels sit at x 10 and their values at x 105.
            drawTextLine(content, 10, row_racao_social, context.getString(R.string.rel_racao_social_2), fontSize, fontBold);
            drawTextLine(content, 10, row_nome_fantasia, context.getString(R.string.rel_nome_fantasia_2), fontSize, fontBold);
            drawTextLine(content, 10, row_fone_email, context.getString(R.string.rel_fone_email_2), fontSize, fontBold);
            drawTextLine(content, 10, row_logradouro, context.getString(R.string.rel_logradouro_2), fontSize, fontBold);
            drawTextLine(content, 10, row_complemento, context.getString(R.string.rel_complemento_2), fontSize, fontBold);
            drawTextLine(content, 10, row_bairro, context.getString(R.string.rel_bairro_2), fontSize, fontBold);
            drawTextLine(content, 10, row_localidade, context.getString(R.string.rel_localidade_2), fontSize, fontBold);
            drawTextLine(content, 10, row_vendedor, context.getString(R.string.rel_vendedor_2), fontSize, fontBold);
            drawTextLine(content, 10, row_transportadora, context.getString(R.string.rel_transportadora), fontSize, fontBold);
            drawTextLine(content, 10, row_Observacoes, context.getString(R.string.Observacoes_dois_pontos), fontSize, fontBold);
            
            // The company, transport company, charge and payment terms are loaded only when the
            // order does not already hold them.
            if(pedido.company == null) {
                pedido.company = database.getEmpresa(pedido.companyId);
            }
            
            if(pedido.spareCompany == null) {
                pedido.spareCompany = database.getEmpresa2(pedido.companyTransportId);
            }
            
            if(pedido.charge == null) {
                pedido.charge = database.loadCharge(pedido.chargeId);
            }
            
            if(pedido.paymentTerms == null) {
                pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
            }
            
            // Without a company the left column values stay blank and only the labels show.
            if (pedido.company != null) {
                drawTextLine(content, 105, row_racao_social, AppUtils.padAndTrim(String.format(Locale.US, VMApp.getResString(R.string.s_s6), pedido.getCompany().shortReference(), pedido.getCompany().displayNameSimple()), 42), fontSize, fontRegular);
                drawTextLine(content, 105, row_nome_fantasia, pedido.getCompany().tradeName, fontSize, fontBold);
                drawTextLine(content, 105, row_fone_email, AppUtils.padAndTrim(String.format(VMApp.getResString(R.string.s_s_s), pedido.getCompany().phone, pedido.getCompany().phone2, pedido.getCompany().email), 42), fontSize, fontBold);
                drawTextLine(content, 105, row_logradouro, pedido.getCompany().address + VMApp.getResString(R.string.n1) + pedido.getCompany().addressNumber, fontSize, fontBold);
                drawTextLine(content, 105, row_complemento, pedido.getCompany().complement, fontSize, fontBold);
                drawTextLine(content, 105, row_bairro, pedido.getCompany().district, fontSize, fontBold);
                drawTextLine(content, 105, row_localidade, pedido.getCompany().cityName + " - " + pedido.getCompany().stateCode, fontSize, fontBold);
            }
            
            // A sellerId of 0 means there is no seller row, so a Seller built from
            // logoSource.userName is shown instead. Unlike the lookups above, the seller is
            // reassigned on every call.
            if (pedido.sellerId == 0) {
                pedido.seller = new Seller(logoSource.userName);
            } else {
                pedido.seller = database.loadSellerById(pedido.sellerId);
            }
            
            drawTextLine(content, 105, row_vendedor, pedido.getSeller().fullName(), fontSize, fontBold);
            // A missing transport company prints an empty value.
            drawTextLine(content, 105, row_transportadora, pedido.spareCompany == null ? "" : pedido.spareCompany.name, fontSize, fontBold);
            
            // notes
            advanceYByFloat(measureTextOffset(content, 105, row_Observacoes + lineHeight + 5, 390, pedido.notes));
                        
            // new column
            
            drawTextLine(content, 390, row_racao_social, context.getString(R.string.rel_cep_2), fontSize, fontBold);
            // The second column uses labels at x 390 and values at x 470, on the same rows as the
            // first.
            drawTextLine(content, 390, row_nome_fantasia, context.getString(R.string.rel_cnpj_cfp_2), fontSize, fontBold);
            drawTextLine(content, 390, row_fone_email, context.getString(R.string.rel_rg_ie_2), fontSize, fontBold);
            drawTextLine(content, 390, row_logradouro, context.getString(R.string.rel_emissao_2), fontSize, fontBold);
            drawTextLine(content, 390, row_complemento, context.getString(R.string.rel_forma_cob_2), fontSize, fontBold);
            drawTextLine(content, 390, row_bairro, context.getString(R.string.rel_cond_pagto), fontSize, fontBold);
            drawTextLine(content, 390, row_localidade, context.getString(R.string.rel_tipo_frete), fontSize, fontBold);
            drawTextLine(content, 390, row_vendedor, context.getString(R.string.rel_ordem_compra), fontSize, fontBold);
            drawTextLine(content, 390, row_transportadora, context.getString(R.string.rel_dt_entrega), fontSize, fontBold);
            drawTextLine(content, 390, row_Observacoes, context.getString(R.string.rel_tab_preco), fontSize, fontBold);

            // These checks load only what is still null, so nothing is queried twice when the
            // first lookups succeeded.
            if(pedido.company == null) {
                pedido.company = database.getEmpresa(pedido.companyId);
            }
            
            if(pedido.charge == null) {
                pedido.charge = database.loadCharge(pedido.chargeId);
            }
            
            if(pedido.paymentTerms == null) {
                pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
            }
            
            // CEP, tax id and state registration need the company and are left blank without it.
            if (pedido.company != null) {
                drawTextLine(content, 470, row_racao_social, pedido.getCompany().zipCode, fontSize, fontBold);
                drawTextLine(content, 470, row_nome_fantasia, pedido.getCompany().taxId, fontSize, fontBold);
                drawTextLine(content, 470, row_fone_email, pedido.getCompany().stateRegistration, fontSize, fontBold);
            }
            
            drawTextLine(content, 470, row_logradouro, pedido.orderDate.toDateString(), fontSize, fontBold);
            drawTextLine(content, 470, row_complemento, pedido.charge.description, fontSize, fontBold);
            drawTextLine(content, 470, row_bairro, pedido.paymentTerms.description, fontSize, fontBold);
            // Freight type "C" prints as CIF and any other value as FOB.
            drawTextLine(content, 470, row_localidade, pedido.freightType.equals("C")? VMApp.getResString(R.string.cif) : VMApp.getResString(R.string.fob), fontSize, fontBold);
            drawTextLine(content, 470, row_vendedor, pedido.purchaseOrderNumber, fontSize, fontBold);
            drawTextLine(content, 470, row_transportadora, pedido.deliveryDate.toDateString(), fontSize, fontBold);
            // A price table id of zero or less leaves the row blank; an id with no matching row
            // prints an empty description.
            if (pedido.priceTableId > 0) {
                PriceTable priceTable = database.getTabPreco(pedido.priceTableId);
                drawTextLine(content, 470, row_Observacoes, priceTable == null ? "" : priceTable.description, fontSize, fontBold);
            }
            
        } catch (Exception ex) {
            // Any failure is only printed, and the fields after the failing line are not drawn.
            ex.printStackTrace();
        }
        
    }

    /**
     * Prints installments.
     */
    public final void printInstallments(PdfContentByte content) {
        // When forceRender is set no installments are printed.
        if (forceRender) {
            return;
        }

        try {
            // The preference defaults to true, so installments print unless turned off.
            if(!Prefs.getBoolean("imprimir_parcelas_venda", true)) {
                return;
            }
            
            ArrayList<BillTitle> installments = database.listTitulosByPedido(pedido.orderId);
            // An order with no titles prints no separator and no header.
            if (installments.size() == 0) {
                return;
            }
            
            drawText(content, 10, nextLine(), AppUtils.repeat("-",87), 0, fontSize, fontBold);

            // The three headers start at x 10, 200 and 390, the same columns the loop below
            // computes.
            int startY = nextLine();
            printInstallmentHeader(content, 10, startY);
            printInstallmentHeader(content, 200, startY);
            printInstallmentHeader(content, 390, startY);
            
            int currentColumn = 0;

            // three installments per row
            for (int i = 0; i < installments.size(); i++) {

                // Every third installment starts a new row at column 0.
                if (i % 3 == 0) {
                    startY = nextLine();
                    currentColumn = 0;
                }

                BillTitle installment = installments.get(i);
                // Columns 0, 1 and 2 give x 10, 200 and 390; with seven installments rows start at
                // i 0, 3 and 6, and the last row holds one.
                int xPosition = 10 + (currentColumn * 190);
                
                drawText(content, xPosition, startY, installment.number, 0, fontSize - 1, fontRegular);
                drawText(content, xPosition + 90, startY, installment.dueDate.toDateString(), 1, fontSize - 1, fontRegular);
                drawText(content, xPosition + 180, startY, AppUtils.formatDecimal(installment.totalValue), 2, fontSize - 1, fontRegular);

                currentColumn++;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Prints item headers.
     */
    public final void printItemHeaders(PdfContentByte content) {
        try {
            // Two lines of space separate the item headers from the section above.
            nextLine();
            nextLine();
            // advanceYByInt(0) returns the current y without moving, so every header lands on one
            // row.
            drawText(content, 10, advanceYByInt(0), context.getString(R.string.rel_codigo), 0, fontSize, fontBold);
            drawText(content, 110, advanceYByInt(0), context.getString(R.string.qtde), 2, fontSize, fontBold);
            drawText(content, 125, advanceYByInt(0), context.getString(R.string.descricao), 0, fontSize, fontBold);
            drawText(content, 400, advanceYByInt(0), context.getString(R.string.res_unid), 1, fontSize, fontBold);
            drawText(content, 470, advanceYByInt(0), context.getString(R.string.vl_un), 2, fontSize, fontBold);
            drawText(content, 520, advanceYByInt(0), context.getString(R.string.Desc), 2, fontSize, fontBold);
            drawText(content, 580, advanceYByInt(0), context.getString(R.string.Total), 2, fontSize, fontBold);
            // The separator goes on the following line, under the headers.
            drawText(content, 10, nextLine(), AppUtils.repeat("-",87), 0, fontSize, fontBold);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints installment header.
     */
    public final void printInstallmentHeader(PdfContentByte content, int xStart, int startY) {
        // Offsets 0, 90 and 180 from xStart match those printInstallments uses for number, due
        // date and value.
        drawText(content, xStart, startY, VMApp.getResString(R.string.numero), 0, fontSize - 1, fontBold);
        drawText(content, xStart + 90, startY, VMApp.getResString(R.string.vencimento), 1, fontSize - 1, fontBold);
        drawText(content, xStart + 180, startY, VMApp.getResString(R.string.valor1), 2, fontSize - 1, fontBold);
    }

    @Override
    public ByteArrayOutputStream renderPdf(Context context, Order2 order, DatabaseHelper database, VMApp parent) {
        
        // Every print method reads fontSize, so it is set before any drawing.
        fontSize = 11;
        
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        // These inherited fields are read by every print method this one calls.
        this.pedido = order;
        this.database = database;
        this.context = context;
        
        PdfWriter writer = null;
        document = new Document();

        // Fonts are loaded before any text is drawn.
        loadFonts();

        // read application properties
        
        showTotals = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);
        // showTotals comes from the product-brand preference and showLogo from the unit-price
        // preference, matching how printItem uses each one.
        showLogo = Prefs.getBoolean("imprimir_preco_unid", true);
        
        // logoSource also supplies the user name printClientData shows when the order has no
        // seller.
        this.logoSource = AppUtils.getConfig(this.context);

        try {
            
            try {
                
                // The writer is attached to the document and stream before open, and open must
                // come before getDirectContent.
                writer = PdfWriter.getInstance(document, outputStream);
                
                document.addAuthor(context.getString(R.string.cliente));
                document.addCreationDate();
                document.addProducer();
                
                document.addTitle(context.getString(R.string.pedido_n_1) + order.orderNumber);
                
                document.open();
                
                PdfContentByte content = writer.getDirectContent();
                
                // draw logo image
                drawImage();
                
                List<OrderItem3> items = database.loadOrderItems(pedido.orderId);
                // collect fills the OrderUtil values that printTotals reads and asserts.
                Order2.OrderUtil.collect(items);
                
                for (OrderItem3 item: items) {
                    // A missing product is loaded here once, so later steps see it on the item.
                    if (item.material == null) {
                        item.material = database.getProduct(item.materialId);
                    }
                    
                    Product product = item.material;
                    if( product == null ) {
                        continue;
                    }
                    
                    // The brand cache is filled only when brands will be printed.
                    if (!showTotals) {
                        continue;
                    }
                    
                    // Each brand id is looked up once, however many items share it.
                    if(cache.containsKey(product.brandId)) {
                        continue; // already in cache
                    }
                    
                    Brand brand = database.getMarca(item.material.brandId);
                    // A brand missing from the database is cached as a placeholder, so printItem
                    // always finds an entry.
                    if (brand == null) {
                        // brand not found
                        brand = new Brand();
                        brand.name = VMApp.getResString(R.string.sem_marca);
                    }
                    
                    cache.put(item.material.brandId, brand);
                }
                
                // recompute the totals on a copy of the order
                if(forceRender) {
                    // pedido is replaced by order.copy(), and the totals are reset from the items
                    // on that copy.
                    Order2.OrderUtil.resetTotals(pedido = order.copy(), items);
                }
                
                // fontSize2 is the quantity decimals and spacing the price decimals used when
                // printItem formats numbers.
                fontSize2 = order.maxDecimalPlaces(items, AppUtils.getQuantityDecimals());
                spacing = AppUtils.getPriceDecimals();
                
                int itemOrder = AppUtils.getReportItemOrder();
                
                final int sortMode = itemOrder;
                
                // sort items by the configured order
                Collections.sort(items, new Comparator<OrderItem3>() {
                    @Override
                    public int compare(OrderItem3 item1, OrderItem3 item2) {
                        
                        int result = 0;
                        // Mode 1 orders by sequence, 2 by reference text, 3 by description and 4
                        // by reference as a number; any other mode compares equal, and since
                        // Collections.sort is stable the load order stays.
                        if( sortMode == 1 ) {
                            result = item1.sequence - item2.sequence;
                        } else if( sortMode >= 2 && sortMode <= 4 && (item1.material == null || item2.material == null) ) {
                            // items without a product go last
                            result = OrderItem3.compareMissingProductLast(item1, item2);
                        } else if( sortMode == 2 ) {
                            // Text order puts reference "12" before "9".
                            result = item1.material.reference.compareToIgnoreCase(item2.material.reference);
                        } else if( sortMode == 3 ) {
                            result = item1.material.description.compareToIgnoreCase(item2.material.description);
                        } else if( sortMode == 4 ) {
                            // numeric compare of the references
                            long ref1 = AppUtils.parseLongOrNull(item1.material.reference);
                            // Numeric order puts "9" before "12": 12 minus 9 is 3, so the result
                            // is 1.
                            long ref2 = AppUtils.parseLongOrNull(item2.material.reference);
                            long value = ref1 - ref2;
                            result = value < 0 ? -1 : (value > 0 ? 1 : 0);
                        }
                        
                        return result;
                    }
                });
                
                // This order places each section below the one before it on the shared y position.
                drawHeader(content);
                printClientData(content);
                printInstallments(content);
                printItemHeaders(content);
                
                // print each article
                for (OrderItem3 item: items) {
                    // Each item starts on a new line and gets a separator on the y where printItem
                    // leaves off.
                    nextLine();
                    printItem(content, item);
                    drawText(content, 10, yPosition, AppUtils.repeat("-",87), 0, fontSize, fontBold);
                }
                
                // print totals
                printTotals(content);
                
            } catch( Exception ex ) {
                // Failures are only printed, so the caller still gets the stream with whatever was
                // written.
                ex.printStackTrace();
            }
        } finally {
            // The document is closed before the writer so the PDF is finished in the stream.
            if (document != null) {
                // close pdf document
                document.close();
            }
            
            if(writer != null) {
                writer.close();
            }
            
        }
        
        // The stream is returned whether or not rendering succeeded.
        return outputStream;
    }
    
}

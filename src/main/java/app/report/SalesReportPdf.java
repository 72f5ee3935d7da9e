/*
 * Builds a sales summary PDF in memory with the com.lowagie PDF library. generatePdf opens a
 * document over a byte stream and draws the issuing business header and one customer block. For
 * each order it runs prepareSale and then the order, item, footer, payment and per-order totals
 * sections, and it ends with a summary across all orders. Every draw method writes through the
 * yPosition cursor inherited from BaseReport, which falls as content is added, so sections must
 * run in this order. prepareSale mutates each order and sets the decimal fields that the item rows
 * read.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import app.sales.db.BillTitle;
import app.sales.db.Brand;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentSettlement;
import app.sales.db.Prefs;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SalesReportPdf extends BaseReport {

    public List<Order2> sales;
    public DatabaseHelper repository;
    public VMApp app;
    /**
     * Recomputed by prepareSale for each order from that order's items, so drawSaleItems formats
     * quantities for the order being drawn.
     */
    public int quantityDecimals = 2;
    public int priceDecimals = 2;
    /**
     * Read from the imprimir_marca_produto_na_venda preference at the start of each generatePdf.
     * When true, prepareSale caches brands and drawSaleItems appends the brand in parentheses to
     * each description.
     */
    public boolean printBrand = false;
    /**
     * Cache keyed by brandId and filled by prepareSale. A brand the repository lacks is stored as
     * a placeholder named with the sem_marca string, so lookups for loaded products find an entry.
     */
    public Map<Long, Brand> brands = new HashMap<>();
    /**
     * Lower bound for an item row's height in drawSaleItems. It starts equal to lineHeight, so it
     * only matters if set higher.
     */
    public int minRowHeight = lineHeight;
    /**
     * Running sum of material.volume times quantity over every drawn item of every order.
     * generatePdf does not reset it.
     */
    public double totalCost = 0;

    /**
     * Same report, keeping app on the instance. showProfit is accepted for the callers; this
     * summary has no profit column.
     */
    public ByteArrayOutputStream generatePdf(Context context, List<Order2> sales, DatabaseHelper repository, VMApp app, boolean showProfit) {
        this.app = app;
        return generatePdf(context, sales, repository);
    }

    /**
     * Exceptions from any step are printed and not rethrown. The finally block closes the document
     * before the writer, and the stream is returned either way, so callers get whatever bytes were
     * written.
     */
    public ByteArrayOutputStream generatePdf(Context context, List<Order2> sales, DatabaseHelper repository) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.sales = sales;
        this.repository = repository;
        this.app = app;
        this.context = context;

        this.document = new Document();

        loadFonts();
        logoSource = AppUtils.getConfig(this.context);

        printBrand = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);

        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(document, baos);
            this.document.addAuthor(context.getString(R.string.cliente));
            this.document.addCreationDate();
            this.document.addProducer();
            this.document.addTitle(VMApp.getStringRes(R.string.relatorio_resumo_vendas));
            this.document.open();

            PdfContentByte cb = writer.getDirectContent();

            drawImage();

            drawCompanyHeader(cb);
            // With an empty list, only the business header and a zero summary are drawn. Otherwise
            // the customer block shows the first order's company once, for the whole report.
            if (sales.size() > 0) {
                drawCustomerHeader(cb, sales.get(0).company);

                for (Order2 s : sales) {
                    // prepareSale must come first, because it loads products, brands and charges,
                    // sorts the items and sets the decimals that the later steps for this order
                    // read.
                    prepareSale(s);
                    drawOrderHeader(cb, s);
                    drawItemHeader(cb);
                    drawSaleItems(cb, s);
                    drawSaleFooter(cb, s);
                    drawPaymentHeader(cb);
                    drawPayments(cb, s);
                    drawSaleTotals(cb, s);
                    nextLine();
                }
            }
            drawGeneralSummary(cb);

            nextLine();

            nextLine();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.document != null) {
                this.document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        return baos;
    }

    /**
     * Changes the order in place: fills missing products and payment charges from the repository,
     * caches brands, picks decimals and reorders sale.items, which every later draw step for this
     * order iterates.
     */
    public void prepareSale(Order2 sale) {
        List<OrderItem3> items = sale.items;

        // drawSaleFooter later reads the item count from this same static helper without passing
        // an order, so this call must run for an order before that order's footer.
        Order2.OrderUtil.collect(items);

        for (OrderItem3 item : items) {
            if (item.material == null) {
                item.material = repository.getProduct(item.materialId);
            }
            // A product the repository can't find stays null. Such an item gets no brand, is
            // sorted last for orders 2 to 4, and is skipped by drawSaleItems.
            if (item.material == null) {
                continue;
            }
            if (printBrand && !brands.containsKey(item.material.brandId)) {
                Brand brand = repository.getMarca(item.material.brandId);
                if (brand == null) {
                    brand = new Brand();
                    brand.name = VMApp.getStringRes(R.string.sem_marca);
                }
                brands.put(item.material.brandId, brand);
            }
        }

        // Quantity decimals depend on this order's items, with the configured value passed as the
        // default. Price decimals come from configuration alone.
        quantityDecimals = sale.maxDecimalPlaces(items, AppUtils.getQuantityDecimals());

        priceDecimals = AppUtils.getPriceDecimals();

        // Read once so the comparator sees a fixed value. Any value outside 1 to 4 makes every
        // comparison return 0, and because Collections.sort is stable, the items keep their
        // current order.
        final int sortOrder = AppUtils.getReportItemOrder();

        // 1: sequence, 2: reference, 3: description, 4: numeric reference
        Collections.sort(items, new Comparator<OrderItem3>() {
            @Override
            public int compare(OrderItem3 oi1, OrderItem3 oi2) {
                // Items whose product could not be loaded go last.
                if (sortOrder >= 2 && sortOrder <= 4 && (oi1.material == null || oi2.material == null)) {
                    // This check runs before the switch so cases 2 to 4 never dereference a null
                    // material. Case 1 reads only sequence and needs no guard.
                    return OrderItem3.compareMissingProductLast(oi1, oi2);
                }
                switch (sortOrder) {
                    case 1:
                        // Subtracting sequence numbers puts lower sequences first: sequences 3 and
                        // 7 give -4.
                        return oi1.sequence - oi2.sequence;
                    case 2:
                        // Case-insensitive text order, so reference "10" sorts before "9". Case 4
                        // gives numeric order instead.
                        return oi1.material.reference.compareToIgnoreCase(oi2.material.reference);
                    case 3:
                        return oi1.material.description.compareToIgnoreCase(oi2.material.description);
                    case 4:
                        // References "9" and "10" parse to 9 and 10, so diff is -1 and 9 comes
                        // first, unlike case 2.
                        long l1 = AppUtils.parseLongOrNull(oi1.material.reference);
                        long l2 = AppUtils.parseLongOrNull(oi2.material.reference);
                        // The long difference is mapped to -1, 0 or 1 instead of being cast, since
                        // casting to int could drop high bits and flip the sign.
                        long diff = l1 - l2;
                        if (diff < 0) {
                            return -1;
                        } else if (diff > 0) {
                            return 1;
                        }
                        return 0;
                }
                return 0;
            }

        });

        // Each payment's charge is loaded once and kept on sourceRecord. Payments that already
        // have one are left alone.
        for (PaymentSettlement p : sale.payments) {
            if (p.sourceRecord == null) {
                p.sourceRecord = repository.loadCharge(p.chargeId);
            }
        }

    }

    /**
     * Fills a mid-grey band from yPosition down lineHeight + 5. On the next line it writes the
     * order number, date and status over the band with a light grey fill, the status near the
     * right edge.
     */
    public final void drawOrderHeader(PdfContentByte cb, Order2 sale) {
        try {
            drawRect(cb, 7, yPosition - lineHeight - 5, 583, yPosition, new Color(150, 150, 150));

            int yOffset = nextLine();

            drawTextWithFill(cb, 10, yOffset, context.getString(R.string.nro_pedido), 0, fontSize, fontBold, Color.LIGHT_GRAY);
            drawTextWithFill(cb, 70, yOffset, sale.orderNumber, 0, fontSize + 1, fontBold, Color.LIGHT_GRAY);

            drawTextWithFill(cb, 100, yOffset, context.getString(R.string.data2), 0, fontSize, fontBold, Color.LIGHT_GRAY);
            drawTextWithFill(cb, 130, yOffset, sale.orderDate.toDateString(), 0, fontSize + 1, fontBold, Color.LIGHT_GRAY);

            drawTextWithFill(cb, (600 - 65), yOffset, context.getString(R.string.Status_dois_pontos), 2, fontSize, fontBold, Color.LIGHT_GRAY);
            drawTextWithFill(cb, (600 - 20), yOffset, getStatusText(sale), 2, fontSize + 1, fontBold, Color.LIGHT_GRAY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Consumes seven lines up front, five label rows and two blank, and keeps the first five y
     * values. Labels at x 10 and 390 and values at 105 and 470 therefore share rows. With a null
     * company only the labels are drawn, but all seven lines are still used.
     */
    public final void drawCustomerHeader(PdfContentByte cb, Company2 company) {
        try {
            int yPos1 = nextLine();
            int yPos2 = nextLine();
            int yPos3 = nextLine();
            int yPos4 = nextLine();
            int yPos5 = nextLine();
            nextLine();
            nextLine();

            drawTextLine(cb, 10, yPos1, context.getString(R.string.rel_racao_social_2), fontSize, fontRegular);
            drawTextLine(cb, 10, yPos2, context.getString(R.string.rel_nome_fantasia_2), fontSize, fontRegular);

            drawTextLine(cb, 10, yPos3, context.getString(R.string.rel_fone_email_2), fontSize, fontRegular);
            drawTextLine(cb, 10, yPos4, context.getString(R.string.rel_logradouro_2), fontSize, fontRegular);
            drawTextLine(cb, 10, yPos5, context.getString(R.string.rel_complemento_2), fontSize, fontRegular);

            if (company == null) {
                return;
            }

            drawTextLine(cb, 105, yPos1, AppUtils.padAndTrim(String.format(Locale.US, VMApp.getStringRes(R.string.s_s6), company.shortReference(), company.displayNameSimple()), 42), fontSize, fontBold);
            drawTextLine(cb, 105, yPos2, company.tradeName, fontSize, fontRegular);

            drawTextLine(cb, 105, yPos3, AppUtils.padAndTrim(String.format(VMApp.getStringRes(R.string.s_s_s), company.phone, company.phone2, company.email), 42), fontSize, fontRegular);
            drawTextLine(cb, 105, yPos4, company.fullAddress(), fontSize, fontRegular);

            drawTextLine(cb, 105, yPos5, company.complement, fontSize, fontRegular);

            drawTextLine(cb, 390, yPos1, context.getString(R.string.rel_cep_2), fontSize, fontRegular);
            drawTextLine(cb, 390, yPos2, context.getString(R.string.rel_cnpj_cfp_2), fontSize, fontRegular);
            drawTextLine(cb, 390, yPos3, context.getString(R.string.rel_rg_ie_2), fontSize, fontRegular);

            drawTextLine(cb, 470, yPos1, company.zipCode, fontSize, fontRegular);
            drawTextLine(cb, 470, yPos2, company.taxId, fontSize, fontRegular);
            drawTextLine(cb, 470, yPos3, company.stateRegistration, fontSize, fontRegular);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawCompanyHeader(PdfContentByte cb) {
        try {
            // When isOutlined(), text starts right of the logo at logoHeight + 20. Otherwise it
            // starts at the left margin.
            float xPos = isOutlined() ? logoHeight + 20 : 10;

            int yOffset = nextLine();

            Customer c = logoSource;

            drawText(cb, xPos, yOffset, AppUtils.firstNonEmpty(c.name, AppUtils.firstNonEmpty(c.tradeName, VMApp.getStringRes(R.string.nome_da_empresa_nao_definido))), 0, 12, fontBold);

            String line = "";
            // yPos tracks the logo height the text has not yet covered. It starts at logoWidth
            // minus the name line and loses lineHeight for each detail line drawn. For example,
            // with logoWidth 80, lineHeight 12 and three detail lines, it ends at 32.
            int yPos = logoWidth - lineHeight;
            // Each detail line is drawn, and takes a line, only when its key field (docNumber,
            // address, city or phone) is non-empty.
            if (!c.docNumber.isEmpty()) {
                line = line.concat(BaseReportPrinter.concatLabel(c.docType + ":", c.docNumber))
                        .concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.ie), c.stateRegistration));
                drawTextDefault(cb, xPos, nextLine(), line, 0, fontSize);
                line = "";
                yPos = yPos - lineHeight;
            }

            if (!c.address.isEmpty()) {
                line = line.concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.endereco1), c.address))
                        .concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.nro2), c.addressNumber))
                        .concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.bairro5), c.district))
                        .concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.compl1), c.complement));
                drawTextDefault(cb, xPos, nextLine(), line, 0, fontSize);
                line = "";
                yPos = yPos - lineHeight;
            }
            if (!c.city.isEmpty()) {
                line = line.concat(BaseReportPrinter.concatLabel(VMApp.getStringRes(R.string.cidade1), c.city))
                        .concat(BaseReportPrinter.concatLabel("-", c.stateCode));
                drawTextDefault(cb, xPos, nextLine(), line, 0, fontSize);
                line = "";
                yPos = yPos - lineHeight;
            }
            if (!c.phone.isEmpty()) {
                line = String.format(context.getString(R.string.rel_fones_email), c.phone, c.phone2, c.email);
                drawTextDefault(cb, xPos, nextLine(), line, 0, fontSize);
                yPos = yPos - lineHeight;
            }

            // Only in outlined mode is the uncovered height skipped, so the title lands below the
            // logo rather than beside it.
            if (isOutlined()) {
                yOffset = advanceYByInt(yPos);
            }
            yOffset = advanceYByInt(5);

            drawText(cb, 306, nextLine(), VMApp.getStringRes(R.string.relatorio_resumo_vendas), 1, fontSize, fontBold);

            // advanceYByInt(0) serves to read the current y, so the timestamp shares the title's
            // line at the left margin.
            yOffset = advanceYByInt(0);

            Date now = new Date();
            String date = "";
            try {
                // If formatting throws, date stays empty and a blank line is drawn.
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
            } catch (Exception e) {
            }
            drawText(cb, 10, yOffset, date, 0, fontSize, fontRegular);

            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves down one and a half lines, then labels the item columns. Each label uses the same x
     * and alignment that drawSaleItems uses for its values, so headings sit over their columns.
     */
    public final void drawItemHeader(PdfContentByte cb) {
        try {
            int yOffset = advanceYByInt(lineHeight + lineHeight / 2);
            drawText(cb, 10, yOffset, context.getString(R.string.rel_codigo), 0, fontSize - 1, fontRegular);
            drawText(cb, 65, yOffset, context.getString(R.string.descricao), 0, fontSize - 1, fontRegular);
            drawText(cb, 340, yOffset, context.getString(R.string.res_unid), 1, fontSize - 1, fontRegular);

            drawText(cb, 410, yOffset, context.getString(R.string.qtde), 2, fontSize - 1, fontRegular);
            drawText(cb, 470, yOffset, context.getString(R.string.vlr_unit), 2, fontSize - 1, fontRegular);
            drawText(cb, 525, yOffset, context.getString(R.string.desconto), 2, fontSize - 1, fontRegular);
            drawText(cb, 580, yOffset, context.getString(R.string.vlr_total), 2, fontSize - 1, fontRegular);


            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row starts at the current yPosition. Reference, unit, quantity, price, discount and
     * total go on the row's first line, while the description may wrap inside the box from x 65 to
     * 320.
     */
    public final void drawSaleItems(PdfContentByte cb, Order2 sale) {
        try {
            nextLine();
            for (OrderItem3 item : sale.items) {
                // Items whose product could not be loaded have nothing to draw.
                if (item.material == null) {
                    continue;
                }
                totalCost += (item.material.volume * item.quantity);

                String name = "";

                // prepareSale has already stored a Brand for every item with a loaded product in
                // this order, so the lookup finds one whenever printBrand is set.
                if (printBrand) {
                    Brand brand = brands.get(item.material.brandId);
                    name = String.format(" (%s)", AppUtils.firstNonEmpty(brand.name, brand.reference));
                }

                drawTextDefault(cb, 10, yPosition, item.material.reference, 0, fontSize);

                String text = item.material.description + name;

                // move the description's start up one line at a time while the check holds
                int yOffset = yPosition;
                // The box's top stays at yPosition + lineHeight - 2. Each pass lowers its bottom
                // edge, yOffset, by one lineHeight while fitsInPage with the flag true returns
                // true, so the box grows down in whole lines.
                while (fitsInPage(createParagraph(text, 0, fontSize, fontRegular), cb, 65, yOffset, 320, yPosition + lineHeight - 2, true)) {
                    yOffset -= lineHeight;
                }

                // Called again with the flag false, on the box the loop settled, to place the
                // description.
                fitsInPage(createParagraph(text, 0, fontSize, fontRegular), cb, 65, yOffset, 320, yPosition + lineHeight - 2, false);

                // True when the loop lowered yOffset at least once, meaning the description used
                // more than the row's first line.
                boolean twoLines = yPosition > yOffset;

                drawTextDefault(cb, 340, yPosition, AppUtils.padAndTrim(item.material.unitId, 10), 1, fontSize);

                drawTextDefault(cb, 410, yPosition, AppUtils.formatNumber(item.quantity, quantityDecimals), 2, fontSize);
                drawTextDefault(cb, 470, yPosition, AppUtils.formatNumber(item.unitPrice, priceDecimals), 2, fontSize);
                // The column shows discountPercent, but only when discountValue is positive. An
                // item without a discount leaves it blank.
                if (item.discountValue > 0) {
                    drawTextDefault(cb, 525, yPosition, String.format("%s%%", AppUtils.formatWithPattern(item.discountPercent, "0.##")), 2, fontSize);
                }
                drawTextDefault(cb, 580, yPosition, AppUtils.formatDecimal(item.totalValue), 2, fontSize);

                if (twoLines) {
                    // A wrapped description gets 6 extra points below it before the next row.
                    yOffset -= 6;
                }

                // The row advances by the largest of the description's drop, lineHeight and
                // minRowHeight. For example, with lineHeight 12 and two loop passes, the drop is
                // 24 plus 6, so 30. With no pass the drop is 0 and the row takes one lineHeight.
                advanceYByInt(Math.max(Math.max(yPosition - yOffset, lineHeight), minRowHeight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves down 3, fills a light grey band from x 10 to 580 that is one line plus 5 tall, and
     * writes the payment headings on the next line inside it.
     */
    public final void drawPaymentHeader(PdfContentByte cb) {
        try {

            advanceYByInt(3);
            int yOffset = yPosition;

            drawRect(cb, 10, yOffset - lineHeight - 5, 580, yOffset, new Color(242, 242, 242));

            float lineY = nextLine();
            drawText(cb, 10, lineY, context.getString(R.string.res_dt_pagto), 0, fontSize, fontRegular);
            drawText(cb, 100, lineY, context.getString(R.string.forma_de_cobranca), 0, fontSize, fontRegular);
            drawText(cb, 500, lineY, context.getString(R.string.valor1), 2, fontSize, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawPayments(PdfContentByte cb, Order2 sale) {
        try {
            advanceYByInt(3);

            // An order without payments gets one placeholder line in the method column instead of
            // rows.
            if (sale.payments.size() == 0) {
                drawTextDefault(cb, 100, nextLine(), context.getString(R.string.sem_pagamentos), 0, fontSize);
                return;
            }

            for (PaymentSettlement p : sale.payments) {
                // Each payment takes one line, and the date, method and amount all use the
                // yPosition that nextLine just set.
                nextLine();
                drawTextDefault(cb, 10, yPosition, p.settlementDate.toDateString(), 0, fontSize);
                drawTextDefault(cb, 100, yPosition, p.paymentMethod, 0, fontSize);

                drawTextDefault(cb, 500, yPosition, AppUtils.formatDecimal(p.settledAmount), 2, fontSize);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a rule at the current y. On the next line it writes the item count at the left and the
     * order total right-aligned at x 580.
     */
    public void drawSaleFooter(PdfContentByte cb, Order2 sale) {
        drawText(cb, 10, yPosition, AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
        drawText(cb, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(), Order2.OrderUtil.getItemCount()), 0, fontSize - 1, fontRegular);

        drawText(cb, 580, yPosition, context.getString(R.string.total1) + AppUtils.formatCurrency(sale.totalValue), 2, fontSize, fontBold);
    }

    /**
     * Draws the per-order summary block: a title, a label row and a value row with number, total,
     * paid, open and status. It then frames the block with a dark grey rectangle.
     */
    public void drawSaleTotals(PdfContentByte cb, Order2 sale) {

        advanceYByInt(3);

        // Ensures at least three line heights remain below yPosition before the block starts. The
        // loop ends only when nextLine has brought yPosition back to that height or above.
        while (yPosition < 3 * lineHeight) {
            nextLine();
        }

        int startPage = yPosition;

        drawText(cb, 300, nextLine(), VMApp.getStringRes(R.string.resumo_venda), 1, fontSize, fontBold);

        int yPos1 = nextLine();
        int yPos2 = nextLine();

        drawText(cb, 100, yPos1, VMApp.getStringRes(R.string.n_venda), 1, fontSize, fontRegular);
        drawText(cb, 100, yPos2, sale.orderNumber, 1, fontSize, fontBold);

        drawText(cb, 200, yPos1, VMApp.getStringRes(R.string.total_vendas), 1, fontSize, fontRegular);
        drawText(cb, 200, yPos2, AppUtils.formatCurrency(sale.totalValue), 1, fontSize, fontBold);

        drawText(cb, 300, yPos1, VMApp.getStringRes(R.string.pago), 1, fontSize, fontRegular);
        drawText(cb, 300, yPos2, AppUtils.formatCurrency(getPaidAmount(sale)), 1, fontSize, fontBold);

        drawText(cb, 400, yPos1, VMApp.getStringRes(R.string.em_aberto), 1, fontSize, fontRegular);
        drawText(cb, 400, yPos2, AppUtils.formatCurrency(getOpenAmount(sale)), 1, fontSize, fontBold);

        drawText(cb, 500, yPos1, VMApp.getStringRes(R.string.status), 1, fontSize, fontRegular);
        drawText(cb, 500, yPos2, getStatusText(sale), 1, fontSize, fontBold);

        advanceYByInt(3);

        int endPage = yPosition;

        cb.setLineWidth(1f);
        cb.setColorStroke(Color.DARK_GRAY);
        // The rectangle's bottom edge is endPage and its height is startPage - endPage. That
        // height is positive because y falls as lines are added.
        cb.rectangle(10, endPage, 570, startPage - endPage);
        cb.stroke();
    }

    /**
     * Sums balance over the order's titles, giving 0 when there are none. The same value feeds the
     * per-order box, the status and the general summary.
     */
    public double getOpenAmount(Order2 sale) {
        double a = 0;
        for (BillTitle b : sale.titles) {
            a += b.balance;
        }
        return a;
    }

    /**
     * Sums settledAmount over the order's payments, giving 0 for none. Nothing ties it to the
     * title balances, so paid plus open need not equal the order total.
     */
    public double getPaidAmount(Order2 sale) {
        double a = 0;
        for (PaymentSettlement p : sale.payments) {
            a += p.settledAmount;
        }
        return a;
    }

    /**
     * Shows the order count, the sum of totalValue, the open balance and the paid amount, each
     * from its own pass over sales. A box at x 20 and 550 wide frames these rows, and the app name
     * follows below it in 8-point type.
     */
    public void drawGeneralSummary(PdfContentByte cb) {

        nextLine();

        // Needs six line heights of room (title, four rows and a closing line) before the box
        // starts, with the same reliance on nextLine as the per-order block.
        while (yPosition < 6 * lineHeight) {
            nextLine();
        }

        int startPage = yPosition;

        drawText(cb, 250, nextLine(), VMApp.getStringRes(R.string.resumo_geral), 0, fontSize, fontBold);

        drawText(cb, 30, nextLine(), VMApp.getStringRes(R.string.vendas), 0, fontSize, fontRegular);
        drawText(cb, 150, yPosition, String.valueOf(sales.size()), 2, fontSize, fontBold);

        double totalSales = 0;
        for (Order2 s : sales) {
            totalSales += s.totalValue;
        }

        drawText(cb, 30, nextLine(), VMApp.getStringRes(R.string.total_vendas), 0, fontSize, fontRegular);
        drawText(cb, 150, yPosition, AppUtils.formatCurrency(totalSales), 2, fontSize, fontBold);

        double openSales = 0;
        for (Order2 s : sales) {
            openSales += getOpenAmount(s);
        }

        drawText(cb, 30, nextLine(), VMApp.getStringRes(R.string.em_aberto), 0, fontSize, fontRegular);
        drawText(cb, 150, yPosition, AppUtils.formatCurrency(openSales), 2, fontSize, fontBold);

        double paidSales = 0;
        for (Order2 s : sales) {
            paidSales += getPaidAmount(s);
        }

        drawText(cb, 30, nextLine(), VMApp.getStringRes(R.string.pago), 0, fontSize, fontRegular);
        drawText(cb, 150, yPosition, AppUtils.formatCurrency(paidSales), 2, fontSize, fontBold);


        nextLine();

        int endPage = yPosition;

        cb.setLineWidth(1f);
        cb.setColorStroke(Color.DARK_GRAY);
        cb.rectangle(20, endPage, 550, startPage - endPage);
        cb.stroke();

        drawTextDefault(cb, 30, nextLine(), VMApp.getAppName(), 0, 8);
    }


    /**
     * Any positive open total gives the pendente string. A zero or negative total, including an
     * order with no titles, gives pago2.
     */
    public String getStatusText(Order2 sale) {
        return VMApp.getStringRes(getOpenAmount(sale) > 0 ? R.string.pendente : R.string.pago2);
    }

}

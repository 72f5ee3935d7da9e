/*
 * Builds the printed content of an order or quote receipt for a 30- or 40-column printer, filling
 * the inherited `lines` container item by item. addContent drives everything: it loads and
 * optionally sorts the order items, then calls addHeader, one of the two table-header methods, one
 * row method per item (compact for 30 columns, full for 40), and finally addFooter. The sale, its
 * company, payment method and terms are loaded lazily and stored back on the shared `sale` object.
 * Multi-column rows share one pattern: each item's `receipt` is set to its ReceiptLine's receipt
 * before it is added to that line's items.
 */
package app.report;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.QuantityItem;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.Order2;
import app.sales.db.OrderGrade;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Prefs;
import app.sales.db.Product;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.BluetoothFields;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receipt builder whose layout depends only on the column count given to the constructor; the
 * inherited flags printInstallments, showOpenTotal and printStub decide which optional footer
 * blocks appear.
 */
public class OrderReceiptPrinter extends ReceiptBuilder4 {
    /**
     * Column positions keyed by line width: the 30-column array has four entries for the
     * four-column narrow table, the 40-column array six for the wide table, and each array's last
     * entry equals its line width so the total lands at the right edge.
     */
    public final Map<Integer, int[]> columnWidths = new Hashtable<>();

    /**
     * The `app` argument is not stored; only widths 30 and 40 are accepted, because columnWidths
     * has entries for no other width and every row method indexes into it.
     */
    public OrderReceiptPrinter(Activity activity, Order2 sale, DatabaseHelper database, VMApp app, int i) {
        columnWidths.put(30, new int[]{0, 7, 20, 30});
        columnWidths.put(40, new int[]{0, 6, 17, 23, 30, 40});
        // Rejecting any other width here keeps later `columnWidths.get(lines.width)` lookups from
        // returning null; for example, a width of 32 fails before any field is set.
        if (i != 30 && i != 40) {
            throw new java.lang.AssertionError("Numero de colunas nao tratado.");
        }
        // The width must be set before any content is added, since every layout choice below reads
        // `lines.width`.
        lines.width = i;
        this.sale = sale;
        this.database = database;
        this.activity = activity;
    }

    /**
     * Runs the whole render; any exception stops the remaining steps and is only printed, so a
     * failure part way leaves whatever lines were already added.
     */
    @Override
    public void addContent() {
        try {
            int sortMode;
            // Items come fresh from the database for this order; addFooter reads its item count
            // from Order2.OrderUtil, not from this list, so the collect call below must stay
            // before addFooter.
            List<OrderItem3> loadOrderItems = database.loadOrderItems(sale.orderId);
            Order2.OrderUtil.collect(loadOrderItems);
            // Products are fetched only when not already attached, so repeated renders of the same
            // items reuse the loaded product.
            for (OrderItem3 orderItem3 : loadOrderItems) {
                if (orderItem3.material == null) {
                    orderItem3.material = database.getProduct(orderItem3.materialId);
                }
                Product product = orderItem3.material;
                // Grades are loaded only for items whose product exists and reports active status;
                // others keep whatever `grades` they had, which may be null and is checked before
                // printing.
                if (product != null && product.isActiveStatus()) {
                    orderItem3.grades = database.getPedidoGrades(orderItem3.itemId);
                }
            }
            // Modes 0 and 1 keep the database order; only values above 1 trigger a sort.
            sortMode = AppUtils.getReportItemOrder();
            if (sortMode > 1) {
                Collections.sort(loadOrderItems, new Comparator<OrderItem3>() {
                    @Override
                    public int compare(OrderItem3 item, OrderItem3 item2) {
                        int mode = sortMode;
                        // Items missing a product are ordered by
                        // OrderItem3.compareMissingProductLast before any field is read, which
                        // prevents dereferencing a null material in modes 2 and 3.
                        if ((mode == 2 || mode == 3) && (item.material == null || item2.material == null)) {
                            return OrderItem3.compareMissingProductLast(item, item2);
                        }
                        if (mode == 2) {
                            return item.material.reference.compareToIgnoreCase(item2.material.reference);
                        }
                        if (mode == 3) {
                            return item.material.description.compareToIgnoreCase(item2.material.description);
                        }
                        // Any mode above 3 makes every pair compare equal; Collections.sort is
                        // stable, so the loaded order is kept.
                        return 0;
                    }
                });
            }
            // Header, table header, rows and footer are appended in print order, so changing this
            // sequence changes the printed layout.
            addHeader();
            if (lines.width == 30) {
                addTableHeaderNarrow();
            } else {
                addTableHeaderWide();
            }
            // Each item prints its rows and, when it has grades, one extra left-aligned line
            // joining them via Grade.joinItems.
            for (OrderItem3 item : loadOrderItems) {
                if (lines.width == 30) {
                    addItemCompact(item);
                } else {
                    addItemFull(item);
                }
                List<OrderGrade> list = item.grades;
                if (list != null && list.size() > 0) {
                    try {
                        lines.addItem(new TextItem(0, Grade.joinItems(item.grades), Alignment.LEFT, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            addFooter();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Narrow (30-column) row: line one holds the optional reference plus the upper-cased
     * description, line two holds quantity, unit, unit price and line total at columnWidths
     * positions 0 to 3. A null product makes the first dereference throw; the exception is printed
     * and the item's remaining rows are skipped.
     */
    public final void addItemCompact(OrderItem3 orderItem3) {
        try {
            double itemDiscount = orderItem3.discountValue;
            double generalDiscount = orderItem3.generalDiscountValue;
            // The compact layout has no discount column, so item and general discounts are summed
            // into one figure; for example, 1.50 + 0.50 gives 2.00 on its own line.
            double totalDiscount = itemDiscount + generalDiscount;
            // A ReceiptLine is built from `lines`; items are then attached by setting `receipt`
            // and adding to `items`, the pattern used for every multi-item row here.
            ReceiptLine receiptLine = new ReceiptLine(lines);
            // When BluetoothFields reports field "1" as selected, the product reference and a
            // single space are placed ahead of the description.
            if (BluetoothFields.isFieldSelected("1")) {
                ReceiptItem codeItem = new TextItem(-1, orderItem3.material.reference, Alignment.LEFT, 0);
                codeItem.receipt = receiptLine.receipt;
                receiptLine.items.add(codeItem);
                ReceiptItem spaceItem = new TextItem(-1, " ", Alignment.LEFT, 0);
                spaceItem.receipt = receiptLine.receipt;
                receiptLine.items.add(spaceItem);
            }
            ReceiptItem descriptionItem = new TextItem(-1, orderItem3.material.description.toUpperCase(), Alignment.LEFT, 0, "2");
            descriptionItem.receipt = receiptLine.receipt;
            receiptLine.items.add(descriptionItem);
            ReceiptLine receiptLine2 = new ReceiptLine(lines);
            // Quantity is passed -1 where prices pass `spacing` or 2, so quantity uses different
            // numeric formatting from the money columns.
            ReceiptItem quantityItem = new NumberItem(columnWidths.get(lines.width)[0], orderItem3.quantity, Alignment.LEFT, 0, -1, "4");
            quantityItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(quantityItem);
            ReceiptItem unitItem = new TextItem(columnWidths.get(lines.width)[1], orderItem3.material.unitId, Alignment.LEFT, 0, "9");
            unitItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(unitItem);
            ReceiptItem priceItem = new NumberItem(columnWidths.get(lines.width)[2], orderItem3.unitPrice, Alignment.RIGHT, 0, spacing, "3");
            priceItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(priceItem);
            ReceiptItem totalItem = new NumberItem(columnWidths.get(lines.width)[3], orderItem3.totalValue, Alignment.RIGHT, 0, 2, "8");
            totalItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(totalItem);
            // The discount line appears only for a strictly positive combined discount; zero or
            // negative totals print nothing.
            if (totalDiscount > 0.0d) {
                ReceiptLine receiptLine3 = new ReceiptLine(lines);
                ReceiptItem discountLabelItem = new TextItem(-1, VMApp.getResourceString(R.string.desc1), Alignment.LEFT, 0);
                discountLabelItem.receipt = receiptLine3.receipt;
                receiptLine3.items.add(discountLabelItem);
                ReceiptItem discountItem = new NumberItem(-1, totalDiscount, Alignment.LEFT, 0, 2);
                discountItem.receipt = receiptLine3.receipt;
                receiptLine3.items.add(discountItem);
            }
            // Called after every item row.
            addFreeVersionBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wide (40-column) row: same first line as the compact row, but line two uses six column
     * positions so the item discount percent, a "%" sign and the discount value fit between unit
     * price and total.
     */
    public final void addItemFull(OrderItem3 orderItem3) {
        try {
            // Only the item's own discount is shown here; the general discount that the compact
            // row adds in is not printed.
            double discount = orderItem3.discountValue;
            ReceiptLine receiptLine = new ReceiptLine(lines);
            if (BluetoothFields.isFieldSelected("1")) {
                ReceiptItem codeItem = new TextItem(-1, orderItem3.material.reference, Alignment.LEFT, 0);
                codeItem.receipt = receiptLine.receipt;
                receiptLine.items.add(codeItem);
                ReceiptItem spaceItem = new TextItem(-1, " ", Alignment.LEFT, 0);
                spaceItem.receipt = receiptLine.receipt;
                receiptLine.items.add(spaceItem);
            }
            ReceiptItem descriptionItem = new TextItem(-1, orderItem3.material.description.toUpperCase(), Alignment.LEFT, 0, "2");
            descriptionItem.receipt = receiptLine.receipt;
            receiptLine.items.add(descriptionItem);
            ReceiptLine receiptLine2 = new ReceiptLine(lines);
            ReceiptItem quantityItem = new NumberItem(columnWidths.get(lines.width)[0], orderItem3.quantity, Alignment.LEFT, 0, -1, "4");
            quantityItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(quantityItem);
            ReceiptItem unitItem = new TextItem(columnWidths.get(lines.width)[1], orderItem3.material.unitId, Alignment.LEFT, 0, "9");
            unitItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(unitItem);
            ReceiptItem priceItem = new NumberItem(columnWidths.get(lines.width)[2], orderItem3.unitPrice, Alignment.RIGHT, 0, spacing, "3");
            priceItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(priceItem);
            // When the discount is zero, positions 3 and 4 stay blank and the total still lands at
            // position 5, keeping it aligned with the header.
            if (discount > 0.0d) {
                ReceiptItem percentItem = new NumberItem(columnWidths.get(lines.width)[3], orderItem3.discountPercent, Alignment.RIGHT, 0, 2, "7");
                percentItem.receipt = receiptLine2.receipt;
                receiptLine2.items.add(percentItem);
                ReceiptItem percentSignItem = new TextItem(-1, "%", Alignment.LEFT, 0);
                percentSignItem.receipt = receiptLine2.receipt;
                receiptLine2.items.add(percentSignItem);
                ReceiptItem discountItem = new NumberItem(columnWidths.get(lines.width)[4], discount, Alignment.RIGHT, 0, 2, "6");
                discountItem.receipt = receiptLine2.receipt;
                receiptLine2.items.add(discountItem);
            }
            // The total is always last, at the right edge (position 5 equals 40).
            ReceiptItem totalItem = new NumberItem(columnWidths.get(lines.width)[5], orderItem3.totalValue, Alignment.RIGHT, 0, 2, "8");
            totalItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(totalItem);
            addFreeVersionBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer, in order: totals block, notes, optional installments, optional open balance, closing
     * text, app name, then an optional detachable stub.
     */
    public void addFooter() {
        lines.addItem(new SeparatorItem());
        ReceiptLine receiptLine = new ReceiptLine(lines);
        // The plural resource receives the item count twice: once to pick the plural form and once
        // as the format argument.
        ReceiptItem countItem = new TextItem(0, VMApp.getQuantityString2(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(), Order2.OrderUtil.getItemCount()), Alignment.LEFT, 0);
        countItem.receipt = receiptLine.receipt;
        receiptLine.items.add(countItem);
        // Item count on the left and subtotal right-aligned at the full width share one line.
        ReceiptItem subtotalItem = new TextItem(lines.width, VMApp.getResourceString(R.string.subtotal) + AppUtils.formatCurrency(sale.grossValue), Alignment.RIGHT, 10);
        subtotalItem.receipt = receiptLine.receipt;
        receiptLine.items.add(subtotalItem);
        ReceiptLine receiptLine2 = new ReceiptLine(lines);
        // Volumes use a pattern with up to five decimals and no trailing zeros, so 3.0 prints as 3
        // and 2.5 as 2.5.
        ReceiptItem volumesItem = new TextItem(0, AppUtils.formatWithPattern(sale.volumes, "0.#####") + " " + VMApp.getResourceString(R.string.vols), Alignment.LEFT, 0);
        volumesItem.receipt = receiptLine2.receipt;
        receiptLine2.items.add(volumesItem);
        // Discount percent and discount value share one right-aligned text; the percent pattern
        // drops trailing zeros, so 10.0 prints as 10.
        ReceiptItem discountItem = new TextItem(lines.width, String.format(VMApp.getResourceString(R.string.desc_s_s_s), AppUtils.formatWithPattern(sale.discountPercent, "#0.##"), AppUtils.formatCurrency(sale.discountValue)), Alignment.RIGHT, 0);
        discountItem.receipt = receiptLine2.receipt;
        receiptLine2.items.add(discountItem);
        // Freight and total are separate lines, each right-aligned at the full width.
        lines.addItem(new TextItem(lines.width, String.format(VMApp.getResourceString(R.string.frete_s), AppUtils.formatCurrency(sale.freightValue)), Alignment.RIGHT, 0));
        lines.addItem(new TextItem(lines.width, String.format(VMApp.getResourceString(R.string.total_s), AppUtils.formatCurrency(sale.totalValue)), Alignment.RIGHT, 0));
        AppHelpers.addEmptyItem(lines);
        // Notes print only when non-empty; null and empty are treated alike.
        if (!TextUtils.isEmpty(sale.notes)) {
            lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.obs_s1), sale.notes), Alignment.LEFT, 0));
        }
        // Installments are listed only for orders of pending type when printInstallments is on;
        // quotes never show them.
        if (printInstallments && sale.isOrderTypePending()) {
            // The old list is cleared before `titles` is replaced by a fresh database load, so
            // addInstallments works on current data and cannot see stale entries.
            if (sale.titles != null) {
                sale.titles.clear();
            }
            sale.titles = database.listTitulosByPedido(sale.orderId);
            addInstallments(sale, false);
        }
        // The open balance comes from CreditRepository for the sale's company, not from this
        // order's titles.
        if (showOpenTotal && sale.isOrderTypePending()) {
            double openBalance = new CreditRepository(activity).getOpenBalance(sale.companyId);
            // An exact zero prints the no-open-values message; any other amount, including a
            // negative one, prints as a formatted total.
            if (openBalance == 0.0d) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.sem_valores_em_aberto1), Alignment.CENTER, 0));
            } else {
                lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.total_em_aberto_s1), AppUtils.formatCurrency(openBalance)), Alignment.CENTER, 0));
            }
        }
        AppHelpers.addEmptyItem(lines);
        // The closing text comes from preferences, with a built-in thank-you string as fallback
        // when the key is not set.
        lines.addItem(new TextItem(0, Prefs.getString("texto_rodape_impressao_bluetooth", VMApp.getResourceString(R.string.obg_pela_preferencia)), Alignment.CENTER, 0));
        lines.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(lines);
        // The stub starts after a separator: label and number with the total right-aligned,
        // installments in stub mode for pending orders, customer, delivery date and a signature
        // line.
        if (printStub) {
            lines.addItem(new SeparatorItem());
            ReceiptLine receiptLine3 = new ReceiptLine(lines);
            // The label depends on order type, using the pending-order string or the quote string,
            // followed by ":" and the order number.
            ReceiptItem orderItem = new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResourceString(R.string.pedido1) : VMApp.getResourceString(R.string.orcamento1)) + ":" + sale.orderNumber, Alignment.LEFT, 0);
            orderItem.receipt = receiptLine3.receipt;
            receiptLine3.items.add(orderItem);
            ReceiptItem totalItem = new QuantityItem(lines.width, sale.totalValue, Alignment.RIGHT, 0, 2);
            totalItem.receipt = receiptLine3.receipt;
            receiptLine3.items.add(totalItem);
            // Stub installments are printed even when printInstallments is off; this relies on
            // `sale.titles` being non-null, which holds only if it was loaded earlier or set
            // elsewhere.
            if (sale.isOrderTypePending()) {
                addInstallments(sale, true);
            }
            lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.cliente_s_s1), sale.getCompany().shortReference(), sale.getCompany().name), Alignment.LEFT, 0));
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.entrega1) + sale.deliveryDate.format(), Alignment.LEFT, 0));
            // Signature line: a resource prefix followed by 25 underscores, centered.
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.x) + AppUtils.repeat("_", 25), Alignment.CENTER, 0));
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.assinatura_do_cliente2), Alignment.CENTER, 0));
        }
    }

    /**
     * Prints seller details, print time, order identity, customer data and payment terms. Missing
     * company, payment method or terms are loaded from the database and replaced with empty
     * objects if still absent, so later lines read blank fields instead of failing on null.
     */
    public final void addHeader() {
        try {
            // Seller name, user, phone and e-mail come from the app config; only the name line is
            // unconditional.
            Customer config = AppUtils.getConfig(activity);
            // Fills happen once and are stored on `sale`, so later footer calls reuse the same
            // objects.
            if (sale.company == null) {
                sale.company = database.getEmpresa(sale.companyId);
                if (sale.company == null) {
                    sale.company = new Company2();
                }
            }
            if (sale.charge == null) {
                sale.charge = database.loadCharge(sale.chargeId);
                if (sale.charge == null) {
                    sale.charge = new PaymentMethod();
                }
            }
            if (sale.paymentTerms == null) {
                sale.paymentTerms = database.loadCondPagto(sale.paymentTermsId);
                if (sale.paymentTerms == null) {
                    sale.paymentTerms = new PaymentTerm();
                }
            }
            lines.addItem(new TextItem(0, config.name, Alignment.CENTER, 0));
            if (!TextUtils.isEmpty(config.userName)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.vend) + config.userName, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(config.phone)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + config.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(config.email)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.email) + config.email, Alignment.LEFT, 0));
            }
            // The print time is "now", not the order date; if formatting throws, the line still
            // prints with an empty date.
            String date = "";
            try {
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
                // the date is left blank if it cannot be formatted
            }
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.data2) + date, Alignment.LEFT, 0));
            lines.addItem(new SeparatorItem());
            // The title prefix depends on order type, pending order or quote, followed by the
            // order number with no separator.
            lines.addItem(new TextItem(0, (sale.isOrderTypePending() ? VMApp.getResourceString(R.string.pedido2) : VMApp.getResourceString(R.string.orcamento4)) + sale.orderNumber, Alignment.LEFT, 0));
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.emissao1) + sale.orderDate.format(), Alignment.LEFT, 0));
            // Delivery is printed only when the date is not empty; the issue date line is always
            // printed.
            if (!sale.deliveryDate.isEmpty()) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.entrega1) + sale.deliveryDate.format(), Alignment.LEFT, 0));
            }
            // The customer line combines the company's short reference and name through a format
            // resource; tax id, phone, address and contact each print only when non-empty.
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.razao) + String.format(VMApp.getResourceString(R.string.s_s3), sale.getCompany().shortReference(), sale.getCompany().name), Alignment.LEFT, 0));
            if (!TextUtils.isEmpty(sale.getCompany().taxId)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.cnpj_cpf) + sale.getCompany().taxId, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(sale.getCompany().phone)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + sale.getCompany().phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(sale.getCompany().address)) {
                // Presence is tested on `address`, but the printed text comes from fullAddress().
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.endereco1) + sale.getCompany().fullAddress(), Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(sale.getCompany().buyerName)) {
                lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.contato) + sale.getCompany().buyerName, Alignment.LEFT, 0));
            }
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.cond_pagto) + sale.paymentTerms.description, Alignment.LEFT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column headings for the 30-column table, using the same first-line layout and column
     * positions 0 to 3 as addItemCompact so headings align with row values.
     */
    public final void addTableHeaderNarrow() {
        lines.addItem(new SeparatorItem());
        ReceiptLine receiptLine = new ReceiptLine(lines);
        if (BluetoothFields.isFieldSelected("1")) {
            ReceiptItem codeHeader = new TextItem(0, VMApp.getResourceString(R.string.codigo1), Alignment.LEFT, 0);
            codeHeader.receipt = receiptLine.receipt;
            receiptLine.items.add(codeHeader);
            ReceiptItem spaceItem = new TextItem(0, " ", Alignment.LEFT, 0);
            spaceItem.receipt = receiptLine.receipt;
            receiptLine.items.add(spaceItem);
        }
        ReceiptItem descriptionHeader = new TextItem(0, VMApp.getResourceString(R.string.descricao2), Alignment.LEFT, 0, "2");
        descriptionHeader.receipt = receiptLine.receipt;
        receiptLine.items.add(descriptionHeader);
        ReceiptLine receiptLine2 = new ReceiptLine(lines);
        // Each heading passes the same trailing code as its matching row item, for example "4" for
        // quantity and "8" for total.
        ReceiptItem quantityHeader = new TextItem(columnWidths.get(lines.width)[0], VMApp.getResourceString(R.string.qtd), Alignment.LEFT, 0, "4");
        quantityHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(quantityHeader);
        ReceiptItem unitHeader = new TextItem(columnWidths.get(lines.width)[1], VMApp.getResourceString(R.string.un1), Alignment.LEFT, 0, "9");
        unitHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(unitHeader);
        ReceiptItem priceHeader = new TextItem(columnWidths.get(lines.width)[2], VMApp.getResourceString(R.string.vl_unit), Alignment.RIGHT, 0, "3");
        priceHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(priceHeader);
        ReceiptItem totalHeader = new TextItem(columnWidths.get(lines.width)[3], VMApp.getResourceString(R.string.total3), Alignment.RIGHT, 0, "8");
        totalHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(totalHeader);
        // Closing separator between headings and the first item row.
        lines.addItem(new SeparatorItem());
    }

    /**
     * Column headings for the 40-column table, matching addItemFull's six positions; percent and
     * discount headings are always printed even when a row leaves those columns blank.
     */
    public final void addTableHeaderWide() {
        lines.addItem(new SeparatorItem());
        ReceiptLine receiptLine = new ReceiptLine(lines);
        if (BluetoothFields.isFieldSelected("1")) {
            ReceiptItem codeHeader = new TextItem(0, VMApp.getResourceString(R.string.codigo1), Alignment.LEFT, 0);
            codeHeader.receipt = receiptLine.receipt;
            receiptLine.items.add(codeHeader);
            ReceiptItem spaceItem = new TextItem(0, " ", Alignment.LEFT, 0);
            spaceItem.receipt = receiptLine.receipt;
            receiptLine.items.add(spaceItem);
        }
        ReceiptItem descriptionHeader = new TextItem(0, VMApp.getResourceString(R.string.descricao2), Alignment.LEFT, 0, "2");
        descriptionHeader.receipt = receiptLine.receipt;
        receiptLine.items.add(descriptionHeader);
        ReceiptLine receiptLine2 = new ReceiptLine(lines);
        ReceiptItem quantityHeader = new TextItem(columnWidths.get(lines.width)[0], VMApp.getResourceString(R.string.qtd), Alignment.LEFT, 0, "4");
        quantityHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(quantityHeader);
        ReceiptItem unitHeader = new TextItem(columnWidths.get(lines.width)[1], VMApp.getResourceString(R.string.un1), Alignment.LEFT, 0, "9");
        unitHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(unitHeader);
        ReceiptItem priceHeader = new TextItem(columnWidths.get(lines.width)[2], VMApp.getResourceString(R.string.vl_unit), Alignment.RIGHT, 0, "3");
        priceHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(priceHeader);
        ReceiptItem percentHeader = new TextItem(columnWidths.get(lines.width)[3], VMApp.getResourceString(R.string.desc3), Alignment.RIGHT, 0, "7");
        percentHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(percentHeader);
        ReceiptItem discountHeader = new TextItem(columnWidths.get(lines.width)[4], VMApp.getResourceString(R.string.desc2), Alignment.RIGHT, 0, "6");
        discountHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(discountHeader);
        ReceiptItem totalHeader = new TextItem(columnWidths.get(lines.width)[5], VMApp.getResourceString(R.string.total3), Alignment.RIGHT, 0, "8");
        totalHeader.receipt = receiptLine2.receipt;
        receiptLine2.items.add(totalHeader);
        lines.addItem(new SeparatorItem());
    }

    /**
     * stubMode true means stub mode: the title-count line and the trailing blank line are left out.
     * order2.titles must not be null here.
     */
    public final void addInstallments(Order2 order2, boolean stubMode) {
        // Outside stub mode, the count is formatted with Locale.US so the number uses plain ASCII
        // digits whatever the device locale.
        if (!stubMode) {
            lines.addItem(new TextItem(0, String.format(Locale.US, VMApp.getResourceString(R.string.d_titulo_s), order2.titles.size()), Alignment.CENTER, 0));
        }
        // Fixed positions: number at 0, due date at 10, value right-aligned at the full width;
        // unlike the item tables, these do not come from columnWidths.
        int[] columns = {0, 10, lines.width};
        ReceiptLine receiptLine = new ReceiptLine(lines);
        ReceiptItem numberHeader = new TextItem(columns[0], VMApp.getResourceString(R.string.numero), Alignment.LEFT, 0);
        numberHeader.receipt = receiptLine.receipt;
        receiptLine.items.add(numberHeader);
        ReceiptItem dueDateHeader = new TextItem(columns[1], VMApp.getResourceString(R.string.vencimento), Alignment.LEFT, 0);
        dueDateHeader.receipt = receiptLine.receipt;
        receiptLine.items.add(dueDateHeader);
        ReceiptItem valueHeader = new TextItem(columns[2], VMApp.getResourceString(R.string.valor1), Alignment.RIGHT, 0);
        valueHeader.receipt = receiptLine.receipt;
        receiptLine.items.add(valueHeader);
        // Two running sums over the titles: face value and remaining balance.
        double totalValue = 0.0d;
        double unallocValue = 0.0d;
        for (int i = 0; i < order2.titles.size(); i++) {
            BillTitle title = order2.titles.get(i);
            ReceiptLine receiptLine2 = new ReceiptLine(lines);
            ReceiptItem numberItem = new TextItem(columns[0], title.number, Alignment.LEFT, 0);
            numberItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(numberItem);
            ReceiptItem dueDateItem = new TextItem(columns[1], title.dueDate.format(), Alignment.LEFT, 0);
            dueDateItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(dueDateItem);
            ReceiptItem valueItem = new NumberItem(columns[2], title.totalValue, Alignment.RIGHT, 0, 2);
            valueItem.receipt = receiptLine2.receipt;
            receiptLine2.items.add(valueItem);
            // Every title adds to both sums, even when its balance is zero.
            totalValue += title.totalValue;
            unallocValue += title.balance;
        }
        if (!stubMode) {
            AppHelpers.addEmptyItem(lines);
        }
        // Paid amount is face value minus outstanding balance; for example, titles of 100 and 50
        // with balances 0 and 50 give 150 − 50 = 100.
        double paidValue = totalValue - unallocValue;
        // Exactly zero means nothing paid, which prints the no-payments message; an empty title
        // list also gives zero, since both sums stay 0.
        if (paidValue != 0.0d) {
            lines.addItem(new TextItem(0, String.format(VMApp.getResourceString(R.string.valor_pago_s), AppUtils.formatCurrency(paidValue)), Alignment.CENTER, 0));
        } else {
            lines.addItem(new TextItem(0, VMApp.getResourceString(R.string.sem_pagamentos), Alignment.CENTER, 0));
        }
    }
}

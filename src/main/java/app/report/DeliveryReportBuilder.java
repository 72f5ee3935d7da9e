/*
 * Builds a printable text receipt for a delivery load: a ConfigEntry plus its list of CargaItem
 * orders. Each method appends lines to the shared Receipt in builder, so the printed order is the
 * order of the calls. Two running totals, totalVolumes from addItemLine and itemCount from
 * addItemCount, are read by addSummary, which must therefore run after all items and orders have
 * been added. Most methods catch any exception and only print its stack trace, so a failing order
 * or item leaves partial output and the build continues.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import app.print.receipt.Alignment;
import app.print.receipt.BlankItem;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.CargaItem;
import app.sales.db.Company2;
import app.sales.db.ConfigEntry;
import app.sales.db.Customer;
import app.sales.db.OrderItem3;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.ui.AppHelpers;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeliveryReportBuilder {
    public final ConfigEntry delivery;
    /**
     * Filled from a raw List in the constructor. addSummary casts each element to CargaItem, so
     * the list must hold only that type.
     */
    public final List<CargaItem> orders;
    public final boolean isFreeVersion;
    /**
     * Sum of item.quantity over every addItemLine call; printed as the volume total in addSummary.
     */
    public double totalVolumes;
    public final Receipt builder;
    /**
     * Sum of each order's item count over every addItemCount call; printed in addSummary.
     */
    public int itemCount;

    public DeliveryReportBuilder(ConfigEntry delivery, List orders, int width) {
        this.totalVolumes = 0.0d;
        this.itemCount = 0;
        this.builder = new Receipt();
        // The width is also reused as the width of the per-order count line in addItemCount.
        this.builder.width = width;
        this.delivery = delivery;
        this.orders = orders;
        // The license is checked once here. Every later addItemLine call uses this value.
        this.isFreeVersion = AppConfig.isFreeLicense();
    }

    /**
     * Builds one item row from quantity, uppercased unit, reference and description, with spacer
     * texts between them, following the caption order of addItemHeaders. Each node gets the line's
     * receipt before being added to the line.
     */
    public final void addItemLine(OrderItem3 item) {
        try {
            // The volume is added before any node is built, so an item whose row later fails is
            // still counted in the summary total.
            this.totalVolumes += item.quantity;
            ReceiptLine line = new ReceiptLine(this.builder);
            // each node takes the line's id and joins its node list
            ReceiptItem node = new NumberItem(0, item.quantity, Alignment.LEFT, 0, -1);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, "  ", Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            // A null unitId throws here. The catch below then leaves this row holding only the
            // nodes added so far.
            node = new TextItem(-1, item.material.unitId.toUpperCase(), Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, "  ", Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, item.material.reference, Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, " ", Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, item.material.description, Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);

            // For a free license, three centered notice lines are appended to the receipt after
            // every item row, not once per report.
            if (isFreeVersion) {
                for (int i = 0; i < 3; i++) {
                    builder.addItem(
                            new TextItem(0,
                                    VMApp.getResourceString(R.string.versao_free),
                                    Alignment.CENTER,
                                    0)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds this order's item count to the running itemCount. It then appends a right-aligned line
     * showing that count and the order's summed item values. Locale.US fixes the number formatting
     * inside the resource pattern regardless of the device locale.
     */
    public void addItemCount(Order2 order) {
        this.itemCount += order.items.size();
        ReceiptLine line = new ReceiptLine(this.builder);
        ReceiptItem item = new TextItem(this.builder.width,
                String.format(Locale.US,
                        VMApp.getResourceString(R.string.d_itens_s_vols1),
                        order.items.size(),
                        AppUtils.formatWithPattern(order.sumItemValues(), "0.#####")),
                Alignment.RIGHT,
                0);
        item.receipt = line.receipt;
        line.items.add(item);
    }

    /**
     * Closes the report with the number of orders, the accumulated item and volume totals, the
     * summed order value and the app name, framed by blank lines. Unlike the other builders it has
     * no catch, so a failure here propagates to the caller.
     */
    public final void addSummary() {
        Alignment left = Alignment.LEFT;
        AppHelpers.addEmptyItem(this.builder);

        this.builder.addItem(
                new TextItem(
                        0,
                        String
                                .format(
                                        Locale.US,
                                        VMApp.getResourceString(R.string.d_vendas),
                                        this.orders.size()
                                ),
                        left,
                        0
                )
        );

        this.builder.addItem(
                new TextItem(
                        0,
                        String
                                .format(Locale.US,
                                        VMApp.getResourceString(R.string.d_itens),
                                        this.itemCount),
                        left, 0));


        String volumesText = AppUtils.formatWithPattern(this.totalVolumes, "0.#####") +
                " " +
                VMApp.getResourceString(R.string.vols);

        this.builder.addItem(
                new TextItem(
                        0,
                        volumesText,
                        left,
                        0)
        );

        // Each double is converted with BigDecimal.valueOf before adding, which avoids drift from
        // summing raw doubles. For example, 0.1 and 0.2 sum to 0.3 here instead of
        // 0.30000000000000004. An empty order list gives zero.
        BigDecimal totalValue = BigDecimal.ZERO;
        Iterator i = this.orders.iterator();
        while (i.hasNext()) {
            // The raw iterator is cast element by element; a non-CargaItem element throws
            // ClassCastException, and nothing here catches it.
            totalValue = totalValue.add(BigDecimal.valueOf(((CargaItem) i.next()).order.totalValue));
        }

        this.builder.addItem(
                new TextItem(
                        0,
                        AppUtils.formatCurrency(totalValue.doubleValue()),
                        left,
                        0)
        );

        AppHelpers.addEmptyItem(builder);

        this.builder.addItem(
                new TextItem(
                        0,
                        VMApp.getAppName(),
                        Alignment.CENTER,
                        0)
        );

        AppHelpers.addEmptyItem(builder);
    }

    /**
     * Appends one order's block: a banner with the document type and number, then the issue date,
     * customer, optional contact lines, charge, payment terms and total.
     */
    public final void addOrderDetails(CargaItem item) {
        try {
            Order2 order = item.order;
            // Null company, charge or payment terms are replaced with empty objects on the order
            // itself, so the lines below can dereference them. These replacements stay on the
            // shared Order2 after this call.
            if (order.company == null) {
                order.company = new Company2();
            }
            if (order.charge == null) {
                order.charge = new PaymentMethod();
            }
            if (order.paymentTerms == null) {
                order.paymentTerms = new PaymentTerm();
            }
            this.builder.addItem(new BlankItem());
            // The label is the "pedido" text when isOrderTypePending is true, otherwise the
            // "orcamento" text. For example, order number 123 prints as "<<<<< label:123 >>>>>>".
            this.builder.addItem(
                    new TextItem(
                            0,
                            String.format(
                                    "<<<<< %s:%s >>>>>>",
                                    VMApp.getResourceString(order.isOrderTypePending() ? R.string.pedido1 : R.string.orcamento1),
                                    order.orderNumber
                            ),
                            Alignment.CENTER,
                            0
                    )
            );

            Alignment align = Alignment.LEFT;

            this.builder.addItem(
                    new TextItem(
                            0,
                            VMApp.getResourceString(R.string.emissao1) + order.orderDate.format(),
                            align,
                            0)
            );

            this.builder.addItem(
                    new TextItem(
                            0,
                            String.format("%s%s-%s",
                                    VMApp.getResourceString(R.string.razao),
                                    order.getCompany().shortReference(),
                                    order.getCompany().displayNameSimple()
                            ),
                            align,
                            0)
            );

            // Each optional line is printed only when its field is neither null nor empty, which
            // TextUtils.isEmpty checks in one call.
            if (!TextUtils.isEmpty(order.getCompany().taxId)) {
                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.cnpj_cpf) + order.getCompany().taxId,
                                align,
                                0)
                );
            }
            if (!TextUtils.isEmpty(order.getCompany().phone)) {
                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.fone) + order.getCompany().phone,
                                align,
                                0)
                );
            }
            // Only the city gates this line; the state code is printed after the slash even when
            // it is empty.
            if (!TextUtils.isEmpty(order.getCompany().cityName)) {

                this.builder.addItem(
                        new TextItem(
                                0,
                                String.format("%s%s/%s",
                                        VMApp.getResourceString(R.string.cidade1),
                                        order.getCompany().cityName,
                                        order.getCompany().stateCode
                                ),
                                align,
                                0
                        )
                );
            }
            if (!TextUtils.isEmpty(order.getCompany().buyerName)) {

                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.contato) + order.getCompany().buyerName,
                                align,
                                0
                        )
                );
            }

            this.builder.addItem(
                    new TextItem(
                            0,
                            VMApp.getResourceString(R.string.cobranca1) + order.charge.description,
                            align,
                            0
                    )
            );

            this.builder.addItem(
                    new TextItem(
                            0,
                            VMApp.getResourceString(R.string.cond_pagto) + order.paymentTerms.description,
                            align,
                            0
                    )
            );

            this.builder.addItem(
                    new TextItem(
                            0,
                            String.format(
                                    VMApp.getResourceString(R.string.total_s),
                                    AppUtils.formatCurrency(order.totalValue)
                            ),
                            align,
                            0
                    )
            );
        } catch (Exception e) {
            // An exception ends the block partway; the lines already added for this order remain
            // in the receipt.
            e.printStackTrace();
        }
    }

    /**
     * Caption row in the same column order as addItemLine, with single spaces instead of the
     * two-space gaps. It is followed by a separator.
     */
    public final void addItemHeaders() {
        ReceiptLine line = new ReceiptLine(this.builder);
        ReceiptItem node = new TextItem(0, VMApp.getResourceString(R.string.qtd), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, " ", Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, VMApp.getResourceString(R.string.un1), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, " ", Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, VMApp.getResourceString(R.string.codigo1), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, " ", Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(-1, VMApp.getResourceString(R.string.descricao2), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        this.builder.addItem(new SeparatorItem());
    }

    /**
     * Opens the report with the title, the delivery code and the configured seller name, all
     * centered. Seller name, phone and email follow only when present, then the current timestamp.
     * The config is fetched from AppUtils.getConfig using the application context.
     */
    public final void addReportHeader() {
        Customer cfg = null;
        Alignment left = Alignment.LEFT;

        try {
            cfg = AppUtils.getConfig(VMApp.instance.getApplicationContext());
            this.builder.addItem(
                    new TextItem(
                            0,
                            VMApp.getResourceString(R.string.relatorio_de_entrega1),
                            Alignment.CENTER,
                            0
                    )
            );
            this.builder.addItem(
                    new TextItem(
                            0,
                            this.delivery.code,
                            Alignment.CENTER,
                            0
                    )
            );
            this.builder.addItem(
                    new TextItem(
                            0,
                            cfg.name,
                            Alignment.CENTER,
                            0
                    )
            );

            if (!TextUtils.isEmpty(cfg.userName)) {
                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.vend) + cfg.userName,
                                left,
                                0
                        )
                );
            }
            if (!TextUtils.isEmpty(cfg.phone)) {
                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.fone) + cfg.phone,
                                left,
                                0
                        )
                );
            }
            if (!TextUtils.isEmpty(cfg.email)) {
                this.builder.addItem(
                        new TextItem(
                                0,
                                VMApp.getResourceString(R.string.email) + cfg.email,
                                left,
                                0
                        )
                );
            }

            String now = "";
            try {
                // If formatting fails, the date label is still printed, just with an empty value.
                now = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
                // the date stays blank
            }
            this.builder.addItem(
                    new TextItem(
                            0,
                            VMApp.getResourceString(R.string.data2) + now,
                            left,
                            0
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

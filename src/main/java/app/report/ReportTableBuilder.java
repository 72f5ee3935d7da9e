/*
 * Assembles a text receipt listing order lines for a paper width given in the constructor. Each
 * add method appends items to the shared Receipt in the order it is called. Callers therefore
 * build the page by calling the header, date, column header, item and totals methods in sequence.
 * The license check is read once and decides whether every item row is followed by free-version
 * notices.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import app.ui.AppHelpers;
import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.sales.db.OrderLine;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportTableBuilder {
    public final Receipt table;
    /**
     * Cached at construction, so a license change while the builder lives has no effect on it.
     */
    public final boolean freeLicense;
    public final String title;
    public List<OrderLine> items;

    public ReportTableBuilder(List items, int paperWidth, String title) {
        this.items = items;
        this.table = new Receipt();
        this.table.width = paperWidth;
        this.title = title;
        this.freeLicense = AppConfig.isFreeLicense();
    }

    /**
     * Phone and email lines are added only when non-empty; a config failure is printed and leaves
     * whatever lines were already added.
     */
    public final void addCompanyHeader() {
        try {
            Customer config = AppUtils.getConfig(VMApp.instance.getApplicationContext());
            this.table.addItem(new TextItem(0, this.title, Alignment.CENTER, 0));
            this.table.addItem(new TextItem(0, config.name, Alignment.CENTER, 0));
            if (!TextUtils.isEmpty(config.phone)) {
                this.table.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + config.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(config.email)) {
                this.table.addItem(new TextItem(0, VMApp.getResourceString(R.string.email) + config.email, Alignment.LEFT, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addDateLine() {
        try {
            String dateText = "";
            try {
                dateText = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
            }
            this.table.addItem(new TextItem(0, VMApp.getResourceString(R.string.data2)
                    + dateText, Alignment.LEFT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addColumnHeaders() {
        this.table.addItem(new SeparatorItem());
        ReceiptLine row = new ReceiptLine(this.table);
        // The first argument differs per cell: -1 for code and description, width - 10 for
        // quantity and width for value. With a width of 48, that gives 38 and 48. Each cell is
        // linked to the row's receipt before being added.
        ReceiptItem item1 = new TextItem(-1, VMApp.getResourceString(R.string.codigo_desc), Alignment.LEFT, 0);
        item1.receipt = row.receipt;
        row.items.add(item1);
        ReceiptItem item2 = new TextItem(this.table.width - 10, VMApp.getResourceString(R.string.qtde1), Alignment.RIGHT, 0);
        item2.receipt = row.receipt;
        row.items.add(item2);
        ReceiptItem item3 = new TextItem(this.table.width, VMApp.getResourceString(R.string.valor3), Alignment.RIGHT, 0);
        item3.receipt = row.receipt;
        row.items.add(item3);
        this.table.addItem(new SeparatorItem());
    }

    public final void addItemRow(OrderLine item) {
        try {
            ReceiptLine row = new ReceiptLine(this.table);
            String s = item.code + " " + item.description;
            Alignment alignment = Alignment.LEFT;

            ReceiptItem itemCode = new TextItem(-1, s, alignment, 0);
            itemCode.receipt = row.receipt;
            row.items.add(itemCode);

            // Each item takes two lines: code and description on the first, then unit price and
            // the taxRate value on the second, at the same positions as the quantity and value
            // headings.
            ReceiptLine row2 = new ReceiptLine(this.table);

            ReceiptItem price = new NumberItem(this.table.width - 10, item.unitPrice, Alignment.RIGHT, 0, 3);

            price.receipt = row2.receipt;
            row2.items.add(price);

            ReceiptItem totalValue = new NumberItem(this.table.width, item.taxRate, Alignment.RIGHT, 0, 2);

            totalValue.receipt = row2.receipt;
            row2.items.add(totalValue);
            this.table.addItem(new SeparatorItem());
            // When freeLicense is true, three centred free-version notices follow each item.
            if (this.freeLicense) {
                int i;
                for (i = 0; i < 3; ++i) {
                    this.table.addItem(new TextItem(0, VMApp.getResourceString(R.string.versao_free), Alignment.CENTER, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addTotalsRow() {
        ReceiptLine row = new ReceiptLine(this.table);
        // Locale.US keeps the digit formatting of the count fixed; an empty list prints 0.
        String totalString = String.format(Locale.US, VMApp.getResourceString(R.string.d), items.size());
        ReceiptItem totalItems = new TextItem(0, totalString, Alignment.LEFT, 0);
        totalItems.receipt = row.receipt;
        row.items.add(totalItems);
        ReceiptItem totalLabel = new TextItem(5, VMApp.getResourceString(R.string.vl_total), Alignment.LEFT, 0);
        totalLabel.receipt = row.receipt;
        row.items.add(totalLabel);

        // Summing through BigDecimal.valueOf avoids drift from adding doubles: 0.1 and 0.2 give
        // 0.3 instead of 0.30000000000000004, and the result converts back with doubleValue.
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderLine item : this.items) {
            sum = sum.add(BigDecimal.valueOf(item.taxRate));
        }
        ReceiptItem totalValue = new NumberItem(this.table.width, sum.doubleValue(), Alignment.RIGHT, 0, 2);
        totalValue.receipt = row.receipt;
        row.items.add(totalValue);
        // The app name is framed by empty items, ending the receipt.
        AppHelpers.addEmptyItem(this.table);
        this.table.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(this.table);
    }
}

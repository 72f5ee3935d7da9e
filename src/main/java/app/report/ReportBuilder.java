/*
 * Builds a fixed-width text receipt listing bill titles grouped by client, then renders it as a
 * fenced Markdown block. build() fills the shared Receipt in a set order: the title and company
 * contact lines, a timestamp and the column headings. Then, for each client, it adds a separator,
 * the upper-cased name and one row per title, and ends with the item count and summed balance. The
 * count and the total are recomputed from the same client map that drives the rows. toMarkdown
 * only reads what build() has already added.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptItem;
import app.print.receipt.ReceiptLine;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.ui.AppHelpers;

public class ReportBuilder {
    public final Receipt table = new Receipt();
    public final boolean freeVersion;

    public String title = "";

    /**
     * Keys are clients and values are their titles. The map is walked three times, for rows, count
     * and total, each in the map's own key order.
     */
    public final Map<Company2, List<app.sales.db.BillTitle>> itemsByClient;

    /**
     * width becomes the receipt width and is also the position used for the right-aligned balance
     * column. The raw map is stored as given, not copied.
     */
    public ReportBuilder(Map targetItems, int width, String title) {
        this.table.width = width;
        this.itemsByClient = targetItems;
        this.title = title;

        // The license check runs once here, so a later change does not affect rows added by this
        // builder.
        this.freeVersion = app.sales.db.AppConfig.isFreeLicense();
    }

    public void build() {
        // An exception stops the build where it occurs and is only printed, leaving the receipt
        // with whatever was added so far.
        try {
            addCompanyInfo();
            addTimestamp();
            addColumnTitles();
            for (Company2 client : itemsByClient.keySet()) {
                addClientTitle(client);
                List<app.sales.db.BillTitle> clientItems = itemsByClient.get(client);
                for (app.sales.db.BillTitle item : clientItems) {
                    addItemRow(item);
                }
            }
            addTotals();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addTotals() {
        table.addItem(new SeparatorItem());

        ReceiptLine line = new ReceiptLine(table);
        // The count is formatted with Locale.US through the d string resource; for example, two
        // clients with 3 and 2 titles give 5.
        String countText = String.format(Locale.US, VMApp.getStringRes(R.string.d), calculateTotalItems());
        ReceiptItem countItem = new TextItem(0, countText, Alignment.LEFT, 0);
        countItem.receipt = line.receipt;
        line.items.add(countItem);
        ReceiptItem totalLabel = new TextItem(5, VMApp.getStringRes(R.string.vl_total), Alignment.LEFT, 0);
        totalLabel.receipt = line.receipt;
        line.items.add(totalLabel);
        BigDecimal total = calculateAllTotals();
        // The BigDecimal sum is turned back into a double only for display with two decimals.
        ReceiptItem totalItem = new NumberItem(table.width, total.doubleValue(), Alignment.RIGHT, 0, 2);
        totalItem.receipt = line.receipt;
        line.items.add(totalItem);

        AppHelpers.addEmptyItem(table);
        table.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(table);
    }

    public final void addColumnTitles() {
        table.addItem(new SeparatorItem());

        ReceiptLine line = new ReceiptLine(table);
        ReceiptItem clientItem = new TextItem(-1, VMApp.getStringRes(R.string.cliente3), Alignment.LEFT, 0);
        clientItem.receipt = line.receipt;
        line.items.add(clientItem);
        // The client heading gets a line of its own. The installment, due and balance headings
        // share a second line at positions 0, 10 and table.width, and addItemRow reuses 10 and
        // table.width so values line up under them.
        line = new ReceiptLine(table);
        ReceiptItem installmentItem = new TextItem(0, VMApp.getStringRes(R.string.parcela1), Alignment.LEFT, 0);
        installmentItem.receipt = line.receipt;
        line.items.add(installmentItem);
        ReceiptItem dueItem = new TextItem(10, VMApp.getStringRes(R.string.vencimento1), Alignment.LEFT, 0);
        dueItem.receipt = line.receipt;
        line.items.add(dueItem);
        ReceiptItem balanceItem = new TextItem(table.width, VMApp.getStringRes(R.string.saldo1), Alignment.RIGHT, 0);
        balanceItem.receipt = line.receipt;
        line.items.add(balanceItem);
    }

    public final void addClientTitle(Company2 client) {
        table.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(table);
        String clientName = client.displayNameSimple().toUpperCase();
        ReceiptItem nameItem = new TextItem(-1, clientName, Alignment.LEFT, 0);
        nameItem.receipt = line.receipt;
        line.items.add(nameItem);
    }

    public final void addCompanyInfo() {
        try {
            Context context = VMApp.instance.getApplicationContext();
            Customer config = AppUtils.getConfig(context);

            table.addItem(new TextItem(0, title, Alignment.CENTER, 0));
            table.addItem(new TextItem(0, config.name, Alignment.CENTER, 0));
            // Phone and email lines are added only when non-empty, so a config without them yields
            // just the title and name lines.
            if (!TextUtils.isEmpty(config.phone)) {
                table.addItem(new TextItem(0, VMApp.getStringRes(R.string.fone) + config.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(config.email)) {
                table.addItem(new TextItem(0, VMApp.getStringRes(R.string.email) + config.email, Alignment.LEFT, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addTimestamp() {
        try {
            CharSequence date = "";
            try {
                // If formatting the current time fails, the date stays empty and the timestamp
                // line is still added.
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date());
            } catch (Exception ignore) {

            }
            String timeText = String.format(VMApp.getStringRes(R.string.s_s7), VMApp.getStringRes(R.string.data2), date);
            table.addItem(new TextItem(0, timeText, Alignment.LEFT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addItemRow(app.sales.db.BillTitle item) {
        try {
            ReceiptLine line = new ReceiptLine(table);
            ReceiptItem numberItem = new TextItem(-1, item.number, Alignment.LEFT, 0);
            numberItem.receipt = line.receipt;
            line.items.add(numberItem);
            // The due date is formatted with the dd_mmm string resource as its pattern.
            ReceiptItem dueItem = new TextItem(10, item.dueDate.formatWith(VMApp.getStringRes(R.string.dd_mmm)), Alignment.LEFT, 0);
            dueItem.receipt = line.receipt;
            line.items.add(dueItem);
            ReceiptItem balanceItem = new NumberItem(table.width, item.balance, Alignment.RIGHT, 0, 2);
            balanceItem.receipt = line.receipt;
            line.items.add(balanceItem);
            // In the free version each row is followed by three centered notice lines, so n titles
            // add 3n extra lines.
            if (this.freeVersion) {
                for (int i = 0; i < 3; i++) {
                    table.addItem(new TextItem(0, VMApp.getStringRes(R.string.versao_free), Alignment.CENTER, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int calculateTotalItems() {
        int count = 0;
        for (Company2 client : this.itemsByClient.keySet()) {
            List<app.sales.db.BillTitle> items = itemsByClient.get(client);
            // Each client's list size is added; an empty map gives 0.
            count += items.size();
        }
        return count;
    }

    private BigDecimal calculateAllTotals() {
        BigDecimal total = BigDecimal.ZERO;
        for (Company2 client : this.itemsByClient.keySet()) {
            List<app.sales.db.BillTitle> items = itemsByClient.get(client);
            for (app.sales.db.BillTitle item : items) {
                // BigDecimal.valueOf uses the double's shortest decimal text, so balances 10.10
                // and 5.25 sum to exactly 15.35 instead of carrying binary error across many rows.
                total = total.add(BigDecimal.valueOf(item.balance));
            }
        }
        return total;
    }

    public StringBuilder toMarkdown() {
        StringBuilder builder = AppHelpers.newBuilderOf("```");
        // The rendered lines are appended with no separator added between them, inside the opening
        // and closing triple-backtick fences.
        for (String line : table.render()) {
            builder.append(line);
        }
        builder.append("```");
        return builder;
    }
}
